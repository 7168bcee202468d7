/*
 * Shows the confirmation-code screen for one email address and forwards the entered code, or a
 * cancel, to the host activity. The email travels in the fragment arguments set by newInstance and
 * is shown in the explanatory text. The host must implement OnClick, which onAttach checks. Server
 * error codes arrive through onApiError, and only the invalid-code case is shown on the input
 * field.
 */
package com.melvinia.onlineshield.register;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.melvinia.onlineshield.R;
import com.melvinia.onlineshield.communication.api.request.ApiErrorHandler;

public class RegisterConfirmationFragment extends Fragment implements ApiErrorHandler {

    private static final String EMAIL = "email";

    private OnClick callback;
    /**
     * Starts empty and is replaced from the arguments in onViewCreated; it stays empty if the
     * arguments hold no email.
     */
    private String email = "";
    private EditText confirmationCode;

    public static RegisterConfirmationFragment newInstance(String email) {
        final Bundle arguments = new Bundle();
        arguments.putString(EMAIL, email);
        RegisterConfirmationFragment fragment = new RegisterConfirmationFragment();
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_register_confirmation, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        email = getArguments().getString(EMAIL, email);
        confirmationCode = view.findViewById(R.id.register_confirmation_code);
        TextView confirmationTextView = view.findViewById(R.id.register_confirmation_text);
        confirmationTextView.setText(getString(R.string.register_confirmation_text, email));

        view.findViewById(R.id.register_confirmation_continue_action).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Sends the code text exactly as typed, with no local check, so an empty code
                // still goes to the server.
                callback.onContinueClick(email, confirmationCode.getText().toString());
            }
        });

        view.findViewById(R.id.register_confirmation_cancel_action).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                callback.onCancelClicked();
            }
        });
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Throws if the host does not implement OnClick, so callback is non-null once the fragment
        // is attached.
        if (activity instanceof OnClick) {
            callback = (OnClick) activity;
        } else {
            throw new UnsupportedOperationException("Activity does not implement interface");
        }
    }

    @Override
    public void onApiError(String errorCode) {
        // Any code other than the invalid-code value is ignored; errorCode must be non-null,
        // because a switch on a null String throws NullPointerException.
        switch (errorCode) {
            case RegisterConfirmationCode.INVALID_CODE:
                confirmationCode.setError(getString(R.string.register_confirmation_code_error));
                break;
        }
    }

    interface OnClick {
        void onContinueClick(String email, String confirmationCode);

        void onCancelClicked();
    }

    /**
     * Holds the server error code string that this screen recognizes.
     */
    private static class RegisterConfirmationCode {
        static final String INVALID_CODE = "invalid_confirmation_code";
    }
}
