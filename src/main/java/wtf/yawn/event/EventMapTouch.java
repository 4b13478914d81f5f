package wtf.yawn.event;

import android.view.MotionEvent;

/**
 * An event carrying a touch on the map.
 */
public class EventMapTouch {

    public EventMapTouch(MotionEvent motionEvent) {
        this.motionEvent = motionEvent;
    }

    public MotionEvent motionEvent;
}
