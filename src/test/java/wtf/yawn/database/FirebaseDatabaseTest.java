/*
 * Runs the app's FirebaseDatabase.readYawns against a StubServer that each test starts fresh and
 * stops afterwards, seeding data through server.db and recording each emitted event as "TYPE key".
 * The tests expect to hear only yawns under geohash u3b whose createdAt is at or after TIME_START:
 * stored ones in createdAt order, then later writes, and nothing after unsubscribing. Events are
 * delivered on the main looper, so awaitHeard sleeps and idles it until enough have arrived. Other
 * test classes share listenersAt, which counts live listeners by reading the database client's
 * private fields.
 */
package wtf.yawn.database;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.Query;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import rx.Subscription;
import stubserver.StubServer;
import wtf.yawn.database.rx.FirebaseObservableListeners;

@RunWith(RobolectricTestRunner.class)
public class FirebaseDatabaseTest {
    /**
     * Lower bound passed to readYawns; each seeded createdAt is an offset from it, so negative
     * offsets fall outside the range.
     */
    private static final long TIME_START = 1500000000000L;
    private StubServer server;

    @Before
    public void startServer() throws IOException {
        server = StubServer.startFromSettings();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void readYawnsEmitsStoredThenNewYawnsFromTimeStartUntilUnsubscribed() throws InterruptedException {
        // Inserted out of createdAt order, yet the assertion expects first (+0) before second
        // (+20), so order follows createdAt. older is 1 ms below the bound and elsewhere sits
        // under geohash u3c, so both must stay unheard.
        server.db.set("yawns-geohashes/u3b/second", yawn(TIME_START + 20));
        server.db.set("yawns-geohashes/u3b/first", yawn(TIME_START));
        server.db.set("yawns-geohashes/u3b/older", yawn(TIME_START - 1));
        server.db.set("yawns-geohashes/u3c/elsewhere", yawn(TIME_START + 10));
        List<String> heard = new ArrayList<>();
        Subscription subscription = readYawns(heard);
        // Waits for the two stored yawns in range before writing more, so the later writes arrive
        // as new events.
        awaitHeard(heard, 2, 10000);

        server.db.set("yawns-geohashes/u3b/fromServer", yawn(TIME_START + 30));
        server.db.set("yawns-geohashes/u3b/olderFromServer", yawn(TIME_START - 5));
        // A client-side push, besides the server-side writes; its generated key is read back for
        // the expected list.
        DatabaseReference pushed = com.google.firebase.database.FirebaseDatabase.getInstance()
                .getReference("yawns-geohashes/u3b").push();
        pushed.setValue(Collections.singletonMap("createdAt", TIME_START + 40));
        awaitHeard(heard, 4, 10000);

        subscription.unsubscribe();
        server.db.set("yawns-geohashes/u3b/afterUnsubscribe", yawn(TIME_START + 50));
        // Asks for a fifth event but waits only 1.5 s; none should come after unsubscribe, so this
        // only gives a stray event time to show up and fail the assertion.
        awaitHeard(heard, 5, 1500);
        assertEquals(asList("ADDED first", "ADDED second", "ADDED fromServer", "ADDED " + pushed.getKey()), heard);
    }

    @Test
    public void unsubscribingOneReaderLeavesTheOtherOnTheSameGeohashListening() throws InterruptedException {
        List<String> stopped = new ArrayList<>();
        List<String> listening = new ArrayList<>();
        Subscription toStop = readYawns(stopped);
        // Both readers use geohash u3b and the same start time; stopping the first must not take
        // away what the second listens with.
        readYawns(listening);
        toStop.unsubscribe();

        server.db.set("yawns-geohashes/u3b/new", yawn(TIME_START + 1));
        awaitHeard(listening, 1, 10000);
        assertEquals(asList("ADDED new"), listening);
        assertEquals(asList(), stopped);
    }

    /** How many live listeners the app's database client has at path or below (the stand-in's own list). */
    public static int listenersAt(String path) {
        // Reads private members by reflection, so a change to the client's internal names breaks
        // this helper.
        List<?> listens = ReflectionHelpers.getField(com.google.firebase.database.FirebaseDatabase.getInstance(), "listens");
        int count = 0;
        for (Object listen : listens) {
            Query query = ReflectionHelpers.getField(listen, "query");
            String at = ReflectionHelpers.getField(query, "path");
            // Counts the path itself and its descendants; the "/" suffix keeps "a/bc" from
            // counting under "a/b".
            if (at.equals(path) || at.startsWith(path + "/")) count++;
        }
        return count;
    }

    private static Subscription readYawns(final List<String> heard) {
        // Each call builds a new wrapper over the shared client instance, so two readers in one
        // test are independent subscriptions.
        return new FirebaseDatabase(com.google.firebase.database.FirebaseDatabase.getInstance(), new FirebaseObservableListeners())
                .readYawns(TIME_START, "u3b")
                .subscribe(event -> heard.add(event.eventType + " " + event.dataSnapshot.getKey()));
    }

    private static JsonObject yawn(long createdAt) {
        JsonObject yawn = new JsonObject();
        yawn.addProperty("createdAt", createdAt);
        return yawn;
    }

    /** Lets the main looper run until count events were heard, for at most maxMs. */
    private static void awaitHeard(List<String> heard, int count, int maxMs) throws InterruptedException {
        // At most maxMs/100 rounds of 100 ms; on timeout it returns quietly and leaves the check
        // to the caller's assertion.
        for (int i = 0; i < maxMs / 100 && heard.size() < count; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
