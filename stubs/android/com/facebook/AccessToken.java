// Stands in for the Facebook SDK's AccessToken: the signed-in stub account's token, kept in preferences until logOut.
package com.facebook;

import android.app.ActivityThread;
import android.content.Context;
import android.content.SharedPreferences;

import java.util.Collections;
import java.util.Set;

public class AccessToken {
    private final String token;

    public AccessToken(String token) {
        this.token = token;
    }

    public static AccessToken getCurrentAccessToken() {
        SharedPreferences prefs = prefs();
        String token = prefs.getString("token", null);
        return token == null ? null : new AccessToken(token);
    }

    public static void setCurrentAccessToken(AccessToken accessToken) {
        SharedPreferences.Editor editor = prefs().edit().clear();
        if (accessToken != null) {
            editor.putString("token", accessToken.token);
        }
        editor.commit();
    }

    /** The stand-in's tokens do not expire, so there is nothing to refresh. */
    public static void refreshCurrentAccessTokenAsync() {
    }

    public String getToken() {
        return token;
    }

    public boolean isExpired() {
        return false;
    }

    public Set<String> getDeclinedPermissions() {
        return Collections.emptySet();
    }

    private static SharedPreferences prefs() {
        return ActivityThread.currentApplication().getSharedPreferences("facebook_login_stand_in", Context.MODE_PRIVATE);
    }
}
