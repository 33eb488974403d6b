/*
 * Gson model of the notification settings response, with two switches, for likes and messages,
 * nested under a settings object.
 */
package com.normemex.missgorgeous.model;

import com.google.gson.annotations.SerializedName;

public class NotifySettings {

    @SerializedName("settings")
    private Settings settings;

    public Settings getSettings() {
        return settings;
    }

    /**
     * Static, so Gson can build it without an outer instance; missing booleans default to false.
     */
    public static class Settings {

        @SerializedName("notify_likes")
        private boolean notifyLikes;

        @SerializedName("notify_messages")
        private boolean notifyMessages;

        public boolean isNotifyLikes() {
            return notifyLikes;
        }

        public boolean isNotifyMessages() {
            return notifyMessages;
        }
    }
}
