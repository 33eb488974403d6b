/*
 * Regular (non-secret) chat list. Its listener adds a child as a row only when the dialog has a
 * readable last message, a user with a username, and a secret_chat flag of "false" or no flag at
 * all. A later change that sets the flag to "true" drops the row. Before the listener is returned,
 * the empty-state label is pushed down with fixed margins; the first accepted row clears the label
 * and resets those margins to zero.
 */
package com.normemex.missgorgeous.ui.main.chat.dialogs;

import android.util.Log;
import android.widget.LinearLayout;

import com.normemex.missgorgeous.R;
import com.normemex.missgorgeous.model.firebase_database_model.FirebaseDialog;
import com.normemex.missgorgeous.ui.dialogs.options.OptionItem;
import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;

import java.util.ArrayList;
import java.util.Objects;

public class ChatDialogsFragment extends BaseChatDialogsFragment {
    private static final String LOG_TAG = ChatDialogsFragment.class.getSimpleName();

    @Override
    protected String getToolbarTitle() {
        return getContext().getString(R.string.title_messages);
    }

    @Override
    protected String getNoDialogsText() {
        return getContext().getString(R.string.no_dialogs_text);
    }

    @Override
    public ChildEventListener getChildEventListener() {
        // Runs during view creation, because the base class calls this right after it finds
        // noDialogsText.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(120, 740, 12, 0); // left, top, right, bottom
        noDialogsText.setLayoutParams(layoutParams); // causes layout update

        return new ChildEventListener() {
            @Override
            public void onChildAdded(DataSnapshot dataSnapshot, String s) {
                FirebaseDialog firebaseDialog = dataSnapshot.getValue(FirebaseDialog.class);
                boolean okForMessages1 = true;
                boolean okForMessages2 = true;
                boolean okForMessages3 = true;

                boolean hasLastMessage = true;

                // Any exception here, such as a missing last_message, marks the dialog as having
                // no last message.
                try {
                    firebaseDialog.getLast_message().getText();
                } catch (Exception e) {
                    hasLastMessage = false;
                }

                // A missing flag counts as not secret.
                String secretChatValue = firebaseDialog.getSecret_chat();
                if (secretChatValue == null) {
                    secretChatValue = "false";
                }

                // Only an exception matters here: a null user or username clears hasLastMessage,
                // so the row is skipped. The comparison's result is not used.
                try {
                    firebaseDialog.getUser().getUsername().equalsIgnoreCase("null");
                } catch (Exception e) {
                    hasLastMessage = false;
                }

                // All three flags end up equal to hasLastMessage && flag is "false". Example: with
                // last message, user and username present and secret_chat null, the flag becomes
                // "false" and the row is added; with secret_chat "true" it is skipped.
                if (hasLastMessage && secretChatValue.equals("false")) {
                    okForMessages1 = true;
                } else {
                    okForMessages1 = false;
                }

                if (hasLastMessage && secretChatValue.equals("false")) {
                    okForMessages2 = true;
                } else {
                    okForMessages2 = false;
                }

                if (hasLastMessage && secretChatValue.equals("false")) {
                    okForMessages3 = true;
                } else {
                    okForMessages3 = false;

                }

                // The first accepted row clears the empty-state text and removes the margins set
                // in getChildEventListener.
                if (okForMessages1 && okForMessages2 && okForMessages3) {
                    noDialogsText.setText("");
                    LinearLayout.LayoutParams zeroMarginLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    zeroMarginLayoutParams.setMargins(0, 0, 0, 0);
                    noDialogsText.setLayoutParams(zeroMarginLayoutParams);
                    firebaseDialog.setKey(dataSnapshot.getKey());
                    // New rows go to index 0, but the adapter re-sorts the whole list on bind.
                    adapter.addItem(0, firebaseDialog);
                }
            }


            @Override
            public void onChildChanged(DataSnapshot dataSnapshot, String s) {
                // A dialog flagged "true" leaves this list. Otherwise it replaces the row with the
                // same user_dialog_id, or, with no such row, is added as a new child would be (a
                // first message, or a move out of secret).
                FirebaseDialog firebaseDialog = dataSnapshot.getValue(FirebaseDialog.class);
                firebaseDialog.setKey(dataSnapshot.getKey());
                String secretChatValue = firebaseDialog.getSecret_chat();
                if (secretChatValue == null) {
                    secretChatValue = "false";
                }

                if (secretChatValue.equals("true")) {
                    // removeItem matches rows by user_dialog_id, not by the database key.
                    adapter.removeItem(firebaseDialog);
                } else if (!adapter.changeItem(firebaseDialog)) {
                    // This re-runs the full filter, so a changed dialog that still lacks a last
                    // message or user adds nothing.
                    onChildAdded(dataSnapshot, s);
                }
            }

            @Override
            public void onChildRemoved(DataSnapshot dataSnapshot) {
                // The row is found by user_dialog_id; the key is set only for the log line.
                FirebaseDialog firebaseDialog = dataSnapshot.getValue(FirebaseDialog.class);
                Objects.requireNonNull(firebaseDialog).setKey(dataSnapshot.getKey());
                adapter.removeItem(firebaseDialog);
                Log.d(LOG_TAG, "onChildRemoved: " + firebaseDialog.getKey());
            }

            // Moves and cancellations are ignored; display order comes from the adapter's sort on
            // bind.
            @Override
            public void onChildMoved(DataSnapshot dataSnapshot, String s) {
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        };
    }


    /**
     * The regular list offers moving to secret and deleting the conversation for everyone.
     */
    @Override
    public ArrayList<OptionItem> getOptionForChatDialog() {
        ArrayList<OptionItem> options = new ArrayList<>();
        options.add(new OptionItem(getString(R.string.action_move_to_secret), ChatDialogOptions.MOVE_TO_SECRET.getId()));
        options.add(new OptionItem(getString(R.string.action_delete_from_everyone), ChatDialogOptions.DELETE.getId()));

        return options;
    }

    @Override
    protected int getTopChatButtonBackground() {
        // The top button leads to the secret list, so it uses the secret-chat background.
        return R.drawable.secret_chat_button;
    }

    @Override
    protected boolean isSecret() {
        return false;
    }
}
