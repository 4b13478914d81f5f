/*
 * Sets up process-wide statics when the process starts: the default SharedPreferences, the current
 * user's id, the database instance, the Retrofit singleton and the Remote Config defaults. Other
 * classes read these public static fields directly instead of passing them around. After the
 * defaults are set, it posts a sticky achievements event carrying Remote Config's current boolean,
 * so subscribers that register later still receive it. getHouston builds one Houston per process
 * the first time it is asked for.
 */
package wtf.yawn;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;
import android.preference.PreferenceManager;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

import pl.tajchert.houston.Houston;
import pl.tajchert.nammu.Nammu;

import wtf.yawn.activities.EventRemoteConfigAchievements;
import wtf.yawn.api.retro.UserSimple;
import wtf.yawn.common.FirebaseConfigValues;
import wtf.yawn.common.SharedPreferencesTools;
import wtf.yawn.common.SingletonRetrofit;

/**
 * Holds the app-wide state that the screens and services share. Set up in onCreate, before any
 * component of the app runs.
 */
public class YawnApplication extends Application {
    /**
     * Screens build per-user database paths from this, such as users-yawns/<uid> and
     * users-achievements/<uid>.
     */
    public static String firebaseCurrentUserId;
    public static FirebaseDatabase firebaseDatabase;
    public static UserSimple userLocal;
    public static SharedPreferences sharedPreferences;
    public static Location lastKnownLocation;
    public static FirebaseRemoteConfig mRemoteConfig;
    private static Houston houston;

    @Override
    public void onCreate() {
        super.onCreate();
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        // The signed-in Firebase user's uid is used when there is one; otherwise the id kept in
        // preferences is used.
        if (FirebaseAuth.getInstance().getCurrentUser() != null) {
            firebaseCurrentUserId = FirebaseAuth.getInstance().getCurrentUser().getUid();
        } else {
            firebaseCurrentUserId = SharedPreferencesTools.getCurrentFirebaseId();
        }
        firebaseDatabase = FirebaseDatabase.getInstance();
        SingletonRetrofit.init(this);

        // FragmentMainMap reads its time span when its class loads, so the defaults come first.
        mRemoteConfig = FirebaseRemoteConfig.getInstance();
        Map<String, Object> defaults = new HashMap<>();
        // 24 * 60 * 60 * 1000 = 86,400,000 ms, which is one day; the L suffix makes the stored
        // default a Long.
        defaults.put(FirebaseConfigValues.VAL_YAWNS_TIMESPAN_MAIN_MAP, 24L * 60 * 60 * 1000);
        defaults.put(FirebaseConfigValues.VAL_ACHIEVEMENTS_STATUS, true);
        mRemoteConfig.setDefaults(defaults);
        // No fetch happens here, so the value posted is the default or whatever Remote Config has
        // already activated.
        EventBus.getDefault().postSticky(new EventRemoteConfigAchievements(
            mRemoteConfig.getBoolean(FirebaseConfigValues.VAL_ACHIEVEMENTS_STATUS)));

        Nammu.init(this);
    }

    public static FirebaseAnalytics getAnalytics(Context context) {
        return FirebaseAnalytics.getInstance(context);
    }

    public static Houston getHouston(Context context) {
        // Built with the application context on the first call, so it does not hold the calling
        // activity.
        if (houston == null) {
            houston = new Houston(context.getApplicationContext());
        }
        return houston;
    }
}
