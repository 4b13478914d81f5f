// Stands in for the Firebase Realtime Database client, talking to the stub server (stubs/server).
package com.google.firebase.database;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

/**
 * A location with an optional order, start and limit, read from the server's REST form. Listeners
 * added here poll it (FirebaseDatabase says how) and are called on the main looper.
 */
public class Query {
    final FirebaseDatabase database;
    final String path;
    private final String orderBy;
    private final JsonPrimitive startAt;
    private final Integer limitToLast;

    Query(FirebaseDatabase database, String path, String orderBy, JsonPrimitive startAt, Integer limitToLast) {
        this.database = database;
        this.path = path;
        this.orderBy = orderBy;
        this.startAt = startAt;
        this.limitToLast = limitToLast;
    }

    public Query orderByChild(String childPath) {
        return new Query(database, path, childPath, startAt, limitToLast);
    }

    public Query startAt(double value) {
        JsonPrimitive start = new JsonPrimitive(value);
        if (value == Math.rint(value)) start = new JsonPrimitive((long) value);
        return new Query(database, path, orderBy, start, limitToLast);
    }

    public Query startAt(String value) {
        return new Query(database, path, orderBy, new JsonPrimitive(value), limitToLast);
    }

    public Query limitToLast(int limit) {
        return new Query(database, path, orderBy, startAt, limit);
    }

    public ChildEventListener addChildEventListener(ChildEventListener listener) {
        database.listen(this, listener, null, false);
        return listener;
    }

    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        database.listen(this, null, listener, false);
        return listener;
    }

    public void addListenerForSingleValueEvent(ValueEventListener listener) {
        database.listen(this, null, listener, true);
    }

    /** Stops the registrations of this listener at this location, whatever their order or limits. */
    public void removeEventListener(ChildEventListener listener) {
        database.unlisten(path, listener);
    }

    public void removeEventListener(ValueEventListener listener) {
        database.unlisten(path, listener);
    }

    DatabaseReference ref() {
        return new DatabaseReference(database, path);
    }

    /** The REST query string (without "?"); a start or limit without an order is by key. */
    String params() {
        StringBuilder params = new StringBuilder();
        try {
            String order = orderBy != null ? orderBy : startAt != null || limitToLast != null ? "$key" : null;
            if (order != null) params.append("&orderBy=").append(URLEncoder.encode(new JsonPrimitive(order).toString(), "UTF-8"));
            if (startAt != null) params.append("&startAt=").append(URLEncoder.encode(startAt.toString(), "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
        if (limitToLast != null) params.append("&limitToLast=").append(limitToLast);
        return params.length() == 0 ? "" : params.substring(1);
    }

    /**
     * The server's answer with children in Firebase's order: the server gives a query's children in
     * query order; every other object is sorted here by key.
     */
    JsonElement order(JsonElement value) {
        return sorted(value, orderBy == null);
    }

    private static JsonElement sorted(JsonElement value, boolean byKey) {
        if (value == null || value.isJsonNull()) return null;
        if (!value.isJsonObject()) return value;
        List<Map.Entry<String, JsonElement>> children = new ArrayList<>(value.getAsJsonObject().entrySet());
        if (byKey) Collections.sort(children, KEY_ORDER);
        JsonObject result = new JsonObject();
        for (Map.Entry<String, JsonElement> child : children) result.add(child.getKey(), sorted(child.getValue(), true));
        return result;
    }

    /** Keys that are 32-bit integers first, by number, then the rest as strings. */
    private static final Comparator<Map.Entry<String, JsonElement>> KEY_ORDER = new Comparator<Map.Entry<String, JsonElement>>() {
        @Override
        public int compare(Map.Entry<String, JsonElement> a, Map.Entry<String, JsonElement> b) {
            Integer intA = intKey(a.getKey()), intB = intKey(b.getKey());
            if (intA != null && intB != null) return intA.compareTo(intB);
            if (intA != null || intB != null) return intA != null ? -1 : 1;
            return a.getKey().compareTo(b.getKey());
        }
    };

    private static Integer intKey(String key) {
        if (!key.matches("-?(0|[1-9][0-9]{0,9})")) return null;
        long number = Long.parseLong(key);
        return number == (int) number ? (int) number : null;
    }
}
