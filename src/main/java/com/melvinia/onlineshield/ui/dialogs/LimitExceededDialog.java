/*
 * Shows a dialog with a title, the limit-exceeded layout and Buy and Cancel buttons, with this
 * class listening to both. The static showDialog and dismissDialog pass a new instance or this
 * class's tag to the inherited GenericDialog helpers, so showing and dismissing use the same
 * fragment tag. Buy hands control to the hosting activity's buy sequence, and Cancel removes the
 * dialog by tag.
 */
package com.melvinia.onlineshield.ui.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.FragmentManager;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import com.melvinia.onlineshield.R;
import com.melvinia.onlineshield.main.MainActivity2;

/**
 * Dialog shown when the free limit is exceeded, offering to buy.
 */
public class LimitExceededDialog extends GenericDialog implements Dialog.OnClickListener {
    /**
     * The canonical class name gives this dialog a tag distinct from the other dialog classes that
     * follow the same pattern.
     */
    private static final String FRAGMENT_TAG = LimitExceededDialog.class.getCanonicalName();

    static LimitExceededDialog newInstance() {
        return new LimitExceededDialog();
    }

    public static void showDialog(FragmentManager fm) {
        showDialog(fm, newInstance(), FRAGMENT_TAG);
    }

    protected static void dismissDialog(FragmentManager fm) {
        dismissDialog(fm, FRAGMENT_TAG);
    }


    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View dialogContent = inflater.inflate(R.layout.dialog_limit_exceeded, null, false);
        return new AlertDialog.Builder(getActivity())
                .setTitle(getString(R.string.limit_exceeded_title))
                .setPositiveButton(R.string.buy, this)
                .setNegativeButton(android.R.string.cancel, this)
                .setView(dialogContent)
                .create();
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch (which) {
            case DialogInterface.BUTTON_POSITIVE:
                ((MainActivity2) getActivity()).initiateBuySequence();
                break;
            case DialogInterface.BUTTON_NEGATIVE:
                dismissDialog(getFragmentManager());
                break;
            default:
                // do nothing
        }
    }
}
