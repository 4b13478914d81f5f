/*
 * Keeps the server's copy of this device's Firebase messaging token current. On each refresh, a
 * non-null token is saved through SharedPreferencesTools even when no user id is known. It is sent
 * to the API with the platform "android" only when YawnApplication.firebaseCurrentUserId is set,
 * and both callbacks only log the result.
 */
package wtf.yawn.push;

import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import wtf.yawn.YawnApplication;
import wtf.yawn.common.SharedPreferencesTools;
import wtf.yawn.common.SingletonRetrofit;

public class TokenRefreshService extends FirebaseInstanceIdService {
    public static final String TAG = TokenRefreshService.class.getCanonicalName();

    @Override
    public void onTokenRefresh() {
        Log.d(TAG, "onTokenRefresh: ");
        String mToken = FirebaseInstanceId.getInstance().getToken();
        if (mToken != null) {
            SharedPreferencesTools.setDeviceToken(mToken);

            if (YawnApplication.firebaseCurrentUserId != null && FirebaseInstanceId.getInstance() != null) {
                // enqueue runs the call asynchronously. Nothing retries it, so after a failed
                // upload only the locally saved token holds the new value.
                SingletonRetrofit.getInstanceApiFirebase().updateToken(YawnApplication.firebaseCurrentUserId, mToken, "android").enqueue(new Callback<Object>() {
                    @Override
                    public void onResponse(Call<Object> call, Response<Object> response) {
                        if (response != null)
                            Log.d(TAG, "onResponse onTokenRefresh:" + response.isSuccessful());
                        else
                            Log.d(TAG, "onResponse onTokenRefresh: ");
                    }

                    @Override
                    public void onFailure(Call<Object> call, Throwable t) {
                        // The try guards reading the message from t, so the failure is still
                        // logged even if that read throws.
                        try {
                            Log.d(TAG, "onFailure onTokenRefresh: " + t.getLocalizedMessage());
                        } catch (Exception e) {
                            Log.d(TAG, "onFailure onTokenRefresh: ");
                        }
                    }
                });
            }
        }
    }
}
