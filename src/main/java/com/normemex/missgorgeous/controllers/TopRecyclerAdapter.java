/*
 * Shows a ranked list of photos, where each row has a 1-based rank taken from its position, the
 * owner's first name and the medium image. Later pages are appended with addPhotos, and a tap
 * reports the adapter position through Callbacks.onItemClick.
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
import com.normemex.missgorgeous.model.Photo;

import java.util.ArrayList;
import java.util.List;

public class TopRecyclerAdapter extends RecyclerView.Adapter<TopRecyclerAdapter.ViewHolder> {

    /**
     * The caller's list is kept, and a null list is replaced by an empty one.
     */
    private ArrayList<Photo> photos;
    private Callbacks callbacks;

    public TopRecyclerAdapter(ArrayList<Photo> photos, Callbacks callbacks) {
        this.photos = photos;

        if (this.photos == null) {
            this.photos = new ArrayList<>();
        }

        this.callbacks = callbacks;
    }

    public void addPhotos(List<Photo> photos) {
        this.photos.addAll(photos);
        // The range starts at the old size. For example, 20 existing photos plus 10 new ones gives
        // a size of 30, so the range starts at 30 − 10 = 20 with a count of 10.
        notifyItemRangeInserted(this.photos.size() - photos.size(), photos.size());
    }

    public Photo getPhoto(int position) {
        return photos.get(position);
    }

    @Override
    public TopRecyclerAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_top, parent, false);
        return new TopRecyclerAdapter.ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(TopRecyclerAdapter.ViewHolder holder, int position) {
        // The rank comes from the position, and addPhotos only appends, so the ranks already shown
        // stay valid.
        holder.counter.setText(String.valueOf(position + 1));
        holder.name.setText(photos.get(position).getUser().getFirstName());
        Glide.with(holder.itemView.getContext())
                .load(photos.get(position).getUrls().getMedium()).into(holder.image);
    }

    @Override
    public void onViewRecycled(@NonNull TopRecyclerAdapter.ViewHolder holder) {
        super.onViewRecycled(holder);
        // Resetting the rank, name and image keeps a reused holder from showing the previous row's
        // data.
        holder.counter.setText(null);
        holder.name.setText(null);
        holder.image.setImageBitmap(null);
    }

    @Override
    public int getItemCount() {
        return photos.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private ImageView image;
        private TextView name;
        private TextView counter;

        public ViewHolder(View view) {
            super(view);
            image = view.findViewById(R.id.image);
            name = view.findViewById(R.id.nameTextView);
            counter = view.findViewById(R.id.counterTextView);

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
