/*
 * Maps the JSON strings male and female onto enum constants through Gson.
 */
package com.normemex.missgorgeous.model;

import com.google.gson.annotations.SerializedName;

public enum Gender {

    @SerializedName("male") MALE,
    @SerializedName("female") FEMALE
}
