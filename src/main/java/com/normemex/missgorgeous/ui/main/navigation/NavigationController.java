package com.normemex.missgorgeous.ui.main.navigation;

/**
 * Lets lists open a user's profile without knowing the screen that shows it. MainActivity
 * registers the handler while it exists; with none registered a request is dropped.
 */
public final class NavigationController {

    private static final NavigationController instance = new NavigationController();

    private Handler handler;

    public interface Handler {
        void openUserProfile(UserProfileDestination destination);
    }

    public static NavigationController getInstance() {
        return instance;
    }

    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    public void navigateTo(UserProfileDestination destination) {
        if (handler != null) {
            handler.openUserProfile(destination);
        }
    }
}
