/*
 * Stand-in for Firebase Authentication: the library and Google's servers are not served here, so
 * this small replacement only keeps a local session that signOut() forgets. Nothing in the app
 * signs in through it.
 */
package com.google.firebase.auth;

public class FirebaseAuth {

    private static FirebaseAuth instance;

    /** Id of the signed-in user, null when signed out. */
    private volatile String sessionUserId;

    private FirebaseAuth() {
    }

    public static synchronized FirebaseAuth getInstance() {
        if (instance == null) instance = new FirebaseAuth();
        return instance;
    }

    public void signOut() {
        sessionUserId = null;
    }
}
