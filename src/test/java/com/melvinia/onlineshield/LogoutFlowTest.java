/*
 * Checks logout from MainActivity2's menu entry for a user that AppPreferences marks as logged in,
 * against the stub server. Each test gets a fresh confirmed user. start() builds the screen and
 * waits until the app has registered its client with the server. A test can then open a server
 * session for that client or leave it without one. tearDown destroys the screen, so start() must
 * have run in every test.
 */
package com.melvinia.onlineshield;

import static com.melvinia.onlineshield.LoginFlowTest.post;
import static com.melvinia.onlineshield.LoginFlowTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.melvinia.onlineshield.main.MainActivity2;
import com.melvinia.onlineshield.preferences.AppPreferences;

import java.io.IOException;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/**
 * The menu's login entry of a logged-in user sends logout to the stub server.
 */
@RunWith(RobolectricTestRunner.class)
public class LogoutFlowTest {

    private StubServer server;
    private String email;
    /**
     * Kept so tearDown can destroy the screen that start() built.
     */
    private ActivityController<MainActivity2> controller;

    @Before
    public void setUp() throws IOException {
        server = TestServer.start();
        // A fresh confirmed user whose password is "secret", so no test sees another's session.
        email = LoginFlowTest.user();
    }

    /** The main screen of a user the app holds as logged in, once the server knows its client. */
    private MainActivity2 start() {
        AppPreferences prefs = new AppPreferences(RuntimeEnvironment.getApplication());
        // Preferences are set before the activity is built, so the screen starts with the user
        // logged in.
        prefs.setUserLogged(true);
        prefs.setUsername(email);
        controller = Robolectric.buildActivity(MainActivity2.class).setup();
        MainActivity2 main = controller.get();
        // Log entries read "METHOD path body"; this is the registration the app sends at start-up
        // with its own client uuid.
        String register = "POST /v2/products/sos/clients/ client_uuid=" + main.mPrefs.getClientUuid();
        // Until the server knows the client, a direct login for it would not refer to a known
        // client.
        TestServer.await(() -> server.log().stream().anyMatch(entry -> entry.startsWith(register)));
        return main;
    }

    @After
    public void tearDown() {
        // the radar's animation loop stops with the screen
        controller.pause().stop().destroy();
    }

    private static TextView loginEntry(MainActivity2 main) {
        return (TextView) main.findViewById(R.id.login);
    }

    @Test
    public void logoutOfALoggedInClientLogsTheUserOut() throws IOException {
        MainActivity2 main = start();
        // Opens a server session for the app's client directly, so the app's logout has a session
        // to end.
        assertEquals(200, post(main.mPrefs.getClientUuid() + "/login/", "username=" + email + "&password=secret"));
        // While the user is logged in, the entry's text is the logout string formatted with the
        // e-mail.
        assertEquals(text(R.string.melvinia_logout, email), loginEntry(main).getText().toString());
        loginEntry(main).performClick();

        TestServer.await(() -> text(R.string.logout_success).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(main.mPrefs.isUserLogged());
        // After a successful logout the entry switches back to the login text.
        assertEquals(text(R.string.melvinia_login), loginEntry(main).getText().toString());
    }

    @Test
    public void logoutTheServerRefusesKeepsTheUserLoggedIn() {
        // The server has no session for this client, so it answers 400.
        MainActivity2 main = start();
        loginEntry(main).performClick();

        TestServer.await(() -> text(R.string.logout_failed).equals(ShadowToast.getTextOfLatestToast()));
        // A refused logout leaves both the flag and the entry text unchanged.
        assertTrue(main.mPrefs.isUserLogged());
        assertEquals(text(R.string.melvinia_logout, email), loginEntry(main).getText().toString());
    }
}
