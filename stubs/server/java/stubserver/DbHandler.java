package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;

/** The database in Firebase's REST form under /db/. */
final class DbHandler implements HttpHandler {
    private final Db db;

    DbHandler(Db db) {
        this.db = db;
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        exchange.sendResponseHeaders(501, -1);
    }
}
