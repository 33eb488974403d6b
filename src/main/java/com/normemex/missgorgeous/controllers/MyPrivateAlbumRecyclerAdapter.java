/*
 * Shows the user's own photos, each with a medium-size image, a like count, a like icon and a
 * delete button. Each Photo is wrapped in an ItemViewModel that also holds a delete-enabled flag.
 * enableItem and dissableItem change that flag and redraw the row: a disabled row's delete button
 * is not clickable and its image is drawn at half opacity. Delete and like clicks send the row's
 * adapter position to Callbacks, and the caller can then use getPhoto and deletePhoto with that
 * position.
 */
package com.normemex.missgorgeous.controllers;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.normemex.missgorgeous.R;
import com.normemex.missgorgeous.model.Photo;

import java.util.ArrayList;

public class MyPrivateAlbumRecyclerAdapter extends RecyclerView.Adapter<MyPrivateAlbumRecyclerAdapter.ViewHolder> {

    private ArrayList<ItemViewModel> items;
    private Callbacks callbacks;

    /**
     * The photos list must not be null, because the loop reads its size.
     */
    public MyPrivateAlbumRecyclerAdapter(ArrayList<Photo> photos, Callbacks callbacks) {
        this.items = new ArrayList<>();

        for (int i = 0; i < photos.size(); i++) {
            this.items.add(new ItemViewModel(photos.get(i)));
        }

        this.callbacks = callbacks;
    }

    public void addNewPhoto(Photo photo) {
        // New photos go to the top. Every existing row moves down by one, and only the insert at 0
        // is reported.
        items.add(0, new ItemViewModel(photo));
        notifyItemInserted(0);
    }

    public void deletePhoto(int position) {
        items.remove(position);
        notifyItemRemoved(position);
    }

    public Photo getPhoto(int position) {
        return items.get(position).getPhoto();
    }

    public void enableItem(int position) {
        items.get(position).setDeleteButtonEnabled(true);
        notifyItemChanged(position);
    }

    public void dissableItem(int position) {
        items.get(position).setDeleteButtonEnabled(false);
        notifyItemChanged(position);
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_my_private_album, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        ItemViewModel item = items.get(position);
        Glide.with(holder.itemView.getContext())
                .load(item.getPhoto().getUrls().getMedium())
                .into(holder.image);

        holder.likeCountTextView.setText(String.valueOf(item.getPhoto().getLikeCount()));
        // The like icon always shows the liked image, whatever the photo's data.
        holder.likeImageView.setImageResource(R.drawable.like_liked_v2);
        holder.deleteButton.setClickable(item.isDeleteButtonEnabled());
        // An enabled row is drawn at full opacity (1.0) and a disabled one at 0.5.
        holder.image.setAlpha(item.isDeleteButtonEnabled() ? 1.0f : 0.5f);
    }

    @Override
    public void onViewRecycled(@NonNull ViewHolder holder) {
        super.onViewRecycled(holder);
        holder.image.setImageBitmap(null);
        holder.likeImageView.setImageBitmap(null);
        holder.likeCountTextView.setText(null);
        // Resets the recycled holder to clickable. The next bind sets the real value again from
        // the item's flag.
        holder.deleteButton.setClickable(true);
        holder.image.setClickable(true);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private ImageView image;
        private ImageView likeImageView;
        private TextView likeCountTextView;
        private ImageButton deleteButton;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.image);
            likeCountTextView = itemView.findViewById(R.id.likeCountTextView);
            likeImageView = itemView.findViewById(R.id.likeImageView);
            likeImageView.setOnClickListener(this);
            deleteButton = itemView.findViewById(R.id.ivClose);
            deleteButton.setOnClickListener(this);

        }

        @Override
        public void onClick(View view) {
            int id = view.getId();
            // One listener serves both buttons, so the view id decides which callback runs.
            if (id == R.id.ivClose) {
                if (callbacks == null) return;
                callbacks.deletePhotoButtonClicked(getAdapterPosition());
            } else if (id == R.id.likeImageView) {
                if (callbacks == null) return;
                callbacks.likeClicked(getAdapterPosition());
            }
        }
    }

    private static class ItemViewModel {
        private Photo photo;
        /**
         * Starts as true, so every new or added photo is shown enabled until dissableItem is
         * called.
         */
        private boolean isDeleteButtonEnabled = true;

        public ItemViewModel(Photo photo) {
            this.photo = photo;
        }

        public Photo getPhoto() {
            return photo;
        }

        public void setPhoto(Photo photo) {
            this.photo = photo;
        }

        public boolean isDeleteButtonEnabled() {
            return isDeleteButtonEnabled;
        }

        public void setDeleteButtonEnabled(boolean deleteButtonEnabled) {
            isDeleteButtonEnabled = deleteButtonEnabled;
        }
    }

    public interface Callbacks {
        void deletePhotoButtonClicked(int position);
        void likeClicked(int position);
    }
}
