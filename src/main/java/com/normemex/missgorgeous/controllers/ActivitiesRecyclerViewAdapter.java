/*
 * Shows a feed of activity entries from other users, each with an avatar, first name, @username, a
 * message picked by activity type, an optional liked photo and a formatted date. The adapter keeps
 * one list. addItems appends to it and removeItem shrinks it, and each is paired with the matching
 * notify call so RecyclerView positions stay aligned with the list. A row tap is forwarded to the
 * optional Callbacks with the row's current adapter position, and getItem turns that position back
 * into a model.
 */
package com.normemex.missgorgeous.controllers;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.normemex.missgorgeous.R;
import com.normemex.missgorgeous.model.ActivityModel;
import com.normemex.missgorgeous.model.Photo;
import com.normemex.missgorgeous.utils.LocalizationUtils;

import java.util.ArrayList;

public class ActivitiesRecyclerViewAdapter extends RecyclerView.Adapter<ActivitiesRecyclerViewAdapter.ViewHolder> {

	/**
	 * Never null, because the constructor replaces null with an empty list; a non-null caller list
	 * is used directly rather than copied here.
	 */
	private ArrayList<ActivityModel> activities;
	private Callbacks callbacks;

	public void setCallbacks(Callbacks callbacks) {
		this.callbacks = callbacks;
	}

	public interface Callbacks {

		void onItemClick(int position);
	}

	public ActivitiesRecyclerViewAdapter(ArrayList<ActivityModel> activities) {
		this.activities = activities == null ? new ArrayList<>() : activities;
	}

	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return new ViewHolder(LayoutInflater.from(parent.getContext())
				.inflate(R.layout.item_activity, parent, false));
	}

	@Override
	public void onBindViewHolder(ViewHolder holder, int position) {
		ActivityModel activity = activities.get(position);
		// Glide loads the small avatar asynchronously into this holder's image view.
		Glide.with(holder.itemView.getContext())
				.load(activity.getUser().getAvatar().getUrls().getSmall())
				.into(holder.avatarImageView);
		holder.firstNameTextView.setText(activity.getUser().getFirstName());
		// Prefixes the username with @, so "anna" is shown as "@anna".
		holder.usernameTextView.setText("@" + activity.getUser().getUsername());

		String content = null;
		Photo photo = null;
		// Only "favorite" and "viewed_my_profile" get their own messages. Every other type is
		// shown as a photo like, using the public photo for "public_photo_like" and the private
		// photo for anything else.
		if (activity.getActivityType().equals("favorite"))
			content = holder.itemView.getResources().getString(R.string.fragment_activity_marked_you_as_favourite_label);
		else if (activity.getActivityType().equals("viewed_my_profile"))
			content = holder.itemView.getResources().getString(R.string.fragment_activity_viewed_my_profile);
		else {
			content = holder.itemView.getResources().getString(R.string.fragment_activity_liked_your_photo_label);
			if (activity.getActivityType().equals("public_photo_like"))
				photo = activity.getPublicPhoto();
			else
				photo = activity.getPrivatePhoto();
		}

		holder.activityMessageTextView.setText(content);

		// With no photo the image view is not touched here; onViewRecycled nulls it, so a reused
		// row does not keep a previous entry's picture.
		if (photo != null)
			Glide.with(holder.itemView.getContext()).load(photo.getUrls().getSmall())
					.into(holder.activityLikedPhoto);

		// The 1000L factor scales the stored creation time by 1000 in long arithmetic before it is
		// handed to the formatter.
		holder.dateTextView.setText(LocalizationUtils.getFormatedDate(holder.itemView.getContext(), activity.getCreatedAt() * 1000L));
	}

	@Override
	public void onViewRecycled(ViewHolder holder) {
		super.onViewRecycled(holder);
		// Every bound view is reset so a holder reused for another entry starts blank until its
		// own data and async images arrive.
		holder.avatarImageView.setImageBitmap(null);
		holder.firstNameTextView.setText(null);
		holder.usernameTextView.setText(null);
		holder.activityMessageTextView.setText(null);
		holder.activityLikedPhoto.setImageBitmap(null);
		holder.dateTextView.setText(null);
	}

	@Override
	public int getItemCount() {
		return activities.size();
	}

	public void addItems(ArrayList<ActivityModel> items) {
		if (items == null || items.size() == 0)
			return;

		activities.addAll(items);
		// The inserted range starts at the old size. With 10 items and 5 added, positions 10 to 14
		// are announced.
		notifyItemRangeInserted(activities.size() - items.size(), items.size());
	}

	public int getLastItemId() {
		// Reads the last entry's id, so the list must not be empty; on an empty list get(-1)
		// throws.
		return activities.get(activities.size() - 1).getId();
	}

	public ActivityModel getItem(int position) {
		return activities.get(position);
	}

	public void removeItem(int position) {
		activities.remove(position);
		notifyItemRemoved(position);
	}

	public class ViewHolder extends RecyclerView.ViewHolder {

		private ImageView avatarImageView;
		private TextView firstNameTextView;
		private TextView usernameTextView;
		private TextView activityMessageTextView;
		private ImageView activityLikedPhoto;
		private TextView dateTextView;

		public ViewHolder(View itemView) {
			super(itemView);
			itemView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					if (callbacks == null)
						return;

					// getAdapterPosition gives the row's position at click time, which stays
					// correct after earlier rows were removed.
					callbacks.onItemClick(getAdapterPosition());
				}
			});
			avatarImageView = itemView.findViewById(R.id.avatarImageView);
			firstNameTextView = itemView.findViewById(R.id.firstNameTextView);
			usernameTextView = itemView.findViewById(R.id.usernameTextView);
			activityMessageTextView = itemView.findViewById(R.id.activityMessageTextView);
			activityLikedPhoto = itemView.findViewById(R.id.activityLikedPhoto);
			dateTextView = itemView.findViewById(R.id.dateTextView);
		}
	}
}
