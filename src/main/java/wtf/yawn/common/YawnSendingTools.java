/*
 * Creates a yawn in reply to a received push notification, using the device's last known location
 * instead of a place picker. The location becomes a "lat,lng" string and is sent to a geocoding
 * call to get a place id. Only when that place id is non-empty is a create request sent to the
 * Firebase API, carrying the received yawn's key. Each outcome of the two chained asynchronous
 * calls is posted as an EventCreatedYawn on the default EventBus, so callers learn the result by
 * subscribing. Only a missing location gives a toast and no event.
 */
package wtf.yawn.common;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import wtf.yawn.R;
import wtf.yawn.YawnApplication;
import wtf.yawn.api.retro.PushNotificationYawn;
import wtf.yawn.api.retro.RequestCreateYawn;
import wtf.yawn.api.retro.ResponseCreateYawn;
import wtf.yawn.api.retro.ResponseGeocoding;
import wtf.yawn.event.EventCreatedYawn;

public class YawnSendingTools {

    private static final String TAG = YawnSendingTools.class.getCanonicalName();
    private static final List<Integer> fakeIds = new LinkedList<>(Arrays.asList(8735, 8744, 8734, 8730));

    public static final int LOCATION_MINIMAL_ACCURACY = 4000;

    /**
     * Returns at once, and the rest runs in Retrofit callbacks. Reads the static
     * YawnApplication.lastKnownLocation and YawnApplication.firebaseCurrentUserId, which are set
     * elsewhere. yawnPushReceived.key and yawnPushReceived.fromUser.uid are read only after
     * geocoding returns a place id.
     */
    public static void yawnBackWithoutPlacePicker(final Context context, final PushNotificationYawn yawnPushReceived) {
        // a missing last known location is treated as a problem with location
        if (YawnApplication.lastKnownLocation == null) {
            Log.d(TAG, "yawnBackWithoutPlacePicker: YawnApplication.lastKnownLocation is NULL");
            Toast.makeText(context, context.getString(R.string.problem_with_location), Toast.LENGTH_SHORT).show();
        } else {    // otherwise a placeId for the location is retrieved through geocoding
            // Joins the two doubles with a comma. For example, latitude 52.5 and longitude 13.4
            // give "52.5,13.4", which is the form the geocoding call receives.
            final String latLngAsString = YawnApplication.lastKnownLocation.getLatitude() + "," + YawnApplication.lastKnownLocation.getLongitude();
            Log.d(TAG, "yawnBackWithoutPlacePicker: YawnApplication.lastKnownLocation is NOT NULL. lat lng = " + latLngAsString);

            final Call<ResponseGeocoding> call = SingletonRetrofit.getInstanceApiGooglePlaces().getPlaceAddressByLatLong(latLngAsString);
            call.enqueue(new Callback<ResponseGeocoding>() {

                @Override
                public void onResponse(Call<ResponseGeocoding> call, Response<ResponseGeocoding> response) {
                    // Retrofit gives a null body for a non-2xx response, so HTTP errors take the
                    // first branch and report failure.
                    final ResponseGeocoding responseGeocoding = response.body();
                    if (responseGeocoding == null) {
                        Log.d(TAG, "yawnBackWithoutPlacePicker onResponse: response.body is NULL");
                        EventBus.getDefault().post(new EventCreatedYawn(false));
                    } else if (responseGeocoding.getPlaceId().length() > 0) {

                        // Only two fields are set: the key of the yawn being answered and the
                        // geocoded place id.
                        final RequestCreateYawn requestCreateYawn = new RequestCreateYawn();
                        requestCreateYawn.yawnedBackYawnKey = yawnPushReceived.key;
                        requestCreateYawn.placeId = responseGeocoding.getPlaceId();

                        // The create call takes the current user's id, the uid of the user who
                        // sent the push, and the request, in that order.
                        SingletonRetrofit.getInstanceApiFirebase()
                                .createYawn(YawnApplication.firebaseCurrentUserId,
                                        yawnPushReceived.fromUser.uid, requestCreateYawn).enqueue(new Callback<ResponseCreateYawn>() {
                            @Override
                            public void onResponse(Call<ResponseCreateYawn> call, Response<ResponseCreateYawn> response) {
                                // A non-2xx reply counts as failure. Only a 2xx reply puts the
                                // response body into the success event.
                                if (response != null && response.isSuccessful()) {
                                    EventBus.getDefault().post(new EventCreatedYawn(true, response.body()));
                                } else {
                                    EventBus.getDefault().post(new EventCreatedYawn(false));
                                }
                            }

                            @Override
                            public void onFailure(Call<ResponseCreateYawn> call, Throwable t) {
                                EventBus.getDefault().post(new EventCreatedYawn(false));
                            }
                        });
                    } else {
                        // An empty place id also reports failure, so subscribers get an event for
                        // every geocoding reply.
                        EventBus.getDefault().post(new EventCreatedYawn(false));
                    }
                }

                @Override
                public void onFailure(Call<ResponseGeocoding> call, Throwable t) {
                    // Network or conversion errors from geocoding end here, and no create call is
                    // made.
                    EventBus.getDefault().post(new EventCreatedYawn(false));
                    Log.d(TAG, "onFailure: ");
                }
            });
        }
    }
}
