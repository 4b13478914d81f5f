package wtf.yawn.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;

import wtf.yawn.YawnApplication;

/**
 * Receives location updates delivered by broadcast while the app is in the background (the
 * pending intent YawnBackService prepares) and keeps the newest one as the last known location.
 */
public class ReceiverLocationBackgroundListener extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Location location = intent.getParcelableExtra(LocationManager.KEY_LOCATION_CHANGED);
        if (location != null) {
            YawnApplication.lastKnownLocation = location;
        }
    }
}
