/*
 * Static helpers shared across the app for account state, image scaling, connectivity, screen
 * units, mock-location detection, relative time labels, yawn ordering, view visibility, and crash
 * and analytics logging. Most methods stand alone. getTimestamp relies on two private calendar
 * helpers, and dateNeedsUpdated reuses it to decide whether a shown label is stale. Some methods
 * touch app-wide state: logout clears the application's shared preferences but keeps the push
 * device token, and permission problems are reported by posting to the default EventBus instead of
 * by returning a value.
 */
package wtf.yawn.common;

import android.Manifest;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;

import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.InviteEvent;
import com.facebook.AccessToken;
import com.facebook.login.LoginManager;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.iid.FirebaseInstanceId;

import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

import wtf.yawn.R;
import wtf.yawn.YawnApplication;
import wtf.yawn.api.retro.Yawn;
import wtf.yawn.event.EventPermissionProblem;

/**
 * Static Methods
 */

public class CommonTools {

    /**
     * Posts EventPermissionProblem when there is no Facebook access token or when the user_friends
     * permission was declined; other declined permissions are ignored.
     */
    public static void checkFacebookPermissions() {
        if (AccessToken.getCurrentAccessToken() == null) {
            EventBus.getDefault().post(new EventPermissionProblem());
        } else if (AccessToken.getCurrentAccessToken().getDeclinedPermissions() != null &&
                AccessToken.getCurrentAccessToken().getDeclinedPermissions().size() > 0) {

            if (AccessToken.getCurrentAccessToken().getDeclinedPermissions().contains("user_friends")) {
                EventBus.getDefault().post(new EventPermissionProblem());
            }
        }
    }

    //region Context Methods
    public static void logout() {
        // The token is captured before preferences are cleared, falling back to the saved copy
        // when Firebase has not produced one yet.
        String deviceToken = FirebaseInstanceId.getInstance().getToken();
        if( deviceToken == null ){
            //if not fetched use from sharedPrefs
            deviceToken = SharedPreferencesTools.getDeviceToken();
        }

        // clear preferences but keep the device token
        YawnApplication.sharedPreferences.edit().clear().commit();
        // Must run after clear(); in the other order the clear would wipe the token that was just
        // restored.
        SharedPreferencesTools.setDeviceToken(deviceToken);

        // Signs out of both Firebase and the Facebook login, so neither session survives.
        FirebaseAuth.getInstance().signOut();
        LoginManager.getInstance().logOut();
    }

    public static Bitmap resize(Bitmap image, int maxWidth, int maxHeight) {
        // A non-positive bound disables resizing and returns the same bitmap.
        if ((maxHeight <= 0) || (maxWidth <= 0)) {
            return image;
        }

        Bitmap resizedBitmap;
        float bitmapRatio = (float) image.getWidth() / (float) image.getHeight();
        int width, height;
        // For a wider-than-tall box, height is fixed and width follows the image ratio. Example: a
        // 400x200 image with a 300x100 box gives 200x100. Otherwise, or when that width would not
        // fit, width is fixed: a 400x200 image with a 100x100 box gives 100x50.
        if ((float) maxWidth / (float) maxHeight > 1 && bitmapRatio * maxHeight <= maxWidth) {
            width = (int) (bitmapRatio * maxHeight);
            height = maxHeight;
        } else {
            width = maxWidth;
            // Integer casts truncate, so a 300x200 image in a 100x100 box gives 100x66.
            height = (int) (width / bitmapRatio);
        }

        resizedBitmap = Bitmap.createScaledBitmap(
                image, width, height, true);
        return resizedBitmap;
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo is null when there is no default network, giving false; a network
        // that is present but still connecting also gives false.
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    /**
     * Back press and outside touches cannot dismiss this dialog; the builder is returned unshown,
     * so callers add their own buttons and call show.
     */
    public static AlertDialog.Builder getNoInternetDialogBuilder(Context currContext) {
        AlertDialog.Builder builder = new AlertDialog.Builder(currContext)
                .setTitle(currContext.getString(R.string.connection_lost))
                .setCancelable(false)
                .setMessage(currContext.getString(R.string.check_internet_and_try_again))
                .setIcon(R.drawable.ic_warning);
        return builder;
    }
    //endregion

    //region UI Methods
    public static float convertDpToPixel(float dp, Context context) {
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        // densityDpi over the 160 dpi baseline gives the scale; for example, 10 dp on a 480 dpi
        // screen is 30 px.
        float px = dp * ((float) metrics.densityDpi / DisplayMetrics.DENSITY_DEFAULT);
        return px;
    }

    public static float convertPixelsToDp(float px, Context context) {
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        // Inverse of convertDpToPixel: 30 px at 480 dpi is 10 dp.
        float dp = px / ((float) metrics.densityDpi / DisplayMetrics.DENSITY_DEFAULT);
        return dp;
    }

    public static void setMargins(View v, int l, int t, int r, int b) {
        // Views whose layout params carry no margins are left unchanged; requestLayout makes the
        // new margins take effect.
        if (v.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams) v.getLayoutParams();
            p.setMargins(l, t, r, b);
            v.requestLayout();
        }
    }
    //endregion

    //Region <MockOrFakeLocations>
    public static boolean checkForMockLocation(Context mContext, Location mLocation) {
        boolean mockOn = false;
        // The device setting is checked first and returns at once when on; otherwise the location
        // itself is inspected.
        if (mContext != null) {
            mockOn = isMockSettingsON(mContext);
            if (mockOn ) {
                return mockOn;
            }
        }

        if(mLocation != null){
            Bundle locationExtras = mLocation.getExtras();
            // isFromMockProvider exists only from API 18; on older versions only the mockLocation
            // extra is consulted.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2){
                mockOn = mLocation.isFromMockProvider();
            }
            if(!mockOn){
                if(locationExtras!=null){
                    mockOn = locationExtras.getBoolean("mockLocation", false);
                }
            }
        }
        return mockOn;
    }

    /**
     * check whether mock location provider is ON
     * @param mContext
     * @return true if mock location ON, false if mock location OFF.
     */
    public static boolean isMockSettingsON(Context mContext) {
        // returns true if mock location enabled, false if not enabled.
        if (Settings.Secure.getString(mContext.getContentResolver(),
                Settings.Secure.ALLOW_MOCK_LOCATION).equals("0"))
            return false;
        else
            return true;
    }

    /**
     * check whether there are apps with mock permission other than given context
     * @param mContext
     * @return true if found, else false.
     */
    public static boolean areThereMockPermissionApps(Context mContext) {
        // Counts packages other than this app that request ACCESS_MOCK_LOCATION; any count above
        // zero gives true.
        int count = 0;
        PackageManager pm = mContext.getPackageManager();
        List<ApplicationInfo> packages =
                pm.getInstalledApplications(PackageManager.GET_META_DATA);

        for (ApplicationInfo applicationInfo : packages) {
            try {
                PackageInfo packageInfo = pm.getPackageInfo(applicationInfo.packageName,
                        PackageManager.GET_PERMISSIONS);

                // Get Permissions
                String[] requestedPermissions = packageInfo.requestedPermissions;

                if(requestedPermissions != null) {
                    for (int i = 0; i < requestedPermissions.length; i++) {
                        if (requestedPermissions[i]
                                .equals(Manifest.permission.ACCESS_MOCK_LOCATION)
                                && !applicationInfo.packageName.equals(mContext.getPackageName())) {
                            count++;
                        }
                    }
                }
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
                // A package that cannot be looked up ends the whole scan with false, whatever was
                // counted so far.
                return false;
            }
        }

        if (count>0)
            return true;
        return false;
    }
    //endregion

    //Region Time Methods
    public static String getTimestamp(long timeMillis) {
        // Whole-second times are compared; a timestamp in the future gives a negative difference
        // and reads as Just now.
        long timeMillisNow = System.currentTimeMillis();

        long yawnTimestamp = (timeMillis) / 1000; //seconds since 1970
        long nowTimestamp = (timeMillisNow) / 1000; //seconds since 1970

        // Example: 90 seconds ago gives 1 minute ago, and 150 seconds ago gives 2 minutes ago.
        int diffMinutes = (int) (nowTimestamp - yawnTimestamp) / 60;
        String timestamp;

        if (diffMinutes < 1) {
            timestamp = "Just now";

        } else if (diffMinutes == 1) {
            timestamp = "1 minute ago";

        } else if (diffMinutes < 60) {
            timestamp = diffMinutes + " minutes ago";

        } else {
            // From here both times are whole minutes, so hours and days come from floor division
            // of them.
            yawnTimestamp = (yawnTimestamp) / 60; //calculate minutes from seconds
            nowTimestamp = (nowTimestamp) / 60; //calculate minutes from seconds

            int diffHours = (int) (nowTimestamp - yawnTimestamp) / 60;
            int yawnDayOfMonth = getDayOfMonth(timeMillis);
            int nowDayOfMonth = getDayOfMonth(timeMillisNow);

            // Under 7 hours and on the same day of the month, only the clock time is shown; the
            // day of the month is taken in the default time zone.
            if (diffHours < 7 && (yawnDayOfMonth == nowDayOfMonth) ) {
                Date date = new Date(timeMillis);
                SimpleDateFormat dateFormat = new SimpleDateFormat("h:mm a");
                timestamp = dateFormat.format(date);

            } else {
                // Days come from whole hours divided by 24, not calendar days: 30 hours ago gives
                // 1 and shows Yesterday, while 7 hours ago across midnight gives 0 and falls
                // through to the weekday format.
                int diffDays = (int) (nowTimestamp / 60 - yawnTimestamp / 60) / 24;

                if (diffDays == 1) {
                    Date date = new Date(timeMillis);
                    SimpleDateFormat dateFormat = new SimpleDateFormat("h:mm a");
                    timestamp = "Yesterday "+ dateFormat.format(date);

                } else if (diffDays < 7) {
                    Date date = new Date(timeMillis);
                    SimpleDateFormat dateFormat = new SimpleDateFormat("EEE h:mm a");
                    timestamp = dateFormat.format(date);

                } else {
                    // Seven days or more shows the date, adding the year only when it differs from
                    // the current year.
                    if(getYear(timeMillis) == getYear(timeMillisNow)){
                        Date date = new Date(timeMillis);
                        SimpleDateFormat dateFormat = new SimpleDateFormat("MMM d, h:mm a");
                        timestamp = dateFormat.format(date);

                    }else{
                        Date date = new Date(timeMillis);
                        SimpleDateFormat dateFormat = new SimpleDateFormat("MMM d, yyyy, h:mm a");
                        timestamp = dateFormat.format(date);
                    }
                }
            }
        }

        return timestamp;
    }

    /**
     * Formats with the default locale and time zone, then parses the digits back into an int.
     */
    private static int getDayOfMonth(long timeMillis) {
        Date date = new Date(timeMillis);
        SimpleDateFormat dateFormat = new SimpleDateFormat("d");
        return Integer.parseInt(dateFormat.format(date));
    }

    private static int getYear(long timeMillis) {
        Date date = new Date(timeMillis);
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy");
        return Integer.parseInt(dateFormat.format(date));
    }

    public static boolean dateNeedsUpdated(long createdAt, String displayedDate){
        // A null label always counts as stale; otherwise the label is recomputed and compared, so
        // it changes as time passes.
        return (displayedDate == null || !displayedDate.equals(getTimestamp(createdAt)));
    }
    //endregion

    // newest first
    public static void sortYawnsByTime(List<Yawn> yawns){
        // Sorts in place with the newest createdAt first, because the larger value returns -1 and
        // moves ahead; comparing a null createdAt with a non-null one throws NullPointerException.
        Collections.sort(yawns, (y1, y2) -> {
            if (y1.createdAt == y2.createdAt || y1.createdAt.equals(y2.createdAt))
                return 0;
            return y1.createdAt < y2.createdAt ? 1 : -1;
        });
    }

    //region MethodC For Views
    public static void changeViewVisibilityGone(View v) {
        // Only a VISIBLE view is hidden; an INVISIBLE view keeps its state, and null is ignored.
        if (v != null)
            if (v.getVisibility() == View.VISIBLE) {
                v.setVisibility(View.GONE);
            }
    }

    public static void changeViewVisibilityVisible(View v) {
        // Only a GONE view is shown; INVISIBLE views are left as they are.
        if (v != null)
            if (v.getVisibility() == View.GONE) {
                v.setVisibility(View.VISIBLE);
            }
    }
    //endregion


    //Region Crashlytics & Analytics
    public static void reportExceptionToCrashlytics(Exception e) {
        Crashlytics.logException(e);
    }

    public static void logCrashlytics(String message) {
        Crashlytics.log(message);
    }

    public static void logInviteFriend( Context context ){
        // The invite is logged with an empty parameter bundle to the application's analytics and
        // is also recorded in Fabric Answers.
        Bundle b = new Bundle();
        YawnApplication.getAnalytics(context)
                .logEvent(context.getString(R.string.event_share_invite_list), b);

        //fabric answers
        Answers.getInstance()
                .logInvite(new InviteEvent());
    }
    //endregion
}
