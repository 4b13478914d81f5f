/*
 * Decides on start between the intro and the login screen, then runs a three-stage login. A
 * "shown" flag in the separate intro preferences file sends a first start to IntroActivity, which
 * sets that flag before it returns here. The login button starts Facebook login, and its result
 * comes back through onActivityResult to the callback manager, which calls the registered
 * callback. On success, signIn trades the Facebook token for a Firebase user and then asks the
 * backend to create the user, opening MainActivity only when that request succeeds. Every failure
 * along the way goes through loginFailed, while a cancel only restores the button.
 */
package wtf.yawn.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.firebase.auth.FacebookAuthProvider;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.iid.FirebaseInstanceId;

import java.util.Arrays;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import wtf.yawn.R;
import wtf.yawn.YawnApplication;
import wtf.yawn.activities.intro.IntroActivity;
import wtf.yawn.api.retro.RequestCreateUser;
import wtf.yawn.common.CommonTools;
import wtf.yawn.common.SharedPreferencesTools;
import wtf.yawn.common.SingletonRetrofit;

/**
 * Facebook login, then Firebase sign-in with the Facebook credential and sign-up on the backend.
 * The intro is shown first on the first start.
 */
public class LoginActivity extends BestCompatActivity {
    private static final String TAG = LoginActivity.class.getSimpleName();
    // Kept apart from the app's preferences, which logout clears.
    private static final String PREFS_INTRO = "intro";
    private CallbackManager callbackManager;

    /**
     * Called by the intro as it closes. apply updates the in-memory preferences at once, so the
     * LoginActivity started next already reads true.
     */
    public static void setIntroShown(Context context) {
        context.getSharedPreferences(PREFS_INTRO, MODE_PRIVATE).edit().putBoolean("shown", true).apply();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing flag reads as false, so a fresh install goes to the intro. The return skips
        // all setup below, leaving this finished instance with no layout or callbacks.
        if (!getSharedPreferences(PREFS_INTRO, MODE_PRIVATE).getBoolean("shown", false)) {
            startActivity(new Intent(this, IntroActivity.class));
            finish();
            return;
        }
        setContentView(R.layout.activity_login);
        // Must exist before the button can start a login, because onActivityResult hands every
        // result to it.
        callbackManager = CallbackManager.Factory.create();
        LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                signIn(loginResult.getAccessToken().getToken());
            }

            @Override
            public void onCancel() {
                // A cancel is not a failure: there is no logout and no toast, only the button
                // back.
                showLoginButton();
            }

            @Override
            public void onError(FacebookException error) {
                Log.d(TAG, "onError: " + error.getMessage());
                loginFailed();
            }
        });
        findViewById(R.id.login_button).setOnClickListener(view -> {
            // The button stays hidden and the spinner shown until a callback calls showLoginButton
            // or the activity moves on.
            view.setVisibility(View.GONE);
            findViewById(R.id.login_progress).setVisibility(View.VISIBLE);
            LoginManager.getInstance().logInWithReadPermissions(this, Arrays.asList("public_profile", "user_friends"));
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    private void signIn(String facebookToken) {
        FirebaseAuth.getInstance().signInWithCredential(FacebookAuthProvider.getCredential(facebookToken))
            .addOnCompleteListener(task -> {
                if (!task.isSuccessful()) {
                    loginFailed();
                    return;
                }
                String uid = task.getResult().getUser().getUid();
                // The uid is stored in the static field and in preferences before the backend
                // call, which is why loginFailed clears the static copy when that call fails.
                YawnApplication.firebaseCurrentUserId = uid;
                SharedPreferencesTools.setCurrentFirebaseId(uid);
                // The backend gets the Firebase uid, the same Facebook token and the device's
                // instance id token.
                SingletonRetrofit.getInstanceApiFirebase()
                    .createUser(new RequestCreateUser(uid, facebookToken, FirebaseInstanceId.getInstance().getToken()))
                    .enqueue(new Callback<Void>() {
                        @Override
                        public void onResponse(Call<Void> call, Response<Void> response) {
                            if (response.isSuccessful()) {
                                Intent intent = new Intent(LoginActivity.this, MainActivity.class);
                                // Together the flags start MainActivity in a fresh task with the
                                // earlier activities removed, so back does not return to login.
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                startActivity(intent);
                                finish();
                            } else {
                                loginFailed();
                            }
                        }

                        @Override
                        public void onFailure(Call<Void> call, Throwable t) {
                            loginFailed();
                        }
                    });
            });
    }

    private void loginFailed() {
        CommonTools.logout();
        YawnApplication.firebaseCurrentUserId = null;
        Toast.makeText(this, R.string.login_failed, Toast.LENGTH_LONG).show();
        showLoginButton();
    }

    private void showLoginButton() {
        findViewById(R.id.login_progress).setVisibility(View.GONE);
        findViewById(R.id.login_button).setVisibility(View.VISIBLE);
    }
}
