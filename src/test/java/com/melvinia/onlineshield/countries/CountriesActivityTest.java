/*
 * Opens CountriesActivity under Robolectric over a fixed country list and a stored choice. It
 * checks how the list is drawn and what a tap or the close button leaves behind. setUp hands
 * ServerCountry four countries in a HashMap and stores France as the current choice; each test
 * then builds the activity, which reads both. rows returns the container that stacks one item view
 * per country, so its child indexes are list positions.
 */
package com.melvinia.onlineshield.countries;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melvinia.onlineshield.R;
import com.melvinia.onlineshield.TestServer;
import com.melvinia.onlineshield.communication.ServerCountry;
import com.melvinia.onlineshield.preferences.AppPreferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.List;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class CountriesActivityTest {

    private StubServer mServer;
    private AppPreferences mPrefs;

    @Before
    public void setUp() {
        // Kept to read the request log for the flag downloads.
        mServer = TestServer.start();
        // as ApiData hands in a server list
        HashMap<String, String> list = new HashMap<>();
        // HashMap iteration order is unspecified, so the alphabetical order checked below must
        // come from the activity itself.
        list.put("US", "United States");
        list.put("DE", "Germany");
        list.put("FR", "France");
        list.put("AT", "Austria");
        ServerCountry.setCountryValues(RuntimeEnvironment.getApplication(), list);
        mPrefs = new AppPreferences(RuntimeEnvironment.getApplication());
        // Stored before the activity is built, so France is the highlighted row and the country a
        // cancel must leave in place.
        mPrefs.setServerCountry(ServerCountry.fromCode("FR"));
    }

    private static ViewGroup rows(Activity activity) {
        // countries_list holds a single child that stacks the rows; getChildAt(0) returns that
        // stack.
        return (ViewGroup) ((ViewGroup) activity.findViewById(R.id.countries_list)).getChildAt(0);
    }

    @Test
    public void listsServerCountriesByNameWithStoredOneHighlighted() {
        Activity activity = Robolectric.buildActivity(CountriesActivity.class).setup().get();

        ViewGroup rows = rows(activity);
        // Sorted by name, France lands at index 1 and Germany at index 2.
        String[] names = {"Austria", "France", "Germany", "United States"};
        assertEquals(names.length, rows.getChildCount());
        for (int i = 0; i < names.length; i++) {
            assertEquals(names[i], ((TextView) rows.getChildAt(i).findViewById(R.id.country_name)).getText().toString());
            // Only index 1, the stored France, gets selected_country; every other row gets
            // transparent.
            int colour = activity.getColor(i == 1 ? R.color.selected_country : R.color.transparent);
            assertEquals(colour, ((ColorDrawable) rows.getChildAt(i).getBackground()).getColor());
        }
        TextView title = activity.getActionBar().getCustomView().findViewById(R.id.title_view);
        assertEquals(activity.getString(R.string.countries_title), title.getText().toString());
        // the flags come from the (stub) API host
        TestServer.await(() -> mServer.log().contains("GET /static/flags/at.png"));
    }

    @Test
    public void tapStoresCountryAndReturnsOk() {
        Activity activity = Robolectric.buildActivity(CountriesActivity.class).setup().get();

        // Index 2 is Germany, so the stored code must become DE and the result RESULT_OK.
        rows(activity).getChildAt(2).performClick();

        assertEquals("DE", mPrefs.getServerCountry().getCode());
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }

    @Test
    public void closeReturnsCanceledAndKeepsCountry() {
        Activity activity = Robolectric.buildActivity(CountriesActivity.class).setup().get();

        // menu_view in the custom action bar closes the screen: the result is RESULT_CANCELED and
        // FR stays stored.
        activity.getActionBar().getCustomView().findViewById(R.id.menu_view).performClick();

        assertEquals("FR", mPrefs.getServerCountry().getCode());
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
    }
}
