/*
 * Renders chat messages, choosing one of two layouts by whether a message's user id equals the
 * local user's id. Each row shows the text and an HH:mm time. A day label also appears on the last
 * row, and on any row whose next message falls on a different calendar day. Messages live only in
 * this adapter's list. The add, insert and remove methods each pair the list change with its
 * notify call, so positions stay aligned.
 */
package com.normemex.missgorgeous.controllers;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.normemex.missgorgeous.R;
import com.normemex.missgorgeous.model.firebase_database_model.FirebaseMessage;
import com.normemex.missgorgeous.utils.LocalizationUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ChatRecyclerAdapter extends RecyclerView.Adapter<ChatRecyclerAdapter.ViewHolder> {

	private static final int VIEW_TYPE_MY_MESSAGE = 0;
	private static final int VIEW_TYPE_OTHER_USER_MESSAGE = 1;

	/**
	 * Compared with each message's user_id after parsing it as a long, to pick the view type.
	 */
	private long myId;

	/**
	 * Starts empty and is filled only through the add and insert methods below.
	 */
	private List<FirebaseMessage> messages = new ArrayList<>();

	public ChatRecyclerAdapter(long myId, long otherUserId) {
		this.myId = myId;
	}

	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		switch (viewType) {
		case VIEW_TYPE_MY_MESSAGE:
			return new ViewHolder(LayoutInflater.from(parent.getContext())
					.inflate(R.layout.item_chat_my_message, parent, false));
		case VIEW_TYPE_OTHER_USER_MESSAGE:
			return new ViewHolder(LayoutInflater.from(parent.getContext())
					.inflate(R.layout.item_chat_other_message, parent, false));
		// Any other view type falls back to the local user's layout.
		default:
			return new ViewHolder(LayoutInflater.from(parent.getContext())
					.inflate(R.layout.item_chat_my_message, parent, false));
		}
	}

	@Override
	public void onBindViewHolder(ViewHolder holder, int position) {
		holder.text.setText(messages.get(position).getText());
		// created_at is passed to Date as milliseconds. A new formatter is built on every bind and
		// uses the default time zone.
		holder.time.setText(new SimpleDateFormat("HH:mm").format(new Date(messages.get(position).getCreated_at())));
		// The last-position test is evaluated first, so position + 1 is read only when a next
		// message exists. For example, if a message at 23:50 is followed by one at 00:10 the next
		// day, the 23:50 row shows the day label.
		if (position == getItemCount() - 1 || !LocalizationUtils.isTheSameDay(messages.get(position).getCreated_at(), messages.get(position + 1).getCreated_at())) {
			// The label is only made visible here; onViewRecycled hides it again so reused rows do
			// not keep a stale label.
			holder.day.setVisibility(View.VISIBLE);
			holder.day.setText(getDay(messages.get(position).getCreated_at()));
		}
	}

	@Override
	public void onViewRecycled(ViewHolder holder) {
		super.onViewRecycled(holder);
		holder.text.setText(null);
		holder.time.setText(null);
		holder.day.setText(null);
		holder.day.setVisibility(View.INVISIBLE);
	}

	@Override
	public int getItemCount() {
		return messages.size();
	}

	@Override
	public int getItemViewType(int position) {
		// user_id must be a decimal string, because Long.parseLong throws NumberFormatException
		// otherwise.
		return Long.parseLong(messages.get(position).getUser_id()) == myId
				? VIEW_TYPE_MY_MESSAGE
				: VIEW_TYPE_OTHER_USER_MESSAGE;
	}

	public void addAllAndNotify(List<FirebaseMessage> newMessages) {
		messages.addAll(newMessages);
		// The range starts at the old size. With 30 messages and 10 new ones, positions 30 to 39
		// are announced.
		notifyItemRangeInserted(messages.size() - newMessages.size(), newMessages.size());
	}

	public void insertItemAndNotify(int position, FirebaseMessage message) {
		this.messages.add(position, message);
		notifyItemInserted(position);
	}

	public void removeItemAndNotify(int position) {
		this.messages.remove(position);
		notifyItemRemoved(position);
	}

	/**
	 * Returns "Today" when the time has the same yyyy/MM/dd as now in the default time zone, and
	 * otherwise returns that date string.
	 */
	private String getDay(long time) {
		String today = new SimpleDateFormat("yyyy/MM/dd").format(new Date().getTime());
		String date = new SimpleDateFormat("yyyy/MM/dd").format(new Date(time));

		if (today.equals(date))
			return "Today";
		else
			return new SimpleDateFormat("yyyy/MM/dd").format(new Date(time));
	}

	public class ViewHolder extends RecyclerView.ViewHolder {

		private TextView day;
		private TextView text;
		private TextView time;

		public ViewHolder(View itemView) {
			super(itemView);
			day = itemView.findViewById(R.id.dayTextView);
			text = itemView.findViewById(R.id.text);
			time = itemView.findViewById(R.id.time);
		}
	}
}
