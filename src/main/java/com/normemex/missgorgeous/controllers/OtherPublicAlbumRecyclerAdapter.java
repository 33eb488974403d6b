/*
 * Shows another user's public photos with like counts, wrapping each Photo in an ItemViewModel
 * that adds a UI-only "like button enabled" flag. A like can start from the heart icon or from a
 * double tap on the image, and both only report the adapter position through
 * Callbacks.likeClicked. The adapter changes like state only when likePhoto, enableLikeButton or
 * disableLikeButton is called, and each of these re-binds the row. Double-tap timing is held in
 * the static LAST_CLICK_TIME, so every row and every instance of this adapter shares it.
 */
package com.normemex.missgorgeous.controllers;

import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.normemex.missgorgeous.R;
import com.normemex.missgorgeous.model.Photo;

import java.util.ArrayList;

public class OtherPublicAlbumRecyclerAdapter extends RecyclerView.Adapter<OtherPublicAlbumRecyclerAdapter.ViewHolder> {

    /**
     * There is one view model per photo, built in the constructor, so list indexes match adapter
     * positions.
     */
    private ArrayList<ItemViewModel> items;
    private Callbacks callbacks;
    /**
     * This is the double-tap window in milliseconds, measured against LAST_CLICK_TIME.
     */
    private final int mDoubleClickInterval = 400;

    public OtherPublicAlbumRecyclerAdapter(ArrayList<Photo> photos, Callbacks callbacks) {
        this.items = new ArrayList<>();

        // The wrapper list is new, but the wrapped Photo objects are the caller's, so likePhoto
        // changes the caller's photos too.
        for (int i = 0; i < photos.size(); i++) {
            items.add(new ItemViewModel(photos.get(i)));
        }

        this.callbacks = callbacks;
    }

    public Photo getPhoto(int position) {
        return items.get(position).getPhoto();
    }

    public void likePhoto(int position) {
        Photo photo = items.get(position).getPhoto();
        // The count is adjusted before the flag flips, because the choice reads the old flag: a
        // liked photo with 10 likes becomes 9 and then unliked.
        photo.setLikeCount(photo.isUserLiked() ? photo.getLikeCount() - 1 : photo.getLikeCount() + 1);
        photo.setUserLiked(!photo.isUserLiked());

        notifyItemChanged(position);
    }

    /**
     * The flag is read by onBindViewHolder to enable and dim the icon, and by the double-tap
     * handler to ignore taps.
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
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View itemView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_other_public_album, viewGroup, false);
        return new ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        Glide.with(holder.itemView.getContext())
                .load(items.get(position).getPhoto().getUrls().getMedium()).into(holder.image);
        holder.likeCountTextView.setText(String.valueOf(items.get(position).getPhoto().getLikeCount()));
        holder.likeCountTextView.setAlpha(items.get(position).isLikeButtonIsEnabled() ? 1f : 0.5f);
        // The icon shows the current liked state, so it reflects each toggle once likePhoto
        // re-binds the row.
        holder.likeImageView.setImageResource((items.get(position).getPhoto().isUserLiked() ?
                R.drawable.like_liked_v2 : R.drawable.like_unliked_v2));
        holder.likeImageView.setEnabled(items.get(position).isLikeButtonIsEnabled());
        holder.likeImageView.setAlpha((!items.get(position).isLikeButtonIsEnabled() ? 0.5f : 1f));
        // The overlay hearts get their images on every bind, but only delayImageVisibility changes
        // their visibility.
        holder.ivHearthLike.setImageResource(R.drawable.heart_like);
        holder.ivHearthDislike.setImageResource(R.drawable.heart_dislike);
    }

    @Override
    public void onViewRecycled(@NonNull ViewHolder holder) {
        super.onViewRecycled(holder);

        // Views are reset when a holder is reused, so one photo's image, count or disabled look
        // doesn't carry over to another.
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

    /**
     * Pairs a photo with the enabled flag, which starts as true.
     */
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



    public class ViewHolder extends RecyclerView.ViewHolder {
        private ImageView image;
        private TextView likeCountTextView;
        private ImageView likeImageView;
        private ImageView ivHearthLike;
        private ImageView ivHearthDislike;

        public ViewHolder(View view) {
            super(view);
            image = view.findViewById(R.id.image);
            likeCountTextView = view.findViewById(R.id.likeCountTextView);
            likeImageView = view.findViewById(R.id.likeImageView);
            ivHearthLike = view.findViewById(R.id.ivHearthLike);
            ivHearthDislike = view.findViewById(R.id.ivHearthDislike);


            // A second tap within the interval counts as a double tap and toggles the like
            image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Example: a tap at 1000 ms stores 1000, and a tap at 1300 ms gives 300 ≤ 400,
                    // which counts as a double tap. The stored time isn't updated on that branch,
                    // so a tap at 1350 ms also counts.
                    long time = System.currentTimeMillis();
                    if (time - LAST_CLICK_TIME <= mDoubleClickInterval) {
                        if (callbacks == null) return;
                        // Like the disabled like icon, a double tap waits for a pending like.
                        if (!items.get(getAdapterPosition()).isLikeButtonIsEnabled()) return;
                        // The overlay is picked from the state before the toggle: a liked photo
                        // shows the dislike heart.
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

            // This icon skips the double-tap and flag checks. When the flag is off, the view is
            // disabled by onBindViewHolder, so it doesn't fire.
            likeImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (callbacks == null) return;
                    callbacks.likeClicked(getAdapterPosition());
                }
            });
        }
    }

    /**
     * The Runnable runs after 180 ms on the Looper of the thread that builds the Handler, here the
     * click thread. It makes the overlay visible and plays one 5000 ms ZoomOut animation on it.
     */
    private void delayImageVisibility(ImageView image) {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                image.setVisibility(View.VISIBLE);
                YoYo.with(Techniques.ZoomOut)
                        .repeat(0)
                        .duration(5000)
                        .playOn(image);
            }
        }, 180);
    }

    /**
     * This field is static, so a tap on one row followed within 400 ms by a tap on another row
     * counts as a double tap.
     */
    private static long LAST_CLICK_TIME;

    public interface Callbacks {
        void likeClicked(int position);
    }
}
