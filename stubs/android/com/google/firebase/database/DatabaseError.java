// Stands in for the Firebase Realtime Database client, talking to the stub server (stubs/server).
package com.google.firebase.database;

/** A refused request (the server's answer) or a failed connection. */
public class DatabaseError {
    private final String message;

    DatabaseError(String message) {
        this.message = message;
    }

    public DatabaseException toException() {
        return new DatabaseException("Firebase Database error: " + message);
    }
}
