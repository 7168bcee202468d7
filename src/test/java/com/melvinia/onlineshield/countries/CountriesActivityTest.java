package com.melvinia.onlineshield.countries;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melvinia.onlineshield.R;
import com.melvinia.onlineshield.communication.ServerCountry;
import com.melvinia.onlineshield.preferences.AppPreferences;

import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The country list rests on ServerCountry: sorted by name, the stored country found by equality.
 */
@RunWith(RobolectricTestRunner.class)
public class CountriesActivityTest {

    @Test
    public void countriesByNameWithTheStoredOneHighlighted() {
        Context context = RuntimeEnvironment.getApplication();
        HashMap<String, String> names = new HashMap<>();
        names.put("US", "United States");
        names.put("CH", "Switzerland");
        names.put("DE", "Germany");
        ServerCountry.setCountryValues(context, names);
        AppPreferences prefs = new AppPreferences(context);
        prefs.setServerCountry(ServerCountry.fromCode("ch"));

        Activity activity = Robolectric.buildActivity(CountriesActivity.class).setup().get();
        ViewGroup rows = (ViewGroup) ((ViewGroup) activity.findViewById(R.id.countries_list)).getChildAt(0);

        String[] expected = {"Germany", "Switzerland", "United States"};
        assertEquals(expected.length, rows.getChildCount());
        for (int i = 0; i < expected.length; i++) {
            View row = rows.getChildAt(i);
            assertEquals(expected[i], ((TextView) row.findViewById(R.id.country_name)).getText().toString());
            int colour = activity.getColor(i == 1 ? R.color.selected_country : R.color.transparent);
            assertEquals(colour, ((ColorDrawable) row.getBackground()).getColor());
        }

        rows.getChildAt(2).performClick();
        assertEquals("US", prefs.getServerCountry().getCode());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
    }
}
