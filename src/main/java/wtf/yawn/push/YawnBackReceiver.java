/*
 * Handles the yawn-back button of a yawn notification. It shows a sending toast, then reads the
 * wrapped push from the extra written by NotificationHandler. It calls land with the same
 * key-derived id the notification was launched with, and, unless the yawn has expired, passes the
 * yawn to YawnBackService with EXTRAS_ACTION true.
 */
package wtf.yawn.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import org.parceler.Parcels;

import wtf.yawn.R;
import wtf.yawn.YawnApplication;
import wtf.yawn.activities.YawnDetailsActivity;
import wtf.yawn.api.retro.PushNotificationYawn;

public class YawnBackReceiver extends BroadcastReceiver {
    private static final String TAG = YawnBackReceiver.class.getCanonicalName();
    private PushNotificationYawn mYawnPushReceived;

    @Override
    public void onReceive(Context mContext, Intent intent) {
        Toast.makeText(mContext, R.string.sending_yawn_back, Toast.LENGTH_SHORT).show();
        if (intent.hasExtra(YawnDetailsActivity.ACTION_NOTIFDETAILS)) {
            mYawnPushReceived = Parcels.unwrap(intent.getParcelableExtra(YawnDetailsActivity.ACTION_NOTIFDETAILS));
        }
        // A missing or unreadable extra ends with an error toast, and nothing is sent.
        if (mYawnPushReceived == null) {
            Toast.makeText(mContext, mContext.getString(R.string.error), Toast.LENGTH_SHORT).show();
        }else {
            YawnApplication.getHouston(mContext).land(mYawnPushReceived.key.hashCode());
            long currentTime = System.currentTimeMillis();
            // At exactly the expiration instant the yawn still counts as live and is sent.
            if (currentTime > mYawnPushReceived.expirationTimeStamp) {
                Toast.makeText(mContext, mContext.getString(R.string.yawn_back_expired_notif), Toast.LENGTH_SHORT).show();
            } else {
                // Intent Service YawnBackService
                Intent i = new Intent(mContext, YawnBackService.class);
                Bundle extras = new Bundle();
                extras.putParcelable(YawnBackService.EXTRAS_YAWN, Parcels.wrap(mYawnPushReceived));
                extras.putBoolean(YawnBackService.EXTRAS_ACTION, true);
                i.putExtras(extras);
                mContext.startService(i);
            }
        }
    }
}
