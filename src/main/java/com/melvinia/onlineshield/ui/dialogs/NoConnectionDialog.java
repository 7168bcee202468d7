/*
 * Shows a no-connection notice with the dialog_no_inet layout and a single OK button, registered
 * through the shared GenericDialog helpers with this class's canonical name as its tag.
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

/**
 * Dialog shown when there is no network connection.
 */
public class NoConnectionDialog extends GenericDialog implements Dialog.OnClickListener {
    private static final String FRAGMENT_TAG = NoConnectionDialog.class.getCanonicalName();

    static NoConnectionDialog newInstance() {
        return new NoConnectionDialog();
    }

    /**
     * Returns the instance it shows, so the caller gets a reference to the fragment it just
     * displayed.
     */
    public static NoConnectionDialog showDialog(FragmentManager fm) {
        NoConnectionDialog dialog = newInstance();
        showDialog(fm, dialog, FRAGMENT_TAG);
        return dialog;
    }

    protected static void dismissDialog(FragmentManager fm) {
        dismissDialog(fm, FRAGMENT_TAG);
    }


    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View dialogContent = inflater.inflate(R.layout.dialog_no_inet, null, false);
        return new AlertDialog.Builder(getActivity())
                .setTitle(getResources().getString(R.string.no_connection_dialog_title))
                .setPositiveButton(android.R.string.ok, this)
                .setView(dialogContent)
                .create();
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // OK is the only button, so any click closes this instance directly instead of finding it
        // by tag.
        dismiss();
    }
}
