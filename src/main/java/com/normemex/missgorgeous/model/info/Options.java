package com.normemex.missgorgeous.model.info;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The choices for each extra info field. Gson fills the lists as ArrayLists, so callers may add
 * to them.
 */
public class Options {

    @SerializedName("languages")
    private List<String> languages;

    @SerializedName("drinking")
    private List<String> drinking;

    @SerializedName("smoking")
    private List<String> smoking;

    @SerializedName("sexuality")
    private List<String> sexuality;

    @SerializedName("music")
    private List<String> music;

    @SerializedName("food")
    private List<String> food;

    @SerializedName("cuisine")
    private List<String> cuisine;

    @SerializedName("car")
    private List<String> car;

    @SerializedName("kids")
    private List<String> kids;

    @SerializedName("training")
    private List<String> training;

    @SerializedName("holiday")
    private List<String> holiday;

    public List<String> getLangauges() {
        return languages;
    }

    public List<String> getDrinking() {
        return drinking;
    }

    public List<String> getSmoking() {
        return smoking;
    }

    public List<String> getSexuality() {
        return sexuality;
    }

    public List<String> getMusic() {
        return music;
    }

    public List<String> getFood() {
        return food;
    }

    public List<String> getCuisine() {
        return cuisine;
    }

    public List<String> getAuto() {
        return car;
    }

    public List<String> getKids() {
        return kids;
    }

    public List<String> getTraining() {
        return training;
    }

    public List<String> getHoliday() {
        return holiday;
    }
}
