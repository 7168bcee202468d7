/*
 * Hosts the two-step sign-up flow: a registration form and an email confirmation-code screen,
 * swapped in one container. Each fragment reports user actions through its OnClick interface. The
 * activity turns them into API requests via RequestFactory and startApiRequest, and results come
 * back through RegisterRequestLisener as onRegisterSuccess, onConfirmationSuccess or onError.
 * After a successful registration the email is saved in a separate preferences file, so reopening
 * the activity resumes at the confirmation screen. The saved email is cleared when confirmation
 * succeeds or is cancelled, and API error codes are handed to whichever fragment is currently
 * shown.
 */
package com.melvinia.onlineshield.register;

import android.app.ActionBar;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.melvinia.onlineshield.R;
import com.melvinia.onlineshield.SharedPreferencesHandler;
import com.melvinia.onlineshield.communication.BaseCommunicationActivity;
import com.melvinia.onlineshield.communication.RequestFactory;
import com.melvinia.onlineshield.communication.RetrofitRequest;
import com.melvinia.onlineshield.communication.api.request.ApiErrorHandler;
import com.melvinia.onlineshield.communication.api.request.ApiException;
import com.melvinia.onlineshield.preferences.AppPreferences;

public class RegisterActivity extends BaseCommunicationActivity implements
        RegisterFragment.OnClick,
        RegisterConfirmationFragment.OnClick,
        RegisterRequestLisener.RequestHandler {

    private ImageView menuView;
    /**
     * Created with this activity as its RequestHandler and handed out through the overridden
     * requestListener().
     */
    private RegisterRequestLisener requestListener = new RegisterRequestLisener(this);
    private static String EMAIL = "email";

    public static Intent newIntent(Context context) {
        return new Intent(context, RegisterActivity.class);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);

        LayoutInflater inflater = LayoutInflater.from(this);
        View customActionBar = inflater.inflate(R.layout.action_bar_custom, null);

        ActionBar actionBar = getActionBar();
        actionBar.setCustomView(customActionBar);
        actionBar.setDisplayShowCustomEnabled(true);

        // One button serves as both close and back: the back-stack listener in initFragment
        // switches its icon, while a click always calls onBackPressed.
        menuView = customActionBar.findViewById(R.id.menu_view);
        menuView.setImageResource(R.drawable.ic_close);
        menuView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        initFragment(savedInstanceState);
    }

    @Override
    public RegisterRequestLisener requestListener() {
        return requestListener;
    }

    private void initFragment(Bundle savedInstanceState) {
        // Registered before the restore check, so the icon switching also works when the activity
        // is recreated. Example: after a sign-up the confirmation screen is pushed, the count
        // becomes 1 and the icon turns to back; popping it brings the count to 0 and the close
        // icon back.
        getFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                if (getFragmentManager().getBackStackEntryCount() > 0) {
                    menuView.setImageResource(R.drawable.ic_back);
                } else {
                    menuView.setImageResource(R.drawable.ic_close);
                }
            }
        });
        // A recreated activity keeps the fragments and back stack that the system restored.
        if (savedInstanceState != null) {
            return;
        }
        // A non-empty saved email means a registration is awaiting its code, so the confirmation
        // screen starts as the root, without a back-stack entry, and the register form is not
        // shown.
        final String email = SharedPreferencesHandler.readString(this, "com.sos.preferences.confirmation.email", EMAIL, "");
        if (!TextUtils.isEmpty(email)) {
            replaceFragment(RegisterConfirmationFragment.newInstance(email), false);
        } else {
            replaceFragment(RegisterFragment.newInstance(), false);
        }
    }

    @Override
    public void onSignUp(String email, String password) {
        startApiRequest(getRegisterRequest(email, password));
    }

    @Override
    public void onContinueClick(String email, String code) {
        startApiRequest(getConfirmationRequest(email, code));
    }

    @Override
    public void onCancelClicked() {
        // The saved email is cleared first, so the next launch opens the register form. Back then
        // either pops to the register form, when confirmation was pushed after a sign-up in this
        // session, or finishes the activity, when confirmation was the root screen.
        onFinishConfirmation();
        onBackPressed();
    }

    @Override
    public void onRegisterSuccess(String email) {
        // Saves the email before switching screens so the pending confirmation survives the
        // activity closing; the confirmation screen goes on the back stack, letting back return to
        // the form.
        onStartConfirmation(email);
        hideProgressDialog();
        replaceFragment(RegisterConfirmationFragment.newInstance(email), true);
    }

    @Override
    public void onConfirmationSuccess() {
        showConfirmationSuccess();
        // Clears the pending email so a later launch starts at the register form, then closes the
        // activity.
        onFinishConfirmation();
        hideProgressDialog();
        finish();
    }

    @Override
    public void onError(Throwable error) {
        // Only an ApiException carries a server error code to forward; other errors, such as the
        // network error from the listener, just dismiss the progress dialog.
        hideProgressDialog();
        if (error instanceof ApiException) {
            ApiException e = (ApiException) error;
            final String code = e.getCode();
            passErrorToCurrentFragment(code);
        }
    }

    private void showConfirmationSuccess() {
        Toast.makeText(getApplicationContext(), R.string.register_email_confirmation_code_success,
                Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onApiRequestStart() {
        showProgressDialog();
    }

    private void passErrorToCurrentFragment(String errorCode) {
        // Looks up the fragment currently in the container; both register fragments implement
        // ApiErrorHandler and map the codes they know onto field errors.
        Fragment fragment = getFragmentManager().findFragmentById(R.id.register_container);
        if (fragment instanceof ApiErrorHandler) {
            ((ApiErrorHandler) fragment).onApiError(errorCode);
        }
    }

    private RetrofitRequest getRegisterRequest(String email, String password) {
        // The client UUID is read from AppPreferences on each request and is null if none has been
        // stored; it is passed on as is.
        final AppPreferences preferences = new AppPreferences(this);
        final String clientUUID = preferences.getClientUuid();

        return RequestFactory.registerUser(clientUUID, email, password);
    }

    private RetrofitRequest getConfirmationRequest(String email, String code) {
        final AppPreferences preferences = new AppPreferences(this);
        final String clientUUID = preferences.getClientUuid();

        return RequestFactory.confirmUserEmail(clientUUID, email, code);
    }

    private void onStartConfirmation(String email) {
        // Uses a preferences file separate from AppPreferences, addressed by that file name plus
        // the EMAIL key.
        SharedPreferencesHandler.save(this, "com.sos.preferences.confirmation.email", EMAIL, email);
    }

    private void onFinishConfirmation() {
        SharedPreferencesHandler.remove(this, "com.sos.preferences.confirmation.email", EMAIL);
    }

    public void replaceFragment(Fragment f, boolean addToBackStack) {
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        transaction.replace(R.id.register_container, f);
        // With addToBackStack true, back restores the replaced fragment; with false the new
        // fragment simply takes its place and back cannot return to it.
        if (addToBackStack) {
            transaction.addToBackStack(f.getTag());
        }
        transaction.commit();
    }
}
