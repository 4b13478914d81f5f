// Stands in for Firebase Auth (FirebaseAuth): signs in with a Facebook token the stub server knows; one stable uid per Facebook account, kept in preferences.
package com.google.firebase.auth;

import android.app.ActivityThread;
import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import org.json.JSONObject;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Scanner;
import java.util.UUID;

public class FirebaseAuth {
    private static final FirebaseAuth INSTANCE = new FirebaseAuth();
    private static final String KEY_UID = "uid";

    public static FirebaseAuth getInstance() {
        return INSTANCE;
    }

    public FirebaseUser getCurrentUser() {
        String uid = prefs(ActivityThread.currentApplication()).getString(KEY_UID, null);
        return uid == null ? null : new FirebaseUser(uid);
    }

    public void signOut() {
        prefs(ActivityThread.currentApplication()).edit().remove(KEY_UID).commit();
    }

    public Task<AuthResult> signInWithCredential(AuthCredential credential) {
        Context app = ActivityThread.currentApplication();
        String baseUrl = app.getString(app.getResources().getIdentifier("facebook_url", "string", app.getPackageName()));
        TaskCompletionSource<AuthResult> source = new TaskCompletionSource<>();
        new Thread(() -> {
            try {
                URL url = new URL(baseUrl + "facebook/me?access_token=" + URLEncoder.encode(credential.facebookAccessToken, "UTF-8"));
                HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                if (connection.getResponseCode() != 200) {
                    throw new IOException("Facebook token refused: HTTP " + connection.getResponseCode());
                }
                String body = new Scanner(connection.getInputStream(), "UTF-8").useDelimiter("\\A").next();
                String facebookId = new JSONObject(body).getString("id");
                // The uid is a name-based UUID of the Facebook id, so one account always gets the
                // same uid; Firebase Auth assigns its own uid instead.
                String uid = UUID.nameUUIDFromBytes(("facebook:" + facebookId).getBytes("UTF-8")).toString();
                prefs(app).edit().putString(KEY_UID, uid).commit();
                source.setResult(new AuthResult(new FirebaseUser(uid)));
            } catch (Exception e) {
                source.setException(e);
            }
        }).start();
        return source.getTask();
    }

    private static SharedPreferences prefs(Context app) {
        return app.getSharedPreferences("firebase_auth_stand_in", Context.MODE_PRIVATE);
    }
}
