/*
 * Calls the API classes' callService directly and checks the objects they parse from the server's
 * JSON. Most tests first register a fresh client through register, and that client's uuid
 * addresses the later calls. signUp builds on this: it registers a user, reads the confirmation
 * code back from the server object and confirms, leaving an email that can log in with "secret".
 * Some tests also read the server's request log to check the exact path and query a call sent.
 */
package com.melvinia.onlineshield.communication.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.melvinia.onlineshield.TestServer;
import com.melvinia.onlineshield.communication.api.data.LicenceStatus;
import com.melvinia.onlineshield.communication.api.data.LicenceType;
import com.melvinia.onlineshield.communication.api.data.Login;
import com.melvinia.onlineshield.communication.api.data.Logout;
import com.melvinia.onlineshield.communication.api.data.RegisterData;
import com.melvinia.onlineshield.communication.api.data.ServerAddress;

import java.io.IOException;
import java.time.Instant;
import java.util.HashMap;
import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

/**
 * The API calls that read JSON themselves, against the stub server's answers.
 */
@RunWith(RobolectricTestRunner.class)
public class ApiCallsTest {
    /**
     * Kept from TestServer.start so tests can read its request log, its port and the confirmation
     * codes it issued.
     */
    private StubServer mServer;
    private Context mContext;

    @Before
    public void setUp() {
        mServer = TestServer.start();
        mContext = RuntimeEnvironment.getApplication();
    }

    private RegisterData register() throws IOException {
        // body() gives the parsed RegisterData; its client uuid is what the following calls in a
        // test use.
        return new RegisterClient(mContext, null, "device", "sos", "4.0.1", "android_app", "Phone", "and")
                .callService().body();
    }

    /** A confirmed user with password "secret", signed up from a new client. */
    private String signUp() throws IOException {
        String uuid = register().getClient_uuid();
        // nanoTime keeps each address unique, so repeated sign-ups against one running server do
        // not collide.
        String email = "u" + System.nanoTime() + "@example.org";
        new RegisterUser(mContext, uuid, email, "secret").callService();
        // The code comes straight from the server object, so confirmation needs no mail round
        // trip.
        new RegisterConfirmation(mContext, uuid, email, mServer.confirmationCode(email)).callService();
        return email;
    }

    @Test
    public void licenceStatusWithoutTrafficAndOfAnUnknownClient() throws IOException {
        RegisterData client = register();
        LicenceStatus status = new GetLicenceStatus(mContext, client.getClient_uuid()).callService();
        assertEquals(LicenceType.TRIAL, status.getLicenceType());
        // Without traffic the trial ends at the client's creation instant in epoch seconds, a
        // moment already past, hence expired and not active.
        assertEquals(Instant.parse(client.getCreated_at()).getEpochSecond(), status.getEnd());
        assertTrue(status.isExpired());
        assertFalse(status.isActive());
        // no "traffic" object in the answer
        assertNull(status.getTraffic());
        // 403 for an unknown client
        assertNull(new GetLicenceStatus(mContext, "unknown").callService());
    }

    @Test
    public void serverAddressAsksLowerCaseAndIsNullForAnUnknownCountry() throws IOException {
        String uuid = register().getClient_uuid();
        // "De" goes in mixed case; the log check below shows the call sends country_iso=de.
        ServerAddress server = new GetServerAddress(mContext, uuid, "De").callService();
        assertEquals("127.0.0.2", server.getIpV4());
        assertEquals("Germany", server.getCountryName());
        assertTrue(mServer.log().contains("GET /v2/products/sos/clients/" + uuid + "/servers/?country_iso=de"));
        // A country the server has no address for yields null rather than an exception.
        assertNull(new GetServerAddress(mContext, uuid, "XX").callService());
    }

    @Test
    public void serverListNamesInTheDeviceLanguageElseEnglish() throws IOException {
        String uuid = register().getClient_uuid();
        // The default locale is JVM-wide state, so it is saved and restored in finally to keep
        // later tests unaffected.
        Locale locale = Locale.getDefault();
        HashMap<String, String> german;
        HashMap<String, String> french;
        try {
            Locale.setDefault(Locale.GERMANY);
            german = new GetServerList(mContext, uuid, "android_app").callService().getHashMap();
            Locale.setDefault(Locale.FRANCE);
            french = new GetServerList(mContext, uuid, "android_app").callService().getHashMap();
        } finally {
            Locale.setDefault(locale);
        }
        // Six entries; under GERMANY the name is German, while under FRANCE the English name is
        // returned.
        assertEquals(6, german.size());
        assertEquals("Vereinigtes Königreich", german.get("GB"));
        assertEquals("United Kingdom", french.get("GB"));
    }

    @Test
    public void loginAndLogoutKeepTheServersCodesOnErrors() throws IOException {
        String uuid = register().getClient_uuid();
        Logout notLoggedIn = new LogoutUser(mContext, uuid).callService();
        // Logging out a client that never logged in gives 400 and no result, with the code kept in
        // the object instead of thrown.
        assertEquals(400, notLoggedIn.getHttpCode());
        assertNull(notLoggedIn.getResult());

        Login wrong = new LoginUser(mContext, uuid, "nobody@example.org", "secret").callService();
        // An unknown email gets 404, code invalid_credentials and no data.
        assertEquals(404, wrong.getHttpCode());
        assertEquals("invalid_credentials", wrong.getCode());
        assertNull(wrong.getData());

        // signUp registers a client of its own, but this login uses the first client's uuid with
        // the confirmed user's email.
        Login login = new LoginUser(mContext, uuid, signUp(), "secret").callService();
        assertEquals(200, login.getHttpCode());
        assertEquals("ok", login.getCode());
        Logout logout = new LogoutUser(mContext, uuid).callService();
        assertEquals(200, logout.getHttpCode());
        assertTrue(logout.isSuccess());
    }

    @Test
    public void loginOnTooManyClientsCarriesTheAccountUrl() throws IOException {
        String email = signUp();
        // Three logins from three new clients succeed, and the fourth below is refused with 401.
        for (int i = 0; i < 3; i++) {
            new LoginUser(mContext, register().getClient_uuid(), email, "secret").callService();
        }
        Login login = new LoginUser(mContext, register().getClient_uuid(), email, "secret").callService();
        assertEquals(401, login.getHttpCode());
        assertEquals("client_limit_exceeded", login.getCode());
        // The account URL carries the server's own host and port, which change from run to run.
        assertEquals("http://127.0.0.1:" + mServer.port() + "/account/clients/", login.getData().getUrl());
    }
}
