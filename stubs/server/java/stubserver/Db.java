package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.File;

/** The database's JSON tree. Paths are slash-separated, without leading slash ("users/abc"). */
public final class Db {
    public Db(File dataDir) {
    }

    /** The value at path, or null when there is none. */
    public synchronized JsonElement get(String path) {
        throw new UnsupportedOperationException();
    }

    /** Replaces the value at path; null or JsonNull removes it. {".sv":"timestamp"} becomes the server time. */
    public synchronized void set(String path, JsonElement value) {
        throw new UnsupportedOperationException();
    }

    /** Sets each child path of values below path (Firebase's PATCH / multi-path update). */
    public synchronized void update(String path, JsonObject values) {
        throw new UnsupportedOperationException();
    }

    /** Stores value under a new time-ordered child key of path and returns the key. */
    public synchronized String push(String path, JsonElement value) {
        throw new UnsupportedOperationException();
    }
}
