package com.melvinia.onlineshield.main;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.melvinia.onlineshield.R;
import com.melvinia.onlineshield.TestServer;
import com.melvinia.onlineshield.ui.dialogs.LimitExceededDialog;
import com.melvinia.onlineshield.validators.VpnConnectionValidator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The licence check in front of a connection, as a radar tap meets it.
 */
@RunWith(RobolectricTestRunner.class)
public class ConnectRefusalTest {

    @Test
    public void aTapWithTheServersRefusingLicenceOffersToBuyInstead() {
        TestServer.start();
        MainActivity2 activity = Robolectric.buildActivity(MainActivity2.class).setup().get();
        TestServer.await(() -> activity.mLicenseStatus != null);

        activity.findViewById(R.id.radar).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertNotNull(activity.getFragmentManager()
                .findFragmentByTag(LimitExceededDialog.class.getCanonicalName()));
        // a licence not known yet (null) is refused as well
        assertFalse(VpnConnectionValidator.isAllowToConnect(null));
    }
}
