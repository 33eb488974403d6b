/*
 * Stand-in for the Firebase Realtime Database value listener: the library is not served here, so
 * this small in-memory replacement keeps the same callback shape.
 */
package com.google.firebase.database;

/**
 * Receives the whole value of a query window. Calls run on the main thread.
 */
public interface ValueEventListener {

    void onDataChange(DataSnapshot snapshot);

    void onCancelled(DatabaseError error);
}
