/* Stub server (stand-in, not part of the app): the Firebase Realtime Database's REST interface under /db/. */
package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The database in Firebase's REST form under /db/: GET, PUT, PATCH, POST and DELETE on
 * /db/<path>.json (a POST with X-HTTP-Method-Override names another method). GET takes the
 * queries orderBy (a JSON-quoted child path or "$key"), startAt, equalTo (JSON values) and
 * limitToLast; a filtered result is an object holding the matching children in query order.
 */
final class DbHandler implements HttpHandler {
    private final Db db;

    DbHandler(Db db) {
        this.db = db;
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring("/db/".length());
        if (!path.endsWith(".json")) {
            send(exchange, 404, error("Paths end in .json"));
            return;
        }
        path = path.substring(0, path.length() - ".json".length()).replaceAll("^/+|/+$", "");
        String method = exchange.getRequestMethod();
        String override = exchange.getRequestHeaders().getFirst("X-HTTP-Method-Override");
        if ("POST".equals(method) && override != null) method = override.toUpperCase();
        try {
            switch (method) {
                case "GET":
                    // No auth or access_token parameter and no security rules are checked in this
                    // stub, unlike Firebase, which applies the database rules to each request.
                    send(exchange, 200, query(db.get(path), params(exchange.getRequestURI().getRawQuery())));
                    break;
                case "PUT":
                    db.set(path, body(exchange));
                    send(exchange, 200, db.get(path));
                    break;
                case "PATCH":
                    JsonElement values = body(exchange);
                    if (values == null || !values.isJsonObject()) throw new IllegalArgumentException("PATCH needs an object");
                    db.update(path, values.getAsJsonObject());
                    send(exchange, 200, values);
                    break;
                case "POST":
                    JsonObject name = new JsonObject();
                    name.addProperty("name", db.push(path, body(exchange)));
                    send(exchange, 200, name);
                    break;
                case "DELETE":
                    db.set(path, null);
                    send(exchange, 200, null);
                    break;
                default:
                    send(exchange, 405, error("Method not allowed: " + method));
            }
        } catch (IllegalArgumentException | JsonParseException e) {
            send(exchange, 400, error(e.getMessage()));
        }
    }

    /** The children of value that the query selects, in its order; value itself without orderBy. */
    static JsonElement query(JsonElement value, Map<String, JsonElement> params) {
        final JsonElement orderBy = params.get("orderBy");
        if (orderBy == null) {
            if (params.containsKey("startAt") || params.containsKey("equalTo") || params.containsKey("limitToLast")) {
                throw new IllegalArgumentException("orderBy must be defined when other query parameters are defined");
            }
            return value;
        }
        if (!orderBy.isJsonPrimitive() || !orderBy.getAsJsonPrimitive().isString()) {
            throw new IllegalArgumentException("orderBy must be a valid JSON encoded path");
        }
        final boolean byKey = "$key".equals(orderBy.getAsString());
        List<Map.Entry<String, JsonElement>> children = new ArrayList<>();
        if (value != null && value.isJsonObject()) children.addAll(value.getAsJsonObject().entrySet());
        final Map<String, JsonElement> sortValues = new HashMap<>();
        for (Map.Entry<String, JsonElement> child : children) {
            sortValues.put(child.getKey(), byKey ? new JsonPrimitive(child.getKey()) : childAt(child.getValue(), orderBy.getAsString()));
        }
        children.sort(new Comparator<Map.Entry<String, JsonElement>>() {
            @Override
            public int compare(Map.Entry<String, JsonElement> a, Map.Entry<String, JsonElement> b) {
                int order = byKey ? 0 : compareValues(sortValues.get(a.getKey()), sortValues.get(b.getKey()));
                return order != 0 ? order : compareKeys(a.getKey(), b.getKey());
            }
        });
        JsonElement startAt = params.get("startAt");
        JsonElement equalTo = params.get("equalTo");
        List<Map.Entry<String, JsonElement>> selected = new ArrayList<>();
        for (Map.Entry<String, JsonElement> child : children) {
            JsonElement sortValue = sortValues.get(child.getKey());
            if (startAt != null && compare(sortValue, startAt, byKey) < 0) continue;
            if (equalTo != null && compare(sortValue, equalTo, byKey) != 0) continue;
            selected.add(child);
        }
        JsonElement limit = params.get("limitToLast");
        if (limit != null) {
            int last = limit.getAsInt();
            selected = selected.subList(Math.max(0, selected.size() - last), selected.size());
        }
        JsonObject result = new JsonObject();
        for (Map.Entry<String, JsonElement> child : selected) result.add(child.getKey(), child.getValue());
        return result;
    }

    private static int compare(JsonElement sortValue, JsonElement bound, boolean byKey) {
        if (!byKey) return compareValues(sortValue, bound);
        if (!bound.isJsonPrimitive() || !bound.getAsJsonPrimitive().isString()) {
            throw new IllegalArgumentException("orderBy $key needs string bounds");
        }
        return compareKeys(sortValue.getAsString(), bound.getAsString());
    }

    private static JsonElement childAt(JsonElement value, String path) {
        // Only $value is special here, so orderBy "$priority" is looked up as a child of that
        // name, unlike Firebase, which orders by each child's priority.
        if ("$value".equals(path)) return value;
        for (String name : path.split("/")) {
            if (name.isEmpty()) continue;
            if (value == null || !value.isJsonObject()) return null;
            value = value.getAsJsonObject().get(name);
        }
        return value;
    }

    /** Firebase's order of child values: null, false, true, numbers, strings, objects. */
    static int compareValues(JsonElement a, JsonElement b) {
        int rankA = rank(a), rankB = rank(b);
        if (rankA != rankB) return Integer.compare(rankA, rankB);
        if (rankA == 3) return Double.compare(a.getAsDouble(), b.getAsDouble());
        if (rankA == 4) return a.getAsString().compareTo(b.getAsString());
        return 0;
    }

    private static int rank(JsonElement value) {
        if (value == null || value.isJsonNull()) return 0;
        if (!value.isJsonPrimitive()) return 5;
        JsonPrimitive primitive = value.getAsJsonPrimitive();
        if (primitive.isBoolean()) return primitive.getAsBoolean() ? 2 : 1;
        return primitive.isNumber() ? 3 : 4;
    }

    /** Firebase's order of keys: those that are 32-bit integers first, by number, then the rest as strings. */
    static int compareKeys(String a, String b) {
        Integer intA = intKey(a), intB = intKey(b);
        if (intA != null && intB != null) return Integer.compare(intA, intB);
        if (intA != null || intB != null) return intA != null ? -1 : 1;
        return a.compareTo(b);
    }

    private static Integer intKey(String key) {
        if (!key.matches("-?(0|[1-9][0-9]{0,9})")) return null;
        long number = Long.parseLong(key);
        return number == (int) number ? (int) number : null;
    }

    private static Map<String, JsonElement> params(String rawQuery) throws UnsupportedEncodingException {
        Map<String, JsonElement> params = new HashMap<>();
        if (rawQuery == null) return params;
        for (String pair : rawQuery.split("&")) {
            int eq = pair.indexOf('=');
            if (eq < 0) continue;
            String name = URLDecoder.decode(pair.substring(0, eq), "UTF-8");
            String value = URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
            // Only these four queries are read here. Any other parameter, such as limitToFirst,
            // endAt, shallow or print, is silently ignored in this stub, unlike Firebase, which
            // supports them.
            if (name.equals("orderBy") || name.equals("startAt") || name.equals("equalTo") || name.equals("limitToLast")) {
                params.put(name, new JsonParser().parse(value));
            }
        }
        return params;
    }

    private static JsonElement body(HttpExchange exchange) {
        return new JsonParser().parse(new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8));
    }

    private static JsonObject error(String message) {
        JsonObject error = new JsonObject();
        error.addProperty("error", message);
        return error;
    }

    private static void send(HttpExchange exchange, int status, JsonElement value) throws IOException {
        byte[] bytes = (value == null ? "null" : value.toString()).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
