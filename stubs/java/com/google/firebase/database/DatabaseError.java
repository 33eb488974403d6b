/*
 * Stand-in for the Firebase Realtime Database error: the library is not served here. The in-memory
 * database of this stand-in never cancels a listener, so no instance is ever made; the class exists
 * for the listener signatures.
 */
package com.google.firebase.database;

public final class DatabaseError {

    private final String message;

    DatabaseError(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
