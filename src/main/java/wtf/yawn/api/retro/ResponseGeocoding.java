package wtf.yawn.api.retro;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Google's Geocoding API answer: the places found, nearest first.
 */
public class ResponseGeocoding {
    @SerializedName("results")
    public List<Result> results;

    public static class Result {
        @SerializedName("place_id")
        public String placeId;
    }

    /**
     * The first result's place id, or "" when there is none.
     */
    public String getPlaceId() {
        if (results != null && results.size() > 0 && results.get(0).placeId != null) {
            return results.get(0).placeId;
        }
        return "";
    }
}
