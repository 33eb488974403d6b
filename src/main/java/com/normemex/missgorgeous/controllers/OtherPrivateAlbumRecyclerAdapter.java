/*
 * Shows another user's private photos with a like count and a like icon, and turns a double tap on
 * a photo into a like. Each Photo is wrapped in a view model holding only whether its like button
 * is enabled. Taps on the icon, and double taps on the image, go out as row positions through
 * Callbacks. likePhoto then flips the liked state and count on the Photo itself and redraws the
 * row. A double tap also shows a heart or broken-heart image after a short delay and zooms it out.
 */
package com.normemex.missgorgeous.controllers;

import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.normemex.missgorgeous.R;
import com.normemex.missgorgeous.model.Photo;

import java.util.ArrayList;

public class OtherPrivateAlbumRecyclerAdapter extends RecyclerView.Adapter<OtherPrivateAlbumRecyclerAdapter.ViewHolder> {
    private ArrayList<ItemViewModel> items;
    private Callbacks callbacks;

    public OtherPrivateAlbumRecyclerAdapter(ArrayList<Photo> photos, Callbacks callbacks) {

        items = new ArrayList<>();

        for (int i = 0; i < photos.size(); i++) {
            items.add(new ItemViewModel(photos.get(i)));
        }

        this.callbacks = callbacks;
    }

    public Photo getPhoto(int position) {
        return items.get(position).getPhoto();
    }

    /**
     * Toggles the like locally: a liked photo with 5 likes becomes unliked with 4, and an unliked
     * one with 5 becomes liked with 6. The count is changed first because it reads isUserLiked
     * before the flip.
     */
    public void likePhoto(final int position) {

        Photo photo = items.get(position).getPhoto();

        photo.setLikeCount(photo.isUserLiked() ? photo.getLikeCount() - 1 : photo.getLikeCount() + 1);

        photo.setUserLiked(!photo.isUserLiked());

        notifyItemChanged(position);
    }

    /**
     * These enable and disable methods only change the flag. onBindViewHolder then dims the icon
     * and count and disables the icon, and the double-tap handler checks the same flag.
     */
    public void enableLikeButton(int position) {
        items.get(position).setLikeButtonIsEnabled(true);
        notifyItemChanged(position);
    }

    public void disableLikeButton(int position) {
        items.get(position).setLikeButtonIsEnabled(false);
        notifyItemChanged(position);
    }

    @Override
    public OtherPrivateAlbumRecyclerAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_other_private_album, parent, false));
    }

    @Override
    public void onBindViewHolder(final OtherPrivateAlbumRecyclerAdapter.ViewHolder holder, int position) {

        Glide.with(holder.itemView.getContext())
                .load(items.get(position).getPhoto().getUrls().getMedium())
                .into(holder.image);

        holder.likeCountTextView.setText(String.valueOf(items.get(position).getPhoto().getLikeCount()));

        // The count and the icon both sit at half alpha while the like button is disabled, and
        // setEnabled stops the icon from taking clicks.
        holder.likeCountTextView.setAlpha(items.get(position).isLikeButtonIsEnabled() ? 1f : 0.5f);

        holder.likeImageView.setImageResource(items.get(position).getPhoto().isUserLiked() ? R.drawable.like_liked_v2 : R.drawable.like_unliked_v2);

        holder.likeImageView.setEnabled(items.get(position).isLikeButtonIsEnabled());

        holder.likeImageView.setAlpha(items.get(position).isLikeButtonIsEnabled() ? 1f : 0.5f);

        // Both heart images get their drawables on every bind. onViewRecycled clears them, so a
        // recycled row needs this to show them again.
        holder.ivHearthLike.setImageResource(R.drawable.heart_like);

        holder.ivHearthDislike.setImageResource(R.drawable.heart_dislike);
    }

    /**
     * Clears images and text and restores full alpha and an enabled icon, so state from the
     * previous row does not show before the next bind.
     */
    @Override
    public void onViewRecycled(OtherPrivateAlbumRecyclerAdapter.ViewHolder holder) {
        super.onViewRecycled(holder);
        holder.image.setImageBitmap(null);
        holder.likeImageView.setImageBitmap(null);
        holder.likeCountTextView.setText(null);
        holder.likeCountTextView.setAlpha(1f);
        holder.likeImageView.setAlpha(1f);
        holder.likeImageView.setEnabled(true);
        holder.ivHearthLike.setImageBitmap(null);
        holder.ivHearthDislike.setImageBitmap(null);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    private static class ItemViewModel {
        private Photo photo;
        private boolean likeButtonIsEnabled = true;

        public ItemViewModel(Photo photo) {
            this.photo = photo;
        }

        public Photo getPhoto() {
            return photo;
        }

        public void setPhoto(Photo photo) {
            this.photo = photo;
        }

        public boolean isLikeButtonIsEnabled() {
            return likeButtonIsEnabled;
        }

        public void setLikeButtonIsEnabled(boolean likeButtonIsEnabled) {
            this.likeButtonIsEnabled = likeButtonIsEnabled;
        }
    }

    /**
     * Static, so one timestamp is shared by every row and every instance of this adapter. A tap on
     * one photo followed by a quick tap on another also counts as a double tap.
     */
    private static long LAST_CLICK_TIME;
    /**
     * Milliseconds. Two taps 300 ms apart count as a double tap, 450 ms apart do not.
     */
    private final int mDoubleClickInterval = 400;

    public class ViewHolder extends RecyclerView.ViewHolder {

        private ImageView image;
        private TextView likeCountTextView;
        private ImageView likeImageView;
        private ImageView ivHearthLike;
        private ImageView ivHearthDislike;


        public ViewHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.image);
            likeCountTextView = itemView.findViewById(R.id.likeCountTextView);
            likeImageView = itemView.findViewById(R.id.likeImageView);
            ivHearthLike = itemView.findViewById(R.id.ivHearthLike);
            ivHearthDislike = itemView.findViewById(R.id.ivHearthDislike);

            // a second tap within the interval counts as a double tap and toggles the like
            image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Only taps outside the window update LAST_CLICK_TIME. A third quick tap is
                    // still measured from the first tap, so it can count as another double tap.
                    if (System.currentTimeMillis() - LAST_CLICK_TIME <= mDoubleClickInterval) {
                        if (callbacks == null) return;
                        // Like the disabled like icon, a double tap waits for a pending like.
                        if (!items.get(getAdapterPosition()).isLikeButtonIsEnabled()) return;
                        // Picks the broken heart when the photo is already liked, since this tap
                        // will unlike it, and the heart otherwise.
                        if (items.get(getAdapterPosition()).getPhoto().isUserLiked()) {
                            delayImageVisibility(ivHearthDislike);
                        } else {
                            delayImageVisibility(ivHearthLike);
                        }
                        callbacks.likeClicked(getAdapterPosition());
                    } else {
                        LAST_CLICK_TIME = System.currentTimeMillis();
                    }
                }
            });
            // A single tap on the icon sends the same likeClicked as a double tap on the image,
            // but shows no heart image.
            likeImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (callbacks == null) return;
                    callbacks.likeClicked(getAdapterPosition());
                }
            });

        }
    }

    /**
     * Waits 180 ms, then makes the image visible and plays a 5000 ms zoom-out on it. The
     * no-argument Handler posts to the looper of the calling thread, here the one running the
     * click listener.
     */
    private void delayImageVisibility(final ImageView imageView) {
        new Handler().postDelayed(new Runnable() {
            public void run() {
                imageView.setVisibility(View.VISIBLE);
                YoYo.with(Techniques.ZoomOut)
                        .repeat(0)
                        .duration(5000)
                        .playOn(imageView);
            }
        }, 180);
    }

    /**
     * The receiver gets only the row position; getPhoto(position) maps it back to its Photo.
     */
    public interface Callbacks {
        void likeClicked(int position);
    }
}
