/* Stub server (stand-in, not part of the app): the Firebase Realtime Database's JSON tree. */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;
import java.util.Random;

/**
 * The database's JSON tree. Paths are slash-separated, without leading slash ("users/abc").
 * As in Firebase there are no empty objects and no nulls: writing null or {} removes a node, and a
 * parent left empty goes with it. At start it holds db.json of the data directory, if present.
 */
public final class Db {
    private static final String PUSH_CHARS = "-0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ_abcdefghijklmnopqrstuvwxyz";

    private JsonObject root = new JsonObject();
    private final Random random = new Random();
    private long lastPushTime;
    private int pushSequence;

    public Db(File dataDir) {
        File file = new File(dataDir, "db.json");
        if (file.isFile()) {
            try (Reader in = new InputStreamReader(Files.newInputStream(file.toPath()), StandardCharsets.UTF_8)) {
                set("", new JsonParser().parse(in));
            } catch (IOException e) {
                throw new IllegalStateException("Cannot read " + file, e);
            }
        }
    }

    /** The value at path, or null when there is none. */
    public synchronized JsonElement get(String path) {
        JsonElement node = root;
        for (String name : split(path)) {
            if (!node.isJsonObject() || (node = node.getAsJsonObject().get(name)) == null) return null;
        }
        return copy(node, 0);
    }

    /** Replaces the value at path; null or JsonNull removes it. {".sv":"timestamp"} becomes the server time. */
    public synchronized void set(String path, JsonElement value) {
        JsonElement stored = copy(value, System.currentTimeMillis());
        String[] names = split(path);
        if (names.length == 0) {
            root = stored != null && stored.isJsonObject() ? stored.getAsJsonObject() : new JsonObject();
            return;
        }
        JsonObject[] parents = new JsonObject[names.length];
        JsonObject node = root;
        for (int i = 0; i < names.length - 1; i++) {
            parents[i] = node;
            JsonElement next = node.get(names[i]);
            if (next == null || !next.isJsonObject()) {
                if (stored == null) return;
                next = new JsonObject();
                node.add(names[i], next);
            }
            node = next.getAsJsonObject();
        }
        parents[names.length - 1] = node;
        if (stored != null) {
            node.add(names[names.length - 1], stored);
        } else {
            node.remove(names[names.length - 1]);
            for (int i = names.length - 1; i > 0 && parents[i].size() == 0; i--) {
                parents[i - 1].remove(names[i - 1]);
            }
        }
    }

    /** Sets each child path of values below path (Firebase's PATCH / multi-path update). */
    public synchronized void update(String path, JsonObject values) {
        for (Map.Entry<String, JsonElement> entry : values.entrySet()) {
            set(path.isEmpty() ? entry.getKey() : path + "/" + entry.getKey(), entry.getValue());
        }
    }

    /** Stores value under a new time-ordered child key of path and returns the key. */
    public synchronized String push(String path, JsonElement value) {
        String key = newPushKey();
        set(path.isEmpty() ? key : path + "/" + key, value);
        return key;
    }

    /**
     * 20 characters from an alphabet in ASCII order: 8 for the time in ms, 4 for a sequence within
     * the same ms (the time never goes back), 8 random. Later keys sort after earlier ones.
     */
    private String newPushKey() {
        long now = Math.max(System.currentTimeMillis(), lastPushTime);
        pushSequence = now == lastPushTime ? pushSequence + 1 : 0;
        lastPushTime = now;
        StringBuilder key = new StringBuilder();
        append(key, now, 8);
        append(key, pushSequence, 4);
        for (int i = 0; i < 8; i++) key.append(PUSH_CHARS.charAt(random.nextInt(64)));
        return key.toString();
    }

    private static void append(StringBuilder key, long value, int digits) {
        char[] chars = new char[digits];
        for (int i = digits - 1; i >= 0; i--, value >>>= 6) chars[i] = PUSH_CHARS.charAt((int) (value & 63));
        key.append(chars);
    }

    private static String[] split(String path) {
        String trimmed = path.replaceAll("^/+|/+$", "");
        return trimmed.isEmpty() ? new String[0] : trimmed.split("/+");
    }

    /**
     * A copy of value as Firebase stores it: nulls and empty objects dropped (null when nothing is
     * left), and, when now is not 0, each {".sv":"timestamp"} replaced by now.
     */
    private static JsonElement copy(JsonElement value, long now) {
        if (value == null || value.isJsonNull()) return null;
        if (value.isJsonPrimitive()) return value;
        if (value.isJsonArray()) {
            JsonArray array = new JsonArray();
            for (JsonElement item : value.getAsJsonArray()) array.add(copy(item, now));
            return array;
        }
        JsonObject object = value.getAsJsonObject();
        if (now != 0 && object.size() == 1 && object.has(".sv")
                && new JsonPrimitive("timestamp").equals(object.get(".sv"))) {
            return new JsonPrimitive(now);
        }
        JsonObject result = new JsonObject();
        for (Map.Entry<String, JsonElement> entry : object.entrySet()) {
            JsonElement child = copy(entry.getValue(), now);
            if (child != null) result.add(entry.getKey(), child);
        }
        return result.size() == 0 ? null : result;
    }
}
