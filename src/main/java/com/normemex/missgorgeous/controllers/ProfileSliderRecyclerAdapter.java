/*
 * Shows a user's profile photos. Any AddImagePhoto item is drawn from its drawable resource with
 * padding instead of being loaded from a URL. The list is changed through setItems or addItem, and
 * taps report the adapter position through Callbacks.onItemClick.
 */
package com.normemex.missgorgeous.controllers;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.normemex.missgorgeous.R;
import com.normemex.missgorgeous.model.AddImagePhoto;
import com.normemex.missgorgeous.model.Photo;
import com.normemex.missgorgeous.utils.DisplayUtils;

import java.util.ArrayList;

public class ProfileSliderRecyclerAdapter extends RecyclerView.Adapter<ProfileSliderRecyclerAdapter.ViewHolder> {


    /**
     * The initializer is replaced by the constructor, which keeps the caller's list (or an empty
     * one for null). That means setItems, addItem and getPhotos all act on the caller's list.
     */
    private ArrayList<Photo> photos = new ArrayList<>();
    private Callbacks callbacks;

    public ProfileSliderRecyclerAdapter(ArrayList<Photo> photos, Callbacks callbacks) {
        this.photos = photos;

        if (this.photos == null) {
            this.photos = new ArrayList<>();
        }

        this.callbacks = callbacks;
    }

    public void setItems(ArrayList<Photo> photos) {
        this.photos.clear();
        this.photos.addAll(photos);
        notifyDataSetChanged();
    }

    public void addItem(Photo photo) {
        photos.add(photo);
        // The new photo is at the last index, so only that slot is reported as inserted.
        notifyItemInserted(photos.size() - 1);
    }

    public void addItem(Photo photo, int order) {
        // The order must be between 0 and size, or ArrayList.add throws IndexOutOfBoundsException.
        photos.add(order, photo);
        notifyItemInserted(order);
    }

    public ArrayList<Photo> getPhotos() { return photos; }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View itemView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_profile_photo_slider, viewGroup, false);
        return new ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        Photo photo = photos.get(position);
        // Both branches set padding and background because holders are reused between placeholder
        // items and real photos.
        if (photo instanceof AddImagePhoto) {
            int padding = DisplayUtils.dpToPx(32);
            holder.photo.setPadding(padding, padding, padding, padding);
            holder.photo.setImageResource(((AddImagePhoto) photo).getDrawableRes());
            holder.photo.setBackgroundColor(Color.TRANSPARENT);
        } else {
            holder.photo.setBackgroundColor(holder.itemView.getContext().getColor(R.color.place_holder_color));
            holder.photo.setPadding(0, 0, 0, 0);
            // Glide loads the small URL. skipMemoryCacheOf(false) leaves the memory cache in use.
            Glide.with(holder.itemView.getContext())
                    .load(photos.get(position).getUrls().getSmall()).apply(RequestOptions.skipMemoryCacheOf(false)).into(holder.photo);
        }
    }

    @Override
    public void onViewRecycled(@NonNull ViewHolder holder) {
        super.onViewRecycled(holder);
        holder.photo.setImageBitmap(null);
    }

    @Override
    public int getItemCount() {
        return photos.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private ImageView photo;

        public ViewHolder(View view) {
            super(view);
            photo = view.findViewById(R.id.image);

            // The whole row is clickable and reports its current adapter position.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (callbacks == null) return;
                    callbacks.onItemClick(getAdapterPosition());
                }
            });
        }
    }

    public interface Callbacks {
        void onItemClick(int position);
    }
}
