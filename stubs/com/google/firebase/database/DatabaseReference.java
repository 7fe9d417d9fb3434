/*
 * A process-wide in-memory map replaces the server, so writes land at once, reads are posted to
 * the main looper, and nothing outlives the process.
 */
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/** Stand-in for Firebase's DatabaseReference: a path into an in-memory tree shared process-wide. */
public class DatabaseReference {

    private static final Map<String, Object> TREE = new HashMap<>();
    private static long pushed;
    private final String path;

    DatabaseReference(String path) {
        this.path = path;
    }

    public DatabaseReference child(String pathString) {
        return new DatabaseReference(path.isEmpty() ? pathString : path + "/" + pathString);
    }

    /** A child under a new key: keys of later pushes sort after earlier ones. */
    public DatabaseReference push() {
        return child(String.format(Locale.ROOT, "%013d%06d", System.currentTimeMillis(), ++pushed));
    }

    @SuppressWarnings("unchecked")
    public void setValue(Object value) {
        String[] keys = path.split("/");
        Map<String, Object> node = TREE;
        for (int i = 0; i < keys.length - 1; i++) {
            Object next = node.get(keys[i]);
            if (!(next instanceof Map)) {
                next = new HashMap<String, Object>();
                node.put(keys[i], next);
            }
            node = (Map<String, Object>) next;
        }
        node.put(keys[keys.length - 1], value);
    }

    /** Delivered later on the main looper, with the value found then. */
    public void addListenerForSingleValueEvent(final ValueEventListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> {
            Object node = TREE;
            for (String key : path.split("/")) {
                node = node instanceof Map ? ((Map<?, ?>) node).get(key) : null;
            }
            listener.onDataChange(new DataSnapshot(node));
        });
    }

    /**
     * Only logs, unlike Firebase, which closes its connections; here there is none to close.
     */
    public static void goOffline() {
        Log.d("DatabaseReference", "offline");
    }

    @Override
    public String toString() {
        return "https://db.example/" + path;
    }
}
