package wtf.yawn.database.rx;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.CameraPosition;

import rx.Observable;
import rx.Subscriber;
import rx.android.MainThreadSubscription;

/**
 * Emits the camera positions of a map until the subscriber unsubscribes.
 */
public class CameraChangeOnSubscribe implements Observable.OnSubscribe<CameraPosition> {
    private final GoogleMap map;
    /** The listener set last; an unsubscribe clears the map's listener only while it is its own. */
    private GoogleMap.OnCameraChangeListener current;

    public CameraChangeOnSubscribe(GoogleMap map) {
        this.map = map;
    }

    @Override
    public void call(final Subscriber<? super CameraPosition> observer) {
        // Camera changes arriving after unsubscribe are dropped rather than emitted.
        GoogleMap.OnCameraChangeListener listener = new GoogleMap.OnCameraChangeListener() {
            @Override
            public void onCameraChange(final CameraPosition cameraPosition) {
                if (!observer.isUnsubscribed()) observer.onNext(cameraPosition);
            }
        };

        // The map holds a single camera-change listener, so this replaces any earlier one. A
        // second subscriber takes over from the first.
        this.map.setOnCameraChangeListener(listener);
        current = listener;

        // onUnsubscribe runs on the main thread, where map calls must be made.
        observer.add(new MainThreadSubscription() {
            @Override
            protected void onUnsubscribe() {
                if (current == listener) {
                    map.setOnCameraChangeListener(null);
                }
            }
        });
    }
}
