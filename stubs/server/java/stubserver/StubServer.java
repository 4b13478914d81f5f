/*
 * Stand-in for every server the app talks to (Firebase Realtime Database, the app backend, Google's
 * web APIs, Facebook accounts, Firebase Cloud Messaging), on 127.0.0.1. Not part of the app.
 */
package stubserver;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;

public final class StubServer {
    public final Db db;
    private final HttpServer http;

    private StubServer(HttpServer http, Db db) {
        this.http = http;
        this.db = db;
    }

    /** Starts on 127.0.0.1:port with the data files of dataDir (normally stubs/server). */
    public static StubServer start(int port, File dataDir) throws IOException {
        Db db = new Db(dataDir);
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/db/", new DbHandler(db));
        http.createContext("/", new Backend(db, dataDir));
        http.start();
        return new StubServer(http, db);
    }

    public void stop() {
        http.stop(0);
    }

    public static void main(String[] args) throws IOException {
        // TODO(issue 4): port from args[0], else from src/main/res/values/settings.xml
    }
}
