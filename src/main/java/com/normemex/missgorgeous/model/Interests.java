/*
 * Six yes-or-no interest flags, read from JSON by Gson, changed through setters and passed between
 * Android components as a Parcelable. Each flag is parcelled as one byte, 1 for true and 0 for
 * false, and read back in the same fixed order.
 */
package com.normemex.missgorgeous.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public final class Interests implements Parcelable {

    @SerializedName("relationship")
    private boolean relationship;
    @SerializedName("chat")
    private boolean chat;
    @SerializedName("partner")
    private boolean partner;
    @SerializedName("marriage")
    private boolean marriage;
    @SerializedName("gifts")
    private boolean gifts;
    @SerializedName("fun")
    private boolean fun;

    /**
     * Leaves every flag false until setters fill them in.
     */
    public Interests() {}

    public Interests(boolean relationship, boolean chat, boolean partner, boolean marriage, boolean gifts, boolean fun) {
        this.relationship = relationship;
        this.chat = chat;
        this.partner = partner;
        this.marriage = marriage;
        this.gifts = gifts;
        this.fun = fun;
    }

    public boolean isRelationship() {
        return relationship;
    }

    public boolean isChat() {
        return chat;
    }

    public boolean isPartner() {
        return partner;
    }

    public boolean isMarriage() {
        return marriage;
    }

    public boolean isGifts() {
        return gifts;
    }

    public boolean isFun() {
        return fun;
    }

    public void setRelationship(boolean relationship) {
        this.relationship = relationship;
    }

    public void setChat(boolean chat) {
        this.chat = chat;
    }

    public void setPartner(boolean partner) {
        this.partner = partner;
    }

    public void setMarriage(boolean marriage) {
        this.marriage = marriage;
    }

    public void setGifts(boolean gifts) {
        this.gifts = gifts;
    }

    public void setFun(boolean fun) {
        this.fun = fun;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The byte order relationship, chat, partner, marriage, gifts, fun must match the Parcel
        // constructor. For example, with relationship and fun true the bytes are 1, 0, 0, 0, 0, 1.
        dest.writeByte(this.relationship ? (byte) 1 : (byte) 0);
        dest.writeByte(this.chat ? (byte) 1 : (byte) 0);
        dest.writeByte(this.partner ? (byte) 1 : (byte) 0);
        dest.writeByte(this.marriage ? (byte) 1 : (byte) 0);
        dest.writeByte(this.gifts ? (byte) 1 : (byte) 0);
        dest.writeByte(this.fun ? (byte) 1 : (byte) 0);
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so 0 is returned.
        return 0;
    }

    /**
     * Android uses CREATOR to rebuild an Interests object from a Parcel.
     */
    public static final Parcelable.Creator<Interests> CREATOR = new Parcelable.Creator<Interests>() {

        @Override
        public Interests createFromParcel(Parcel source) {
            return new Interests(source);
        }

        @Override
        public Interests[] newArray(int size) {
            return new Interests[size];
        }
    };

    protected Interests(Parcel in) {
        // Any nonzero byte reads as true, so only 0 gives false.
        this.relationship = in.readByte() != 0;
        this.chat = in.readByte() != 0;
        this.partner = in.readByte() != 0;
        this.marriage = in.readByte() != 0;
        this.gifts = in.readByte() != 0;
        this.fun = in.readByte() != 0;
    }

}
