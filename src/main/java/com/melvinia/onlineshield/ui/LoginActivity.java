/*
 * Login screen. The login button or the keyboard Done action first checks that both fields are
 * filled. It then shows a blocking progress dialog and sends a login request, built with the
 * stored client UUID, through the shared RetrofitRequestManager. The listener reads the HTTP code
 * from the result Bundle. On 200 it saves the logged-in flag and username and opens MainActivity2.
 * On 401 it offers to open a URL returned by the server, on 404 it reports invalid credentials,
 * and for any other code it shows a generic error. The progress dialog is dismissed on both the
 * result path and the error path.
 */
package com.melvinia.onlineshield.ui;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.melvinia.onlineshield.R;
import com.melvinia.onlineshield.communication.RequestFactory;
import com.melvinia.onlineshield.communication.RetrofitRequest;
import com.melvinia.onlineshield.communication.RetrofitRequestManager;
import com.melvinia.onlineshield.communication.api.data.Login;
import com.melvinia.onlineshield.main.MainActivity2;
import com.melvinia.onlineshield.main.RetrofitRequestListener;
import com.melvinia.onlineshield.preferences.AppPreferences;
import com.melvinia.onlineshield.register.RegisterActivity;

public class LoginActivity extends Activity {

    private static final String TAG = "LoginActivity";
    private RetrofitRequestManager requestManager;
    private ProgressDialog dialog;
    private AppPreferences prefs;

    private EditText username;
    private EditText password;
    private RetrofitRequest login;
    private TextView titleView;

    public static Intent newIntent(Context context) {
        return new Intent(context, LoginActivity.class);
    }

    /**
     * These flags make the login screen the root of a fresh task, clearing whatever activities the
     * task held before.
     */
    public static Intent newIntentClearTask(Context context) {
        Intent intent = new Intent(context, LoginActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        // The inflated bar is installed as the action bar's custom view; titleView is looked up
        // inside it below.
        View customView = LayoutInflater.from(this).inflate(R.layout.action_bar_custom, null);

        ActionBar actionBar = getActionBar();
        actionBar.setCustomView(customView);
        actionBar.setDisplayShowCustomEnabled(true);

        ImageView menuView = findViewById(R.id.menu_view);
        menuView.setImageResource(R.drawable.ic_close);
        menuView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        titleView = customView.findViewById(R.id.title_view);
        username = findViewById(R.id.login_username);
        password = findViewById(R.id.login_password);

        password.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the Done action starts a login. Returning false for other actions leaves
                // them to the default handling.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    onLoginClicked();
                    return true;
                }
                return false;
            }
        });

        findViewById(R.id.login_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onLoginClicked();
            }
        });

        findViewById(R.id.login_signup_action).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onSignUpClicked();
            }
        });

        requestManager = RetrofitRequestManager.getInstance(this);

        dialog = getProgressDialog();

        prefs = new AppPreferences(this);
        // setTitle is overridden to write into titleView, so it must run after titleView is
        // assigned above; calling it earlier would dereference a null field.
        setTitle(R.string.login_title);
    }

    @Override
    public void setTitle(CharSequence title) {
        titleView.setText(title);
    }

    private void onLoginClicked() {
        // validateFields returns true when a field is empty, so the negation means login only runs
        // when both fields have text.
        if (!validateFields()) {
            login();
        } else {
            onFieldsValidateFailed();
        }
    }

    private void onSignUpClicked() {
        startActivity(RegisterActivity.newIntent(this));
    }

    // returns true when a field is empty
    private boolean validateFields() {
        Log.d(TAG, "validateFields");
        // The username is checked untrimmed here, so a username of only spaces passes and is then
        // sent empty after the trim in getLoginRequest.
        return TextUtils.isEmpty(username.getText()) || TextUtils.isEmpty(password.getText());

    }

    private void login() {
        Log.d(TAG, "login");
        dialog.show();
        // The field is overwritten on every attempt, so it holds only the latest request.
        login = getLoginRequest();
        requestManager.execute(login, listener);
    }

    private ProgressDialog getProgressDialog() {
        ProgressDialog dialog = new ProgressDialog(LoginActivity.this);
        dialog.setMessage(getString(R.string.login_progress));
        // Back and outside touches cannot close the dialog. The Cancel button only dismisses it;
        // nothing here stops the running request, so the listener still handles its result.
        dialog.setCancelable(false);
        dialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });

        return dialog;
    }

    private void onFieldsValidateFailed() {
        Log.d(TAG, "onFieldsValidateFailed");
        Toast.makeText(this, R.string.login_validate_error, Toast.LENGTH_SHORT).show();
    }

    private RetrofitRequest getLoginRequest() {
        return RequestFactory.login(
                new AppPreferences(this).getClientUuid(),
                username.getText().toString().trim(),
                password.getText().toString());
    }

    private void onLoginSuccess() {
        // The logged-in flag and trimmed username are saved before the main screen is started.
        prefs.setUserLogged(true);
        prefs.setUsername(username.getText().toString().trim());
        Toast.makeText(this, R.string.login_success, Toast.LENGTH_SHORT).show();

        Intent intent = MainActivity2.newIntent(this);
        // Clearing the task removes this login screen, so back from the main screen does not
        // return here.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }

    private void onInvalidCredentials() {
        Toast.makeText(this, R.string.login_invalid_credentials, Toast.LENGTH_SHORT).show();
    }

    /**
     * The URL comes from the server's 401 response and is opened only when the user picks Yes.
     */
    private void onClientCountExceeded(final String url) {
        new AlertDialog.Builder(LoginActivity.this)
                .setTitle(R.string.client_exceed_title)
                .setMessage(R.string.client_exceed_message)
                .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        openBrowser(url);
                        dialogInterface.dismiss();
                    }
                })
                .setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                }).create().show();
    }

    private void onLoginErrorDefault() {
        // runOnUiThread makes the toast appear on the main thread whichever thread calls this
        // method.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(getApplicationContext(), R.string.login_error_default, Toast.LENGTH_SHORT).show();
            }
        });
    }

    private RetrofitRequestListener listener = new RetrofitRequestListener() {
        @Override
        public void onRequestFinished(RetrofitRequest request, Bundle data) {
            // Bundle.getInt returns 0 for a missing key, and 0 falls to the default branch and
            // shows the generic error.
            int code = data.getInt("com.sos.http.code");
            Login loginData = data.getParcelable("com.sos.login");

            switch (code) {
                case 200:
                    onLoginSuccess();
                    break;
                case 401:
                    // The parsed login payload is used only in this branch, to get the URL for the
                    // client-limit dialog.
                    onClientCountExceeded(loginData.getData().getUrl());
                    break;
                case 404:
                    onInvalidCredentials();
                    break;
                default:
                    onLoginErrorDefault();
                    break;
            }

            // This runs after every branch, so the dialog closes whatever code came back.
            dialog.dismiss();
        }

        @Override
        public void onRequestError(RetrofitRequest request, String message) {
            Log.e(TAG, "onRequestConnectionError " + message);
            // The dialog is closed before the error toast, matching the result path.
            dialog.dismiss();
            onLoginErrorDefault();
        }
    };

    private void openBrowser(String url) {
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }
}
