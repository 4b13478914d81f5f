/*
 * Performs the yawn-back sending started by YawnBackReceiver. mYawnPushReceived doubles as a busy
 * marker: while it is non-null, new starts are queued, and the EventCreatedYawn handler clears it
 * and replays the next queued intent. Location comes from a GoogleApiHelper whose results arrive
 * as EventBus events on this instance. YawnSendingTools performs the send, and its outcome returns
 * as EventCreatedYawn and is shown through NotificationHandler.
 */
package wtf.yawn.push;

import android.Manifest;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.util.Log;
import android.widget.Toast;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.parceler.Parcels;

import java.util.LinkedList;

import wtf.yawn.R;
import wtf.yawn.YawnApplication;
import wtf.yawn.api.retro.PushNotificationYawn;
import wtf.yawn.common.GoogleApiHelper;
import wtf.yawn.common.SharedPreferencesTools;
import wtf.yawn.common.YawnSendingTools;
import wtf.yawn.event.EventCreatedYawn;

/**
 * Sends a yawn back in the background. It waits for a location fix, sends once, then reports
 * through a notification. It is on EventBus from onCreate to onDestroy and stops itself after the
 * result, or when location is disabled or not permitted.
 */
public class YawnBackService extends Service {


    public static final String TAG = YawnBackService.class.getCanonicalName();
    public static final String EXTRAS_YAWN = "yawnDetails";
    public static final String EXTRAS_ACTION = "yawnAction";
    private PushNotificationYawn mYawnPushReceived;
    public GoogleApiHelper mGoogleApiHelper;
    private NotificationHandler notificationHandler;
    /**
     * Set once a send has started for the current yawn, so later location events do not send it
     * again. It is reset for each new yawn.
     */
    private boolean alreadySendYawnBack = false;
    /** Starts that came while a yawn back was under way: each runs after the previous result. */
    private final LinkedList<Intent> mWaitingIntents = new LinkedList<>();

    public YawnBackService() {
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A yawn is in progress, so this start waits in the queue; queued starts run one per
        // finished send, oldest first.
        if (intent != null && mYawnPushReceived != null) {
            mWaitingIntents.add(intent);
        } else if (intent != null) {
            notificationHandler = new NotificationHandler(this);
            mYawnPushReceived = Parcels.unwrap(intent.getParcelableExtra(EXTRAS_YAWN));
            if (mYawnPushReceived == null) {
                // A start without a readable yawn leaves the service idle, with nothing to stop it
                // here.
                Log.e(TAG, "onHandleIntent: received Yawn is null");
            } else {
                alreadySendYawnBack = false;

                // Check for location
                if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                        ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    // Fine or coarse permission alone is enough. With neither, the failure is
                    // reported at once and the service stops.
                    Toast.makeText(this, getString(R.string.error_lack_location_permission), Toast.LENGTH_LONG).show();
                    // Error notification
                    notificationHandler.showErrorSendingNotification(mYawnPushReceived);
                    stopSelf();
                } else {
                    Intent gpsLocationIntent = new Intent(this, ReceiverLocationBackgroundListener.class);
                    PendingIntent gpsLocationIntentBroadcast = PendingIntent.getBroadcast(getApplicationContext(), 72, gpsLocationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                    // An earlier helper is disconnected before being replaced, so only one keeps
                    // delivering location events.
                    if (mGoogleApiHelper != null) {
                        mGoogleApiHelper.disconnect();
                    }
                    mGoogleApiHelper = new GoogleApiHelper(getApplicationContext());
                    mGoogleApiHelper.connect();
                    // Location
                    mGoogleApiHelper.startLocationUpdates();
                    // Copies the stored user id into YawnApplication.firebaseCurrentUserId before
                    // any send can start.
                    YawnApplication.firebaseCurrentUserId = SharedPreferencesTools.getCurrentFirebaseId();
                }
            }
        }
        // START_NOT_STICKY means the service is not recreated if the process is killed, so an
        // unfinished yawn back and the queue are dropped.
        return Service.START_NOT_STICKY;
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        if (mGoogleApiHelper != null) {
            mGoogleApiHelper.disconnect();
        }
        super.onTaskRemoved(rootIntent);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        if (EventBus.getDefault().isRegistered(this)) EventBus.getDefault().unregister(this);
        if (mGoogleApiHelper != null) {
            mGoogleApiHelper.disconnect();
            mGoogleApiHelper.removeLocationListener();
        }
        super.onDestroy();
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Binder doesn't needed
        return null;
    }


    /* gestion EventBus */

    @Subscribe(threadMode = ThreadMode.BACKGROUND, sticky = false)
    public void onEvent(final GoogleApiHelper.EventLocationChanged event) {
        Log.d(TAG, "onEvent: ");
        // Runs on a background thread. Only a fix with accuracy under 1000 metres counts; coarser
        // fixes are ignored while updates continue. The first good fix stops updates and sends
        // once, and the flag blocks events that arrive before the listener is gone.
        if (event.location != null) {
            // Au premier fix on peu repasser en basse conso
            if (event.location.getAccuracy() < 1000){
                mGoogleApiHelper.removeLocationListener();
                if (!alreadySendYawnBack){
                    YawnSendingTools.yawnBackWithoutPlacePicker(getApplicationContext(), mYawnPushReceived);
                    alreadySendYawnBack = true;
                }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN, sticky = false)
    public void onEvent(final GoogleApiHelper.EventLocationDisabled event) {
        // Location being off ends the current yawn with the retry notification. The queue is not
        // replayed here.
        Toast.makeText(this, getString(R.string.error_empty_last_location), Toast.LENGTH_LONG).show();
        // Error notification
        notificationHandler.showErrorSendingNotification(mYawnPushReceived);
        stopSelf();
    }

    @Subscribe(threadMode = ThreadMode.MAIN, sticky = false)
    public void onEvent( final EventCreatedYawn event) {
        // Any EventCreatedYawn ends the current yawn. Success shows a toast plus a success
        // notification when the response is present; failure shows the retry notification.
        if (event.success) {
            Toast.makeText(this, getString(R.string.yawn_back_success), Toast.LENGTH_SHORT).show();
            if (event.responseCreateYawn != null)
                notificationHandler.showSuccessSendingNotification(mYawnPushReceived, event.responseCreateYawn);
        } else {
            notificationHandler.showErrorSendingNotification(mYawnPushReceived);
        }
        // Both fields are cleared before the replay, so onStartCommand treats the next queued
        // intent as a new start. With an empty queue the service stops.
        alreadySendYawnBack = false;
        mYawnPushReceived = null;
        if (mWaitingIntents.isEmpty()) {
            stopSelf();
        } else {
            // onStartCommand never reads flags or startId, so the zeros have no effect.
            onStartCommand(mWaitingIntents.poll(), 0, 0);
        }
    }

}
