// Stands in for Crashlytics (com.crashlytics.android.Crashlytics): exceptions and messages go to the log.
package com.crashlytics.android;

import android.util.Log;

public class Crashlytics {
    public static void logException(Throwable throwable) {
        Log.e("Crashlytics", "logException", throwable);
    }

    public static void log(String message) {
        Log.i("Crashlytics", message);
    }
}
