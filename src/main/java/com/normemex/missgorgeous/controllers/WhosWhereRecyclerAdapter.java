/*
 * Shows a list of trips in a RecyclerView, one row per trip with the traveller's small avatar,
 * first name, destination city and start and end dates. Each trip is wrapped in an ItemViewModel
 * inside one list. The constructor and addItems append to that list, and getItemCount, getTrip and
 * binding all index into it. The city name is not on the trip: binding looks up the trip's city id
 * through the Places client of the hosting MainActivity, so rows need that activity as their
 * context. Row taps go to the Callbacks given at construction.
 */
package com.normemex.missgorgeous.controllers;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.normemex.missgorgeous.R;
import com.normemex.missgorgeous.model.Trip;
import com.normemex.missgorgeous.model.Trips;
import com.normemex.missgorgeous.ui.main.MainActivity;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.api.net.FetchPlaceRequest;
import com.google.android.libraries.places.api.net.FetchPlaceResponse;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

public class WhosWhereRecyclerAdapter extends RecyclerView.Adapter<WhosWhereRecyclerAdapter.ViewHolder> {

    /**
     * Rows in display order; the positions passed to getTrip and to the click callback index into
     * this list.
     */
    private ArrayList<ItemViewModel> items = new ArrayList<>();
    private Callbacks callbacks;

    /**
     * A null Trips gives an empty adapter. Callbacks may be null, and then taps are ignored.
     */
    public WhosWhereRecyclerAdapter(Trips trips, Callbacks callbacks) {
        if (trips != null) {
            for (int i = 0; i < trips.getTrips().size(); i++) {
                items.add(new ItemViewModel(trips.getTrips().get(i)));
            }
        }

        this.callbacks = callbacks;
    }

    /**
     * Appends at the end and reports only the new range, so existing rows are not rebound.
     * Example: with 10 rows and 4 new trips the list grows to 14, and the range starts at 14 - 4 =
     * 10 with count 4. Null or empty input returns before any change or notification.
     */
    public void addItems(Trips trips) {
        if (trips == null || trips.getTrips() == null || trips.getTrips().size() == 0)
            return;

        for (int i = 0; i < trips.getTrips().size(); i++) {
            items.add(new ItemViewModel(trips.getTrips().get(i)));
        }

        notifyItemRangeInserted(items.size() - trips.getTrips().size(), trips.getTrips().size());
    }

    /**
     * The position must lie in 0 to getItemCount() - 1, or the list lookup throws
     * IndexOutOfBoundsException.
     */
    public Trip getTrip(int pos) {
        return items.get(pos).getTrip();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The row is inflated without attaching it, so RecyclerView adds it to the parent itself.
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_whos_where, parent, false));
    }

    /**
     * The avatar load and the place lookup finish after this method returns; the dates are set
     * right away.
     */
    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, int position) {
        // The avatar chain expects user, avatar and urls to be present for every trip.
        Glide.with(holder.itemView.getContext()).load(items.get(position).getTrip().getUser().getAvatar().getUrls().getSmall()).into(holder.image);
        holder.name.setText(items.get(position).getTrip().getUser().getFirstName());
        // Only the ID and NAME fields are requested, which limits what the response carries. The
        // cast that follows requires the row's context to be MainActivity.
        FetchPlaceRequest request = FetchPlaceRequest.builder(items.get(position).getTrip().getCityId(), Arrays.asList(Place.Field.ID, Place.Field.NAME)).build();
        ((MainActivity) (holder.itemView.getContext())).getPlacesClient().fetchPlace(request).addOnSuccessListener(new OnSuccessListener<FetchPlaceResponse>() {
            @Override
            public void onSuccess(final FetchPlaceResponse response) {
                // The row may show another trip by now.
                if (holder.getAdapterPosition() != position) return;
                Place place = response.getPlace();
                // The name is shown with one space in front of it.
                holder.travelingTo.setText(String.format(" %s", place.getName()));
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception exception) {
                // A failed lookup leaves the destination text unchanged; the status code is read
                // only for an ApiException.
                if (exception instanceof ApiException) {
                    ApiException apiException = (ApiException) exception;
                    int statusCode = apiException.getStatusCode();
                }
            }
        });
        try {
            String from = items.get(position).getTrip().getStartDate();
            String to = items.get(position).getTrip().getEndDate();
            // Dates come in as year-month-day text and are shown as day-month-year with the same
            // digits. Both formatters use the default locale and time zone.
            SimpleDateFormat formatter = new SimpleDateFormat("dd-MM-yyyy");
            SimpleDateFormat inputFormater = new SimpleDateFormat("yyyy-MM-dd");

            // If the start date is missing or fails to parse, the end date is skipped too and both
            // views keep whatever text they already had.
            Date startDate = inputFormater.parse(from);
            String startDateStr = formatter.format(startDate);
            holder.fromTextView.setText(startDateStr);

            Date endDate = inputFormater.parse(to);
            String endDateStr = formatter.format(endDate);
            holder.toTextView.setText(endDateStr);
        } catch (ParseException | NullPointerException e) {
            e.printStackTrace();
        }


    }

    @Override
    public void onViewRecycled(@NonNull ViewHolder holder) {
        super.onViewRecycled(holder);
        holder.image.setImageBitmap(null);
        holder.name.setText(null);
        holder.travelingTo.setText(null);
        holder.fromTextView.setText(null);
        holder.toTextView.setText(null);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * An inner class, so the click listener can read the adapter's callbacks field. The position
     * is read when the row is tapped, not when it is bound, so it stays correct after inserts.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        private ImageView image;
        private TextView name;
        private TextView travelingTo;
        private TextView fromTextView;
        private TextView toTextView;

        public ViewHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.image);
            name = itemView.findViewById(R.id.nameTextView);
            travelingTo = itemView.findViewById(R.id.travellingInTextView);
            fromTextView = itemView.findViewById(R.id.fromTextView);
            toTextView = itemView.findViewById(R.id.toTextView);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (callbacks == null)
                        return;
                    callbacks.onItemClick(getAdapterPosition());
                }
            });
        }
    }

    public interface Callbacks {
        void onItemClick(int position);
    }

    /**
     * Holds the trip that one row shows.
     */
    private static class ItemViewModel {
        private Trip trip;

        public ItemViewModel(Trip trip) {
            this.trip = trip;
        }

        public Trip getTrip() {
            return trip;
        }

        public void setTrip(Trip trip) {
            this.trip = trip;
        }
    }
}
