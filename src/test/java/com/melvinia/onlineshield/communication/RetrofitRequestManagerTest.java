/*
 * Runs requests built by RequestFactory through the shared RetrofitRequestManager against the
 * server TestServer starts, and checks what reaches the listener. Each test calls run, which hands
 * the request and the single listener to the manager and then waits. The listener's two callbacks
 * fill mResult or mError, and whichever is set first ends that wait, so the assertions read those
 * fields directly.
 */
package com.melvinia.onlineshield.communication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Bundle;
import android.provider.Settings;

import com.melvinia.onlineshield.Device;
import com.melvinia.onlineshield.TestServer;
import com.melvinia.onlineshield.communication.api.data.RegisterData;
import com.melvinia.onlineshield.communication.api.request.RegisterRequestFactory;
import com.melvinia.onlineshield.main.RetrofitRequestListener;
import com.melvinia.onlineshield.preferences.AppPreferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Requests from RequestFactory, run by RetrofitRequestManager against the stub server, back at a
 * listener on the main thread.
 */
@RunWith(RobolectricTestRunner.class)
public class RetrofitRequestManagerTest {
    private Context mContext;
    /**
     * Set only by onRequestFinished, so it stays null when a request fails, which the refused-list
     * test asserts.
     */
    private Bundle mResult;
    private String mError;

    private final RetrofitRequestListener mListener = new RetrofitRequestListener() {
        @Override
        public void onRequestError(RetrofitRequest request, String error) {
            mError = error;
        }

        @Override
        public void onRequestFinished(RetrofitRequest request, Bundle resultData) {
            mResult = resultData;
        }
    };

    @Before
    public void setUp() {
        TestServer.start();
        mContext = RuntimeEnvironment.getApplication();
    }

    private void run(RetrofitRequest request) {
        RetrofitRequestManager.getInstance(mContext).execute(request, mListener);
        // JUnit builds a fresh test object per test, so both fields start null and the first
        // callback ends the poll.
        TestServer.await(() -> mResult != null || mError != null);
    }

    @Test
    public void registerClientBringsTheRegistrationBack() {
        // nanoTime makes the uuid unique per run, so the echoed registration can only match this
        // test's value.
        String uuid = "uuid-" + System.nanoTime();
        new AppPreferences(mContext).setClientUuid(uuid);
        // Fixes ANDROID_ID so the device_id the request sends, and the server echoes back, is
        // known in advance.
        Settings.Secure.putString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");

        run(RequestFactory.registerClient(RegisterRequestFactory.getRegisterRequest(mContext)));

        RegisterData data = mResult.getParcelable("com.sos.register.client.response");
        assertEquals(uuid, data.getClient_uuid());
        assertEquals("a1b2c3", data.getdevice_id());
        assertEquals(Device.getName(), data.getName());
        assertEquals("4.0.1", data.getproduct_version());
        assertEquals("android_app", data.getsource_id());
    }

    @Test
    public void aRefusedServerListArrivesAsAnError() {
        run(RequestFactory.getServerList("unknown", "android_app"));
        assertNull(mResult);
        // mError doubles as the failure message, so a mismatch prints the whole error text.
        assertTrue(mError, mError.startsWith("java.io.IOException"));
    }
}
