package com.normemex.missgorgeous.model.firebase_database_model;

/**
 * One conversation in user_dialogs/<myUserId>/<key>. user is the other participant. The
 * snapshot key is not part of the stored value; the lists set it with setKey.
 */
public class FirebaseDialog {

    private String key;

    private String channel_id;

    private String user_dialog_id;

    private String secret_chat;

    private long unseen_by_me;

    private Long last_action;

    private FirebaseMessage last_message;

    private User user;

    public FirebaseDialog() {
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getChannel_id() {
        return channel_id;
    }

    public String getUser_dialog_id() {
        return user_dialog_id;
    }

    /**
     * "true" or "false" as a string; null when never set, which the lists read as "false".
     */
    public String getSecret_chat() {
        return secret_chat;
    }

    public long getUnseen_by_me() {
        return unseen_by_me;
    }

    public Long getLast_action() {
        return last_action;
    }

    public FirebaseMessage getLast_message() {
        return last_message;
    }

    public User getUser() {
        return user;
    }

    public static class User {

        private String user_id;

        private String username;

        private String first_name;

        private String avatar;

        public User() {
        }

        public String getUser_id() {
            return user_id;
        }

        public String getUsername() {
            return username;
        }

        public String getFirst_name() {
            return first_name;
        }

        public String getAvatar() {
            return avatar;
        }
    }
}
