/*
 * Builds and posts the app's Android notifications for incoming yawns, chat messages and the
 * outcome of sending a yawn back. Each public method fills a NotificationCompat.Builder, attaches
 * PendingIntents that open the details or chat screen or fire a broadcast to YawnBackReceiver, and
 * applies the user's sound and vibration choice. It then hands the built notification to the
 * object from YawnApplication.getHouston under an id taken from the yawn or chat key's hashCode.
 * Yawn notifications share a counter and a list of titles kept in SharedPreferencesTools; once the
 * counter passes 1, a new yawn is shown as a grouped inbox summary instead.
 */
package wtf.yawn.push;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;

import org.parceler.Parcels;

import wtf.yawn.R;
import wtf.yawn.YawnApplication;
import wtf.yawn.activities.ChatActivity;
import wtf.yawn.activities.MainActivity;
import wtf.yawn.activities.YawnDetailsActivity;
import wtf.yawn.api.retro.PushNotificationChat;
import wtf.yawn.api.retro.PushNotificationYawn;
import wtf.yawn.api.retro.ResponseCreateYawn;
import wtf.yawn.api.retro.UserSimple;
import wtf.yawn.common.SharedPreferencesTools;

/**
 * Holds only the Context given at construction. The two methods for incoming pushes do nothing
 * when it is null, while the sending-result methods use it without that check.
 */
public class NotificationHandler {
    public static final String TAG = NotificationHandler.class.getCanonicalName();
    Context context;

    public NotificationHandler(Context context) {
        this.context = context;
    }

    /**
     * Posts one incoming yawn. The counter is raised before anything reads it, so the value
     * checked below already includes this yawn. When that value is above 1 the notification
     * becomes the group summary and gets no yawn-back button.
     */
    public void showNotification(PushNotificationYawn data) {
        if (data != null && context != null) {
            NotificationCompat.Builder mBuilder;
            // Notifications
            SharedPreferencesTools.increaseNotificationCounter();
            mBuilder = new NotificationCompat.Builder(context)
                    .setSmallIcon(R.drawable.ic_yawn_white_margin)
                    .setColor(ContextCompat.getColor(context, R.color.colorPrimary))
                    .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher))
                    .setAutoCancel(true)
                    .setGroup("main_yawns")
                    .setDefaults(Notification.DEFAULT_ALL);

            // The title and its stored copy are set only for a non-empty sender name. Without one,
            // the inbox summary gets no line for this yawn.
            if (data.fromUser != null && data.fromUser.name != null && data.fromUser.name.length() > 0) {
                String uncappedName;
                // A null canYawnBack counts as false. True opens the details screen on tap; false
                // uses the back title, also opens details, and adds a reply button into the chat
                // with the sender.
                if (data.canYawnBack != null && data.canYawnBack) {
                    uncappedName = context.getString(R.string.notification_title) + data.fromUser.name;
                    mBuilder.setContentIntent(createBaseIntent(data));
                } else {
                    uncappedName = context.getString(R.string.notification_back_title) + data.fromUser.name;
                    mBuilder.setContentIntent(createBaseIntent(data));
                    PendingIntent chatIntent = createChatIntent(data);
                    mBuilder.addAction(R.drawable.ic_reply_white_24dp_left, context.getString(R.string.yawn_back_chat), chatIntent);
                }
                mBuilder.setContentTitle(uncappedName);
                // The stored list grows by one title per named yawn, and createGroupNotification
                // reads it back as inbox lines.
                SharedPreferencesTools.addNotificationTitles(uncappedName);
            }
            // This must run after the title is set, because it overwrites both the title and the
            // tap target with the summary versions.
            if (SharedPreferencesTools.getNotificationCounter() > 1) {
                createGroupNotification(mBuilder);
            }

            // The yawn-back button appears only while the yawn has not expired, it is the only
            // counted yawn (counter exactly 1) and the sender allows a yawn back. For example,
            // with a counter of 2 the summary carries no button.
            long currentTime = System.currentTimeMillis();
            // YAWN BACK action
            if (currentTime < data.expirationTimeStamp && SharedPreferencesTools.getNotificationCounter() == 1 &&
                    data.canYawnBack != null && data.canYawnBack) {
                // The request code is the current time cast to int, which keeps its low 32 bits,
                // so each yawn's button gets its own PendingIntent and extras.
                int requestCodeYawnAction = (int) System.currentTimeMillis();
                setAction(getYawnBackActionPendingIntent(data, requestCodeYawnAction), mBuilder, context.getString(R.string.action_yawn_back));
            }
            // The content text is not touched by the group summary, so the hashtags and place
            // still show on a summary.
            setDescription(data, mBuilder);
            // This must follow the builder's DEFAULT_ALL, because setDefaults replaces the earlier
            // value with the user's choice.
            setHotlineBling(mBuilder);


            YawnApplication.getHouston(context).addDismissListener(mBuilder, data.key.hashCode(), context);
            // The group name "yawns" is the same one createGroupNotification passes to landAll.
            YawnApplication.getHouston(context).launch(data.key.hashCode(), mBuilder.build(), "yawns");
        }
    }

    /**
     * Posts one chat message in the separate "main_chats" group. It uses no counter, so chats
     * never turn into a summary, and messages of one chat share the id from
     * data.chatKey.hashCode(). Tapping opens that chat.
     */
    public void showChatNotification(PushNotificationChat data) {
        if (data != null && context != null) {
            NotificationCompat.Builder mBuilder;
            String uncappedName = context.getString(R.string.notification_chat_title);
            String uncappedSubTitle = context.getString(R.string.notification_chat_subtitle);
            mBuilder = new NotificationCompat.Builder(context)
                    .setSmallIcon(R.drawable.ic_yawn_white_margin)
                    .setColor(ContextCompat.getColor(context, R.color.colorPrimary))
                    .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher))
                    .setAutoCancel(true)
                    .setGroup("main_chats")
                    .setContentIntent(createChatIntent(data))
                    .setDefaults(Notification.DEFAULT_ALL);

            if (data.fromUser != null && data.fromUser.name != null && data.fromUser.name.length() > 0) {
                // For example, title "T" plus "Ann" gives "TAnn".
                uncappedName += data.fromUser.name;
            }
            mBuilder.setContentTitle(uncappedName);
            // The body is a fixed subtitle string; the message text itself is not shown.
            mBuilder.setContentText(uncappedSubTitle);
            setHotlineBling(mBuilder);

            YawnApplication.getHouston(context).addDismissListener(mBuilder, data.chatKey.hashCode(), context);
            YawnApplication.getHouston(context).launch(data.chatKey.hashCode(), mBuilder.build(), "chats");
        }
    }

    /**
     * Builds the tap target for a yawn. It opens YawnDetailsActivity with the wrapped push and
     * yawnBackAuto false, on top of that activity's parent stack.
     */
    private PendingIntent createBaseIntent(PushNotificationYawn data) {
        // PendingIntents are matched by request code and intent target, not by extras. A fresh
        // time-based code therefore keeps FLAG_UPDATE_CURRENT from putting this yawn's data into
        // an older notification's intent, unless two are built in the same millisecond.
        int requestCodeDetails = (int) System.currentTimeMillis();
        Intent notificationIntent = new Intent(context, YawnDetailsActivity.class);
        Bundle extras = new Bundle();
        notificationIntent.setAction(YawnDetailsActivity.ACTION_NOTIFICATION);
        extras.putParcelable(YawnDetailsActivity.ACTION_NOTIFDETAILS, Parcels.wrap(data));
        extras.putBoolean("yawnBackAuto", false);
        notificationIntent.putExtras(extras);
        return buildTaskBuilder(notificationIntent).getPendingIntent(requestCodeDetails, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * Builds the reply target for a yawn that can't be yawned back. It opens the chat with the
     * sender's uid as the only id and the yawn key. data.fromUser must be non-null;
     * showNotification calls this only inside its sender-name check.
     */
    private PendingIntent createChatIntent(PushNotificationYawn data) {
        int requestCodeDetails = (int) System.currentTimeMillis();
        ArrayList<String> firebaseIds = new ArrayList<>();
        firebaseIds.add(data.fromUser.uid);
        UserSimple userSimple = new UserSimple();
        userSimple.fromUserPush(data.fromUser);
        Intent notificationIntent = ChatActivity.buildIntent(context, firebaseIds, data.key, userSimple);
        return buildTaskBuilder(notificationIntent).getPendingIntent(requestCodeDetails, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    @NonNull
    private TaskStackBuilder buildTaskBuilder(@NonNull Intent notificationIntent) {
        // setFlags replaces any flags the caller's intent already had with FLAG_ACTIVITY_CLEAR_TOP
        // alone.
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // addParentStack reads the parent chain declared in the manifest for YawnDetailsActivity,
        // so Back from the opened screen walks up those parents.
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
        // Adds the back stack
        stackBuilder.addParentStack(YawnDetailsActivity.class);
        // Adds the Intent to the top of the stack
        stackBuilder.addNextIntent(notificationIntent);
        return stackBuilder;
    }

    /**
     * This chat variant builds the stack inline with ChatActivity's parents and passes null for
     * the yawn key and the chat key last. It runs inside the builder chain before any null check,
     * so data.fromUser must be non-null.
     */
    private PendingIntent createChatIntent(PushNotificationChat data) {
        int requestCodeDetails = (int) System.currentTimeMillis();
        ArrayList<String> firebaseIds = new ArrayList<>();
        firebaseIds.add(data.fromUser.uid);
        UserSimple userSimple = new UserSimple();
        userSimple.fromUserPush(data.fromUser);

        Intent notificationIntent = ChatActivity.buildIntent(context, firebaseIds, null, userSimple, data.chatKey);
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
        // Adds the back stack
        stackBuilder.addParentStack(ChatActivity.class);
        // Adds the Intent to the top of the stack
        stackBuilder.addNextIntent(notificationIntent);
        return stackBuilder.getPendingIntent(requestCodeDetails, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /*
    * Personnalization de la notification
    *
    * */

    private void setHotlineBling(NotificationCompat.Builder mBuilder) {
        // Maps the two stored preferences to notification defaults, and lights stay on in every
        // branch. With sound on and vibration off, the vibrate pattern is also set to a single
        // zero. With both off, only DEFAULT_LIGHTS remains.
        boolean notifVibration = SharedPreferencesTools.getKeyNotifyVibration();
        boolean notifSound = SharedPreferencesTools.getKeyNotifySound();
        if (notifSound && notifVibration) {
            mBuilder.setDefaults(Notification.DEFAULT_ALL);
        } else if (notifSound && !notifVibration) {
            mBuilder.setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_LIGHTS);
            mBuilder.setVibrate(new long[]{0});
        } else if (!notifSound && notifVibration) {
            mBuilder.setDefaults(Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS);
        } else {
            mBuilder.setDefaults(Notification.DEFAULT_LIGHTS);
        }
    }

    private void setDescription(PushNotificationYawn data, NotificationCompat.Builder mBuilder) {
        // Trace: hashtags [a, b, c, d] with a place named Park give "#a #b #c ", then "#a #b #c"
        // once the trailing space is dropped, then "#a #b #c @ Park". Only the first three tags
        // are used. With no tags but a place, the text starts with " @ ".
        String descriptionNotification = "";
        if (data.hashtags != null && data.hashtags.size() > 0) {
            int i = 0;
            for (String h : data.hashtags) {
                if (i < 3) descriptionNotification += "#" + h + " ";
                i++;
            }
            if (descriptionNotification.length() > 1)
                descriptionNotification = descriptionNotification.substring(0, descriptionNotification.length() - 1);
        }
        if (data.location != null) {
            descriptionNotification += " @ ";
            // The place name takes priority over the address. With neither, the text ends at " @
            // ".
            if (data.location.name != null && data.location.name.length() > 0)
                descriptionNotification += data.location.name;
            else if (data.location.address != null && data.location.address.length() > 0)
                descriptionNotification += data.location.address;
        }
        mBuilder.setContentText(descriptionNotification);
    }

    /**
     * Adds the same PendingIntent twice: once as a wearable-only action with the white icon, and
     * once as a regular action with the black icon.
     */
    private void setAction(PendingIntent pendingIntentYawnBack, NotificationCompat.Builder mBuilder, String textAction) {
        NotificationCompat.Action action =
                new NotificationCompat.Action.Builder(R.drawable.ic_reply_white_24dp_left,
                        textAction, pendingIntentYawnBack)
                        .build();
        mBuilder.extend(new NotificationCompat.WearableExtender().addAction(action));
        NotificationCompat.Action action2 =
                new NotificationCompat.Action(R.drawable.ic_reply_black_24dp,
                        textAction, pendingIntentYawnBack);
        mBuilder.addAction(action2);
    }

    /**
     * Turns the builder into the summary of all yawns. It first lands everything launched under
     * "yawns", then sets the count, the title built as start + " 3 " + end for a counter of 3, and
     * one inbox line per stored title.
     */
    private void createGroupNotification(NotificationCompat.Builder mBuilder) {
        YawnApplication.getHouston(context).landAll("yawns");
        mBuilder.setNumber(SharedPreferencesTools.getNotificationCounter());
        NotificationCompat.InboxStyle inboxStyle = new NotificationCompat.InboxStyle();
        String nbNotification = context.getString(R.string.notification_multiple_start) + " " + SharedPreferencesTools.getNotificationCounter() + " " + context.getString(R.string.notification_multiple_end);
        mBuilder.setContentTitle(nbNotification);
        inboxStyle.setBigContentTitle(nbNotification);

        Intent resultIntent = MainActivity.buildIntent(context, 1);
        // The fixed request code 3 makes every summary share one PendingIntent to MainActivity
        // with argument 1, and FLAG_UPDATE_CURRENT refreshes it each time.
        PendingIntent resultPendingIntent = PendingIntent.getActivity(context,
                3,
                resultIntent,
                PendingIntent.FLAG_UPDATE_CURRENT
        );
        mBuilder.setContentIntent(resultPendingIntent);

        for (String line : SharedPreferencesTools.getNotificationTitles()) {
            inboxStyle.addLine(line);
        }
        mBuilder.setStyle(inboxStyle);
        mBuilder.setGroupSummary(true);
    }

    /**
     * Builds a broadcast to YawnBackReceiver carrying the wrapped yawn under ACTION_NOTIFDETAILS,
     * the key the receiver reads. The caller supplies the request code so that each button keeps
     * its own extras.
     */
    private PendingIntent getYawnBackActionPendingIntent(PushNotificationYawn data, int requestCode) {

        Intent broadcastIntent = new Intent(context, YawnBackReceiver.class);
        Bundle extras = new Bundle();
        extras.putParcelable(YawnDetailsActivity.ACTION_NOTIFDETAILS, Parcels.wrap(data));
        broadcastIntent.putExtras(extras);
        return PendingIntent.getBroadcast(context, requestCode, broadcastIntent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * Shows a retry prompt after a failed yawn back, under the same key-derived id. Tapping opens
     * the details, and the button sends again through YawnBackReceiver. It reads
     * data.fromUser.name without a null check and launches without a group name.
     */
    public void showErrorSendingNotification(PushNotificationYawn data) {
        if (data != null) {
            int requestCodeDetails = (int) System.currentTimeMillis();
            PendingIntent detailsPendingIntent = createBaseIntent(data);
            PendingIntent yawnBackPendingIntent = getYawnBackActionPendingIntent(data, requestCodeDetails);
            NotificationCompat.Builder mBuilder =
                    new NotificationCompat.Builder(context)
                            .setSmallIcon(R.drawable.ic_yawn_white_margin)
                            .setColor(ContextCompat.getColor(context, R.color.colorPrimary))
                            .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher))
                            .setAutoCancel(true)
                            .setDefaults(Notification.DEFAULT_ALL)
                            .setContentIntent(detailsPendingIntent);
            mBuilder.setContentTitle(context.getString(R.string.notification_retry));
            mBuilder.setContentText(context.getString(R.string.notification_retry_sub) + " " + data.fromUser.name);
            setAction(yawnBackPendingIntent, mBuilder, context.getString(R.string.action_yawn_back_retry));
            setHotlineBling(mBuilder);
            YawnApplication.getHouston(context).addDismissListener(mBuilder, data.key.hashCode(), context);
            YawnApplication.getHouston(context).launch(data.key.hashCode(), mBuilder.build());
        }
    }

    /**
     * Reports a sent yawn back under the yawn's id. The body lists the first names of the friends
     * picked in the response, leaving out the original sender. responseCreateYawnBack and its data
     * field must be non-null.
     */
    public void showSuccessSendingNotification(PushNotificationYawn data, ResponseCreateYawn responseCreateYawnBack) {
        if (data != null) {
            PendingIntent detailsPendingIntent = createBaseIntent(data);
            NotificationCompat.Builder mBuilder =
                    new NotificationCompat.Builder(context)
                            .setSmallIcon(R.drawable.ic_yawn_white_margin)
                            .setColor(ContextCompat.getColor(context, R.color.colorPrimary))
                            .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher))
                            .setAutoCancel(true)
                            .setDefaults(Notification.DEFAULT_ALL)
                            .setContentIntent(detailsPendingIntent);
            mBuilder.setContentTitle(context.getString(R.string.notification_success_title) + " " + data.fromUser.name);
            String listFriendsName = "";
            String senderUid = data.fromUser.uid;
            if (responseCreateYawnBack.data.pickedFriends != null) {
                for (UserSimple p : responseCreateYawnBack.data.pickedFriends) {
                    // Trace: Ann (uid a), Bob (uid b, the sender) and Cy give "Ann, Cy, ", which
                    // is trimmed to "Ann, Cy" below. With no such friends, no content text is set.
                    if (p != null && p.firstName != null && p.uid != null && !p.uid.equals(senderUid)) {
                        listFriendsName += p.firstName + ", ";
                    }
                }
                if (listFriendsName.length() > 2)
                    listFriendsName = listFriendsName.substring(0, listFriendsName.length() - 2);
            }
            if (listFriendsName.length() > 0)
                mBuilder.setContentText(context.getString(R.string.notification_success_subtitle) + " " + listFriendsName);
            setHotlineBling(mBuilder);
            YawnApplication.getHouston(context).addDismissListener(mBuilder, data.key.hashCode(), context);
            YawnApplication.getHouston(context).launch(data.key.hashCode(), mBuilder.build());
        }
    }
}
