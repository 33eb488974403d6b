package com.normemex.missgorgeous.ui.main.navigation;

/**
 * Where to go: the profile of the user with this id.
 */
public class UserProfileDestination {

    private final long userId;

    public UserProfileDestination(long userId) {
        this.userId = userId;
    }

    public long getUserId() {
        return userId;
    }
}
