/*
 * Lists the user's own public photos as a grid of cards, each with a like count, a profile-picture
 * button and a delete button. Each Photo is wrapped in a per-row view model holding a profile flag
 * and two enabled flags. The public methods change those flags and then notify the changed rows,
 * and onBindViewHolder redraws a row from its model alone. Taps are not handled here: the
 * ViewHolder forwards them as row positions to the Callbacks given to the constructor.
 */
package com.normemex.missgorgeous.controllers;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.normemex.missgorgeous.R;
import com.normemex.missgorgeous.model.Photo;
import com.normemex.missgorgeous.ui.views.MgButton;

import java.util.ArrayList;

public class MyPublicAlbumRecyclerAdapter extends RecyclerView.Adapter<MyPublicAlbumRecyclerAdapter.ViewHolder> {

    /**
     * One view model per row, in display order; onBindViewHolder reads only this list, so the
     * photos are not kept anywhere else.
     */
    private ArrayList<ItemViewModel> items = new ArrayList<>();
    private Callbacks callbacks;

    /**
     * Flags only the photo at profilePictureIndex; an index outside 0..size-1, such as -1, leaves
     * no row flagged. Every row starts with both buttons enabled.
     */
    public MyPublicAlbumRecyclerAdapter(ArrayList<Photo> photos, int profilePictureIndex, Callbacks callbacks) {

        for (int i = 0; i < photos.size(); i++) {
            items.add(new ItemViewModel(photos.get(i), (i == profilePictureIndex)));
        }

        this.callbacks = callbacks;
    }

    /**
     * New photos go on top as non-profile rows. The profile flag stays with its row, so a profile
     * picture that was at 2 is found at 3 after this insert.
     */
    public void addNewPhoto(Photo photo) {
        items.add(0, new ItemViewModel(photo));
        notifyItemInserted(0);
    }

    /**
     * If the removed row held the profile flag, no row stays flagged and getProfilePicturePosition
     * then reports 0.
     */
    public void deletePhoto(int position) {
        items.remove(position);
        notifyItemRemoved(position);
    }

    public Photo getPhoto(int position) {
        return items.get(position).getPhoto();
    }

    /**
     * Moves the profile flag from the current holder to position and redraws both rows. Example:
     * rows 0..4 with row 1 flagged; setProfilePicture(3) clears 1, sets 3 and notifies 3 and 1,
     * while setProfilePicture(5) returns at once because 4 < 5.
     */
    public void setProfilePicture(int position) {

        if (items.size() - 1 < position) return;

        int profilePicturePosition = getProfilePicturePosition();

        // The row already holds the flag, so there is nothing to redraw.
        if (position == profilePicturePosition) return;

        items.get(profilePicturePosition).setIsProfilePicture(false);
        items.get(position).setIsProfilePicture(true);
        notifyItemChanged(position);
        notifyItemChanged(profilePicturePosition);
    }

    /**
     * Linear scan for the first flagged row. With no flagged row, or an empty list, it returns 0,
     * so a result of 0 does not prove row 0 is flagged.
     */
    public int getProfilePicturePosition() {
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).isProfilePicture()) {
                return i;
            }
        }
        return 0;
    }

    public void enableProfileButton(int position) {
        items.get(position).setProfileButtonIsEnabled(true);
        notifyItemChanged(position);
    }

    public void dissableProfileButton(int position) {
        items.get(position).setProfileButtonIsEnabled(false);
        notifyItemChanged(position);
    }

    /**
     * Both buttons' flags move together here; dissableItem below clears the same two flags.
     */
    public void enableItem(int position) {
        items.get(position).setDeleteButtonEnabled(true);
        items.get(position).setProfileButtonIsEnabled(true);
        notifyItemChanged(position);
    }

    public void dissableItem(int position) {
        items.get(position).setDeleteButtonEnabled(false);
        items.get(position).setProfileButtonIsEnabled(false);
        notifyItemChanged(position);
    }


    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_my_public_album, parent, false));
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {


        final ItemViewModel item = items.get(position);

        Glide.with(holder.itemView.getContext())
                .load(item.getPhoto().getUrls().getMedium())
                .into(holder.image);

        holder.likeCountTextView.setText(String.valueOf(item.getPhoto().getLikeCount()));

        // The like icon is always the liked drawable on this screen, whatever the photo's own
        // liked state; only the count changes per row.
        holder.likeImageView.setImageResource(R.drawable.like_liked_v2);

        // Text, background and, below, colour or gradient all switch on the profile flag, so the
        // flagged row looks different from the others.
        holder.profilePictureButton.setText(item.isProfilePicture() ?
                R.string.fragment_my_public_album_profile_picture_button :
                R.string.fragment_my_public_album_use_as_profile_picture_button);

        holder.profilePictureButton.setBackgroundResource(item.isProfilePicture() ?
                R.drawable.add_photos_profile_picture_is_profile_background : R.drawable.add_photos_profile_picture_is_not_profile_background);

        // Only the profile row gets the gradient, and other rows get gray2 text. onViewRecycled
        // turns the gradient off, so a reused holder does not carry it onto a non-profile row.
        if (item.isProfilePicture()) {
            holder.profilePictureButton.setWithGradient(item.isProfilePicture());
        } else {
            int color = ContextCompat.getColor(holder.itemView.getContext(), R.color.gray2);
            holder.profilePictureButton.setTextColor(color);
        }

        // New wrap-content params on each bind, pinned to the bottom of the image and centred.
        // setMargins takes pixels, so these 10s are not scaled by screen density.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.image);
        params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        params.setMargins(10, 10, 10, 10);

        holder.profilePictureButton.setLayoutParams(params);

        // Half alpha and no clicks mark a disabled profile button. The image's alpha follows the
        // delete flag, not the profile flag.
        holder.profilePictureButton.setAlpha(item.isProfileButtonIsEnabled() ? 1f : 0.5f);
        holder.profilePictureButton.setClickable(item.isProfileButtonIsEnabled());
        holder.deleteButton.setClickable(item.isDeleteButtonEnabled());
        holder.image.setAlpha(item.isDeleteButtonEnabled() ? 1f : 0.5f);
    }

    /**
     * Returns the holder to a neutral state before reuse: images and text cleared, non-profile
     * background, no gradient, full alpha and clickable controls. The full-width params set here
     * are replaced by wrap-content ones on the next bind.
     */
    @Override
    public void onViewRecycled(ViewHolder holder) {
        super.onViewRecycled(holder);
        holder.image.setImageBitmap(null);
        holder.likeImageView.setImageBitmap(null);
        holder.likeCountTextView.setText(null);
        holder.profilePictureButton.setBackgroundResource(R.drawable.add_photos_profile_picture_is_not_profile_background);
        holder.profilePictureButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        holder.profilePictureButton.setWithGradient(false);

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.image);
        params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        params.setMargins(10, 10, 10, 10);

        holder.profilePictureButton.setLayoutParams(params);
        holder.profilePictureButton.setAlpha(1f);
        holder.deleteButton.setClickable(true);
        holder.image.setClickable(true);
        holder.image.setAlpha(1f);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Row state kept beside each Photo. A change made through a setter shows on screen only after
     * the adapter notifies that row.
     */
    private static class ItemViewModel {

        private Photo photo;
        private boolean profileButtonIsEnabled = true;
        private boolean isProfilePicture = false;
        private boolean isDeleteButtonEnabled = true;

        public ItemViewModel(Photo photo) {
            this.photo = photo;
        }

        public ItemViewModel(Photo photo, boolean isProfilePicture) {
            this.photo = photo;
            this.isProfilePicture = isProfilePicture;
        }

        public Photo getPhoto() {
            return photo;
        }

        public void setPhoto(Photo photo) {
            this.photo = photo;
        }

        public boolean isProfileButtonIsEnabled() {
            return profileButtonIsEnabled;
        }

        public void setProfileButtonIsEnabled(boolean profileButtonIsEnabled) {
            this.profileButtonIsEnabled = profileButtonIsEnabled;
        }

        public boolean isProfilePicture() {
            return isProfilePicture;
        }

        public void setIsProfilePicture(boolean profilePicture) {
            isProfilePicture = profilePicture;
        }

        public boolean isDeleteButtonEnabled() {
            return isDeleteButtonEnabled;
        }

        public void setDeleteButtonEnabled(boolean deleteButtonEnabled) {
            isDeleteButtonEnabled = deleteButtonEnabled;
        }
    }

    /**
     * Listens to the like icon, the profile button and the close button of one row. Each tap is
     * sent with the holder's current adapter position, not the position it was bound at.
     */
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private ImageView image;
        private TextView likeCountTextView;
        private ImageView likeImageView;
        private MgButton profilePictureButton;
        private ImageButton deleteButton;

        public ViewHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.image);
            likeCountTextView = itemView.findViewById(R.id.likeCountTextView);
            likeImageView = itemView.findViewById(R.id.likeImageView);
            likeImageView.setOnClickListener(this);
            profilePictureButton = itemView.findViewById(R.id.profilePictureButton);
            profilePictureButton.setOnClickListener(this);
            deleteButton = itemView.findViewById(R.id.ibClose);
            deleteButton.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // Dispatch is by view id. With no callbacks set, each case returns without doing
            // anything.
            switch (view.getId()) {
                case R.id.likeImageView:
                    if (callbacks == null) return;
                    callbacks.likeClicked(getAdapterPosition());
                    break;

                case R.id.profilePictureButton:
                    if (callbacks == null) return;
                    callbacks.profilePictureButtonClicked(getAdapterPosition());
                    break;
                case R.id.ibClose:
                    if (callbacks == null) return;
                    callbacks.deletePhotoButtonClicked(getAdapterPosition());
                    break;
            }
        }
    }

    /**
     * Every method receives a row position only; getPhoto(position) maps it back to its Photo.
     */
    public interface Callbacks {
        void likeClicked(int position);

        void profilePictureButtonClicked(int position);

        void deletePhotoButtonClicked(int position);
    }
}
