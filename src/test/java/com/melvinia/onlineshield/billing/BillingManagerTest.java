/*
 * Tests MainActivity2's purchase path against the stub server. The menu's buy entry opens
 * PurchaseDialog with its product list, and picking a product goes through BillingClient, whose
 * result is preset with setPurchaseForTesting. A completed purchase is sent to the
 * licence-extension endpoint; the tests find that request in the server's log, whose entries read
 * "METHOD path body". The last test feeds extension replies straight into the activity's request
 * listener to check which HTTP codes show success and trigger a new status request.
 */
package com.melvinia.onlineshield.billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.DialogFragment;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.melvinia.onlineshield.R;
import com.melvinia.onlineshield.TestServer;
import com.melvinia.onlineshield.communication.RequestFactory;
import com.melvinia.onlineshield.main.MainActivity2;
import com.melvinia.onlineshield.ui.dialogs.PurchaseDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class BillingManagerTest {

    /**
     * Log prefix of every extension request, whatever its body.
     */
    private static final String EXTEND = "POST /v2/license/playstore_client/extend/";

    private StubServer mServer;
    private ActivityController<MainActivity2> mController;
    private MainActivity2 mActivity;

    @Before
    public void setUp() {
        mServer = TestServer.start();
        // With no test purchase set, a picked product ends unpaid; a test that needs a purchase
        // sets one before picking.
        BillingClient.setPurchaseForTesting(null);
        mController = Robolectric.buildActivity(MainActivity2.class).setup();
        mActivity = mController.get();
    }

    @After
    public void tearDown() {
        // the radar's animation loop stops with the screen
        mController.pause().stop().destroy();
    }

    /** Buy premium in the menu, as the user does; returns the dialog's product list. */
    private ListView buyFromMenu() {
        mActivity.findViewById(R.id.buy_premium).performClick();
        // Idling lets the dialog fragment's transaction run, so it can be found by its tag.
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment dialog = (DialogFragment) mActivity.getFragmentManager()
                .findFragmentByTag(PurchaseDialog.class.getCanonicalName());
        return dialog.getDialog().findViewById(R.id.listView);
    }

    private static void pick(ListView list, int position) {
        // The row view, position and id are passed as a real tap would pass them.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private long extendRequests() {
        // The server's log holds every request of the JVM, so tests compare counts taken before
        // and after.
        return mServer.log().stream().filter(entry -> entry.startsWith(EXTEND)).count();
    }

    @Test
    public void buyPremiumListsProducts() {
        ListAdapter products = buyFromMenu().getAdapter();

        assertEquals(2, products.getCount());
        // Titles and prices as the billing client reports them, in dialog order.
        String[][] rows = {{"Premium, 1 month", "€4.99"}, {"Premium, 1 year", "€39.99"}};
        for (int i = 0; i < rows.length; i++) {
            View row = products.getView(i, null, null);
            assertEquals(rows[i][0], ((TextView) row.findViewById(R.id.item_title)).getText().toString());
            assertEquals(rows[i][1], ((TextView) row.findViewById(R.id.item_price)).getText().toString());
        }
    }

    @Test
    public void pickedProductEndsUnpaidWithNothingSent() throws InterruptedException {
        // Baseline taken before picking, since earlier tests may already have logged extension
        // requests.
        long before = extendRequests();

        pick(buyFromMenu(), 0);
        // No await applies here, because nothing should arrive; the sleep only gives a stray
        // request time to show up.
        Thread.sleep(500); // time for a request that should not be there

        assertEquals(mActivity.getString(R.string.purchase_not_completed), ShadowToast.getTextOfLatestToast());
        assertEquals(before, extendRequests());
    }

    @Test
    public void completedPurchaseIsSentForExtension() {
        BillingClient.setPurchaseForTesting(new Purchase("premium_yearly", "token-42", 1500L));

        pick(buyFromMenu(), 1);

        // The exact entry: client uuid, then sku, token and purchase time from the preset
        // purchase.
        String expected = EXTEND + " client_uuid=" + mActivity.mPrefs.getClientUuid()
                + "&sku=premium_yearly&purchase_token=token-42&purchase_time=1500";
        TestServer.await(() -> mServer.log().contains(expected));
    }

    @Test
    public void extensionReplyShowsSuccessOnlyWithout4xxAndRereadsStatus() {
        String status = "GET /v2/products/sos/clients/" + mActivity.mPrefs.getClientUuid() + "/status/";
        // Waits for the status request that start-up sends, so the baseline below already counts
        // it.
        TestServer.await(() -> mServer.log().stream().anyMatch(entry -> entry.startsWith(status)));
        long before = mServer.log().stream().filter(entry -> entry.startsWith(status)).count();
        TextView text = mActivity.findViewById(R.id.protected_text);
        Bundle bundle = new Bundle();
        // The listener reads the reply's HTTP code from this bundle key.
        bundle.putInt("com.sos.http.code", 402);
        // a refused extension (4xx) stops there
        mActivity.requestListener().onRequestFinished(RequestFactory.extendLicense("u", "s", "t", 1L), bundle);
        shadowOf(Looper.getMainLooper()).idle();
        // After a 402 the success text must not appear.
        assertNotEquals(mActivity.getString(R.string.purchase_processing_success), text.getText().toString());

        // The same bundle is reused; only the code changes to 200.
        bundle.putInt("com.sos.http.code", 200);
        mActivity.requestListener().onRequestFinished(RequestFactory.extendLicense("u", "s", "t", 1L), bundle);

        // A successful extension requests the licence status again, so the count must rise above
        // the baseline.
        TestServer.await(() -> mServer.log().stream().filter(entry -> entry.startsWith(status)).count() > before);
        assertEquals(mActivity.getString(R.string.purchase_processing_success), text.getText().toString());
    }
}
