// Stands in for Google Places' place picker screen: without UI, picks the place the Google geocoding (the stub server) gives for the device's last known location.
package com.google.android.gms.location.places.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Scanner;

import wtf.yawn.R;

/** Finishes with RESULT_OK and the place (see PlacePicker.getPlace), or RESULT_CANCELED without a location or a place. */
public class PlacePickerActivity extends Activity {
    private static final String TAG = "PlacePickerActivity";

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Unlike the real picker, which shows a map for the user to choose on, this screen shows
        // nothing. It takes the newest last known fix, asks for no fresh one, and cancels at once
        // when there is none.
        final Location location = lastKnownLocation();
        if (location == null) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        final String url = getString(R.string.google_api_url);
        final String key = getString(R.string.google_api_key);
        new Thread(new Runnable() {
            @Override public void run() {
                Intent place = null;
                try {
                    // Only the first reverse-geocoding result becomes the place, so the user never
                    // chooses between nearby places.
                    place = findPlace(url, key, location);
                } catch (IOException | JSONException e) {
                    Log.w(TAG, "no place for " + location, e);
                }
                final Intent data = place;
                runOnUiThread(new Runnable() {
                    @Override public void run() {
                        setResult(data == null ? RESULT_CANCELED : RESULT_OK, data);
                        finish();
                    }
                });
            }
        }).start();
    }

    /** The newest last known fix of the enabled providers. */
    private Location lastKnownLocation() {
        LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        Location newest = null;
        for (String provider : locationManager.getProviders(true)) {
            Location location = locationManager.getLastKnownLocation(provider);
            if (location != null && (newest == null || location.getTime() > newest.getTime())) newest = location;
        }
        return newest;
    }

    /** Reverse geocoding gives the place id of the first result, place details the rest; null when geocoding finds nothing. */
    private static Intent findPlace(String url, String key, Location location) throws IOException, JSONException {
        JSONArray results = get(url + "maps/api/geocode/json?latlng=" + location.getLatitude() + "," + location.getLongitude()
                + "&key=" + URLEncoder.encode(key, "UTF-8")).getJSONArray("results");
        if (results.length() == 0) return null;
        String placeId = results.getJSONObject(0).getString("place_id");
        JSONObject place = get(url + "maps/api/place/details/json?placeid=" + URLEncoder.encode(placeId, "UTF-8")
                + "&key=" + URLEncoder.encode(key, "UTF-8")).getJSONObject("result");
        JSONObject latLng = place.getJSONObject("geometry").getJSONObject("location");
        return new Intent()
                .putExtra(PlacePicker.EXTRA_ID, place.getString("place_id"))
                .putExtra(PlacePicker.EXTRA_NAME, place.getString("name"))
                .putExtra(PlacePicker.EXTRA_ADDRESS, place.getString("formatted_address"))
                .putExtra(PlacePicker.EXTRA_LAT, latLng.getDouble("lat"))
                .putExtra(PlacePicker.EXTRA_LNG, latLng.getDouble("lng"));
    }

    private static JSONObject get(String url) throws IOException, JSONException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try (InputStream in = connection.getInputStream(); Scanner scanner = new Scanner(in, "UTF-8").useDelimiter("\\A")) {
            return new JSONObject(scanner.hasNext() ? scanner.next() : "");
        } finally {
            connection.disconnect();
        }
    }
}
