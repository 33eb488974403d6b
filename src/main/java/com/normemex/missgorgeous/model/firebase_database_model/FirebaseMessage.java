package com.normemex.missgorgeous.model.firebase_database_model;

/**
 * A chat message under channel_messages/<channelId>/<pushKey>. created_at is in epoch
 * milliseconds and user_id is the sender's id as a decimal string. A dialog's last_message has
 * the same shape.
 */
public class FirebaseMessage {

    private long created_at;

    private String text;

    private String user_id;

    public FirebaseMessage() {
    }

    public long getCreated_at() {
        return created_at;
    }

    public String getText() {
        return text;
    }

    public String getUser_id() {
        return user_id;
    }
}
