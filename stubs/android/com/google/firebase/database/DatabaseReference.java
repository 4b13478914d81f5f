// Stands in for the Firebase Realtime Database client, talking to the stub server (stubs/server).
package com.google.firebase.database;

import java.util.Random;

/** A location in the database; writes go to the server in its REST form (PUT). */
public class DatabaseReference extends Query {
    private static final String PUSH_CHARS = "-0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ_abcdefghijklmnopqrstuvwxyz";
    private static final Random RANDOM = new Random();
    private static long lastPushTime;
    private static int pushSequence;

    DatabaseReference(FirebaseDatabase database, String path) {
        super(database, path.replaceAll("^/+|/+$", "").replaceAll("/+", "/"), null, null, null);
    }

    public DatabaseReference child(String pathString) {
        return new DatabaseReference(database, path.isEmpty() ? pathString : path + "/" + pathString);
    }

    /** A new child whose key sorts after every key pushed before it (time in ms, a sequence, random). */
    public DatabaseReference push() {
        StringBuilder key = new StringBuilder();
        synchronized (DatabaseReference.class) {
            long now = Math.max(System.currentTimeMillis(), lastPushTime);
            pushSequence = now == lastPushTime ? pushSequence + 1 : 0;
            lastPushTime = now;
            append(key, now, 8);
            append(key, pushSequence, 4);
        }
        for (int i = 0; i < 8; i++) key.append(PUSH_CHARS.charAt(RANDOM.nextInt(64)));
        return child(key.toString());
    }

    private static void append(StringBuilder key, long value, int digits) {
        char[] chars = new char[digits];
        for (int i = digits - 1; i >= 0; i--, value >>>= 6) chars[i] = PUSH_CHARS.charAt((int) (value & 63));
        key.append(chars);
    }

    /** The last part of the path; null at the root. */
    public String getKey() {
        return path.isEmpty() ? null : path.substring(path.lastIndexOf('/') + 1);
    }

    /** Null at the root. */
    public DatabaseReference getParent() {
        return path.isEmpty() ? null : new DatabaseReference(database, path.contains("/") ? path.substring(0, path.lastIndexOf('/')) : "");
    }

    public void setValue(Object value) {
        setValue(value, null);
    }

    /** The listener hears the server's answer on the main looper: a null error when stored. */
    public void setValue(Object value, CompletionListener listener) {
        database.write(this, FirebaseDatabase.GSON.toJsonTree(value), listener);
    }

    public OnDisconnect onDisconnect() {
        return new OnDisconnect(this);
    }

    public interface CompletionListener {
        void onComplete(DatabaseError databaseError, DatabaseReference databaseReference);
    }
}
