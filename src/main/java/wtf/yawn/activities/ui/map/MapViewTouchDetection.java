/*
 * A MapView that posts every touch it receives to the default EventBus and records whether the
 * user has dragged. It can also be set to swallow touches so the map itself does not react.
 */
package wtf.yawn.activities.ui.map;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.google.android.gms.maps.GoogleMapOptions;
import com.google.android.gms.maps.MapView;

import org.greenrobot.eventbus.EventBus;

import wtf.yawn.event.EventMapTouch;

public class MapViewTouchDetection extends MapView {

    private boolean ignoreTouches = false;

    public MapViewTouchDetection(Context context) {
        super(context);
    }

    public MapViewTouchDetection(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    public MapViewTouchDetection(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
    }

    public MapViewTouchDetection(Context context, GoogleMapOptions googleMapOptions) {
        super(context, googleMapOptions);
    }

    public void setIgnoreTouches(boolean ignoreTouches) {
        this.ignoreTouches = ignoreTouches;
    }

    /**
     * Set on any move event and never reset in this class.
     */
    public boolean userMoved = false;

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Posted before the ignore check, so subscribers see touches even while the map ignores
        // them.
        EventBus.getDefault().post(new EventMapTouch(ev));
        // test move
        if(ev.getAction() == MotionEvent.ACTION_MOVE) {
            userMoved = true;
        }

        // When ignoring, super is skipped and the event counts as consumed.
        return ignoreTouches || super.dispatchTouchEvent(ev);
    }
}
