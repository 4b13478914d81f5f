/*
 * Receives Firebase Cloud Messaging data messages and routes them by their "type" entry.
 * "yawnSend" and "chat" payloads are parsed from the JSON "data" entry with Gson and shown through
 * a NotificationHandler. "achievement" is accepted but does nothing, and messages lacking either
 * entry are ignored.
 */
package wtf.yawn.push;

import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.Gson;

import wtf.yawn.api.retro.PushNotificationChat;
import wtf.yawn.api.retro.PushNotificationYawn;

public class PushListenerService extends FirebaseMessagingService {

    private static final String TAG = PushListenerService.class.getSimpleName();
    private NotificationHandler notificationHandler;

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);
        Log.d(TAG, "onMessageReceived: ");
        // A new handler is built for each message, with this service as its Context.
        notificationHandler = new NotificationHandler(this);
        // Yawn Send
        // data get("title"); // Notification title
        // data get("body"); // Notification description
        // data get("type"); // Notification type "yawnSend"
        // data get("data"); // Notification data json value
        if (remoteMessage.getData().get("type") != null && remoteMessage.getData().containsKey("data")) {
            if ("yawnSend".equals(remoteMessage.getData().get("type"))) {
                PushNotificationYawn pushYawn = new Gson().fromJson(remoteMessage.getData().get("data"), PushNotificationYawn.class);
                if (pushYawn != null) {
                    notificationHandler.showNotification(pushYawn);
                }

            } else if ("chat".equals(remoteMessage.getData().get("type"))) {
                PushNotificationChat pushChat = new Gson().fromJson(remoteMessage.getData().get("data"), PushNotificationChat.class);
                // There is no null check here because showChatNotification skips a null payload
                // itself.
                notificationHandler.showChatNotification(pushChat);


            } else if ("achievement".equals(remoteMessage.getData().get("type"))) {
            }
        }
    }

}
