// Stand-in for com.google.firebase.database.ChildEventListener (Firebase Realtime Database, not
// served by Maven Central), with the methods the code implements. onChildAdded is the only event
// the in-memory tree sends.
package com.google.firebase.database;

public interface ChildEventListener {

    void onChildChanged(DataSnapshot snapshot, String previousChildName);

    /** A child is under the path: each one present when the listener is added, and each one added later. */
    void onChildAdded(DataSnapshot snapshot, String previousChildName);

    void onChildRemoved(DataSnapshot snapshot);

    void onChildMoved(DataSnapshot snapshot, String previousChildName);

    void onCancelled(DatabaseError error);
}
