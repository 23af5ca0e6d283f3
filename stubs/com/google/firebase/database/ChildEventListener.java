// Stand-in for com.google.firebase.database.ChildEventListener (Firebase Realtime Database, not
// served by Maven Central), with the method names the code implements. b is child-added, the only
// event the in-memory tree sends.
package com.google.firebase.database;

public interface ChildEventListener {

    void a(DataSnapshot snapshot, String previousChildName);

    /** A child is under the path: each one present when the listener is added, and each one added later. */
    void b(DataSnapshot snapshot, String previousChildName);

    void onChildRemoved(DataSnapshot snapshot);

    void d(DataSnapshot snapshot, String previousChildName);

    void onCancelled(DatabaseError error);
}
