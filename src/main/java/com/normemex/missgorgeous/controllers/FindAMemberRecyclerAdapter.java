/*
 * Shows a list of users, one row each with a small avatar, the first name, an "@" username and an
 * address. The address is not part of the user and is looked up asynchronously from the user's
 * place id through the Places client of the hosting MainActivity. Users are wrapped in
 * ItemViewModel entries; the constructor fills the list, addItems appends to its end, and getUser
 * reads a user back by index. A row click passes the row's current adapter position to Callbacks,
 * so the caller can resolve it with getUser.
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
import com.normemex.missgorgeous.model.User;
import com.normemex.missgorgeous.model.Users;
import com.normemex.missgorgeous.ui.main.MainActivity;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.api.net.FetchPlaceRequest;
import com.google.android.libraries.places.api.net.FetchPlaceResponse;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FindAMemberRecyclerAdapter extends RecyclerView.Adapter<FindAMemberRecyclerAdapter.ViewHolder> {

    /**
     * Holds users in display order; index i is the row at adapter position i.
     */
    private ArrayList<ItemViewModel> items;
    private Callbacks callbacks;

    /**
     * A null users argument gives an empty list, so getItemCount returns 0 until addItems runs.
     */
    public FindAMemberRecyclerAdapter(Users users, Callbacks callbacks) {
        this.items = new ArrayList<>();

        if (users != null) {
            for (int i = 0; i < users.getUsers().size(); i++) {
                this.items.add(new ItemViewModel(users.getUsers().get(i)));
            }
        }

        this.callbacks = callbacks;
    }

    public void addItems(Users users) {
        // Null or empty input returns before any change, so no insert notification is sent for an
        // empty batch.
        if (users == null || users.getUsers() == null || users.getUsers().size() == 0) {
            return;
        }

        for (int i = 0; i < users.getUsers().size(); i++) {
            this.items.add(new ItemViewModel(users.getUsers().get(i)));
        }

        // The inserted range starts at the old size. For example, with 10 rows and 5 new users the
        // size becomes 15, so rows 10 to 14 are reported as inserted.
        notifyItemRangeInserted(items.size() - users.getUsers().size(), users.getUsers().size());
    }

    public User getUser(int index) {
        return items.get(index).getUser();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_find_a_member, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        Glide.with(holder.itemView.getContext())
                .load(items.get(position).getUser().getAvatar().getUrls().getSmall())
                .into(holder.image);

        holder.name.setText(items.get(position).getUser().getFirstName());
        holder.userId.setText("@" + items.get(position).getUser().getUsername());


        // Only the ID and ADDRESS fields are requested, and onSuccess reads only the address.
        List<Place.Field> placeFields = Arrays.asList(Place.Field.ID, Place.Field.ADDRESS);
        FetchPlaceRequest request = FetchPlaceRequest.builder(items.get(position).getUser()
                .getPlaceId(), placeFields).build();
        // This cast requires the adapter to be used inside a MainActivity, because its Places
        // client serves the lookup.
        MainActivity mainActivity = (MainActivity) holder.itemView.getContext();
        mainActivity.getPlacesClient().fetchPlace(request)
                .addOnSuccessListener(new OnSuccessListener<FetchPlaceResponse>() {
                    @Override
                    public void onSuccess(FetchPlaceResponse response) {
                        // The row may show another user by now.
                        if (holder.getAdapterPosition() != position) return;
                        // Runs only when the holder still shows the position it was bound for, so
                        // a late reply cannot put one user's address on another user's row.
                        Place place = response.getPlace();
                        holder.address.setText(place.getAddress());
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    // A failed lookup writes nothing to the address view.
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        if (e instanceof ApiException) {
                            ApiException apiException = (ApiException) e;
                            apiException.getStatusCode();
                        }
                    }
                });
    }

    @Override
    public void onViewRecycled(@NonNull ViewHolder holder) {
        super.onViewRecycled(holder);
        // Clearing every view means a reused holder does not show the previous user's picture,
        // name or address while the new bind, and its async address lookup, are still pending.
        holder.image.setImageBitmap(null);
        holder.name.setText(null);
        holder.userId.setText(null);
        holder.address.setText(null);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        private ImageView image;
        private TextView name;
        private TextView userId;
        private TextView address;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.image);
            name = itemView.findViewById(R.id.nameTextView);
            userId = itemView.findViewById(R.id.userIdTextView);
            address = itemView.findViewById(R.id.addressTextView);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (callbacks == null) return;
                    // The position is read at click time, so it follows later inserts rather than
                    // the position given at bind time.
                    callbacks.onItemClick(getAdapterPosition());
                }
            });
        }
    }

    /**
     * Wraps one User so the adapter's list holds its own entry per row.
     */
    private static class ItemViewModel {
        private User user;

        public ItemViewModel(User user) {
            this.user = user;
        }

        public User getUser() {
            return user;
        }

        public void setUser(User user) {
            this.user = user;
        }
    }

    public interface Callbacks {
        void onItemClick(int position);
    }
}
