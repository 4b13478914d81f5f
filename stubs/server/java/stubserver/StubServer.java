/*
 * Stand-in for every server the app talks to (Firebase Realtime Database, the app backend, Google's
 * web APIs, Facebook accounts, Firebase Cloud Messaging), on 127.0.0.1. Not part of the app.
 */
package stubserver;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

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

    /** Starts with the data of stubs/server on the port of backend_url in the app's settings; run from the project's root. */
    public static StubServer startFromSettings() throws IOException {
        return start(settingsPort(), new File("stubs/server"));
    }

    static int settingsPort() throws IOException {
        String settings = new String(Files.readAllBytes(Paths.get("src/main/res/values/settings.xml")), StandardCharsets.UTF_8);
        Matcher url = Pattern.compile("name=\"backend_url\"[^>]*>\\s*https?://[^:/<]+:(\\d+)").matcher(settings);
        if (!url.find()) throw new IllegalStateException("No port in backend_url of settings.xml");
        return Integer.parseInt(url.group(1));
    }

    /** Port from args[0], else the one of backend_url in the app's settings; run from the project's root. */
    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : settingsPort();
        File dataDir = new File("stubs/server");
        start(port, dataDir);
        System.out.println("Stub server listening on http://127.0.0.1:" + port + "/ (database under /db/, data from " + dataDir + ")");
    }
}
