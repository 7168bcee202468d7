/*
 * Wraps one ProgressDialog that shows the network-progress message, so a caller can show and hide
 * a single loading indicator around a network request. Repeated show calls don't open a second
 * window, and hide tolerates a window that is already gone.
 */
package com.melvinia.onlineshield.ui.dialogs;

import android.app.ProgressDialog;
import android.content.Context;
import android.util.Log;

import com.melvinia.onlineshield.R;

/**
 * Allows an activity to easily provide a loading/progress indicator
 * while a long-running network request is occurring.
 */
public class NetworkProgressDialog {

    private static final String TAG = "NetworkProgressDialog";

    private final ProgressDialog progressDialog;

    public NetworkProgressDialog(Context context) {
        progressDialog = new ProgressDialog(context);
        progressDialog.setMessage(context.getString(R.string.network_progress));
    }

    public void show() {
        if (progressDialog != null && !progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    public void hide() {
        try {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        } catch (Exception e) {
            Log.e(TAG, "Tried to dismiss() but the ProgressDialog's " +
                    "view was not attached to window manager!");
        }
    }

    public interface HasNetworkProgressDialog {
        void showProgressDialog();

        void hideProgressDialog();

        NetworkProgressDialog progressDialog();
    }
}
