/*
 * Secret chat list, the mirror of the regular one. Its listener accepts a child only when the
 * dialog has a readable last message, a user with a username, and a secret_chat flag of exactly
 * "true". It uses its own layout, a blank empty-state text, and a top button that leads back to
 * the regular list. Its options move a chat out of secret or delete it, and a change that sets the
 * flag to "false" or removes it drops the row here.
 */
package com.normemex.missgorgeous.ui.main.chat.dialogs;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.normemex.missgorgeous.R;
import com.normemex.missgorgeous.model.firebase_database_model.FirebaseDialog;
import com.normemex.missgorgeous.ui.dialogs.options.OptionItem;
import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;

import java.util.ArrayList;
import java.util.Objects;

public class SecretChatDialogsFragment extends BaseChatDialogsFragment {
    private static final String LOG_TAG = SecretChatDialogsFragment.class.getSimpleName();

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates the secret layout in place of fragment_dialogs; the base class still looks up
        // the noDialogs, secretDialogsButton and recyclerView ids in it.
        return inflater.inflate(R.layout.fragment_dialogs_secret, container, false);
    }

    @Override
    protected String getToolbarTitle() {
        return getContext().getString(R.string.title_secret_chat);
    }

    @Override
    protected ChildEventListener getChildEventListener() {
        // Unlike the regular list, this one sets no margins on the empty-state label.
        return new ChildEventListener() {
            @Override
            public void onChildAdded(DataSnapshot dataSnapshot, String s) {
                FirebaseDialog firebaseDialog = dataSnapshot.getValue(FirebaseDialog.class);
                boolean okForMessages1 = true;
                boolean okForMessages2 = true;
                boolean okForMessages3 = true;

                boolean hasLastMessage = true;

                // Any exception while reading the last message text counts as no last message.
                try {
                    firebaseDialog.getLast_message().getText();
                } catch (Exception e) {
                    hasLastMessage = false;
                }

                // A missing flag counts as "false", which this list rejects.
                String secretChatValue = firebaseDialog.getSecret_chat();
                if (secretChatValue == null) {
                    secretChatValue = "false";
                }

                // Only an exception matters here: a null user or username clears hasLastMessage,
                // and the dialog is skipped.
                try {
                    firebaseDialog.getUser().getUsername().equalsIgnoreCase("null");
                } catch (Exception e) {
                    hasLastMessage = false;
                }

                // All three flags equal hasLastMessage && flag is "true". Example: with last
                // message and user present and secret_chat "true", the row is added; with
                // secret_chat null the flag becomes "false" and the row is skipped.
                if (hasLastMessage && secretChatValue.equals("true")) {
                    okForMessages1 = true;
                } else {
                    okForMessages1 = false;
                }
                if (hasLastMessage && secretChatValue.equals("true")) {
                    okForMessages2 = true;
                } else {
                    okForMessages2 = false;
                }

                if (hasLastMessage && secretChatValue.equals("true")) {
                    okForMessages3 = true;
                } else {
                    okForMessages3 = false;

                }

                if (okForMessages1 && okForMessages2 && okForMessages3) {
                    noDialogsText.setText("");
                    firebaseDialog.setKey(dataSnapshot.getKey());
                    // Inserted at index 0; display order comes from the adapter's sort on bind.
                    adapter.addItem(0, firebaseDialog);
                }
            }

            @Override
            public void onChildChanged(DataSnapshot dataSnapshot, String s) {
                // A dialog changed to "false", or left without the flag, leaves this list.
                // Otherwise it replaces the matching row, or, with no such row, is added as a new
                // child would be (a move into secret).
                FirebaseDialog firebaseDialog = dataSnapshot.getValue(FirebaseDialog.class);
                firebaseDialog.setKey(dataSnapshot.getKey());
                String secretChatValue = firebaseDialog.getSecret_chat();
                if (secretChatValue == null) {
                    secretChatValue = "false";
                }

                if (secretChatValue.equals("false")) {
                    // removeItem finds the row by user_dialog_id.
                    adapter.removeItem(firebaseDialog);
                } else if (!adapter.changeItem(firebaseDialog)) {
                    // Runs the full filter, so a newly secret dialog still needs a last message
                    // and a user to appear.
                    onChildAdded(dataSnapshot, s);
                }
            }

            @Override
            public void onChildRemoved(DataSnapshot dataSnapshot) {
                // The key is set only for the log line; the row is matched by user_dialog_id.
                FirebaseDialog firebaseDialog = dataSnapshot.getValue(FirebaseDialog.class);
                Objects.requireNonNull(firebaseDialog).setKey(dataSnapshot.getKey());
                adapter.removeItem(firebaseDialog);
                Log.d(LOG_TAG, "onChildRemoved: " + firebaseDialog.getKey());
            }

            // Moves and cancellations are ignored.
            @Override
            public void onChildMoved(DataSnapshot dataSnapshot, String s) {
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        };
    }

    @Override
    public ArrayList<OptionItem> getOptionForChatDialog() {
        ArrayList<OptionItem> options = new ArrayList<>();
        options.add(new OptionItem(getString(R.string.action_move_to_messages), ChatDialogOptions.REMOVE_FROM_SECRET.getId()));
        options.add(new OptionItem(getString(R.string.action_delete_from_everyone), ChatDialogOptions.DELETE.getId()));

        return options;
    }

    @Override
    protected String getNoDialogsText() {
        // Blank, so the secret list shows no empty-state message.
        return "";
    }

    @Override
    protected int getTopChatButtonBackground() {
        // The top button leads back to the regular list.
        return R.drawable.regular_chat_button;
    }

    @Override
    protected boolean isSecret() {
        // Makes the move option write "false" and makes the top button open ChatDialogsFragment.
        return true;
    }
}
