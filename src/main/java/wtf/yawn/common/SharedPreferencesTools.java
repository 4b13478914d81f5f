/*
 * Gives typed static getters and setters over the application-wide SharedPreferences held in
 * YawnApplication.sharedPreferences, with one key constant per stored value. Every setter uses
 * apply(), so the new value can be read back at once while the disk write happens later. The local
 * user is stored as a JSON string written and read with Gson. The notification counter and the
 * title set are changed by reading the current value, changing it and writing it back. Nothing
 * here checks that YawnApplication.sharedPreferences has been set, so every call needs it assigned
 * beforehand.
 */
package wtf.yawn.common;

import com.google.gson.Gson;

import java.util.HashSet;
import java.util.Set;

import wtf.yawn.YawnApplication;
import wtf.yawn.api.retro.UserSimple;

/**
 * Static access to the app's values kept in YawnApplication.sharedPreferences.
 */
public class SharedPreferencesTools {
    /**
     * The key strings are what lands in the preferences file, so renaming one leaves any value
     * already stored under the old key unread.
     */
    private static final String KEY_DEVICE_TOKEN = "KEY_DEVICE_TOKEN";
    private static final String KEY_DEVICE_TOKEN_STATE = "KEY_DEVICE_TOKEN_STATE";
    private static final String KEY_LOCAL_USER = "KEY_LOCAL_USER";
    private static final String KEY_CURRENT_FIREBASE_ID = "KEY_CURRENT_FIREBASE_ID";
    // MainActivity listens for changes of this key to update the badge.
    private static final String KEY_USER_NOTIFICATIONS_ID = "KEY_USER_NOTIFICATIONS_ID";
    private static final String KEY_NOTIFICATION_TITLES = "KEY_NOTIFICATION_TITLES";
    private static final String KEY_NOTIFY_SOUND = "KEY_NOTIFY_SOUND";
    private static final String KEY_NOTIFY_VIBRATION = "KEY_NOTIFY_VIBRATION";
    private static final String KEY_YAWN_CREATE_IS_FAKE = "KEY_YAWN_CREATE_IS_FAKE";

    public static String getDeviceToken() {
        return YawnApplication.sharedPreferences.getString(KEY_DEVICE_TOKEN, null);
    }

    public static void setDeviceToken(String deviceToken) {
        YawnApplication.sharedPreferences.edit().putString(KEY_DEVICE_TOKEN, deviceToken).apply();
    }

    /**
     * Stays false until setDeviceTokenState(true) is called, for example on a fresh install.
     */
    public static boolean getDeviceTokenState() {
        return YawnApplication.sharedPreferences.getBoolean(KEY_DEVICE_TOKEN_STATE, false);
    }

    public static void setDeviceTokenState(boolean sent) {
        YawnApplication.sharedPreferences.edit().putBoolean(KEY_DEVICE_TOKEN_STATE, sent).apply();
    }

    /**
     * Stores the whole object as Gson JSON; a fresh Gson is created on each call.
     */
    public static void saveLocalUser(UserSimple user) {
        YawnApplication.sharedPreferences.edit().putString(KEY_LOCAL_USER, new Gson().toJson(user)).apply();
    }

    /**
     * With nothing stored, getString returns null and Gson's fromJson returns null for a null
     * string, so callers get null rather than an empty user.
     */
    public static UserSimple getLocalUser() {
        return new Gson().fromJson(YawnApplication.sharedPreferences.getString(KEY_LOCAL_USER, null), UserSimple.class);
    }

    public static String getCurrentFirebaseId() {
        return YawnApplication.sharedPreferences.getString(KEY_CURRENT_FIREBASE_ID, null);
    }

    public static void setCurrentFirebaseId(String uid) {
        YawnApplication.sharedPreferences.edit().putString(KEY_CURRENT_FIREBASE_ID, uid).apply();
    }

    /**
     * Defaults to 0 when no count has been stored.
     */
    public static int getNotificationCounter() {
        return YawnApplication.sharedPreferences.getInt(KEY_USER_NOTIFICATIONS_ID, 0);
    }

    public static void setNotificationCounter(int counter) {
        YawnApplication.sharedPreferences.edit().putInt(KEY_USER_NOTIFICATIONS_ID, counter).apply();
    }

    /**
     * Reads and writes as two separate calls with no lock: from 0 the first call stores 1, the
     * next stores 2.
     */
    public static void increaseNotificationCounter() {
        setNotificationCounter(getNotificationCounter() + 1);
    }

    /**
     * Returns a fresh HashSet rather than the set from getStringSet, so callers such as
     * addNotificationTitles can change it without touching the preferences' own copy; with nothing
     * stored the result is empty.
     */
    public static Set<String> getNotificationTitles() {
        return new HashSet<>(YawnApplication.sharedPreferences.getStringSet(KEY_NOTIFICATION_TITLES, new HashSet<>()));
    }

    public static void setNotificationTitles(Set<String> titles) {
        YawnApplication.sharedPreferences.edit().putStringSet(KEY_NOTIFICATION_TITLES, titles).apply();
    }

    /**
     * Adding a title that is already present leaves the set unchanged, so each distinct title is
     * kept once.
     */
    public static void addNotificationTitles(String title) {
        Set<String> titles = getNotificationTitles();
        titles.add(title);
        setNotificationTitles(titles);
    }

    /**
     * Defaults to true: sound is on until the user turns it off.
     */
    public static boolean getKeyNotifySound() {
        return YawnApplication.sharedPreferences.getBoolean(KEY_NOTIFY_SOUND, true);
    }

    public static void setKeyNotifySound(boolean on) {
        YawnApplication.sharedPreferences.edit().putBoolean(KEY_NOTIFY_SOUND, on).apply();
    }

    /**
     * Defaults to true, like sound.
     */
    public static boolean getKeyNotifyVibration() {
        return YawnApplication.sharedPreferences.getBoolean(KEY_NOTIFY_VIBRATION, true);
    }

    public static void setKeyNotifyVibration(boolean on) {
        YawnApplication.sharedPreferences.edit().putBoolean(KEY_NOTIFY_VIBRATION, on).apply();
    }

    /**
     * Defaults to false when never set.
     */
    public static boolean getYawnCreateIsFake() {
        return YawnApplication.sharedPreferences.getBoolean(KEY_YAWN_CREATE_IS_FAKE, false);
    }

    public static void setYawnCreateIsFake(boolean isFake) {
        YawnApplication.sharedPreferences.edit().putBoolean(KEY_YAWN_CREATE_IS_FAKE, isFake).apply();
    }
}
