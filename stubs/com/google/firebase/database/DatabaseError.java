package com.google.firebase.database;

/** Stand-in for Firebase's DatabaseError (the in-memory tree never raises one). */
public class DatabaseError {

    private final String message;

    DatabaseError(String message) {
        this.message = message;
    }

    public Exception toException() {
        return new Exception(message);
    }
}
