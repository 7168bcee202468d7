/*
 * Shows the sign-up form and hands an email and password to the host activity through
 * OnClick.onSignUp once they pass local checks. Server error codes then arrive through onApiError
 * and are shown on the email field. The login link only calls the activity's back action.
 */
package com.melvinia.onlineshield.register;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.melvinia.onlineshield.R;
import com.melvinia.onlineshield.communication.api.request.ApiErrorHandler;

public class RegisterFragment extends Fragment implements ApiErrorHandler {

    private EditText emailField;
    private EditText passwordField;
    private EditText passwordAgainField;
    private OnClick callback;

    public static RegisterFragment newInstance() {
        return new RegisterFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_register, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        emailField = view.findViewById(R.id.register_email);
        passwordField = view.findViewById(R.id.register_password);
        passwordAgainField = view.findViewById(R.id.register_password_again);

        view.findViewById(R.id.register_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Nothing is sent unless every local check passes; the repeat field is only
                // compared, and just the first password is sent.
                if (validateData()) {
                    callback.onSignUp(emailField.getText().toString(), passwordField.getText().toString());
                }
            }
        });

        view.findViewById(R.id.register_login_action).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The register form is only ever placed as the root screen, with no back-stack
                // entry, so this back press finishes the activity.
                getActivity().onBackPressed();
            }
        });
    }

    private boolean validateData() {
        // Runs every check without stopping at the first failure, so all bad fields show their
        // errors at once. Example: email "abc" with passwords "x" and "y" marks both the email and
        // the repeat field, and the method returns false.
        boolean ok = true;

        final boolean isValidEmail = Patterns.EMAIL_ADDRESS.matcher(emailField.getText().toString()).matches();
        if (!isValidEmail) {
            emailField.setError(getString(R.string.register_email_error));
            ok = false;
        }

        // Only an empty password fails here; no minimum length is enforced.
        if (TextUtils.isEmpty(passwordField.getText().toString())) {
            passwordField.setError(getString(R.string.register_password_length_error));
            ok = false;
        }

        // Two empty passwords pass this comparison, but the emptiness check above has already
        // failed them.
        if (!passwordField.getText().toString().equals(passwordAgainField.getText().toString())) {
            passwordAgainField.setError(getString(R.string.register_password_match_error));
            ok = false;
        }

        return ok;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (activity instanceof OnClick) {
            callback = (OnClick) activity;
        } else {
            throw new UnsupportedOperationException("Activity does not implement interface");
        }
    }

    @Override
    public void onApiError(String errorCode) {
        // The server's codes name a username, and both are shown on the email field; any other
        // code is ignored.
        switch (errorCode) {
            case RegisterUserErrors.INVALID_EMAIL:
                emailField.setError(getString(R.string.register_email_error));
                break;
            case RegisterUserErrors.EMAIL_ALREADY_IN_USE:
                emailField.setError(getString(R.string.register_email_already_in_use_error));
                break;
        }
    }

    interface OnClick {
        void onSignUp(String username, String password);
    }

    private static class RegisterUserErrors {
        static final String INVALID_EMAIL = "invalid_username";
        static final String EMAIL_ALREADY_IN_USE = "username_already_in_use";
    }
}
