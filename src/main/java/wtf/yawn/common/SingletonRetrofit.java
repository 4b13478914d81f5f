/*
 * Lazily builds and caches two Retrofit service objects, one for the app's backend and one for the
 * places API, from string resources read through the Context that init stored. Each getter is
 * synchronized, so the first call builds the instance and every later call returns the same one. A
 * getter called before init reaches context.getString on a null context and throws a
 * NullPointerException. Only the backend service gets the RxJava call adapter. Only the places
 * service gets a custom OkHttp client, whose interceptor adds the API key to requests.
 */
package wtf.yawn.common;

import android.content.Context;

import java.io.IOException;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

import wtf.yawn.R;
import wtf.yawn.api.ApiFirebase;
import wtf.yawn.api.ApiGooglePlaces;

/**
 * The app's Retrofit interfaces, built once from the settings backend_url, google_api_url and
 * google_api_key. init must have been given a Context first (the Application does it).
 */
public class SingletonRetrofit {

    /**
     * Holds the application context, which lives as long as the process, so this static field
     * never keeps an activity alive.
     */
    private static Context context;
    private static ApiFirebase apiFirebase;
    private static ApiGooglePlaces apiGooglePlaces;

    public static void init(Context appContext) {
        // getApplicationContext is taken even when an activity is passed in.
        context = appContext.getApplicationContext();
    }

    public static synchronized ApiFirebase getInstanceApiFirebase() {
        // A null check under the method's lock ensures two threads cannot both build the instance.
        if (apiFirebase == null) {
            apiFirebase = new Retrofit.Builder()
                    .baseUrl(context.getString(R.string.backend_url))
                    .addConverterFactory(GsonConverterFactory.create())
                    .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                    .build()
                    .create(ApiFirebase.class);
        }
        return apiFirebase;
    }

    /**
     * Every request gets the API key as parameter "key" unless the call already passes one.
     */
    public static synchronized ApiGooglePlaces getInstanceApiGooglePlaces() {
        // The key and the client are created only on the first call; later calls reuse the cached
        // service.
        if (apiGooglePlaces == null) {
            final String key = context.getString(R.string.google_api_key);
            OkHttpClient client = new OkHttpClient.Builder()
                    .addInterceptor(new Interceptor() {
                        @Override
                        public Response intercept(Chain chain) throws IOException {
                            Request request = chain.request();
                            // A request to a path with ?input=x becomes ?input=x&key=<key>, while
                            // a request that already carries key=abc is passed on unchanged.
                            if (request.url().queryParameter("key") == null) {
                                HttpUrl url = request.url().newBuilder().addQueryParameter("key", key).build();
                                request = request.newBuilder().url(url).build();
                            }
                            // The request is forwarded whether or not it was rebuilt.
                            return chain.proceed(request);
                        }
                    })
                    .build();
            // The client with the interceptor is set only on this builder, so backend requests
            // never get the key.
            apiGooglePlaces = new Retrofit.Builder()
                    .baseUrl(context.getString(R.string.google_api_url))
                    .client(client)
                    .addConverterFactory(GsonConverterFactory.create())
                    .build()
                    .create(ApiGooglePlaces.class);
        }
        return apiGooglePlaces;
    }
}
