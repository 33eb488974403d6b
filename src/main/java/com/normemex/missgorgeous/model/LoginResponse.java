/*
 * Gson model that exposes the access_token field of a login response.
 */
package com.normemex.missgorgeous.model;

import com.google.gson.annotations.SerializedName;

public class LoginResponse {

    @SerializedName("access_token")
    private String token;

    public String getToken() {
        return token;
    }
}
