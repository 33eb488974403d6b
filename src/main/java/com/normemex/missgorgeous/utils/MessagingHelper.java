/*
 * Reads and writes chat messages under channel_messages/<channelId> in a Firebase Realtime
 * Database. loadMoreMessages pages backwards by push key, tracking the oldest key seen and how
 * many pages have been asked for; each call attaches a child listener that stays attached.
 * sendMessage pushes a message and, once it is written, reads the newest one back to report it.
 * stop only clears messagesListener, so later database callbacks are ignored.
 */
package com.normemex.missgorgeous.utils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.normemex.missgorgeous.model.firebase_database_model.FirebaseMessage;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.Query;
import com.google.firebase.database.ServerValue;
import com.google.firebase.database.ValueEventListener;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MessagingHelper {

    private static final String CHANNEL_MESSAGES = "channel_messages";

    /**
     * Page size; later pages ask for this times loadingIteration.
     */
    private final int messagesPerRequest;

    private String lastLoadedMessageKey;

    private final DatabaseReference databaseReference;

    /**
     * Starts at 1, so the first call takes the latest-page query without endAt.
     */
    private int loadingIteration = 1;

    private MessagesListener messagesListener;

    private final String channelId;

    public MessagingHelper(int messagesPerRequest, DatabaseReference databaseReference, String channelId, MessagesListener messagesListener) {
        this.messagesPerRequest = messagesPerRequest;
        this.databaseReference = databaseReference;
        this.channelId = channelId;
        this.messagesListener = messagesListener;
    }

    /**
     * Example with 20 per request: the first call asks for the newest 20, and the second for up to
     * 40 ending at the oldest key from page one. The third asks for up to 60 ending at the oldest
     * key then seen. endAt is inclusive, so the message at lastLoadedMessageKey is delivered
     * again.
     */
    public synchronized void loadMoreMessages() {
        Query query;
        if (loadingIteration < 2) {
            query = databaseReference.child(CHANNEL_MESSAGES).child(channelId).limitToLast((messagesPerRequest))
                    .orderByKey();
            // for the pagination
        } else {
            query = databaseReference.child(CHANNEL_MESSAGES).child(channelId).limitToLast((messagesPerRequest * loadingIteration)).endAt(lastLoadedMessageKey)
                    .orderByKey();
        }

        ChildEventListener messageListener = new ChildEventListener() {
            @Override
            public void onChildAdded(@NonNull DataSnapshot dataSnapshot, @Nullable String s) {
                FirebaseMessage message = dataSnapshot.getValue(FirebaseMessage.class);
                // The oldest key seen so far is where the next, older page ends.
                if (lastLoadedMessageKey == null || dataSnapshot.getKey().compareTo(lastLoadedMessageKey) < 0)
                    lastLoadedMessageKey = dataSnapshot.getKey();
                // Messages are handed over one at a time through onMessageReceived.
                if (messagesListener != null) messagesListener.onMessageReceived(message);
            }

            @Override
            public void onChildChanged(@NonNull DataSnapshot dataSnapshot, @Nullable String s) {

            }

            @Override
            public void onChildRemoved(@NonNull DataSnapshot dataSnapshot) {

            }

            @Override
            public void onChildMoved(@NonNull DataSnapshot dataSnapshot, @Nullable String s) {

            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
                if (messagesListener == null) return;
                messagesListener.onMessagesLoadingCanceled(databaseError);
            }

        };

        query.addChildEventListener(messageListener);

        // Counted when the query is attached, before any data arrives.
        loadingIteration++;
    }

    /**
     * Resets the unseen counter at user_dialogs/<myId>/<dialogId>/unseen_by_me to 0.
     */
    public synchronized void markEverythingAsReadByMe(String dialogId, int myId) {
        databaseReference.child("user_dialogs").child(String.valueOf(myId)).child(dialogId).child("unseen_by_me").setValue(0);
    }

    public synchronized void sendMessage(String message, int userId) {
        Map<String, Object> map = new HashMap<>();

        // ServerValue.TIMESTAMP is a placeholder that the server replaces with its own time on
        // write.
        map.put("created_at", ServerValue.TIMESTAMP);
        map.put("text", message);
        map.put("user_id", String.valueOf(userId));

        // push creates a time-ordered key, so key order in loadMoreMessages follows send order.
        databaseReference.child(CHANNEL_MESSAGES).child(channelId).push().updateChildren(map).addOnSuccessListener(new OnSuccessListener<Void>() {
            @Override
            public void onSuccess(Void aVoid) {

                if (messagesListener == null) return;
                // limitToLast(1) reads, once, the child with the greatest key; iterator().next()
                // relies on the write just made leaving at least one child.
                databaseReference.child(CHANNEL_MESSAGES).child(channelId).limitToLast(1).addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(@NonNull DataSnapshot dataSnapshot) {

                        if (messagesListener != null)
                            messagesListener.onMessageSent(dataSnapshot.getChildren().iterator().next().getValue(FirebaseMessage.class));
                    }

                    @Override
                    public void onCancelled(@NonNull DatabaseError databaseError) {

                    }
                });
            }
        });
    }

    /**
     * Database listeners stay attached after this; their callbacks find a null listener and skip
     * delivery.
     */
    public void stop(){
        messagesListener = null;
    }

    public interface MessagesListener {

        void onMessageSent(FirebaseMessage firebaseMessage);

        void onMessagesLoadingCanceled(DatabaseError databaseError);

        void onMessagesReceived(List<FirebaseMessage> messages);

        void onMessageReceived(FirebaseMessage message);

    }
}
