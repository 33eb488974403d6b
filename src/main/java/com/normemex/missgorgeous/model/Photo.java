/*
 * Gson model of a photo: image URLs in three sizes, like count, creation time, owner and a liked
 * flag. It is also Parcelable so it can be passed between Android components. writeToParcel and
 * the Parcel constructor move the same six fields in the same order, nesting Urls and User as
 * Parcelables. Like count and liked flag are the only fields with setters.
 */
package com.normemex.missgorgeous.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class Photo implements Parcelable {

    /**
     * Public, unlike the other fields, and set directly by the AddImagePhoto constructor.
     */
    @SerializedName("id")
    public int id;

    @SerializedName("urls")
    private Urls urls;

    @SerializedName("like_count")
    private int likeCount;

    @SerializedName("created_at")
    private int createdAt;

    @SerializedName("user")
    private User user;

    @SerializedName("user_liked")
    private boolean userLiked;

    public void setUserLiked(boolean userLiked) {
        this.userLiked = userLiked;
    }

    public int getId() {
        return id;
    }

    public Urls getUrls() {
        return urls;
    }

    public int getLikeCount() {
        return likeCount;
    }

    public void setLikeCount(int likeCount) {
        this.likeCount = likeCount;
    }

    public int getCreatedAt() {
        return createdAt;
    }

    public boolean isUserLiked() {
        return userLiked;
    }

    public User getUser() {
        return user;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order id, urls, likeCount, createdAt, user, userLiked must match Photo(Parcel);
        // AddImagePhoto writes its own field after these.
        dest.writeInt(this.id);
        dest.writeParcelable(this.urls, flags);
        dest.writeInt(this.likeCount);
        dest.writeInt(this.createdAt);
        // writeParcelable also records the class name, which is why reading passes User's class
        // loader.
        dest.writeParcelable(this.user, flags);
        dest.writeByte(this.userLiked ? (byte) 1 : (byte) 0);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<Photo> CREATOR = new Parcelable.Creator<Photo>() {

        @Override
        public Photo createFromParcel(Parcel source) {
            return new Photo(source);
        }

        @Override
        public Photo[] newArray(int size) {
            return new Photo[size];
        }
    };

    /**
     * No-argument constructor used by Gson and by AddImagePhoto.
     */
    public Photo() {}

    protected Photo(Parcel in) {
        this.id = in.readInt();
        // A null urls or user written on one side reads back as null.
        this.urls = in.readParcelable(Urls.class.getClassLoader());
        this.likeCount = in.readInt();
        this.createdAt = in.readInt();
        this.user = in.readParcelable(User.class.getClassLoader());
        this.userLiked = in.readByte() != 0;
    }


    /**
     * Three URL strings for one image; any of them is null if its key was missing from the JSON or
     * the parcel.
     */
    public static class Urls implements Parcelable {

        @SerializedName("big")
        private String big;

        @SerializedName("medium")
        private String medium;

        @SerializedName("small")
        private String small;

        public String getBig() {
            return big;
        }

        public String getMedium() {
            return medium;
        }

        public String getSmall() {
            return small;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Strings go in the order big, medium, small, the same order Urls(Parcel) reads them.
            dest.writeString(this.big);
            dest.writeString(this.medium);
            dest.writeString(this.small);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public static final Parcelable.Creator<Urls> CREATOR = new Parcelable.Creator<Urls>() {

            @Override
            public Urls createFromParcel(Parcel source) {
                return new Urls(source);
            }

            @Override
            public Urls[] newArray(int size) {
                return new Urls[size];
            }
        };

        public Urls() {}

        protected Urls(Parcel in) {
            this.big = in.readString();
            this.medium = in.readString();
            this.small = in.readString();
        }

    }
}
