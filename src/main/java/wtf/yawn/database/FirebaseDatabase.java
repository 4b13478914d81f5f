/*
 * Reads yawns stored under the "yawns-geohashes" node, grouped by geohash, as an RxJava stream of
 * Firebase child events.
 */
package wtf.yawn.database;

import com.google.firebase.database.DatabaseReference;

import rx.Observable;

import wtf.yawn.database.rx.ChildEventWrapper;
import wtf.yawn.database.rx.FirebaseObservableListeners;

public class FirebaseDatabase {

    private final DatabaseReference yawns;
    private final FirebaseObservableListeners firebaseObservableListeners;

    public FirebaseDatabase(final com.google.firebase.database.FirebaseDatabase inner, final FirebaseObservableListeners firebaseObservableListeners) {
        this.yawns = inner.getReference("yawns-geohashes");
        this.firebaseObservableListeners = firebaseObservableListeners;
    }

    /**
     * Orders the geoHash child by createdAt and starts at timeStart, so only entries with
     * createdAt at or after timeStart are delivered. Each subscription attaches its own listener.
     */
    public Observable<ChildEventWrapper> readYawns(long timeStart, String geoHash) {
        return firebaseObservableListeners.listenToChildEvents(yawns.child(geoHash).orderByChild("createdAt").startAt(timeStart));
    }
}
