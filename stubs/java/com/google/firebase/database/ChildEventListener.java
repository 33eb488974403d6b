/*
 * Stand-in for the Firebase Realtime Database listener interface: the library is not served here,
 * so this small in-memory replacement keeps the same callback shape.
 */
package com.google.firebase.database;

/**
 * Receives child events of a query: first onChildAdded for each child already in the window, then
 * live added, changed and removed events. All calls run on the main thread.
 */
public interface ChildEventListener {

    void onChildAdded(DataSnapshot snapshot, String previousChildName);

    void onChildChanged(DataSnapshot snapshot, String previousChildName);

    void onChildRemoved(DataSnapshot snapshot);

    void onChildMoved(DataSnapshot snapshot, String previousChildName);

    void onCancelled(DatabaseError error);
}
