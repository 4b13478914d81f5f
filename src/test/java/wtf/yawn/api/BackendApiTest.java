package wtf.yawn.api;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import stubserver.StubServer;
import wtf.yawn.R;
import wtf.yawn.api.retro.LeaderboardUser;
import wtf.yawn.api.retro.PushNotificationChat;
import wtf.yawn.api.retro.PushNotificationYawn;
import wtf.yawn.api.retro.RequestCreateUser;
import wtf.yawn.api.retro.RequestCreateYawn;
import wtf.yawn.api.retro.RequestNotifyChat;
import wtf.yawn.api.retro.ResponsePlaceDetails;
import wtf.yawn.api.retro.UserSimple;
import wtf.yawn.api.retro.YawnDetails;
import wtf.yawn.common.SingletonRetrofit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** The stub server's backend, Google and push endpoints, called through the app's SingletonRetrofit. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class BackendApiTest {
    private StubServer server;
    private ApiFirebase api;

    @Before
    public void setUp() throws IOException {
        server = StubServer.startFromSettings();
        SingletonRetrofit.init(RuntimeEnvironment.getApplication());
        api = SingletonRetrofit.getInstanceApiFirebase();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void signUpLinksFacebookFriendsWhoSignedUp() throws IOException {
        signUp("uid-anna", "anna");
        signUp("uid-dan", "dan");
        signUp("uid-ben", "ben");

        List<UserSimple> friends = api.getUserFriends("uid-anna", null).execute().body().data.friends;
        assertEquals(1, friends.size());
        assertEquals("Ben", friends.get(0).firstName);
        assertNotNull(server.db.get("users/uid-ben/friends/uid-anna"));
        assertEquals(0, server.db.get("users-profiles/uid-anna/yawnsCount").getAsInt());
        assertTrue(api.updateToken("uid-dan", "device-dan-2", "android").execute().isSuccessful());
    }

    @Test
    public void yawnAndYawnBackAreStoredLinkedAndPushed() throws IOException {
        signUp("uid-anna", "anna");
        signUp("uid-ben", "ben");
        String rootKey = yawn("uid-anna", "uid-ben", "old-town-square", null, "sleepy");
        PushNotificationYawn push = new Gson().fromJson(pushes("device-ben").get(0).get("data"), PushNotificationYawn.class);
        assertEquals(rootKey, push.key);
        assertEquals("Anna Nowak", push.fromUser.name);
        assertTrue(push.canYawnBack);

        String backKey = yawn("uid-ben", "uid-anna", "palace-of-culture", push.key);
        assertFalse(new Gson().fromJson(pushes("device-anna").get(0).get("data"), PushNotificationYawn.class).canYawnBack);

        YawnDetails root = api.getYawnDetails(backKey).execute().body().data.yawn;
        assertEquals(rootKey, root.key);
        assertEquals(backKey, root.childrenYawns.get(0).key);
        assertTrue(root.childrenYawns.get(0).childrenYawns.isEmpty());
        assertEquals(1L, (long) root.popularity);
        assertTrue(root.toUsers.get("uid-ben").hasYawnedBack);
        assertTrue(root.hashtags.containsKey("sleepy"));
        assertTrue(root.distanceTraveled > 1500);
        assertNotNull(server.db.get("users-yawns/uid-anna/" + backKey));
        assertNotNull(server.db.get("users-achievements/uid-anna/yawnBacks/first_yawn_back"));
        assertEquals(backKey, server.db.get("users/uid-anna/friends/uid-ben/lastYawn/key").getAsString());
    }

    @Test
    public void bucketsLeaderboardsAndSuggestionsComeFromTheStoredYawns() throws IOException {
        signUp("uid-anna", "anna");
        signUp("uid-ben", "ben");
        String rootKey = yawn("uid-anna", "uid-ben", "old-town-square", null, "sleepy");
        yawn("uid-ben", "uid-anna", "palace-of-culture", rootKey, "coffee");

        List<String> buckets = api.getBuckets("52.26,21.03", "52.24,21.00").toBlocking().first().data.buckets;
        boolean found = false;
        for (String bucket : buckets) found |= server.db.get("yawns-geohashes/" + bucket + "/" + rootKey) != null;
        assertTrue(found);
        List<LeaderboardUser> board = api.getLeaderboards("uid-ben", "1,weeks").execute().body().data.leaderboard;
        assertEquals("uid-anna", board.get(0).uid);
        assertEquals(1L, (long) board.get(0).yawn.popularity);
        assertEquals("uid-ben", board.get(1).uid);
        assertEquals("sleepy", api.getSuggestedHashtags("uid-ben", "old-town-square").execute().body().data.hashtags.get(0).tag);
    }

    @Test
    public void chatIsMadeOnceAndNotifiesOfflineMembers() throws IOException {
        signUp("uid-anna", "anna");
        signUp("uid-ben", "ben");
        String chatKey = api.getChat("uid-anna", "uid-ben").execute().body().data.chatKey;
        assertEquals(chatKey, api.getChat("uid-ben", "uid-anna").execute().body().data.chatKey);
        assertEquals("uid-ben", server.db.get("chats/" + chatKey + "/users/uid-ben/uid").getAsString());

        assertTrue(api.chatNotify(new RequestNotifyChat("uid-anna", chatKey)).execute().isSuccessful());
        PushNotificationChat push = new Gson().fromJson(pushes("device-ben").get(0).get("data"), PushNotificationChat.class);
        assertEquals(chatKey, push.chatKey);
        assertEquals("uid-anna", push.fromUser.uid);
        assertTrue(pushes("device-anna").isEmpty());
    }

    @Test
    public void unknownFacebookTokenIsRefused() throws IOException {
        assertEquals(401, api.createUser(new RequestCreateUser("uid-x", "not-a-token", "device-x")).execute().code());
    }

    @Test
    public void geocodingGivesTheNearestPlaceAndItsDetails() throws IOException {
        ApiGooglePlaces google = SingletonRetrofit.getInstanceApiGooglePlaces();
        String placeId = google.getPlaceAddressByLatLong("52.2160,21.0350").execute().body().getPlaceId();
        assertEquals("lazienki-park", placeId);
        ResponsePlaceDetails.Result place = google.getPlaceDetails(placeId, null).execute().body().result;
        assertEquals("Lazienki Park", place.name);
        assertEquals(52.2150, place.geometry.location.lat, 1e-9);
    }

    @Test
    public void geocodingFarFromEveryPlaceIsEmpty() throws IOException {
        assertEquals("", SingletonRetrofit.getInstanceApiGooglePlaces().getPlaceAddressByLatLong("0.0,0.0").execute().body().getPlaceId());
    }

    private void signUp(String uid, String account) throws IOException {
        Map<String, String> login = get("facebook/login?account=" + account, new TypeToken<Map<String, String>>() { });
        assertTrue(api.createUser(new RequestCreateUser(uid, login.get("token"), "device-" + account)).execute().isSuccessful());
    }

    private String yawn(String fromUid, String toUid, String placeId, String parentKey, String... hashtags) throws IOException {
        RequestCreateYawn request = new RequestCreateYawn(placeId, Arrays.asList(hashtags));
        request.yawnedBackYawnKey = parentKey;
        return api.createYawn(fromUid, toUid, request).execute().body().data.newYawnKey;
    }

    private List<Map<String, String>> pushes(String deviceToken) throws IOException {
        return get("push/messages?devicetoken=" + deviceToken, new TypeToken<List<Map<String, String>>>() { });
    }

    private <T> T get(String path, TypeToken<T> type) throws IOException {
        URL url = new URL(RuntimeEnvironment.getApplication().getString(R.string.backend_url) + path);
        try (InputStreamReader in = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) {
            return new Gson().fromJson(in, type.getType());
        }
    }
}
