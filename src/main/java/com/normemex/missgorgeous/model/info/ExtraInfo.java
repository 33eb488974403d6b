/*
 * Gson fills this holder from the extra_info object of UserInfoResponse.UserInfo, matching each
 * field to the JSON key in its @SerializedName. There are no setters, so values come only from
 * deserialization, and each getter returns its field as it stands.
 */
package com.normemex.missgorgeous.model.info;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The extra part of a user's info, under the keys that UserInfoBody writes. An unset value is
 * null.
 */
public class ExtraInfo {

    @SerializedName("height")
    private String height;

    @SerializedName("drinking")
    private String drinking;

    @SerializedName("smoking")
    private String smoking;

    @SerializedName("sexuality")
    private String sexuality;

    @SerializedName("music")
    private String music;

    @SerializedName("food")
    private String food;

    @SerializedName("cuisine")
    private String cuisine;

    @SerializedName("car")
    private String car;

    @SerializedName("kids")
    private String kids;

    /**
     * The JSON key "destination" differs from the field name. Renaming the field is harmless, but
     * changing the annotation breaks the mapping.
     */
    @SerializedName("destination")
    private String dreamDestination;

    @SerializedName("training")
    private String training;

    @SerializedName("holiday")
    private String holiday;

    /**
     * The only list-valued field, since a user may pick several entries from Options.getLanguages.
     */
    @SerializedName("languages")
    private List<String> languages;

    /**
     * The keys about_me and dream_date are snake_case while the fields are camelCase.
     */
    @SerializedName("about_me")
    private String aboutMe;

    @SerializedName("dream_date")
    private String myDreamDate;

    public String getHeight() {
        return height;
    }

    public String getDrinking() {
        return drinking;
    }

    public String getSmoking() {
        return smoking;
    }

    public String getSexuality() {
        return sexuality;
    }

    public String getMusic() {
        return music;
    }

    public String getFood() {
        return food;
    }

    public String getCuisine() {
        return cuisine;
    }

    public String getCar() {
        return car;
    }

    public String getKids() {
        return kids;
    }

    public String getDreamDestination() {
        return dreamDestination;
    }

    public String getTraining() {
        return training;
    }

    public String getHoliday() {
        return holiday;
    }

    /**
     * Returns the list Gson set, not a copy, so changes a caller makes show in this object.
     */
    public List<String> getLanguages() {
        return languages;
    }

    public String getAboutMe() {
        return aboutMe;
    }

    public String getMyDreamDate() {
        return myDreamDate;
    }
}
