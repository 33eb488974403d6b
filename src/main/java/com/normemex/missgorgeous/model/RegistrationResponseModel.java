package com.normemex.missgorgeous.model;

import com.google.gson.annotations.SerializedName;

public class RegistrationResponseModel {

    /**
     * Gson reads the "access_token" key; the field's spelling never reaches the JSON.
     */
    @SerializedName(SerializedNames.RegistrationResponseModel.ACCESS_TOKEN)
    private String accessTocken;

    public String getAccessTocken() {
        return this.accessTocken;
    }

    public void setAccessTocken(String accessTocken) {
        this.accessTocken = accessTocken;
    }


}
