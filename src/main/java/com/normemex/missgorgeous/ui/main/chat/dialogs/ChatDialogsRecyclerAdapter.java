/*
 * Backs the chat list's RecyclerView with a list of FirebaseDialog rows that the fragments'
 * database listeners fill through addItem, changeItem and removeItem. Each bind sorts the whole
 * list with DateSorterChat and then reverses it before reading the row at the given position, so
 * insertion order does not decide where rows appear. Clicks and long clicks report the adapter
 * position to the Callbacks supplied by the fragment, which reads the row back with getDialog.
 */
package com.normemex.missgorgeous.ui.main.chat.dialogs;

import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.normemex.missgorgeous.R;
import com.normemex.missgorgeous.model.firebase_database_model.FirebaseDialog;
import com.normemex.missgorgeous.utils.DateSorterChat;
import com.normemex.missgorgeous.utils.LocalizationUtils;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class ChatDialogsRecyclerAdapter extends RecyclerView.Adapter<ChatDialogsRecyclerAdapter.ViewHolder> {

    /**
     * Starts as an empty LinkedList. A non-null list passed to the constructor is used directly,
     * so changes made here also reach the caller's list.
     */
    private List<FirebaseDialog> dialogs = new LinkedList<>();
    private Callbacks callbacks;

    public ChatDialogsRecyclerAdapter(List<FirebaseDialog> dialogs, Callbacks callbacks) {
        if (dialogs != null) {
            this.dialogs = dialogs;
        }

        this.callbacks = callbacks;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_dialogs,
                parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {

        // Rows with no user are left unbound; this check runs against the list as it stands,
        // before the sort below.
        if (dialogs.get(position).getUser() == null)
            return;

        // Sorts and then reverses, so the row shown at position 0 is the last one in
        // DateSorterChat's order.
        dialogs.sort(new DateSorterChat());
        Collections.reverse(dialogs);
        String imageUrl = dialogs.get(position).getUser().getAvatar();

        // The try covers a null avatar URL; Glide then receives null.
        try {
            if (imageUrl.contains("missgorgeous")) {
                imageUrl = imageUrl.replace("missgorgeous", "luxxdate");
            }
        } catch (Exception e) {
            e.getMessage();
        }

        Glide.with(holder.itemView.getContext()).load(imageUrl).into(holder.image);
        holder.name.setText(dialogs.get(position).getUser().getFirst_name());
        holder.userId.setText("@" + dialogs.get(position).getUser().getUsername());
        holder.date.setText(LocalizationUtils.getFormatedDate(holder.itemView.getContext(), dialogs.get(position).getLast_action()));
        if (dialogs.get(position).getLast_message() != null) {
            holder.lastMessage.setText(dialogs.get(position).getLast_message().getText());
        }

        // unseen_by_me above zero marks the row as unread: the message, date and username turn
        // bold, and all four texts take the orange color instead of the primary dark color.
        boolean isUnseen = dialogs.get(position).getUnseen_by_me() > 0;
        final int color = ContextCompat.getColor(holder.itemView.getContext(), isUnseen ? R.color.orange : R.color.primary_dark);
        if (isUnseen) {
            holder.lastMessage.setTypeface(null, Typeface.BOLD);
            holder.date.setTypeface(null, Typeface.BOLD);
            holder.userId.setTypeface(null, Typeface.BOLD);

            holder.lastMessage.setTextColor(color);
            holder.date.setTextColor(color);
            holder.name.setTextColor(color);
            holder.userId.setTextColor(color);
        }
        // The color is set for every row, read or unread, so a recycled holder that last showed an
        // unread row gets the read color back.
        holder.lastMessage.setTextColor(color);
        holder.date.setTextColor(color);
        holder.name.setTextColor(color);
        holder.userId.setTextColor(color);
    }

    /**
     * Dialogs without a user are dropped silently. Every row is bound again, since binding sorts
     * the whole list.
     */
    public void addItem(int position, FirebaseDialog firebaseDialog) {
        if (firebaseDialog.getUser() == null)
            return;
        dialogs.add(position, firebaseDialog);
        notifyDataSetChanged();
    }

    /**
     * Replaces the row by index and rebinds every row.
     */
    public void changeItem(int position, FirebaseDialog firebaseDialog) {
        dialogs.set(position, firebaseDialog);
        notifyDataSetChanged();
    }

    /**
     * Removes only the first row whose user_dialog_id matches; with no match the list is
     * unchanged. A null user_dialog_id on the given dialog throws.
     */
    public void removeItem(FirebaseDialog firebaseDialog) {
        for (int i = 0; i < dialogs.size(); i++) {
            String userDialogId = firebaseDialog.getUser_dialog_id();
            if (userDialogId.equals(dialogs.get(i).getUser_dialog_id())) {
                dialogs.remove(i);
                notifyItemRemoved(i);
                return;
            }
        }
    }

    /**
     * Replaces the first row with the same user_dialog_id, swallowing exceptions from null ids per
     * row. With no match the list stays unchanged and false is returned.
     */
    public boolean changeItem(FirebaseDialog firebaseDialog) {
        for (int i = 0; i < dialogs.size(); i++) {
            try {
                String userDialogId = firebaseDialog.getUser_dialog_id();
                if (userDialogId.equals(dialogs.get(i).getUser_dialog_id())) {
                    // Delegates to the index overload, which rebinds every row.
                    changeItem(i, firebaseDialog);
                    return true;
                }
            } catch (Exception e) {
                e.getMessage();
            }
        }
        return false;
    }

    @Override
    public void onViewRecycled(@NonNull ViewHolder holder) {
        super.onViewRecycled(holder);
        // Clears the image and texts so a recycled holder shows nothing stale before its next
        // bind.
        holder.image.setImageBitmap(null);
        holder.name.setText(null);
        holder.userId.setText(null);
        holder.date.setText(null);
        holder.lastMessage.setText(null);
    }

    /**
     * Position is the adapter position a callback reported; RecyclerView.NO_POSITION (-1) makes
     * this throw.
     */
    public FirebaseDialog getDialog(int position) {
        return dialogs.get(position);
    }

    @Override
    public int getItemCount() {
        return dialogs.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private ImageView image;
        private TextView name;
        private TextView userId;
        private TextView date;
        private TextView lastMessage;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);

            image = itemView.findViewById(R.id.image);
            name = itemView.findViewById(R.id.nameTextView);
            userId = itemView.findViewById(R.id.userIdTextView);
            date = itemView.findViewById(R.id.dateTextView);
            lastMessage = itemView.findViewById(R.id.lastMessageTextView);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clicks are ignored when no callbacks were given.
                    if (callbacks == null)
                        return;
                    callbacks.onItemClickListener(getAdapterPosition());
                }
            });

            itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    callbacks.onItemLongClickListener(getAdapterPosition());
                    // Returning true consumes the long click, so no plain click follows it.
                    return true;
                }
            });
        }
    }

    /**
     * The fragment implements these: a click opens the chat and a long click shows the options
     * dialog.
     */
    public interface Callbacks {
        void onItemClickListener(int position);

        void onItemLongClickListener(int position);
    }
}
