/*
 * Backs the country list. It sorts the list it is given in place by the countries' natural order
 * and remembers the index of the current country once. Each row is bound with the country's name,
 * a flag that Picasso loads from CountryFlagUtil's URL, and a highlight if it is the current row.
 * Taps go straight to the SelectionListener; the adapter never changes its own selection.
 */
package com.melvinia.onlineshield.countries;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;
import com.melvinia.onlineshield.R;
import com.melvinia.onlineshield.communication.ServerCountry;

import java.util.Collections;
import java.util.List;

class CountryAdapter extends RecyclerView.Adapter<CountryAdapter.ViewHolder> {

    private final List<ServerCountry> countries;
    private final Picasso picasso;
    private final int selected;
    private final SelectionListener selectionListener;

    // --------------------
    // CONSTRUCTOR
    // --------------------
    CountryAdapter(Context context,
                   List<ServerCountry> countries,
                   ServerCountry currentCountry,
                   SelectionListener selectionListener) {
        this.countries = countries;
        // Sorting must come before getCurrentSelection, so the stored index matches the sorted
        // positions that onBindViewHolder uses.
        Collections.sort(this.countries);
        this.picasso = Picasso.with(context);
        // indexOf compares with ServerCountry.equals. If the current country is absent from the
        // list, the result is -1 and no position matches. Example: a current country at sorted
        // position 3 gives selected = 3, so only row 3 gets the selected color.
        this.selected = getCurrentSelection(countries, currentCountry);
        this.selectionListener = selectionListener;
    }

    // --------------------
    // RecyclerView.Adapter METHODS
    // --------------------
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.adapter_country, parent, false), selectionListener);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int position) {
        ServerCountry country = countries.get(position);
        // The listener is passed on every bind, so each row's click handler captures the country
        // that row shows now.
        viewHolder.bindTo(country, position == selected, selectionListener);

        // Picasso fetches the flag for this country's code into the row's ImageView on each bind.
        picasso.load(CountryFlagUtil.getUrlFor(country.getCode()))
                .into(viewHolder.flagImage);
    }

    @Override
    public int getItemCount() {
        return this.countries.size();
    }

    // --------------------
    // MISCELLANEOUS METHODS
    // --------------------
    private int getCurrentSelection(List<ServerCountry> list, ServerCountry selected) {
        return list.indexOf(selected);
    }

    // --------------------
    // NESTED CLASSES
    // --------------------
    static class ViewHolder extends RecyclerView.ViewHolder {

        ImageView flagImage;

        ViewHolder(View itemView, SelectionListener selectionListener) {
            super(itemView);
            flagImage = itemView.findViewById(R.id.country_flag);
        }

        void bindTo(final ServerCountry country, boolean selected,
                    final SelectionListener selectionListener) {
            ((TextView)itemView.findViewById(R.id.country_name))
                    .setText(country.getName(itemView.getContext()));
            // set background and click listener
            int colorId = selected ? R.color.selected_country : R.color.transparent;
            // Both branches set a color because rows are recycled. A row reused after showing the
            // selected country must be reset to transparent.
            itemView.setBackgroundColor(ContextCompat.getColor(itemView.getContext(), colorId));
            // Each bind replaces the previous click listener, so a recycled row reports its
            // current country, not an earlier one.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Highlights the tapped row at once, because the selected index is final and
                    // never moves.
                    view.setBackgroundColor(ContextCompat.getColor(view.getContext(),
                            R.color.selected_country));
                    selectionListener.onCountrySelected(country);
                }
            });
        }
    }

    /**
     * Implemented by CountriesActivity, which saves the chosen country and finishes.
     */
    interface SelectionListener {
        void onCountrySelected(ServerCountry country);
    }
}
