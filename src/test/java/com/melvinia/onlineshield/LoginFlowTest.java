/*
 * Drives LoginActivity with Robolectric against the shared stub server and checks what each login
 * answer leaves behind: the started activity, the toast, the dialog and the logged-in flag in
 * AppPreferences. The static helpers build server state directly over HTTP, without the app: a
 * registered client, a fresh e-mail, and a signed-up, confirmed user. The other flow tests import
 * these helpers too. Every test calls TestServer.start before any activity is built, so the app's
 * server setting already points at the stub.
 */
package com.melvinia.onlineshield;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.widget.EditText;

import com.melvinia.onlineshield.main.MainActivity2;
import com.melvinia.onlineshield.preferences.AppPreferences;
import com.melvinia.onlineshield.ui.LoginActivity;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/**
 * LoginActivity against the stub server: each answer of the login call and the empty form.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginFlowTest {

    /**
     * Kept for its request log, which the empty-field test searches.
     */
    private StubServer server;

    @Before
    public void setUp() {
        // Returns the one server of this JVM; only the first call sets the onlineshield.server
        // property.
        server = TestServer.start();
    }

    /** Set-up straight to the server: POSTs a form and returns the HTTP status. */
    static int post(String path, String form) throws IOException {
        // The property ends in a slash, so path "" reaches the clients collection itself; for
        // example, client() posts to ".../v2/products/sos/clients/".
        HttpURLConnection connection = (HttpURLConnection) new URL(
                System.getProperty("onlineshield.server") + "v2/products/sos/clients/" + path).openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        // Form values are written unencoded; the values built here hold only letters, digits,
        // hyphens, '@' and dots.
        connection.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
        // Sends the request and returns the status even for 4xx, so callers can assert on refusals
        // without catching an exception.
        return connection.getResponseCode();
    }

    /** A client the server knows. */
    static String client() throws IOException {
        String uuid = UUID.randomUUID().toString();
        // The status is ignored; the uuid is only useful if the server stored it.
        post("", "client_uuid=" + uuid);
        return uuid;
    }

    static String newEmail() {
        return "u" + UUID.randomUUID().toString().substring(0, 8) + "@example.com";
    }

    /** A signed-up and confirmed user whose password is "secret". */
    static String user() throws IOException {
        String email = newEmail();
        String uuid = client();
        post(uuid + "/signup/", "username=" + email + "&password=secret");
        // Confirms with the code the stub server recorded for this e-mail; start() only returns
        // the running server here.
        post(uuid + "/confirmemail/", "email=" + email + "&code=" + TestServer.start().confirmationCode(email));
        return email;
    }

    static String text(int id, Object... args) {
        // Resolves the app's own string resource, so expectations follow whatever the app shows.
        return RuntimeEnvironment.getApplication().getString(id, args);
    }

    private LoginActivity login(String uuid, String username, String password) {
        // The uuid must be stored before the activity is built, so its login request goes out
        // under that client.
        new AppPreferences(RuntimeEnvironment.getApplication()).setClientUuid(uuid);
        // setup() runs create, start and resume, so the form's views exist before they are filled.
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.login_username)).setText(username);
        ((EditText) activity.findViewById(R.id.login_password)).setText(password);
        // The request's result arrives later on the main looper, so callers wait with
        // TestServer.await.
        activity.findViewById(R.id.login_button).performClick();
        return activity;
    }

    private static void awaitToast(int id) {
        // TestServer.await idles the main looper, where the request's result is posted, until the
        // latest toast matches.
        TestServer.await(() -> text(id).equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void rightPasswordLogsInAndOpensTheMainScreen() throws IOException {
        String email = user();
        // The username is sent trimmed; the server knows only the trimmed one.
        LoginActivity activity = login(client(), " " + email + " ", "secret");

        // peek does not consume the intent, so getNextStartedActivity below still returns it.
        TestServer.await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals(MainActivity2.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertEquals(text(R.string.login_success), ShadowToast.getTextOfLatestToast());
        AppPreferences prefs = new AppPreferences(activity);
        assertTrue(prefs.isUserLogged());
        assertEquals(email, prefs.getUsername());
    }

    @Test
    public void fourthClientGetsTheDialogWhoseYesOpensTheServersPage() throws IOException {
        String email = user();
        // Three other clients log in as the same user first, each answered 200, so the app's login
        // is the fourth client.
        for (int i = 0; i < 3; i++) {
            assertEquals(200, post(client() + "/login/", "username=" + email + "&password=secret"));
        }
        LoginActivity activity = login(client(), email, "secret");

        // ProgressDialog is an AlertDialog, so it is excluded; otherwise the wait would stop at
        // the progress shown during the request.
        TestServer.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(text(R.string.client_exceed_message), shadowOf(dialog).getMessage().toString());
        // The positive button starts a VIEW intent; its URL is then fetched to prove the server
        // serves an HTML page there.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestServer.await(() -> shadowOf(activity).peekNextStartedActivity() != null);

        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        HttpURLConnection page = (HttpURLConnection) new URL(browser.getDataString()).openConnection();
        assertEquals(200, page.getResponseCode());
        assertTrue(page.getContentType().startsWith("text/html"));
        assertFalse(new AppPreferences(activity).isUserLogged());
    }

    @Test
    public void wrongPasswordShowsInvalidCredentialsAndClosesTheProgress() throws IOException {
        // "Secret" differs from the user's "secret" only in case.
        LoginActivity activity = login(client(), user(), "Secret");

        awaitToast(R.string.login_invalid_credentials);
        // The latest AlertDialog is the request's progress, which must be dismissed once the
        // answer arrives.
        assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertFalse(new AppPreferences(activity).isUserLogged());
    }

    @Test
    public void clientTheServerDoesNotKnowGetsTheDefaultError() throws IOException {
        // As after a server restart: the app keeps a client uuid that the server has lost (403).
        LoginActivity activity = login(UUID.randomUUID().toString(), user(), "secret");

        awaitToast(R.string.login_error_default);
        assertFalse(new AppPreferences(activity).isUserLogged());
    }

    @Test
    public void anEmptyFieldIsRefusedWithoutARequest() throws IOException {
        String uuid = client();
        // The empty password is refused at once, without the looper being idled, so the toast can
        // be checked right after the click.
        LoginActivity activity = login(uuid, user(), "");
        assertEquals(text(R.string.login_validate_error), ShadowToast.getTextOfLatestToast());
        ((EditText) activity.findViewById(R.id.login_username)).setText("");
        ((EditText) activity.findViewById(R.id.login_password)).setText("secret");
        activity.findViewById(R.id.login_button).performClick();

        // One validation toast per click, two in all.
        assertEquals(2, ShadowToast.shownToastCount());
        assertEquals(text(R.string.login_validate_error), ShadowToast.getTextOfLatestToast());
        // The uuid belongs to this test alone, so a login from either click would appear in the
        // shared log under it.
        assertFalse(String.join("\n", server.log()).contains(uuid + "/login/"));
    }
}
