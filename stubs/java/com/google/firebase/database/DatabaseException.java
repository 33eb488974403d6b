/*
 * Stand-in for the Firebase Realtime Database exception: the library is not served here. Thrown by
 * this in-memory replacement for values it cannot store or convert.
 */
package com.google.firebase.database;

public class DatabaseException extends RuntimeException {

    DatabaseException(String message) {
        super(message);
    }

    DatabaseException(String message, Throwable cause) {
        super(message, cause);
    }
}
