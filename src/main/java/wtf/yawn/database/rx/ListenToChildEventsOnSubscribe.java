/*
 * Bridges Firebase child listeners to RxJava. Each subscription registers a listener on the query
 * and wraps every added, changed, removed or moved callback in a ChildEventWrapper tagged with its
 * event type. That wrapper is forwarded to the subscriber. Unsubscribing removes that
 * subscription's listener from the query, and a cancelled query ends the stream with an error.
 */
package wtf.yawn.database.rx;

import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.Query;

import rx.Observable;
import rx.Subscriber;
import rx.functions.Action0;
import rx.subscriptions.BooleanSubscription;

class ListenToChildEventsOnSubscribe<T> implements Observable.OnSubscribe<ChildEventWrapper> {
    private final Query query;

    ListenToChildEventsOnSubscribe(Query query) {
        this.query = query;
    }

    @Override
    public void call(final Subscriber<? super ChildEventWrapper> subscriber) {
        // addChildEventListener returns the listener passed in, and it is kept so exactly that
        // listener can be removed later.
        final ChildEventListener eventListener = query.addChildEventListener(new RxChildListener<ChildEventWrapper>(subscriber));
        // Tying removal to the subscriber stops Firebase callbacks once it unsubscribes. Without
        // this, the listener would stay attached to the query.
        subscriber.add(BooleanSubscription.create(new Action0() {
            @Override
            public void call() {
                query.removeEventListener(eventListener);
            }
        }));

    }

    private static class RxChildListener<T extends ChildEventWrapper> implements ChildEventListener {

        private final Subscriber<? super ChildEventWrapper> subscriber;

        RxChildListener(Subscriber<? super ChildEventWrapper> subscriber) {
            this.subscriber = subscriber;
        }

        @Override
        public void onChildAdded(DataSnapshot dataSnapshot, String previousChildName) {
            // Drops events that arrive after unsubscribe but before the listener is removed. The
            // other three callbacks use the same check.
            if (!subscriber.isUnsubscribed()) {
                subscriber.onNext(new ChildEventWrapper(dataSnapshot, previousChildName, ChildEventWrapper.EventType.ADDED));
            }
        }

        @Override
        public void onChildChanged(DataSnapshot dataSnapshot, String previousChildName) {
            if (!subscriber.isUnsubscribed()) {
                subscriber.onNext(new ChildEventWrapper(dataSnapshot, previousChildName, ChildEventWrapper.EventType.CHANGED));
            }
        }

        @Override
        public void onChildRemoved(DataSnapshot dataSnapshot) {
            if (!subscriber.isUnsubscribed()) {
                // Firebase gives no previous child name for removals, so this uses the wrapper
                // constructor without one.
                subscriber.onNext(new ChildEventWrapper(dataSnapshot, ChildEventWrapper.EventType.REMOVED));
            }
        }

        @Override
        public void onChildMoved(DataSnapshot dataSnapshot, String previousChildName) {
            if (!subscriber.isUnsubscribed()) {
                subscriber.onNext(new ChildEventWrapper(dataSnapshot, previousChildName, ChildEventWrapper.EventType.MOVED));
            }
        }

        @Override
        public void onCancelled(DatabaseError databaseError) {
            // Turns the DatabaseError into an exception and ends the stream, so no events follow
            // under the Rx contract.
            subscriber.onError(databaseError.toException());
        }
    }
}
