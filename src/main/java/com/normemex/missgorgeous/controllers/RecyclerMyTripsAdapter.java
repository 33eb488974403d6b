/*
 * Shows the user's own trips, with each row showing the place, a date range and a delete icon. The
 * list is filled by setTrips, addTrip and removeTrip, and a delete tap passes the trip and its
 * bound position to Callbacks.onDeleteClick. setCallbacks must be called before any delete icon is
 * tapped, because the listener has no null check.
 */
package com.normemex.missgorgeous.controllers;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.normemex.missgorgeous.R;
import com.normemex.missgorgeous.model.Trip;
import com.normemex.missgorgeous.ui.main.MainActivity;
import com.normemex.missgorgeous.utils.DateSorterTrips;
import com.normemex.missgorgeous.utils.LocationUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Objects;

public class RecyclerMyTripsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * The adapter owns this list. setTrips copies into it, and getAllTrips returns it live.
     */
    private ArrayList<Trip> trips = new ArrayList<>();
    public static final String LISTENER_FROM_TAG = "LISTENER_FROM_TAG";

    public static final String LISTENER_TO_TAG = "LISTENER_TO_TAG";

    private Callbacks callbacks;


    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_trip_2, parent, false);
        return new TripHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        TripHolder tripHolder = (TripHolder)holder;
        Trip trip = trips.get(position);
        // The listener captures this trip and the position as they were at bind time.
        tripHolder.ivDelete.setOnClickListener(view -> {
            callbacks.onDeleteClick(trip, position);
        });
        tripHolder.bind(trip);
    }

    @Override
    public int getItemCount() {
        return trips.size();
    }

    public void setTrips(ArrayList<Trip> trips) {
        this.trips.clear();
        this.trips.addAll(trips);
        notifyDataSetChanged();
    }

    public Trip getTrip(int position) {
        return trips.get(position);
    }


    public ArrayList<Trip> getAllTrips() {
        return this.trips;
    }

    /**
     * Finds the first trip with an equal id. If none matches, nothing changes. Otherwise only that
     * index is reported as removed.
     */
    public void removeTrip(Trip trip) {
        int removePosition = -1;
        for (int i = 0; i < trips.size(); i++) {
            Trip tripSelected = trips.get(i);
            if (trip.getId() == tripSelected.getId()) {
                removePosition = i;
                break;
            }
        }
        if (removePosition != -1) {
            trips.remove(removePosition);
            notifyItemRemoved(removePosition);
        }
    }

    public void setCallbacks(Callbacks callbacks) {
        this.callbacks = callbacks;
    }

    /**
     * The holder keeps the trip it last bound.
     */
    public static class TripHolder extends RecyclerView.ViewHolder {
        TextView tvWhereValue;
        TextView tvWhenValue;
        ImageView ivDelete;
        Trip trip;



        public TripHolder(@NonNull View itemView) {
            super(itemView);
            tvWhereValue = itemView.findViewById(R.id.tvWhereValue);
            tvWhenValue = itemView.findViewById(R.id.tvWhenValue);
            ivDelete = itemView.findViewById(R.id.ivDelete);
        }

        public void bind(Trip trip) {
            this.trip = trip;
           // The place lookup is passed to LocationUtils only when a city id exists. Otherwise the
           // place text isn't touched here.
           setLocation(trip);

            try {
                // A null date becomes an empty string, so a missing end date shows as "start - ".
                String startDate = "";
                if(trip.getStartDate() != null)
                    startDate = formatDate(trip.getStartDate());
                String endDate = "";
                if(trip.getEndDate() != null)
                 endDate = formatDate(trip.getEndDate());
                tvWhenValue.setText(startDate.trim() + " - " + endDate.trim());

            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

        private String formatDate(String date) throws ParseException {
            // Converts from yyyy-MM-dd to dd-MM-yyyy, creating new format objects on each call.
            return new SimpleDateFormat("dd-MM-yyyy")
                    .format(Objects.requireNonNull(new SimpleDateFormat("yyyy-MM-dd").parse(date)));
        }

        private void setLocation(Trip trip) {
            if (trip.getCityId() !=  null) {
                LocationUtils.getPlace(tvWhereValue, trip, (MainActivity) (itemView.getContext()));
            }
        }


    }

    public void addTrip(Trip trip) {
        trips.add(trip);
        // The list is sorted with DateSorterTrips and then reversed, so it ends in the opposite of
        // that comparator's order. The whole list is then re-bound.
        trips.sort(new DateSorterTrips());
        Collections.reverse(trips);
        notifyDataSetChanged();
    }

    public interface Callbacks {
        void onDeleteClick(Trip trip, int position);

    }
}
