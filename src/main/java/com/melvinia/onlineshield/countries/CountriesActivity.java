/*
 * Shows every server country in a list and lets the user pick one. A pick is saved to
 * AppPreferences and the activity finishes with RESULT_OK. The toolbar's close button finishes
 * with RESULT_CANCELED instead. onCreate builds the adapter from ServerCountry's values and the
 * stored country, so the stored one starts highlighted.
 */
package com.melvinia.onlineshield.countries;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.recyclerview.widget.RecyclerView;

import com.melvinia.onlineshield.R;
import com.melvinia.onlineshield.communication.ServerCountry;
import com.melvinia.onlineshield.preferences.AppPreferences;
import com.melvinia.onlineshield.ui.view.ToolbarHelper;

public class CountriesActivity extends Activity implements ToolbarHelper.MenuListener {

    private final ToolbarHelper toolbarHelper = new ToolbarHelper();
    /**
     * Runs when a row is tapped. The country is stored before finishing, so a caller that reads
     * preferences on RESULT_OK finds the new choice.
     */
    private final CountryAdapter.SelectionListener selectionListener = new CountryAdapter.SelectionListener() {
        @Override
        public void onCountrySelected(ServerCountry country) {
            appPreferences.setServerCountry(country);
            setResult(RESULT_OK);
            finish();
        }
    };
    private AppPreferences appPreferences;

    public static Intent newIntent(Context context) {
        return new Intent(context, CountriesActivity.class);
    }

    // --------------------
    // LIFECYCLE
    // --------------------
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contries);

        // Must be set before the listener can fire; rows only exist once the adapter below is
        // attached.
        appPreferences = new AppPreferences(this);
        RecyclerView countriesList = findViewById(R.id.countries_list);
        CountryAdapter adapter = new CountryAdapter(this, ServerCountry.getCountryValues(),
                appPreferences.getServerCountry(), selectionListener);
        countriesList.setAdapter(adapter);

        toolbarHelper.init(this);
        toolbarHelper.setMenuImageResource(R.drawable.ic_close);

        // Copies the current title into the custom toolbar; after this the setTitle override keeps
        // the two in sync.
        toolbarHelper.setTitle(this.getTitle());
    }

    @Override
    public void setTitle(CharSequence title) {
        super.setTitle(title);
        toolbarHelper.setTitle(title);
    }

    // --------------------
    // ToolbarHelper.MenuListener METHODS
    // --------------------
    @Override
    public void onMenuClick() {
        setResult(RESULT_CANCELED);
        finish();
    }
}
