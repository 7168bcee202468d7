/*
 * Drives MainActivity2 end to end under Robolectric against the test server. It covers start-up
 * registration and licence, connecting and disconnecting through the protection button, the
 * licence gate, a lost network, the IP check and a country change while connected. startApp waits
 * until the activity holds a licence status and the country list is ready, then idles the main
 * looper past the radar intro, so every test starts from a settled screen. The licence fetched at
 * start-up is expired, so tests that must connect first call allowConnecting, which swaps in an
 * active premium licence.
 */
package com.melvinia.onlineshield.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.melvinia.onlineshield.R;
import com.melvinia.onlineshield.TestServer;
import com.melvinia.onlineshield.communication.ServerCountry;
import com.melvinia.onlineshield.communication.api.data.LicenceStatus;
import com.melvinia.onlineshield.communication.api.data.LicenceType;
import com.melvinia.onlineshield.ui.dialogs.LimitExceededDialog;
import com.melvinia.onlineshield.ui.dialogs.NoConnectionDialog;
import com.melvinia.onlineshield.validators.VpnConnectionValidator;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MainActivity2Test {

    private ActivityController<MainActivity2> controller;
    private MainActivity2 activity;

    @Before
    public void startApp() {
        TestServer.start();
        controller = Robolectric.buildActivity(MainActivity2.class).setup();
        activity = controller.get();
        // Both arrive from asynchronous calls; without this wait a test could click before the
        // activity has its licence or countries.
        TestServer.await(() -> activity.mLicenseStatus != null && ServerCountry.areCountriesReady());
        // the radar's intro animation
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    @After
    public void closeApp() {
        // VpnConnectionValidator.isConnected is static, so a connection left open would leak into
        // the next test; it is closed and awaited before destroy.
        if (VpnConnectionValidator.isConnected()) {
            activity.onClickedDisconnect();
            TestServer.await(() -> !VpnConnectionValidator.isConnected());
        }
        controller.pause().stop().destroy();
    }

    @Test
    public void startUpRegistersThenShowsTheLicenceAndTheId() {
        String uuid = activity.mPrefs.getClientUuid();
        // Start-up registration leaves radius credentials in the preferences.
        assertNotNull(activity.mPrefs.getRadiusUsername());
        assertNotNull(activity.mPrefs.getRadiusPassword());
        assertTrue(activity.mLicenseStatus.isExpired());
        assertTrue(text(R.id.licence_status_info).startsWith(activity.getString(R.string.licence_expired)));
        // The menu entry shows the client uuid through the menu_id format string.
        assertEquals(activity.getString(R.string.menu_id, uuid), text(R.id.menu_copy_req_id_btn));
        // TestServer.start is called here only to reach the server's log, which must hold a status
        // request for this uuid.
        assertTrue(TestServer.start().log().stream()
                .anyMatch(line -> line.startsWith("GET /v2/products/sos/clients/" + uuid + "/status/")));
    }

    @Test
    public void connectBehindTheGateTurnsTheRadarGreenThenDisconnectTurnsItRed() {
        allowConnecting();
        click(R.id.activate_protection);
        // The button switching to the deactivate label is the sign that the connection is up.
        TestServer.await(() -> text(R.id.activate_protection).equals(activity.getString(R.string.menu_deactivate_item)));
        assertTrue(VpnConnectionValidator.isConnected());
        // One more second of looper time lets the message colour settle on green.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(activity.getColor(R.color.bottom_green), messageColour());

        click(R.id.activate_protection);
        TestServer.await(() -> !VpnConnectionValidator.isConnected());
        assertEquals(activity.getString(R.string.menu_activate_item), text(R.id.activate_protection));
        assertEquals(activity.getColor(R.color.bottom_red), messageColour());
        // a second disconnect is ignored
        activity.onClickedDisconnect();
        // idle runs whatever the extra disconnect posted before the state is checked again.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(VpnConnectionValidator.isConnected());
    }

    @Test
    public void theServersRefusedLicenceShowsLimitExceeded() {
        // Without allowConnecting the licence is expired, so the click opens LimitExceededDialog
        // instead of connecting.
        click(R.id.activate_protection);
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(activity.getFragmentManager().findFragmentByTag(LimitExceededDialog.class.getCanonicalName()));
        String uuid = activity.mPrefs.getClientUuid();
        // No request for this client's certificate reached the server, so the gate stops before
        // any connection setup.
        assertFalse(TestServer.start().log().stream().anyMatch(line -> line.contains(uuid + "/client.crt")));
    }

    @Test
    public void aFailedPreparationReturnsTheRadarToDisconnected() {
        allowConnecting();
        // The server has no address for XX, so preparing the connection fails after it has begun.
        activity.mPrefs.setServerCountry(ServerCountry.fromCode("XX"));
        click(R.id.activate_protection);
        // Orange right after the click is the in-between colour; the wait then expects red once
        // preparation fails.
        assertEquals(activity.getColor(R.color.orange), messageColour());
        TestServer.await(() -> messageColour() == activity.getColor(R.color.bottom_red));
        assertFalse(VpnConnectionValidator.isConnected());
        assertEquals(activity.getString(R.string.menu_activate_item), text(R.id.activate_protection));
    }

    @Test
    public void aLostNetworkShowsNoConnection() {
        ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // No active network plus a CONNECTIVITY_ACTION broadcast imitates a lost connection for
        // the activity's receiver.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(activity.getFragmentManager().findFragmentByTag(NoConnectionDialog.class.getCanonicalName()));
    }

    @Test
    public void checkIpShowsTheAddressOnTheRadar() {
        // Clearing first ensures that the awaited subtext comes from this check and not from
        // start-up.
        activity.mRadarFragment.clearSecondaryText();
        click(R.id.check_ip);
        TestServer.await(() -> text(R.id.protect_subtext).equals(
                activity.getString(R.string.wifi_not_connected_subtext, "127.0.0.1")));
    }

    @Test
    public void anotherCountryWhileConnectedReconnectsThere() {
        allowConnecting();
        click(R.id.activate_protection);
        TestServer.await(VpnConnectionValidator::isConnected);

        click(R.id.change_country);
        // The change-country click starts the chooser for a result; its intent is taken so the
        // result can be delivered by hand.
        Intent chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
        // The choice is stored before the result arrives, as a tap in CountriesActivity does.
        activity.mPrefs.setServerCountry(ServerCountry.fromCode("FR"));
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, null);
        // The reconnect asks the server for a French address, and then the button returns to the
        // deactivate label.
        TestServer.await(() -> TestServer.start().log().stream()
                .anyMatch(line -> line.contains("/servers/?country_iso=fr")));
        TestServer.await(() -> text(R.id.activate_protection).equals(activity.getString(R.string.menu_deactivate_item)));
        assertTrue(VpnConnectionValidator.isConnected());
    }

    private void allowConnecting() {
        // An active premium licence whose end is one day (86400 s) after now, in epoch seconds.
        activity.mLicenseStatus = new LicenceStatus(0, System.currentTimeMillis() / 1000 + 86400, true,
                true, true, false, LicenceType.PREMIUM, null, false);
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private int messageColour() {
        View message = activity.findViewById(R.id.protected_message);
        return ((ColorDrawable) message.getBackground()).getColor();
    }
}
