// Stands in for the Firebase Realtime Database client, talking to the stub server (stubs/server).
package com.google.firebase.database;

import android.app.ActivityThread;
import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

/**
 * The client of the stub server's database, at the string setting firebase_database_url. All
 * requests run in order on one background thread. Each listener re-reads its query every
 * POLL_MS and right after each write of this client, and hears what changed since it last heard,
 * on the main looper; so changes by other clients and by the server reach it too.
 */
public class FirebaseDatabase {
    static final Gson GSON = new Gson();
    private static final long POLL_MS = 400;
    private static volatile FirebaseDatabase instance;

    private final Application application;
    private final String url;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final ScheduledExecutorService worker = Executors.newSingleThreadScheduledExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable runnable) {
            Thread thread = new Thread(runnable, "firebase-database-stub");
            thread.setDaemon(true);
            return thread;
        }
    });
    private final List<Listen> listens = new CopyOnWriteArrayList<>();
    private final Map<String, JsonElement> onDisconnectWrites = new LinkedHashMap<>();

    private FirebaseDatabase(Application application) {
        this.application = application;
        String setting = application.getString(application.getResources()
                .getIdentifier("firebase_database_url", "string", application.getPackageName()));
        this.url = setting.endsWith("/") ? setting : setting + "/";
    }

    /**
     * One client per Application. When another Application asks (the next run under Robolectric),
     * the old client goes away as at process exit: its listeners stop and its onDisconnect writes are made.
     */
    public static synchronized FirebaseDatabase getInstance() {
        Application application = ActivityThread.currentApplication();
        if (instance == null || instance.application != application) {
            if (instance == null) {
                Runtime.getRuntime().addShutdownHook(new Thread() {
                    @Override
                    public void run() {
                        instance.goAway();
                    }
                });
            } else {
                instance.goAway();
            }
            instance = new FirebaseDatabase(application);
        }
        return instance;
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(this, "");
    }

    public DatabaseReference getReference(String path) {
        return new DatabaseReference(this, path);
    }

    void listen(Query query, ChildEventListener childListener, ValueEventListener valueListener, boolean once) {
        Listen listen = new Listen(query, childListener, valueListener, once);
        listens.add(listen);
        listen.timer = worker.scheduleWithFixedDelay(listen, 0, POLL_MS, TimeUnit.MILLISECONDS);
    }

    void unlisten(String path, Object listener) {
        for (Listen listen : listens) {
            if (listen.query.path.equals(path) && (listen.childListener == listener || listen.valueListener == listener)) {
                listen.stop();
            }
        }
    }

    void write(final DatabaseReference ref, final JsonElement value, final DatabaseReference.CompletionListener listener) {
        worker.execute(new Runnable() {
            @Override
            public void run() {
                DatabaseError error = null;
                try {
                    request("PUT", ref.path, "", value);
                } catch (IOException e) {
                    // A connection failure fails the write at once; the real client keeps the
                    // write queued and retries until the server takes it.
                    error = new DatabaseError(e.getMessage());
                }
                final DatabaseError result = error;
                if (listener != null) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onComplete(result, ref);
                        }
                    });
                }
                // Listeners hear this client's write only after the server stored it and a re-read
                // shows it; the real client raises local events at once.
                for (Listen listen : listens) listen.run();
            }
        });
    }

    /**
     * Kept only in this client's memory and sent by goAway, so a killed process never sends them;
     * the real client registers them with the server, which runs them when the connection drops.
     */
    void keepOnDisconnect(String path, JsonElement value) {
        synchronized (onDisconnectWrites) {
            onDisconnectWrites.remove(path);
            onDisconnectWrites.put(path, value);
        }
    }

    /** Stops every listener, then makes the kept onDisconnect writes on the calling thread. */
    private void goAway() {
        for (Listen listen : listens) listen.stop();
        worker.shutdownNow();
        List<Map.Entry<String, JsonElement>> writes;
        synchronized (onDisconnectWrites) {
            writes = new ArrayList<>(onDisconnectWrites.entrySet());
            onDisconnectWrites.clear();
        }
        for (Map.Entry<String, JsonElement> write : writes) {
            try {
                request("PUT", write.getKey(), "", write.getValue());
            } catch (IOException ignored) {
                // The server is gone too.
            }
        }
    }

    /** The answer's JSON (null for none); an error answer of the server is a Refused. */
    private JsonElement request(String method, String path, String params, JsonElement body) throws IOException {
        StringBuilder address = new StringBuilder(url);
        for (String name : path.isEmpty() ? new String[0] : path.split("/")) {
            address.append(encode(name).replace("+", "%20")).append('/');
        }
        if (address.charAt(address.length() - 1) == '/') address.setLength(address.length() - 1);
        address.append(".json");
        if (!params.isEmpty()) address.append('?').append(params);
        HttpURLConnection connection = (HttpURLConnection) new URL(address.toString()).openConnection();
        try {
            connection.setConnectTimeout(5000);
            connection.setReadTimeout(10000);
            connection.setRequestMethod(method);
            if (body != null) {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(body.toString().getBytes(StandardCharsets.UTF_8));
                }
            }
            int status = connection.getResponseCode();
            InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream();
            String answer = in == null ? "" : read(in);
            if (status >= 400) {
                JsonElement error = answer.isEmpty() ? null : new JsonParser().parse(answer);
                throw new Refused(error != null && error.isJsonObject() && ((JsonObject) error).has("error")
                        ? ((JsonObject) error).get("error").getAsString() : "HTTP " + status);
            }
            JsonElement value = answer.isEmpty() ? null : new JsonParser().parse(answer);
            return value == null || value.isJsonNull() ? null : value;
        } finally {
            connection.disconnect();
        }
    }

    private static String encode(String name) {
        try {
            return URLEncoder.encode(name, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String read(InputStream in) throws IOException {
        try (InputStream stream = in) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = stream.read(buffer)) > 0; ) bytes.write(buffer, 0, n);
            return new String(bytes.toByteArray(), StandardCharsets.UTF_8);
        }
    }

    /** The server answered a request with an error. */
    private static final class Refused extends IOException {
        Refused(String message) {
            super(message);
        }
    }

    /** One listener on one query: polled on the worker thread, heard on the main looper. */
    private final class Listen implements Runnable {
        final Query query;
        final ChildEventListener childListener;
        final ValueEventListener valueListener;
        final boolean once;
        volatile boolean active = true;
        ScheduledFuture<?> timer;
        // Worker thread only: the last answer read.
        private JsonElement lastRead;
        private boolean read;
        // Main thread only: what the listener last heard.
        private boolean heard;
        private Map<String, JsonElement> heardChildren = new LinkedHashMap<>();

        Listen(Query query, ChildEventListener childListener, ValueEventListener valueListener, boolean once) {
            this.query = query;
            this.childListener = childListener;
            this.valueListener = valueListener;
            this.once = once;
        }

        @Override
        public void run() {
            if (!active) return;
            final JsonElement value;
            try {
                value = query.order(request("GET", query.path, query.params(), null));
            } catch (final Refused e) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (!active) return;
                        stop();
                        DatabaseError error = new DatabaseError(e.getMessage());
                        if (childListener != null) childListener.onCancelled(error);
                        else valueListener.onCancelled(error);
                    }
                });
                return;
            } catch (IOException e) {
                return; // Not reached the server: the next poll tries again.
            }
            if (read && (value == null ? lastRead == null : value.equals(lastRead))) return;
            read = true;
            lastRead = value;
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    hear(value);
                }
            });
        }

        private void hear(JsonElement value) {
            if (!active) return;
            DatabaseReference ref = query.ref();
            if (valueListener != null) {
                if (once) stop();
                valueListener.onDataChange(new DataSnapshot(ref, value));
                return;
            }
            Map<String, JsonElement> children = new LinkedHashMap<>();
            if (value != null && value.isJsonObject()) {
                for (Map.Entry<String, JsonElement> child : value.getAsJsonObject().entrySet()) children.put(child.getKey(), child.getValue());
            }
            Map<String, String> heardPrevious = previousKeys(heardChildren);
            Map<String, JsonElement> heardBefore = heardChildren;
            heardChildren = children;
            for (Map.Entry<String, JsonElement> child : heardBefore.entrySet()) {
                if (!children.containsKey(child.getKey()) && active) {
                    childListener.onChildRemoved(new DataSnapshot(ref.child(child.getKey()), child.getValue()));
                }
            }
            String previous = null;
            for (Map.Entry<String, JsonElement> child : children.entrySet()) {
                String key = child.getKey();
                JsonElement before = heardBefore.get(key);
                DataSnapshot snapshot = new DataSnapshot(ref.child(key), child.getValue());
                if (before == null && active) {
                    childListener.onChildAdded(snapshot, previous);
                } else if (before != null && !before.equals(child.getValue()) && active) {
                    childListener.onChildChanged(snapshot, previous);
                    String previousBefore = heardPrevious.get(key);
                    if ((previous == null ? previousBefore != null : !previous.equals(previousBefore)) && active) {
                        childListener.onChildMoved(snapshot, previous);
                    }
                }
                previous = key;
            }
        }

        private Map<String, String> previousKeys(Map<String, JsonElement> children) {
            Map<String, String> previousKeys = new HashMap<>();
            String previous = null;
            for (String key : children.keySet()) {
                previousKeys.put(key, previous);
                previous = key;
            }
            return previousKeys;
        }

        void stop() {
            active = false;
            if (timer != null) timer.cancel(false);
            listens.remove(this);
        }
    }
}
