/*
 * Drives a grid of locally picked photos followed by one "add photo" cell, where the user can
 * delete photos, add more and choose which one is the profile picture. One TempPhoto flag marks
 * that picture. addPhoto sets it on the first photo, changeAvatar moves it between rows, and
 * removePhoto refuses to drop the flagged photo and shows a dialog instead. Button presses only
 * report positions through Callbacks, so the callback owner decides whether to call removePhoto or
 * changeAvatar. The item count is always the photo count plus one, and positions from 6 on are
 * rendered as an empty view.
 */
package com.normemex.missgorgeous.controllers;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.normemex.missgorgeous.R;
import com.normemex.missgorgeous.model.TempPhoto;
import com.normemex.missgorgeous.ui.dialogs.ErrorDialogFragment;
import com.normemex.missgorgeous.ui.views.MgButton;

import java.util.ArrayList;

public class AddPublicPhotosRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

	private static final int PHOTO_TYPE = 0;
	private static final int ADD_PHOTO_TYPE = 1;
	private static final int ADD_PHOTO_TYPE_VIEW_GONE = 2;
	public static final int MIN_PHOTOS_AMOUNT = 3;

	private ArrayList<TempPhoto> photos;
	private Callbacks callbacks;

	public interface Callbacks {

		void onDeletePhotoButtonClicked(int position);

		void onProfilePictureButtonClicked(int position);

		void onAddPhotoButtonClicked();
	}

	public AddPublicPhotosRecyclerAdapter(ArrayList<TempPhoto> photos, Callbacks callbacks) {
		this.callbacks = callbacks;
		this.photos = photos == null ? new ArrayList<>() : photos;
	}

	public void addPhoto(TempPhoto photo) {
		// A photo with no uri id is ignored, and nothing is notified.
		if (photo == null || photo.getUri_id() == null)
			return;

		// The first photo added to an empty list becomes the profile picture automatically.
		if (photos.size() == 0)
			photo.setAvatar(true);

		photos.add(photo);

		notifyItemInserted(photos.size() - 1);
	}

	/**
	 * position must be a valid photo index. For the flagged photo, context must be an
	 * AppCompatActivity, because its fragment manager is used to show the warning dialog and the
	 * list stays unchanged.
	 */
	public void removePhoto(int position, Context context) {
		// if we have to remove profile picture
		if (photos.get(position).isAvatar()) {
			ErrorDialogFragment.newInstance(
					context.getString(R.string.dialog_delete_photo_title_profile),
					context.getString(R.string.dialog_delete_photo_profile_warning), "Dialog_V3")
					.show(((AppCompatActivity)context).getSupportFragmentManager(), ErrorDialogFragment.TAG);
			return;
		}

		photos.remove(position);
		notifyItemRemoved(position);
	}

	public void changeAvatar(int position) {
		// Positions past the end and the current profile picture are no-ops, which also guarantees
		// that the list is non-empty below.
		if (position >= photos.size() || photos.get(position).isAvatar())
			return;

		// getProfilePicturePosition falls back to 0 when no photo is flagged, so in that case
		// clearing index 0 simply does nothing.
		int prevPos = getProfilePicturePosition();
		photos.get(prevPos).setAvatar(false);
		photos.get(position).setAvatar(true);

		// Both rows rebind so their profile buttons swap styles.
		notifyItemChanged(position);
		notifyItemChanged(prevPos);
	}

	public int getProfilePicturePosition() {
		for (int i = 0; i < photos.size(); i++) {
			if (photos.get(i).isAvatar())
				return i;
		}
		// Returns 0 when no photo is flagged, and also when the list is empty.
		return 0;
	}

	public ArrayList<TempPhoto> getPhotos() {
		return photos;
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		// Checked before the photo and add-button types because getItemViewType returns this type
		// for every position from 6 on.
		if (viewType == ADD_PHOTO_TYPE_VIEW_GONE) {
			return new AddPhotoViewHolder(LayoutInflater.from(parent.getContext())
					.inflate(R.layout.item_empty_view, parent, false));
		}

		if (viewType == PHOTO_TYPE) { // view for photos
			return new PhotoViewHolder(LayoutInflater.from(parent.getContext())
					.inflate(R.layout.item_add_public_photos_v2, parent, false));

		} else { // view for 'add photos' button
			return new AddPhotoViewHolder(LayoutInflater.from(parent.getContext())
					.inflate(R.layout.item_add_public_photos_plus, parent, false));
		}
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		// Only photo rows need binding. The add and empty cells carry just the click listener set
		// in their constructor.
		int type = holder.getItemViewType();

		if (type == PHOTO_TYPE) {
			PhotoViewHolder photoViewHolder = (PhotoViewHolder) holder;
			TempPhoto photo = photos.get(position);

			// The photo's local URI string is parsed on every bind and shown directly by the
			// ImageView.
			photoViewHolder.image.setImageURI(Uri.parse(photos.get(position).getLocalUri()));

			photoViewHolder.profilePictureButton
					.setBackgroundResource(photo.isAvatar()
							? R.drawable.add_photos_profile_picture_is_profile_background
							: R.drawable.add_photos_profile_picture_is_not_profile_background);

			// The profile picture's button gets a gradient, and the others get gray text.
			// onViewRecycled turns the gradient off and restores the non-profile background.
			if (photo.isAvatar()) {
				// if we will set profile picture
				photoViewHolder.profilePictureButton.setWithGradient(true);
			} else {
				// if we will not set profile picture
				int color = ContextCompat.getColor(holder.itemView.getContext(), R.color.gray2);
				photoViewHolder.profilePictureButton.setTextColor(color);
			}
		}
	}

	@Override
	public void onViewRecycled(RecyclerView.ViewHolder holder) {
		super.onViewRecycled(holder);
		if (holder.getItemViewType() == PHOTO_TYPE) {
			PhotoViewHolder photoViewHolder = (PhotoViewHolder) holder;
			photoViewHolder.image.setImageBitmap(null);
			photoViewHolder.profilePictureButton.setBackgroundResource(R.drawable.add_photos_profile_picture_is_not_profile_background);
			// Clears any compound drawables on the button so a reused holder starts without them.
			photoViewHolder.profilePictureButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
			photoViewHolder.profilePictureButton.setWithGradient(false);
		}
	}

	@Override
	public int getItemCount() {
		// The extra slot is the trailing add cell. For example, 2 photos give 3 items, and
		// position 2 is the add button.
		return photos.size() + 1;
	}

	@Override
	public int getItemViewType(int position) {
		// Any position of 6 or more gets the empty view, whether or not it holds a photo. For
		// example, 6 photos give 7 items, and position 6 becomes an empty cell instead of the add
		// button.
		if (position >= 6)
			return ADD_PHOTO_TYPE_VIEW_GONE;

		if (position < photos.size()) {
			return PHOTO_TYPE; // for photos
		} else {
			return ADD_PHOTO_TYPE; // for add_photo button
		}
	}

	public class PhotoViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
		private ImageView image;
		private MgButton profilePictureButton;

		public PhotoViewHolder(View itemView) {
			super(itemView);
			image = itemView.findViewById(R.id.image);
			profilePictureButton = itemView.findViewById(R.id.profilePictureButton);
			profilePictureButton.setOnClickListener(this);
			itemView.findViewById(R.id.ivClose)
					.setOnClickListener(this);
		}

		@Override
		public void onClick(View view) {
			// The close icon and the profile button share this listener, and the clicked view's id
			// selects the callback.
			switch (view.getId()) {
			case R.id.ivClose:
				if (callbacks == null)
					return;

				callbacks.onDeletePhotoButtonClicked(getAdapterPosition());
				break;
			case R.id.profilePictureButton:
				if (callbacks == null)
					return;

				callbacks.onProfilePictureButtonClicked(getAdapterPosition());
				break;
			}
		}
	}

	public class AddPhotoViewHolder extends RecyclerView.ViewHolder {
		public AddPhotoViewHolder(View itemView) {
			super(itemView);
			itemView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					if (callbacks == null)
						return;

					callbacks.onAddPhotoButtonClicked();
				}
			});
		}
	}
}
