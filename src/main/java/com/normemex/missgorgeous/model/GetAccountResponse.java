/*
 * Gson model wrapping the user object of an account response.
 */
package com.normemex.missgorgeous.model;

import com.google.gson.annotations.SerializedName;

public class GetAccountResponse {

    @SerializedName("user")
    private User user;

    public User getUser() {
        return user;
    }

}
