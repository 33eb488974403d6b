/*
 * Shows favourite users as rows with avatar and first name. Row taps are forwarded through the
 * optional Callbacks with the adapter position, and getItem maps that position back to a User.
 * addUsers appends more users and announces only the inserted range, so existing rows are not
 * rebound.
 */
package com.normemex.missgorgeous.controllers;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.normemex.missgorgeous.R;
import com.normemex.missgorgeous.model.User;

import java.util.ArrayList;
import java.util.List;

public class FavouritesRecyclerAdapter extends RecyclerView.Adapter<FavouritesRecyclerAdapter.ViewHolder> {

    public void setCallbacks(Callbacks callbacks) {
        this.callbacks = callbacks;
    }

    public interface Callbacks {
        void OnItemClickedListener(int position);
    }

    /**
     * Package-private and set through setCallbacks; while it is null, taps are ignored.
     */
    Callbacks callbacks;

    /**
     * Set only by the list constructor, which turns null into an empty list; the no-argument
     * constructor leaves it null.
     */
    private List<User> userList;

    public FavouritesRecyclerAdapter() {
    }

    public FavouritesRecyclerAdapter(List<User> userList) {
        if (userList == null) {
            userList = new ArrayList<>();
        }
        this.userList = userList;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_favourites, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        Glide.with(holder.itemView.getContext())
                .load(userList.get(position).getAvatar().getUrls().getSmall())
                .apply(RequestOptions.skipMemoryCacheOf(true))
                .into(holder.avatar);
        holder.name.setText(userList.get(position).getFirstName());
    }

    @Override
    public void onViewRecycled(ViewHolder holder) {
        super.onViewRecycled(holder);
        holder.avatar.setImageBitmap(null);
        holder.name.setText(null);
    }

    @Override
    public int getItemCount() {
        return userList.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private ImageView avatar;
        private TextView name;

        public ViewHolder(View itemView) {
            super(itemView);

            avatar = itemView.findViewById(R.id.avatarImageView);
            name = itemView.findViewById(R.id.nameTextView);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (callbacks == null) {
                        return;
                    }

                    // getAdapterPosition is read at click time, so it reflects earlier insertions.
                    callbacks.OnItemClickedListener(getAdapterPosition());
                }
            });
        }
    }

    public void addUsers(List<User> list) {
        // The old size is the start of the inserted range. With 20 users and 10 appended,
        // positions 20 to 29 are announced. list must be non-null.
        int position = userList.size();
        userList.addAll(list);
        notifyItemRangeInserted(position, list.size());
    }

    public User getItem(int position) {
        return userList.get(position);
    }
}
