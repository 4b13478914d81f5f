/*
 * Wraps a Play services client that delivers fused location fixes. startLocationUpdates may be
 * called before the connection finishes: it sets a flag, and onConnected then makes the request.
 * Before each request the helper checks that GPS or network location is on. If neither is, it
 * opens the system location settings once through the set activity, and otherwise posts
 * EventLocationDisabled. onActivityResult retries after the settings screen closes. A failed
 * connection posts EventConnectionFailed.
 */
package wtf.yawn.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.LocationSource;

import org.greenrobot.eventbus.EventBus;

import wtf.yawn.YawnApplication;

/**
 * Location for the app: fused location updates from a Play services client. Each fix is kept in
 * YawnApplication.lastKnownLocation, passed to the map's location layer (this is its
 * LocationSource) and posted as EventLocationChanged.
 */
public class GoogleApiHelper implements LocationSource, LocationListener,
        GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {
    private static final String TAG = GoogleApiHelper.class.getSimpleName();
    private static final int REQUEST_LOCATION_SETTINGS = 1001;
    /**
     * This is the interval in milliseconds between requested fixes, ten seconds.
     */
    private static final long UPDATE_INTERVAL = 10000;

    private final Context context;
    /**
     * The client is built in the constructor but not connected; connect must be called before any
     * request can go out.
     */
    private final GoogleApiClient mGoogleApiClient;
    /**
     * This is null until createLocationRequest runs, which startLocationUpdates does when needed.
     */
    private LocationRequest mLocationRequest;
    /** Updates are wanted: requested on connection if the client is not connected yet. */
    private boolean mRequestingLocationUpdates;
    /**
     * This may stay null, and then location being off goes straight to EventLocationDisabled.
     */
    private Activity activity;
    /** The location settings screen is offered once; after that, location off posts EventLocationDisabled. */
    private boolean settingsShown;

    /**
     * This holds the map's listener between activate and deactivate. When it is null, fixes skip
     * the map but are still stored and posted.
     */
    public LocationSource.OnLocationChangedListener mLocationListenerMap;

    public GoogleApiHelper(Context context) {
        this.context = context;
        mGoogleApiClient = new GoogleApiClient.Builder(context)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .build();
    }

    public void connect() {
        mGoogleApiClient.connect();
    }

    public void disconnect() {
        // Updates can only have been requested on a connected client, so the removal is skipped
        // otherwise.
        if (mGoogleApiClient.isConnected()) {
            LocationServices.FusedLocationApi.removeLocationUpdates(mGoogleApiClient, this);
        }
        mGoogleApiClient.disconnect();
    }

    /** The activity that may show the location settings screen. */
    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    public void createLocationRequest() {
        // Only the interval is set; priority and the other options keep LocationRequest's
        // defaults.
        mLocationRequest = LocationRequest.create().setInterval(UPDATE_INTERVAL);
    }

    public void startLocationUpdates() {
        if (mLocationRequest == null) {
            createLocationRequest();
        }
        // The flag is set before the connection check so that onConnected makes the request if the
        // client is still connecting.
        mRequestingLocationUpdates = true;
        if (mGoogleApiClient.isConnected()) {
            requestLocationUpdates();
        }
    }

    public void removeLocationListener() {
        // The flag is cleared so that a later onConnected or settings result does not start
        // updates again.
        mRequestingLocationUpdates = false;
        if (mGoogleApiClient.isConnected()) {
            LocationServices.FusedLocationApi.removeLocationUpdates(mGoogleApiClient, this);
        }
    }

    /** Back from the location settings screen: updates start if location is on now. */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The request code must match, updates must still be wanted, and the client must be
        // connected. If location is still off now, settingsShown is already true, so this posts
        // EventLocationDisabled instead of reopening the screen.
        if (requestCode == REQUEST_LOCATION_SETTINGS && mRequestingLocationUpdates && mGoogleApiClient.isConnected()) {
            requestLocationUpdates();
        }
    }

    private void requestLocationUpdates() {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // Either provider is enough; the request is skipped only when both are off.
        if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                && !locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
            if (activity != null && !settingsShown) {
                // This is set before the screen opens, so any later call with location still off
                // posts the event instead of opening settings again.
                settingsShown = true;
                activity.startActivityForResult(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), REQUEST_LOCATION_SETTINGS);
            } else {
                EventBus.getDefault().post(new EventLocationDisabled());
            }
            return;
        }
        try {
            // Without location permission this throws SecurityException, which is only logged: no
            // fixes arrive and no event is posted.
            LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, mLocationRequest, this);
        } catch (SecurityException e) {
            Log.w(TAG, "requestLocationUpdates: no location permission", e);
        }
    }

    @Override
    public void onConnected(Bundle connectionHint) {
        if (mRequestingLocationUpdates) {
            requestLocationUpdates();
        }
    }

    @Override
    public void onConnectionFailed(ConnectionResult result) {
        Log.w(TAG, "onConnectionFailed: " + result.getErrorCode());
        EventBus.getDefault().post(new EventConnectionFailed());
    }

    @Override
    public void onLocationChanged(Location location) {
        // The fix is stored before the event below is posted, so subscribers can read
        // YawnApplication.lastKnownLocation.
        YawnApplication.lastKnownLocation = location;
        if (mLocationListenerMap != null) {
            mLocationListenerMap.onLocationChanged(location);
        }
        EventBus.getDefault().post(new EventLocationChanged(location));
    }

    @Override
    public void activate(OnLocationChangedListener onLocationChangedListener) {
        // The map calls activate when its location layer turns on; from then until deactivate,
        // each fix is also passed to this listener.
        mLocationListenerMap = onLocationChangedListener;
    }

    @Override
    public void deactivate() {
        mLocationListenerMap = null;
    }

    public static class EventLocationChanged {
        public Location location;

        public EventLocationChanged(Location location) {
            this.location = location;
        }
    }

    public static class EventLocationDisabled {
    }

    public static class EventConnectionFailed {
    }
}
