/*
 * Carries the profile fields that updateMyInfo sends as its JSON body. Each field's
 * @SerializedName sets its key, so aboutMe is written as about_me and dreamDate as dream_date. The
 * class has a constructor but no getters or setters, so the values are fixed once built and are
 * read only by the serializer through reflection. @Expose has an effect only if the Gson instance
 * is configured to skip fields without it.
 */
package com.normemex.missgorgeous.api;

import com.normemex.missgorgeous.model.Interests;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class UserInfoBody {

    @SerializedName("birthday")
    @Expose
    private String birthday;
    @SerializedName("height")
    @Expose
    private String height;
    @SerializedName("location")
    @Expose
    private String location;
    @SerializedName("name")
    @Expose
    private String name;
    @SerializedName("interests")
    @Expose
    private Interests interests;
    @SerializedName("drinking")
    @Expose
    private String drinking;
    @SerializedName("smoking")
    @Expose
    private String smoking;
    @SerializedName("training")
    @Expose
    private String training;
    @SerializedName("sexuality")
    @Expose
    private String sexuality;
    @SerializedName("music")
    @Expose
    private String music;
    @SerializedName("food")
    @Expose
    private String food;
    @SerializedName("cuisine")
    @Expose
    private String cuisine;
    @SerializedName("holiday")
    @Expose
    private String holiday;
    @SerializedName("car")
    @Expose
    private String car;
    @SerializedName("kids")
    @Expose
    private String kids;
    @SerializedName("destination")
    @Expose
    private String destination;
    @SerializedName("languages")
    @Expose
    private List<String> languages;
    @SerializedName("about_me")
    @Expose
    private String aboutMe;
    @SerializedName("dream_date")
    @Expose
    private String dreamDate;
    @SerializedName("country")
    @Expose
    private String country;

    /**
     * All twenty arguments are positional, and eighteen of them are Strings, so swapping two of
     * them, such as drinking and smoking, still compiles but sends each value under the other's
     * key. The languages list is stored as passed, not copied, so any change the caller makes to
     * it before serialization appears in the body.
     */
    public UserInfoBody(String birthday, String height, String location, String name, Interests interests, String drinking, String smoking, String training, String sexuality, String music, String food, String cuisine, String holiday, String car, String kids, String destination, List<String> languages, String aboutMe, String dreamDate, String country) {
        this.birthday = birthday;
        this.height = height;
        this.location = location;
        this.name = name;
        this.interests = interests;
        this.drinking = drinking;
        this.smoking = smoking;
        this.training = training;
        this.sexuality = sexuality;
        this.music = music;
        this.food = food;
        this.cuisine = cuisine;
        this.holiday = holiday;
        this.car = car;
        this.kids = kids;
        this.destination = destination;
        this.languages = languages;
        this.aboutMe = aboutMe;
        this.dreamDate = dreamDate;
        this.country = country;
    }
}
