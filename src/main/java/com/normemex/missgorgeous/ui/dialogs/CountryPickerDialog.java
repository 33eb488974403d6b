/*
 * Shows a list built from Locale.getISOCountries, the two-letter country codes known to the
 * platform, and passes the country the user taps to a listener the caller sets. onViewCreated
 * makes the window untitled and transparent, attaches a vertical LinearLayoutManager and an
 * adapter. The adapter's callback forwards the pick and then dismisses the dialog.
 */
package com.normemex.missgorgeous.ui.dialogs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.normemex.missgorgeous.R;
import com.normemex.missgorgeous.controllers.CountriesRecyclerViewAdapter;

import java.util.Locale;

public class CountryPickerDialog extends DialogFragment {

    public static final String TAG = "CountryPickerDialog";

    /**
     * Set only through setOnCountryPickedListener and kept in no Bundle, so an instance the
     * framework creates itself has it null until the setter is called again.
     */
    private OnCountryPickedListener onCountryPickedListener;

    public CountryPickerDialog() {

    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @androidx.annotation.Nullable ViewGroup container, @androidx.annotation.Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_country_picker, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @androidx.annotation.Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        if(getView() == null) {
            return;
        }

        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawableResource(R.drawable.transparent);

        RecyclerView countryRecyclerView = getView().findViewById(R.id.countriesRecyclerView);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);

        countryRecyclerView.setLayoutManager(layoutManager);

        CountriesRecyclerViewAdapter adapter = new CountriesRecyclerViewAdapter(Locale.getISOCountries(), new OnCountryPickedListener() {
            @Override
            public void onCountryPicked(String country) {
                // With no outer listener a tap is ignored and the dialog stays open; dismissal
                // only follows a delivered pick.
                if(onCountryPickedListener == null) {
                    return;
                }

                onCountryPickedListener.onCountryPicked(country);
                dismiss();
            }
        });
        countryRecyclerView.setAdapter(adapter);
    }

    public void setOnCountryPickedListener(OnCountryPickedListener onCountryPickedListener) {
        this.onCountryPickedListener = onCountryPickedListener;
    }

    public interface OnCountryPickedListener {
        void onCountryPicked(String country);
    }
}
