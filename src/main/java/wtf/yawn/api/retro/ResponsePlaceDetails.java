/*
 * Gson target for a place details answer; any key missing from the JSON leaves its field null.
 */
package wtf.yawn.api.retro;

import com.google.gson.annotations.SerializedName;

/**
 * Google's Place Details API answer. geometry.location carries lat and lng.
 */
public class ResponsePlaceDetails {
    @SerializedName("result")
    public Result result;

    public static class Result {
        @SerializedName("place_id")
        public String placeId;

        @SerializedName("name")
        public String name;

        @SerializedName("formatted_address")
        public String formattedAddress;

        @SerializedName("geometry")
        public Geometry geometry;
    }

    public static class Geometry {
        /**
         * This reuses the app's Location class, so Gson fills lat and lng by field name. Name,
         * address and photoUrl stay null unless this JSON object has keys with those names.
         */
        @SerializedName("location")
        public Location location;
    }
}
