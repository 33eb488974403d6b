package com.normemex.missgorgeous.utils;

import android.widget.TextView;

import com.normemex.missgorgeous.model.Trip;
import com.normemex.missgorgeous.ui.main.MainActivity;
import com.google.android.gms.common.api.ApiException;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.api.net.FetchPlaceRequest;
import com.google.android.libraries.places.api.net.PlacesClient;

import java.util.Arrays;
import java.util.List;

public class LocationUtils {

    /** Check location name by place id.
     */
    public static void getPlace(TextView textView, Trip trip, MainActivity activity) {
        // A stored city name is used as is. Otherwise the address is fetched by place id and set
        // when the request completes. On failure the text view is left unchanged. The view keeps
        // the trip it shows, so the late answer for a trip it showed before is dropped.
        textView.setTag(trip);
        String cityName = trip.getCityName();
        if (cityName != null && !cityName.isEmpty()) {
            textView.setText(cityName);
            return;
        }
        // Only these fields are filled on the returned Place; reading any other field needs it
        // added here.
        List<Place.Field> placeFields = Arrays.asList(Place.Field.ID, Place.Field.ADDRESS, Place.Field.NAME);
        FetchPlaceRequest request = FetchPlaceRequest.builder(trip.getCityId(), placeFields).build();

        PlacesClient placesClient = activity.getPlacesClient();
        placesClient.fetchPlace(request).addOnSuccessListener((response) -> {
            if (textView.getTag() != trip) return;
            Place place = response.getPlace();
            textView.setText(place.getAddress());
        }).addOnFailureListener((exception) -> {
            if (exception instanceof ApiException) {
                //error
                int error = ((ApiException) exception).getStatusCode();
            }
        });
    }

}
