/*
 * Gson model whose activities array becomes a list of ActivityModel; the list is null when the key
 * is absent.
 */
package com.normemex.missgorgeous.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class Activities {

    @SerializedName("activities")
    private ArrayList<ActivityModel> activities;

    public ArrayList<ActivityModel> getActivities() {
        return activities;
    }
}
