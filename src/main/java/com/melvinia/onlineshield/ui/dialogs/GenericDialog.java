package com.melvinia.onlineshield.ui.dialogs;

import android.app.DialogFragment;
import android.app.Fragment;
import android.app.FragmentManager;

/**
 * Base of the app's dialogs: shows and dismisses one by its fragment tag.
 */
public abstract class GenericDialog extends DialogFragment {

    /**
     * Adds the dialog under tag with a plain commit, so it is shown only when the main thread
     * runs the transaction; a caller can still set what the dialog reads after this returns.
     */
    public static void showDialog(FragmentManager fm, GenericDialog dialog, String tag) {
        dialog.show(fm, tag);
    }

    /**
     * Dismisses the dialog shown under tag; nothing happens when there is none.
     */
    public static void dismissDialog(FragmentManager fm, String tag) {
        Fragment fragment = fm.findFragmentByTag(tag);
        if (fragment instanceof DialogFragment) {
            ((DialogFragment) fragment).dismiss();
        }
    }
}
