/*
 * Retrofit declaration of the backend's user, chat, yawn, device, leaderboard, hashtag and
 * map-bucket endpoints; Retrofit builds the implementation from these annotations. Every method
 * returns a Call except getBuckets, which returns an RxJava Observable and so needs an RxJava call
 * adapter on the Retrofit instance.
 */
package wtf.yawn.api;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;

import rx.Observable;

import wtf.yawn.api.retro.RequestCreateUser;
import wtf.yawn.api.retro.RequestCreateYawn;
import wtf.yawn.api.retro.RequestNotifyChat;
import wtf.yawn.api.retro.ResponseBuckets;
import wtf.yawn.api.retro.ResponseChats;
import wtf.yawn.api.retro.ResponseCreateYawn;
import wtf.yawn.api.retro.ResponseFriendList;
import wtf.yawn.api.retro.ResponseFriendsLeaderboards;
import wtf.yawn.api.retro.ResponseHashtagsSuggestions;
import wtf.yawn.api.retro.ResponseYawnDetails;

public interface ApiFirebase {

    /**
     * Paths begin with "/", so Retrofit resolves them from the host root and drops any path part
     * of the base URL.
     */
    @POST("/users/")
    Call<Void> createUser(@Body RequestCreateUser request);

    @POST("/chats/notify")
    Call<Void> chatNotify(@Body RequestNotifyChat request);

    /**
     * Both user ids go in as path segments, with the RequestCreateYawn as the JSON body.
     */
    @POST("/yawns/create/from/{fromUid}/to/{toUid}")
    Call<ResponseCreateYawn> createYawn(@Path("fromUid") String fromUid, @Path("toUid") String toUid, @Body RequestCreateYawn request);

    /**
     * Same shape as createYawn, but on the fake route.
     */
    @POST("/yawns/fake/from/{fromUid}/to/{toUid}")
    Call<ResponseCreateYawn> createFakeYawn(@Path("fromUid") String fromUid, @Path("toUid") String toUid,@Body RequestCreateYawn requestCreateYawn);

    @GET("/users/{uid}/chats/{otherUserUid}")
    Call<ResponseChats> getChat(@Path("uid") String uid, @Path("otherUserUid") String toUid);

    @GET("/yawns/{YawnKey}")
    Call<ResponseYawnDetails> getYawnDetails(@Path("YawnKey") String key);

    /**
     * The token and device type are sent as query parameters on a PUT with no body; the reply is
     * read as an untyped Object.
     */
    @PUT("/users/{uid}/devices")
    Call<Object> updateToken(@Path("uid") String uid, @Query("devicetoken") String token, @Query("devicetype") String type);

    /**
     * Gets list of friends for this user.
     */
    @GET("/users/{uid}/friends")
    Call<ResponseFriendList> getUserFriends(@Path("uid") String uid, @Query("accesstoken") String accesstoken);

    @GET("/users/{UserUid}/leaderboards")
    Call<ResponseFriendsLeaderboards> getLeaderboards(@Path("UserUid") String uid, @Query("time") String time);

    @GET("/hashtags/suggestion")
    Call<ResponseHashtagsSuggestions> getSuggestedHashtags(@Query("uid") String uid, @Query("placeId") String placeId);

    /**
     * The two corners are passed as the query strings ne and sw, in whatever text form the caller
     * builds.
     */
    @GET("/yawns/buckets")
    Observable<ResponseBuckets> getBuckets(@Query("ne") String northEastLatLong, @Query("sw") String southWestLatLong);
}
