/*
 * Lists countries from an array of country codes, showing each as its localized display name.
 * Tapping a name passes the matching code from the same array back to the picker's listener.
 */
package com.normemex.missgorgeous.controllers;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.normemex.missgorgeous.R;
import com.normemex.missgorgeous.ui.dialogs.CountryPickerDialog;

import java.util.Locale;

public class CountriesRecyclerViewAdapter extends RecyclerView.Adapter<CountriesRecyclerViewAdapter.ViewHolder> {

    private CountryPickerDialog.OnCountryPickedListener onCountryPickedListener;

    /**
     * Must be non-null, because getItemCount reads its length and both binding and clicks index
     * into it.
     */
    private String[] countryCodes;

    public CountriesRecyclerViewAdapter(String[] countryCodes, CountryPickerDialog.OnCountryPickedListener onCountryPickedListener) {
        this.countryCodes = countryCodes;
        this.onCountryPickedListener = onCountryPickedListener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_country_dialog, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Builds a Locale with no language and the code as its region, then shows the region's
        // name in the device's default locale. For example, "FR" shows as "France" on an English
        // device.
        holder.countryTextView.setText(new Locale("", countryCodes[position]).getDisplayCountry());
    }

    @Override
    public void onViewRecycled(ViewHolder holder) {
        super.onViewRecycled(holder);
        holder.countryTextView.setText(null);
    }

    @Override
    public int getItemCount() {
        return countryCodes.length;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        TextView countryTextView;

        public ViewHolder(View itemView) {
            super(itemView);
            countryTextView = itemView.findViewById(R.id.countryTextView);
            // The listener sits on the text view rather than the whole row, so only taps on the
            // name count.
            countryTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (onCountryPickedListener == null)
                        return;

                    // Hands back the code, not the display name, and uses the position at click
                    // time.
                    onCountryPickedListener.onCountryPicked(countryCodes[getAdapterPosition()]);
                }
            });
        }
    }
}
