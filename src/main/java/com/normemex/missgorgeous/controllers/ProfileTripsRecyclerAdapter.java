/*
 * Lists a user's trips with the destination name and the start and end dates. On each bind, the
 * destination is fetched asynchronously from Google Places using the trip's city id and the
 * PlacesClient of the hosting MainActivity. The dates are shown as stored, with no formatting.
 */
package com.normemex.missgorgeous.controllers;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.normemex.missgorgeous.R;
import com.normemex.missgorgeous.model.Trip;
import com.normemex.missgorgeous.ui.main.MainActivity;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.api.net.FetchPlaceRequest;
import com.google.android.libraries.places.api.net.FetchPlaceResponse;
import com.google.android.libraries.places.api.net.PlacesClient;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ProfileTripsRecyclerAdapter extends RecyclerView.Adapter<ProfileTripsRecyclerAdapter.ViewHolder> {

    /**
     * A null list is replaced by an empty one, so getItemCount returns 0 instead of throwing.
     */
    private ArrayList<Trip> trips;

    public ProfileTripsRecyclerAdapter(ArrayList<Trip> trips) {
        this.trips = trips;

        if (this.trips == null) {
            this.trips = new ArrayList<>();
        }
    }

    @NonNull
    @Override
    public ProfileTripsRecyclerAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        View itemView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_profile_trip, viewGroup, false);
        return new ProfileTripsRecyclerAdapter.ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull ProfileTripsRecyclerAdapter.ViewHolder holder, int position) {
        // Specify the fields to return.
        final List<Place.Field> placeFields = Arrays.asList(Place.Field.ID, Place.Field.NAME);

        // Construct a request object, passing the place ID and fields array.
        FetchPlaceRequest request = FetchPlaceRequest.builder(trips.get(position).getCityId(), placeFields)
                .build();

        // The row's context must be a MainActivity, or this cast throws ClassCastException. The
        // request asks only for ID and NAME, and only the name is used.
        MainActivity activity = (MainActivity) holder.itemView.getContext();
        PlacesClient placesClient = activity.getPlacesClient();

        // Every bind sends a new request. The Task listeners run later on the main thread, after
        // the row may have been re-bound.
        placesClient.fetchPlace(request).addOnSuccessListener(new OnSuccessListener<FetchPlaceResponse>() {
            @Override
            public void onSuccess(FetchPlaceResponse fetchPlaceResponse) {
                // The row may show another trip by now.
                if (holder.getAdapterPosition() != position) return;
                Place place = fetchPlaceResponse.getPlace();
                holder.destinationTextView.setText(place.getName());
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception exception) {
                // On failure the status code is read and nothing is shown, so the destination text
                // stays as it was.
                if (exception instanceof ApiException) {
                    final ApiException apiException = (ApiException) exception;
                    apiException.getStatusCode();
                }
            }
        });

        // The start and end strings are shown exactly as stored on the trip.
        holder.fromTextView.setText(trips.get(position).getStartDate());
        holder.toTextView.setText(trips.get(position).getEndDate());
    }

    @Override
    public void onViewRecycled(@NonNull ProfileTripsRecyclerAdapter.ViewHolder holder) {
        super.onViewRecycled(holder);
        // Clearing the destination matters here, because the async fetch sets text only on
        // success.
        holder.destinationTextView.setText(null);
        holder.fromTextView.setText(null);
        holder.toTextView.setText(null);
    }

    @Override
    public int getItemCount() {
        return trips.size();
    }

    /**
     * The holder is static and only finds its three text views. The adapter fills them in.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        TextView destinationTextView;
        TextView fromTextView;
        TextView toTextView;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            destinationTextView = itemView.findViewById(R.id.destinationTextView);
            fromTextView = itemView.findViewById(R.id.fromTextView);
            toTextView = itemView.findViewById(R.id.toTextView);
        }
    }
}
