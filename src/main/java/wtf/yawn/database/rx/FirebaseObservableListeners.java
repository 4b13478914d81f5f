/*
 * Turns a Firebase query into an Observable that attaches a child listener on each subscription.
 */
package wtf.yawn.database.rx;

import com.google.firebase.database.Query;

import rx.Observable;

public class FirebaseObservableListeners {

    public <T> Observable<ChildEventWrapper> listenToChildEvents(final Query query) {
        return Observable.create(new ListenToChildEventsOnSubscribe<T>(query));
    }
}
