/*
 * Gson model holding the firebase_token string read from a response.
 */
package com.normemex.missgorgeous.model;

import com.google.gson.annotations.SerializedName;

public class GetFirebaseTokenResponseModel {


    @SerializedName("firebase_token")
    private String firebaseToken;

    public String getFirebaseToken() {
        return firebaseToken;
    }

}
