// Stands in for the Firebase Realtime Database client, talking to the stub server (stubs/server).
package com.google.firebase.database;

/**
 * Writes kept by the client (not the server) and made when the client goes away: when the process
 * exits, or when FirebaseDatabase.getInstance() is next asked from another Application (a new run
 * under Robolectric). A later setValue on the same location replaces the kept one.
 */
public class OnDisconnect {
    private final DatabaseReference ref;

    OnDisconnect(DatabaseReference ref) {
        this.ref = ref;
    }

    public void setValue(Object value) {
        ref.database.keepOnDisconnect(ref.path, FirebaseDatabase.GSON.toJsonTree(value));
    }
}
