/*
 * Gson model of one activity entry: its type, creation time, the user involved and an optional
 * public or private photo.
 */
package com.normemex.missgorgeous.model;

import com.google.gson.annotations.SerializedName;

public class ActivityModel {

    /**
     * These are compared with getActivityType values as received, so the strings must match the
     * JSON exactly.
     */
    public final static String TYPE_FAVOURITE = "favorite";
    public final static String TYPE_PUBLIC_PHOTO_LIKE = "public_photo_like";
    public final static String TYPE_PRIVATE_PHOTO_LIKE = "private_photo_like";
    public final static String TYPE_VIEWED_MY_PROFILE = "viewed_my_profile";

    @SerializedName("id")
    private int id;

    @SerializedName("activity_type")
    private String activityType;

    /**
     * Read as a long, while Photo reads its own created_at as an int.
     */
    @SerializedName("created_at")
    private long createdAt;

    @SerializedName("user")
    private User user;

    @SerializedName("public_photo")
    private Photo publicPhoto;

    @SerializedName("private_photo")
    private Photo privatePhoto;

    public int getId() {
        return id;
    }

    public String getActivityType() {
        return activityType;
    }

    public long getCreatedAt() {
        return createdAt;
    }

    public User getUser() {
        return user;
    }

    public Photo getPublicPhoto() {
        return publicPhoto;
    }

    public Photo getPrivatePhoto() {
        return privatePhoto;
    }
}
