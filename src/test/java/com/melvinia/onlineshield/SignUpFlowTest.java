/*
 * Drives RegisterActivity's two steps with Robolectric against the stub server: the sign-up form,
 * then the confirmation-code step. The code step counts as shown when the
 * register_confirmation_text view exists. The code it expects comes from
 * server.confirmationCode(email). Tests check field errors, the progress dialog and the fragment
 * back stack. They also reopen or recreate the screen to see which step it resumes. Every opening
 * stores a client uuid in preferences first, and the controller field always holds the latest
 * screen so tests can destroy or recreate it.
 */
package com.melvinia.onlineshield;

import static com.melvinia.onlineshield.LoginFlowTest.client;
import static com.melvinia.onlineshield.LoginFlowTest.newEmail;
import static com.melvinia.onlineshield.LoginFlowTest.post;
import static com.melvinia.onlineshield.LoginFlowTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.widget.EditText;
import android.widget.TextView;

import com.melvinia.onlineshield.preferences.AppPreferences;
import com.melvinia.onlineshield.register.RegisterActivity;

import java.io.IOException;
import java.util.UUID;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/**
 * RegisterActivity's two steps against the stub server, whose printed mail holds the code.
 */
@RunWith(RobolectricTestRunner.class)
public class SignUpFlowTest {

    private StubServer server;
    /**
     * Replaced on every open(), so it always refers to the latest screen.
     */
    private ActivityController<RegisterActivity> controller;

    @Before
    public void setUp() {
        server = TestServer.start();
    }

    private RegisterActivity open(String uuid) {
        // Stored before the activity is built, so its requests go out under this client.
        new AppPreferences(RuntimeEnvironment.getApplication()).setClientUuid(uuid);
        controller = Robolectric.buildActivity(RegisterActivity.class).setup();
        // A condition that is already true still idles the main looper once, so work posted at
        // start-up has run before views are read.
        TestServer.await(() -> true);
        return controller.get();
    }

    private static EditText field(RegisterActivity activity, int id) {
        return (EditText) activity.findViewById(id);
    }

    private static String error(RegisterActivity activity, int id) {
        CharSequence error = field(activity, id).getError();
        // Null when the field shows no error, which lets tests assert with assertNull.
        return error == null ? null : error.toString();
    }

    private static void signUp(RegisterActivity activity, String email, String password, String again) {
        field(activity, R.id.register_email).setText(email);
        field(activity, R.id.register_password).setText(password);
        field(activity, R.id.register_password_again).setText(again);
        activity.findViewById(R.id.register_button).performClick();
    }

    /** Signs up through the form and waits for the code step. */
    private RegisterActivity confirming(String email) throws IOException {
        // Each sign-up runs under a newly registered client.
        RegisterActivity activity = open(client());
        signUp(activity, email, "pw", "pw");
        // The code step replaces the form only after the server accepts the sign-up.
        TestServer.await(() -> activity.findViewById(R.id.register_confirmation_text) != null);
        return activity;
    }

    private static void continueWith(RegisterActivity activity, String code) {
        field(activity, R.id.register_confirmation_code).setText(code);
        activity.findViewById(R.id.register_confirmation_continue_action).performClick();
    }

    private boolean sentSignUp(String uuid) {
        // Joined into one text so the uuid's sign-up path can be searched in any entry.
        return String.join("\n", server.log()).contains(uuid + "/signup/");
    }

    @Test
    public void formErrorsAreShownOnEveryWrongFieldAndNothingIsSent() throws IOException {
        String uuid = client();
        RegisterActivity activity = open(uuid);
        // Three faults at once: a malformed e-mail, an empty password and a repeat that does not
        // match.
        signUp(activity, "not-an-email", "", "x");

        assertEquals(text(R.string.register_email_error), error(activity, R.id.register_email));
        assertEquals(text(R.string.register_password_length_error), error(activity, R.id.register_password));
        assertEquals(text(R.string.register_password_match_error), error(activity, R.id.register_password_again));
        // Validation failures must stop the form before any sign-up request.
        assertFalse(sentSignUp(uuid));
    }

    @Test
    public void serverErrorCodesLandOnTheEmailField() throws IOException {
        RegisterActivity activity = open(client());
        // The app's e-mail pattern lets two dots in a row pass; the server answers invalid_username.
        signUp(activity, "john..doe@example.com", "pw", "pw");
        TestServer.await(() -> text(R.string.register_email_error).equals(error(activity, R.id.register_email)));

        // An already confirmed user's e-mail, so the server answers that it is in use.
        signUp(activity, LoginFlowTest.user(), "pw", "pw");
        TestServer.await(() -> text(R.string.register_email_already_in_use_error)
                .equals(error(activity, R.id.register_email)));
        // The progress dialog must be closed after an error answer.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void startedConfirmationResumesWhenTheScreenReopens() throws IOException {
        String email = newEmail();
        RegisterActivity activity = confirming(email);
        String prompt = text(R.string.register_confirmation_text, email);
        assertEquals(prompt, ((TextView) activity.findViewById(R.id.register_confirmation_text)).getText().toString());
        // The server has issued a code for this e-mail.
        assertNotNull(server.confirmationCode(email));
        controller.pause().stop().destroy();

        // Reopens under the same client uuid, as a fresh launch would.
        RegisterActivity reopened = open(new AppPreferences(activity).getClientUuid());
        assertEquals(prompt, ((TextView) reopened.findViewById(R.id.register_confirmation_text)).getText().toString());
        // The resumed code step is shown without a back-stack entry, so it is not stacked over the
        // form.
        assertEquals(0, reopened.getFragmentManager().getBackStackEntryCount());
    }

    @Test
    public void recreatedCodeStepStillGoesBackToTheForm() throws IOException {
        confirming(newEmail());
        // Recreation must restore the code step rather than the form.
        RegisterActivity recreated = controller.recreate().get();
        assertNotNull(recreated.findViewById(R.id.register_confirmation_text));

        // Popping must return to the form, so the code step's back-stack entry survives
        // recreation.
        recreated.getFragmentManager().popBackStackImmediate();
        assertNotNull(recreated.findViewById(R.id.register_email));
        assertNull(recreated.findViewById(R.id.register_confirmation_text));
    }

    @Test
    public void wrongCodeIsShownOnTheCodeField() throws IOException {
        String email = newEmail();
        RegisterActivity activity = confirming(email);
        // Appending a digit always yields a code different from the issued one.
        continueWith(activity, server.confirmationCode(email) + "1");

        TestServer.await(() -> text(R.string.register_confirmation_code_error)
                .equals(error(activity, R.id.register_confirmation_code)));
        // A wrong code keeps the screen open for another try.
        assertFalse(activity.isFinishing());
    }

    @Test
    public void rightCodeConfirmsTheUserAndEndsTheSignUp() throws IOException {
        String email = newEmail();
        RegisterActivity activity = confirming(email);
        continueWith(activity, server.confirmationCode(email));

        TestServer.await(activity::isFinishing);
        assertEquals(text(R.string.register_email_confirmation_code_success), ShadowToast.getTextOfLatestToast());
        // A login answered 200 under a new client shows the user was confirmed with password "pw".
        assertEquals(200, post(client() + "/login/", "username=" + email + "&password=pw"));
        controller.pause().stop().destroy();
        // The next opening shows the form again, so a finished sign-up is not resumed.
        assertNotNull(open(client()).findViewById(R.id.register_email));
    }

    @Test
    public void cancelForgetsTheStartedConfirmation() throws IOException {
        // Robolectric's onBackPressed finishes instead of popping the back stack, so only what
        // the next opening shows is checked.
        RegisterActivity activity = confirming(newEmail());
        activity.findViewById(R.id.register_confirmation_cancel_action).performClick();
        controller.pause().stop().destroy();

        assertNotNull(open(client()).findViewById(R.id.register_email));
    }

    @Test
    public void errorCodeTheFormDoesNotKnowOnlyClosesTheProgress() {
        // A client uuid the server has lost: sign-up answers 403 unknown_client.
        String uuid = UUID.randomUUID().toString();
        RegisterActivity activity = open(uuid);
        signUp(activity, newEmail(), "pw", "pw");
        // Waits until the request has gone out and its progress is closed, so the assertions below
        // see the final state.
        TestServer.await(() -> sentSignUp(uuid) && !ShadowDialog.getLatestDialog().isShowing());

        assertNull(error(activity, R.id.register_email));
        // The unknown error code leaves no field error and no code step.
        assertNull(activity.findViewById(R.id.register_confirmation_text));
    }
}
