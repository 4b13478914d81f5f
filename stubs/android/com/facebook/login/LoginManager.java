// Stands in for Facebook Login's LoginManager: signs in without UI as the stub server's account named by the facebook_account setting (system property yawn.facebook.account overrides).
package com.facebook.login;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;

import org.json.JSONObject;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Collection;
import java.util.Scanner;

public class LoginManager {
    private static final LoginManager INSTANCE = new LoginManager();
    private volatile FacebookCallback<LoginResult> callback;

    public static LoginManager getInstance() {
        return INSTANCE;
    }

    /**
     * The callbackManager argument is ignored here. In the Facebook SDK, login results reach the
     * callback through CallbackManager.onActivityResult; in this stub, logInWithReadPermissions
     * calls the callback itself on the main looper.
     */
    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        this.callback = callback;
    }

    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
    }

    /**
     * The permissions argument is ignored and no login screen is shown, unlike the Facebook SDK,
     * which opens its login UI. Here a background thread fetches a token over HTTP instead.
     */
    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        Context app = activity.getApplicationContext();
        String account = System.getProperty("yawn.facebook.account", setting(app, "facebook_account"));
        String baseUrl = setting(app, "facebook_url");
        Handler mainHandler = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            try {
                URL url = new URL(baseUrl + "facebook/login?account=" + URLEncoder.encode(account, "UTF-8"));
                HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                int code = connection.getResponseCode();
                if (code != 200) {
                    throw new FacebookException(code == 404 ? "Unknown Facebook account: " + account : "Facebook login failed: HTTP " + code);
                }
                JSONObject body = new JSONObject(new Scanner(connection.getInputStream(), "UTF-8").useDelimiter("\\A").next());
                AccessToken accessToken = new AccessToken(body.getString("token"));
                AccessToken.setCurrentAccessToken(accessToken);
                mainHandler.post(() -> {
                    if (callback != null) callback.onSuccess(new LoginResult(accessToken));
                });
            } catch (Exception e) {
                FacebookException error = e instanceof FacebookException ? (FacebookException) e : new FacebookException(e.toString());
                mainHandler.post(() -> {
                    if (callback != null) callback.onError(error);
                });
            }
        }).start();
    }

    private static String setting(Context context, String name) {
        return context.getString(context.getResources().getIdentifier(name, "string", context.getPackageName()));
    }
}
