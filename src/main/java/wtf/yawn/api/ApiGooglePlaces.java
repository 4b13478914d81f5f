/*
 * Retrofit calls that look up place details by place id and reverse-geocode a latlng string.
 */
package wtf.yawn.api;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

import wtf.yawn.api.retro.ResponseGeocoding;
import wtf.yawn.api.retro.ResponsePlaceDetails;

public interface ApiGooglePlaces {

    @GET("maps/api/place/details/json")
    Call<ResponsePlaceDetails> getPlaceDetails(@Query("placeid") String placeId, @Query("key") String key);

    /**
     * Unlike getPlaceDetails, this call takes no key parameter.
     */
    @GET("maps/api/geocode/json")
    Call<ResponseGeocoding> getPlaceAddressByLatLong(@Query("latlng") String latlng);

}
