package com.normemex.missgorgeous.model.info;

import com.normemex.missgorgeous.model.Interests;
import com.normemex.missgorgeous.model.Photo;
import com.google.gson.annotations.SerializedName;

/**
 * The personal part of a user's info. location is a place id and zodiac a sign index from 1
 * (Aquarius) to 12, as utils.Zodiac reads it.
 */
public class PersonalInfo {

    @SerializedName("first_name")
    private String firstName;

    @SerializedName("username")
    private String username;

    @SerializedName("birthday")
    private String birthday;

    @SerializedName("location")
    private String location;

    @SerializedName("zodiac")
    private int zodiac;

    @SerializedName("interests")
    private Interests interests;

    @SerializedName("avatar")
    private Photo avatar;

    public String getFirstName() {
        return firstName;
    }

    public String getUsername() {
        return username;
    }

    public String getBirthday() {
        return birthday;
    }

    public String getLocation() {
        return location;
    }

    public int getZodiac() {
        return zodiac;
    }

    public Interests getInterests() {
        return interests;
    }

    public Photo getAvatar() {
        return avatar;
    }
}
