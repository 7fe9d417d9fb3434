package com.google.firebase.database;

/** Stand-in for Firebase Realtime Database: one in-memory tree per process (see DatabaseReference). */
public final class FirebaseDatabase {

    private static final FirebaseDatabase INSTANCE = new FirebaseDatabase();

    public static FirebaseDatabase getInstance() {
        return INSTANCE;
    }

    public DatabaseReference getReference() {
        return new DatabaseReference("");
    }
}
