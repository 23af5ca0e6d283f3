// Stand-in for com.google.firebase.database.FirebaseDatabase (Firebase Realtime Database, not
// served by Maven Central): one tree of nested maps held in memory for the life of the process.
// Child listeners are called at once, on the thread that attaches them or writes the new child.
package com.google.firebase.database;

import com.google.firebase.FirebaseApp;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class FirebaseDatabase {

    private static final FirebaseDatabase DEFAULT_DATABASE = new FirebaseDatabase();

    final Map<String, Object> root = new LinkedHashMap<>();
    final Map<String, List<ChildEventListener>> listeners = new HashMap<>();
    final Set<String> keptSynced = new HashSet<>();
    boolean persistenceEnabled;

    public static FirebaseDatabase getInstance() {
        return DEFAULT_DATABASE;
    }

    /**
     * Any app gets the one default database here, unlike the Firebase SDK, which keeps a separate
     * instance for each app.
     */
    public static FirebaseDatabase getInstance(FirebaseApp app) {
        return DEFAULT_DATABASE;
    }

    /**
     * Only a flag is set here. The Firebase SDK also keeps data on disk, and throws if this is
     * called after the database is first used.
     */
    public synchronized void setPersistenceEnabled(boolean enabled) {
        persistenceEnabled = enabled;
    }

    public DatabaseReference getReference(String path) {
        return new DatabaseReference(this, "").child(path);
    }

    /** Stores a value at a path, creating the nodes on the way, and tells the listeners of each new child. */
    synchronized void setValue(String path, Object value) {
        List<String[]> added = new ArrayList<>();
        Map<String, Object> node = root;
        String nodePath = "";
        String[] keys = path.split("/");
        for (int i = 0; i < keys.length; i++) {
            Object child = node.get(keys[i]);
            if (child == null) {
                added.add(new String[]{nodePath, keys[i]});
            }
            if (i == keys.length - 1) {
                // Writing null keeps the key with a null value in this stub, unlike Firebase,
                // where writing null deletes that location.
                node.put(keys[i], copy(value));
            } else {
                if (!(child instanceof Map)) {
                    child = new LinkedHashMap<String, Object>();
                    node.put(keys[i], child);
                }
                node = (Map<String, Object>) child;
                nodePath = nodePath.isEmpty() ? keys[i] : nodePath + "/" + keys[i];
            }
        }
        for (String[] parentAndKey : added) {
            Map<String, Object> parent = children(parentAndKey[0]);
            List<ChildEventListener> parentListeners = listeners.get(parentAndKey[0]);
            if (parent != null && parentListeners != null) {
                for (ChildEventListener listener : new ArrayList<>(parentListeners)) {
                    tellChildAdded(listener, parent, parentAndKey[1]);
                }
            }
        }
    }

    /** Registers a listener and hands it every child already under the path. */
    synchronized void addChildEventListener(String path, ChildEventListener listener) {
        List<ChildEventListener> pathListeners = listeners.get(path);
        if (pathListeners == null) {
            pathListeners = new ArrayList<>();
            listeners.put(path, pathListeners);
        }
        pathListeners.add(listener);
        Map<String, Object> node = children(path);
        if (node != null) {
            for (String key : new ArrayList<>(node.keySet())) {
                tellChildAdded(listener, node, key);
            }
        }
    }

    private void tellChildAdded(ChildEventListener listener, Map<String, Object> parent, String key) {
        String previousKey = null;
        for (String sibling : parent.keySet()) {
            if (sibling.equals(key)) {
                break;
            }
            previousKey = sibling;
        }
        listener.onChildAdded(new DataSnapshot(key, parent.get(key)), previousKey);
    }

    private Map<String, Object> children(String path) {
        Object node = root;
        for (String key : path.split("/")) {
            if (!key.isEmpty()) {
                node = node instanceof Map ? ((Map<String, Object>) node).get(key) : null;
            }
        }
        return node instanceof Map ? (Map<String, Object>) node : null;
    }

    private static Object copy(Object value) {
        if (!(value instanceof Map)) {
            return value;
        }
        Map<String, Object> copied = new LinkedHashMap<>();
        for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
            if (entry.getValue() != null) {
                copied.put(String.valueOf(entry.getKey()), copy(entry.getValue()));
            }
        }
        return copied;
    }
}
