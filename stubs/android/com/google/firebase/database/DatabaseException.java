// Stands in for the Firebase Realtime Database client, talking to the stub server (stubs/server).
package com.google.firebase.database;

public class DatabaseException extends RuntimeException {
    DatabaseException(String message) {
        super(message);
    }
}
