/*
 * Gson model for the registration response, carrying only the access token string; the setter lets
 * app code build or replace one by hand.
 */
package com.normemex.missgorgeous.model;

import com.google.gson.annotations.SerializedName;

public class RegistrationResponseModel {

    /**
     * Gson reads the "access_token" key.
     */
    @SerializedName(SerializedNames.RegistrationResponseModel.ACCESS_TOKEN)
    private String accessToken;

    public String getAccessToken() {
        return this.accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }


}
