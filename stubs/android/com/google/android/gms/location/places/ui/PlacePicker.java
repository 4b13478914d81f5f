// Stands in for Google Places' PlacePicker: starts PlacePickerActivity and reads the place it returns.
package com.google.android.gms.location.places.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.location.places.Place;
import com.google.android.gms.maps.model.LatLng;

public class PlacePicker {
    static final String EXTRA_ID = "place_id";
    static final String EXTRA_NAME = "place_name";
    static final String EXTRA_ADDRESS = "place_address";
    static final String EXTRA_LAT = "place_lat";
    static final String EXTRA_LNG = "place_lng";

    /** The place in a picker's result, or null. */
    public static Place getPlace(Context context, Intent data) {
        if (data == null || data.getStringExtra(EXTRA_ID) == null) return null;
        return new Place(data.getStringExtra(EXTRA_ID), data.getStringExtra(EXTRA_NAME), data.getStringExtra(EXTRA_ADDRESS),
                new LatLng(data.getDoubleExtra(EXTRA_LAT, 0), data.getDoubleExtra(EXTRA_LNG, 0)));
    }

    public static class IntentBuilder {
        public Intent build(Activity activity) {
            // Unlike Places, whose builder targets Google's own picker screen, this stub opens
            // PlacePickerActivity inside the app.
            return new Intent(activity, PlacePickerActivity.class);
        }
    }
}
