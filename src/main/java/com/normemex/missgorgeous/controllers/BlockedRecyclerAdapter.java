/*
 * Lists blocked users with avatar, username and first name, and each row has an unblock button. A
 * button press reports the row's adapter position to the listener passed to the constructor.
 * removeFromList removes the user at a position and animates the row away, keeping the list and
 * the RecyclerView in step. getUserList exposes the same list the adapter renders.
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

public class BlockedRecyclerAdapter extends RecyclerView.Adapter<BlockedRecyclerAdapter.ViewHolder> {

	private List<User> userList;
	private OnUnblockClickedListener onUnblockClickedListener;

	public interface OnUnblockClickedListener {

		void onUnblockClicked(int position);
	}

	public BlockedRecyclerAdapter(List<User> userList, OnUnblockClickedListener onUnblockClickedListener) {
		// The caller's list is used as is, and null is replaced with an empty list.
		this.userList = userList;
		if (this.userList == null) {
			this.userList = new ArrayList<>();
		}
		this.onUnblockClickedListener = onUnblockClickedListener;
	}

	public List<User> getUserList() {
		return userList;
	}

	public void removeFromList(int position) {
		userList.remove(position);
		notifyItemRemoved(position);
	}

	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return new ViewHolder(LayoutInflater.from(parent.getContext())
				.inflate(R.layout.item_blocked, parent, false));
	}

	@Override
	public void onBindViewHolder(ViewHolder holder, int position) {
		Glide.with(holder.itemView.getContext())
				.load(userList.get(position).getAvatar().getUrls().getSmall())
				.apply(RequestOptions.skipMemoryCacheOf(true))
				.into(holder.avatar);
		// The view named id shows the username, and name shows the first name.
		holder.id.setText(userList.get(position).getUsername());
		holder.name.setText(userList.get(position).getFirstName());
	}

	@Override
	public void onViewRecycled(ViewHolder holder) {
		super.onViewRecycled(holder);
		holder.avatar.setImageBitmap(null);
		holder.id.setText(null);
		holder.name.setText(null);
	}

	@Override
	public int getItemCount() {
		return userList.size();
	}

	public class ViewHolder extends RecyclerView.ViewHolder {

		ImageView avatar;
		TextView name;
		TextView id;

		public ViewHolder(View itemView) {
			super(itemView);

			avatar = itemView.findViewById(R.id.avatarImageView);
			name = itemView.findViewById(R.id.nameTextView);
			id = itemView.findViewById(R.id.userIdTextView);
			itemView.findViewById(R.id.unblockButton)
					.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// The listener is called without a null check, so clicks need a
							// non-null listener from the constructor.
							onUnblockClickedListener.onUnblockClicked(getAdapterPosition());
						}
					});
		}
	}
}
