/*
 * Gson holder for a response whose "users" array becomes a list of User objects.
 */
package com.normemex.missgorgeous.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public final class Users {

    @SerializedName(SerializedNames.Users.USERS)
    List<User> users;

    public List<User> getUsers() {
        return this.users;
    }

}
