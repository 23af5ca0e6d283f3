// Stand-in for com.google.firebase.database.DatabaseReference (Firebase Realtime Database, not
// served by Maven Central): a path into the in-memory tree of FirebaseDatabase. It also carries the
// Query members the code calls (keepSynced, addChildEventListener).
package com.google.firebase.database;

public class DatabaseReference {

    private final FirebaseDatabase database;
    private final String path;

    DatabaseReference(FirebaseDatabase database, String path) {
        this.database = database;
        this.path = path;
    }

    /**
     * No path check here; the real SDK throws DatabaseException for '.', '#', '$', '[' or ']'.
     */
    public DatabaseReference child(String pathString) {
        return new DatabaseReference(database, path.isEmpty() ? pathString : path + "/" + pathString);
    }

    /**
     * Writes at once and keeps objects unconverted; the real SDK maps beans and writes
     * asynchronously.
     */
    public void setValue(Object value) {
        database.setValue(path, value);
    }

    /** The tree lives in memory only, so this just records the wish. */
    public void keepSynced(boolean keepSynced) {
        synchronized (database) {
            if (keepSynced) {
                database.keptSynced.add(path);
            } else {
                database.keptSynced.remove(path);
            }
        }
    }

    public ChildEventListener addChildEventListener(ChildEventListener listener) {
        database.addChildEventListener(path, listener);
        return listener;
    }
}
