// Stands in for Houston (pl.tajchert.houston): posts notifications and keeps their ids by category in its own preferences.
package pl.tajchert.houston;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.service.notification.StatusBarNotification;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class Houston {
    private final Context context;

    public Houston(Context context) {
        this.context = context.getApplicationContext();
    }

    public void launch(int id, Notification notification) {
        launch(id, notification, "");
    }

    public void launch(int id, Notification notification, String category) {
        NotificationManagerCompat.from(context).notify(id, notification);
        ids().edit().putString(String.valueOf(id), category).apply();
    }

    public void land(int id) {
        NotificationManagerCompat.from(context).cancel(id);
        forget(id);
    }

    public void landAll(String category) {
        for (Map.Entry<String, ?> entry : ids().getAll().entrySet()) {
            if (category.equals(entry.getValue())) {
                land(Integer.parseInt(entry.getKey()));
            }
        }
    }

    /** Forgets the ids whose notifications are no longer shown (the system tells only from API 23). */
    public void refreshList() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return;
        }
        Set<String> active = new HashSet<>();
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        for (StatusBarNotification shown : manager.getActiveNotifications()) {
            active.add(String.valueOf(shown.getId()));
        }
        SharedPreferences.Editor editor = ids().edit();
        for (String id : ids().getAll().keySet()) {
            if (!active.contains(id)) {
                editor.remove(id);
            }
        }
        editor.apply();
    }

    /** A swipe-dismiss of the notification tells HoustonLandReceiver to forget the id. */
    public void addDismissListener(NotificationCompat.Builder builder, int id, Context context) {
        Intent intent = new Intent(context, HoustonLandReceiver.class).putExtra(HoustonLandReceiver.EXTRA_ID, id);
        int flags = PendingIntent.FLAG_UPDATE_CURRENT | (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE : 0);
        builder.setDeleteIntent(PendingIntent.getBroadcast(context, id, intent, flags));
    }

    public void onDestroy() {
    }

    void forget(int id) {
        ids().edit().remove(String.valueOf(id)).apply();
    }

    private SharedPreferences ids() {
        return context.getSharedPreferences("houston_stand_in", Context.MODE_PRIVATE);
    }
}
