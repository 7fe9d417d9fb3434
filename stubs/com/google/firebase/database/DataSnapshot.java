package com.google.firebase.database;

import java.util.Map;

/** Stand-in for Firebase's DataSnapshot: the value of one node of the in-memory tree. */
public class DataSnapshot {

    private final Object value;

    DataSnapshot(Object value) {
        this.value = value;
    }

    public boolean hasChild(String path) {
        return value instanceof Map && ((Map<?, ?>) value).containsKey(path);
    }
}
