/*
 * Robolectric tests of the app's push handling, run against a StubServer. Each test has the user
 * BEN act on the server, for example by creating a yawn or a chat notification. It then reads the
 * message the server queued for this device's token and hands it to PushListenerService as an
 * intent. Assertions check the posted notification, the notification counter and tab badge, the
 * activities and services its intents start, and what YawnBackService writes into server.db. The
 * fields are shared by all helpers. setUp must run its steps in order: start the server, create
 * BEN, sign in, then capture the started activity and service.
 */
package wtf.yawn.push;

import android.Manifest;
import android.app.Application;
import android.app.PendingIntent;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.widget.TextView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import stubserver.StubServer;
import wtf.yawn.R;
import wtf.yawn.activities.ChatActivity;
import wtf.yawn.activities.LoginActivity;
import wtf.yawn.activities.MainActivity;
import wtf.yawn.activities.YawnDetailsActivity;
import wtf.yawn.api.ApiFirebase;
import wtf.yawn.api.retro.RequestCreateUser;
import wtf.yawn.api.retro.RequestCreateYawn;
import wtf.yawn.api.retro.RequestNotifyChat;
import wtf.yawn.common.SharedPreferencesTools;
import wtf.yawn.common.SingletonRetrofit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Anna signs in through LoginActivity; her friend Ben (signed up on the stub server) yawns or chats at her. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class PushTest {
    /**
     * The uid under which the other user is created on the server; every push in these tests is
     * sent from it to the signed-in uid.
     */
    private static final String BEN = "uid-ben";
    private StubServer server;
    private Application app;
    private ApiFirebase api;
    private String uid;
    /**
     * The intent LoginActivity starts once sign-in succeeds; tests reuse it to launch MainActivity
     * as the signed-in user.
     */
    private Intent mainIntent;
    /**
     * The first service started after sign-in, kept so newDeviceTokenReachesTheServer can check
     * which service it resolves to.
     */
    private Intent tokenRefresh;

    @Before
    public void setUp() throws Exception {
        server = StubServer.startFromSettings();
        app = RuntimeEnvironment.getApplication();
        api = SingletonRetrofit.getInstanceApiFirebase();
        // get parses JSON into Gson's generic types, so a JSON object arrives as a Map and its
        // token member is read by key.
        String benToken = this.<Map<String, String>>get("facebook/login?account=ben").get("token");
        assertTrue(api.createUser(new RequestCreateUser(BEN, benToken, "device-ben")).execute().isSuccessful());
        LoginActivity.setIntroShown(app);
        // The click returns before sign-in finishes, because the login runs on a background thread
        // and reports back through the main looper; that is why the next line awaits the started
        // activity instead of reading it directly.
        Robolectric.buildActivity(LoginActivity.class).setup().get().findViewById(R.id.login_button).performClick();
        mainIntent = await(() -> shadowOf(app).getNextStartedActivity());
        // Read only after the started activity appeared, so the current user is set; this uid
        // receives every yawn and chat below.
        uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
        // The Instance ID stand-in starts it when LoginActivity first asks for the token.
        tokenRefresh = shadowOf(app).getNextStartedService();
    }

    @After
    public void tearDown() {
        // Runs work still queued on the main looper while the server is still up, before it is
        // stopped.
        shadowOf(Looper.getMainLooper()).idle();
        server.stop();
    }

    @Test
    public void yawnPushShowsNotificationBadgeAndOpensDetails() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class, mainIntent).setup().get();
        yawnFromBen();
        // onlyNotification also asserts that exactly one notification is posted.
        Notification n = onlyNotification();
        assertEquals("Yawn from Ben Walker", title(n));
        assertEquals("#sleepy @ Old Town Market Square", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals("Yawn back", n.actions[0].title.toString());
        assertEquals(1, SharedPreferencesTools.getNotificationCounter());
        // The badge lives in the custom view of tab 1 of the main tab layout.
        TextView badge = (TextView) ((TabLayout) main.findViewById(R.id.tabLayoutMain)).getTabAt(1)
                .getCustomView().findViewById(R.id.tab_notification_badge);
        assertEquals(View.VISIBLE, badge.getVisibility());
        assertEquals("1", badge.getText().toString());
        // Sending the content intent starts the details activity, which is read back as the next
        // started activity.
        n.contentIntent.send();
        Intent details = shadowOf(app).getNextStartedActivity();
        assertEquals(YawnDetailsActivity.class.getName(), details.getComponent().getClassName());

        // Had the user not opened it, a second push makes the two one summary.
        yawnFromBen();
        // Still exactly one notification, so the second push replaced the first with a summary
        // rather than adding a second one; the counter moved from 1 to 2.
        assertEquals("You have 2 new yawns", title(onlyNotification()));
        assertEquals("2", badge.getText().toString());

        YawnDetailsActivity activity = Robolectric.buildActivity(YawnDetailsActivity.class, details).setup().get();
        TextView author = activity.findViewById(R.id.details_author_name);
        // The author name and button text fill in asynchronously; a false check keeps await
        // polling until they match.
        await(() -> "Ben".equals(author.getText().toString()));
        TextView button = activity.findViewById(R.id.yawnBackBtn);
        await(() -> "Yawn back".equals(button.getText().toString()));
    }

    @Test
    public void yawnBackActionSendsAYawnFromHereAndNotifies() throws Exception {
        // Permission and GPS are enabled before the tap, so the service waits for a fix instead of
        // failing as in locationOffGivesTheRetryNotification.
        locationOn();
        String key = yawnFromBen();
        ServiceController<YawnBackService> service = tapYawnBack();
        // The fix arrives only after the service has started, so the service must keep waiting for
        // it.
        fixAtLazienki();
        await(() -> "Yawned back!".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("You yawned back at Ben Walker", title(onlyNotification()));
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
        // The yawn back is stored as a child of the original yawn under yawns-descendants; the
        // first child's key is the new yawn's key, whose sender and place are checked next.
        String backKey = ((JsonObject) server.db.get("yawns-descendants/" + key)).entrySet().iterator().next().getKey();
        assertEquals(uid, server.db.get("yawns/" + backKey + "/fromUser/uid").getAsString());
        assertEquals("lazienki-park", server.db.get("yawns/" + backKey + "/location/placeId").getAsString());
        service.destroy();
    }

    @Test
    public void yawnBacksTappedBeforeTheFixAreEachSent() throws Exception {
        locationOn();
        String first = yawnFromBen();
        ServiceController<YawnBackService> service = tapYawnBack();
        SharedPreferencesTools.setNotificationCounter(0); // seen, so the next push has its own action
        String second = yawnFromBen();
        // Second tap: the receiver starts the service again, and the running instance gets that
        // intent through onStartCommand with startId 2, while the first request is still waiting
        // for a fix.
        onlyNotification().actions[0].actionIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
        service.get().onStartCommand(shadowOf(app).getNextStartedService(), 0, 2);
        // fixAtLazienki always returns true, so a new fix is simulated on every poll until the
        // second yawn back appears; the next line then checks that the first one was sent too.
        await(() -> fixAtLazienki() && server.db.get("yawns-descendants/" + second) != null);
        assertNotNull(server.db.get("yawns-descendants/" + first));
        service.destroy();
    }

    @Test
    public void yawnBackWithoutAPlaceFromGeocodingGivesTheRetryNotification() throws Exception {
        locationOn();
        yawnFromBen();
        // Without the app's settings beside its data, the stub server refuses the Google key.
        server.stop();
        // Only the three data files are copied into a fresh temporary folder, and the server
        // restarts on the port taken from backend_url, so the app keeps reaching it.
        File data = Files.createTempDirectory("stub-server").toFile();
        for (String file : new String[] {"accounts.json", "places.json", "achievements.json"}) {
            Files.copy(Paths.get("stubs/server", file), data.toPath().resolve(file));
        }
        server = StubServer.start(Uri.parse(app.getString(R.string.backend_url)).getPort(), data);
        ServiceController<YawnBackService> service = tapYawnBack();
        fixAtLazienki();
        // The failure comes only after the server's reply, so the test waits for the service to
        // stop itself.
        await(() -> shadowOf(service.get()).isStoppedBySelf());
        assertEquals("Yawn back failed", title(onlyNotification()));
        service.destroy();
    }

    @Test
    public void locationOffGivesTheRetryNotification() throws Exception {
        // Permission is granted but both providers are off, so the failure comes from the
        // providers and not from the permission.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager locationManager = app.getSystemService(LocationManager.class);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(locationManager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        yawnFromBen();
        ServiceController<YawnBackService> service = tapYawnBack();
        Notification n = onlyNotification();
        assertEquals("Yawn back failed", title(n));
        assertEquals("Retry", n.actions[0].title.toString());
        // Checked right after tapYawnBack with no fix simulated, so the service stopped without
        // waiting for a location.
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
        service.destroy();
    }

    @Test
    public void expiredYawnOnlyShowsItsToast() throws Exception {
        // The tags are null here, and the push is taken without being delivered so that its data
        // can be edited first.
        api.createYawn(BEN, uid, new RequestCreateYawn("old-town-square", null)).execute();
        Map<String, String> push = takePush();
        long expiry = System.currentTimeMillis() + 2000;
        // Rewrites the first expirationTimeStamp in the JSON data string to 2000 ms from now. For
        // example, at a clock of 1000 it becomes 3000, so the notification is still valid when
        // posted.
        push.put("data", push.get("data").replaceFirst("\"expirationTimeStamp\":\\d+", "\"expirationTimeStamp\":" + expiry));
        deliver(push);
        PendingIntent yawnBack = onlyNotification().actions[0].actionIntent;
        // Sleeps until 10 ms past that expiry, about 2010 ms in total, so the tap happens just
        // after the yawn expired.
        Thread.sleep(expiry + 10 - System.currentTimeMillis());
        yawnBack.send();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("This yawn has expired", ShadowToast.getTextOfLatestToast());
        // No service is started, so an expired yawn stops at the toast.
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void chatPushOpensTheChat() throws Exception {
        String chatKey = api.getChat(BEN, uid).execute().body().data.chatKey;
        assertTrue(api.chatNotify(new RequestNotifyChat(BEN, chatKey)).execute().isSuccessful());
        deliver(takePush());
        Notification n = onlyNotification();
        assertEquals("Chat: Ben Walker", title(n));
        assertEquals("New message", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        n.contentIntent.send();
        Intent chat = shadowOf(app).getNextStartedActivity();
        assertEquals(chatKey, chat.getStringExtra("EXTRA_CHATKEY"));
        Robolectric.buildActivity(ChatActivity.class, chat).setup();
        // Opening ChatActivity from the intent clears the chat notification.
        assertTrue(shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications().isEmpty());
    }

    @Test
    public void newDeviceTokenReachesTheServer() throws Exception {
        String token = FirebaseInstanceId.getInstance().getToken();
        assertEquals(TokenRefreshService.class.getName(), app.getPackageManager().resolveService(tokenRefresh, 0).serviceInfo.name);
        // The stored device entry is cleared first, so finding the token there afterwards proves
        // the service wrote it.
        server.db.set("backend/devices/" + uid, null);
        Robolectric.buildService(TokenRefreshService.class, tokenRefresh).create().startCommand(0, 1);
        // await returns the stored element once it is non-null.
        assertEquals(token, await(() -> server.db.get("backend/devices/" + uid)).getAsString());

        server.db.set("backend/devices/" + uid, null);
        // Second path: MainActivity sends the token again when the server entry is missing, and
        // the test waits until the stored token state is neither null nor false.
        Robolectric.buildActivity(MainActivity.class, mainIntent).setup();
        await(SharedPreferencesTools::getDeviceTokenState);
        assertEquals(token, server.db.get("backend/devices/" + uid).getAsString());
    }

    @Test
    public void soundAndVibrationSwitchedOffLeaveThemOut() throws Exception {
        SharedPreferencesTools.setKeyNotifySound(false);
        SharedPreferencesTools.setKeyNotifyVibration(false);
        yawnFromBen();
        Notification n = onlyNotification();
        // Masks both default flags; a result of 0 means neither the default sound nor the default
        // vibration is requested.
        assertEquals(0, n.defaults & (Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE));
        assertNull(n.sound);
        assertNull(n.vibrate);
    }

    private void locationOn() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf(app.getSystemService(LocationManager.class)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
    }

    /** A GPS fix at Lazienki Park; true, for await. */
    private boolean fixAtLazienki() {
        LocationManager locationManager = app.getSystemService(LocationManager.class);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(52.2160);
        here.setLongitude(21.0350);
        here.setAccuracy(20);
        here.setTime(System.currentTimeMillis());
        shadowOf(locationManager).simulateLocation(here);
        return true;
    }

    /** Taps the notification's yawn-back action; YawnBackReceiver starts YawnBackService, run here. */
    private ServiceController<YawnBackService> tapYawnBack() throws Exception {
        onlyNotification().actions[0].actionIntent.send();
        // Idling lets the receiver run and start the service, whose intent is then used to build
        // and start YawnBackService by hand.
        shadowOf(Looper.getMainLooper()).idle();
        ServiceController<YawnBackService> service = Robolectric.buildService(YawnBackService.class,
                shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        // Runs what the service posted to the main looper on start, such as a failure notification
        // or a location request.
        shadowOf(Looper.getMainLooper()).idle();
        return service;
    }

    private String yawnFromBen() throws Exception {
        RequestCreateYawn request = new RequestCreateYawn("old-town-square", Collections.singletonList("sleepy"));
        // The server answers with the new yawn's key, which callers use to find its yawn backs.
        String key = api.createYawn(BEN, uid, request).execute().body().data.newYawnKey;
        deliver(takePush());
        return key;
    }

    /** The one push the stub server keeps for this device. */
    private Map<String, String> takePush() throws Exception {
        List<Map<String, String>> pushes = get("push/messages?devicetoken=" + FirebaseInstanceId.getInstance().getToken());
        // Fails if the server returns no message, or more than one, for this device's token.
        assertEquals(1, pushes.size());
        return pushes.get(0);
    }

    /** Hands the push to PushListenerService, as Android would. */
    private void deliver(Map<String, String> push) {
        Intent intent = new Intent("com.google.firebase.MESSAGING_EVENT");
        // Each field is copied as a string extra, so the nested data JSON stays a single string.
        for (Map.Entry<String, String> e : push.entrySet()) intent.putExtra(e.getKey(), e.getValue());
        Robolectric.buildService(PushListenerService.class, intent).create().startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Notification onlyNotification() {
        List<Notification> all = shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications();
        assertEquals(1, all.size());
        return all.get(0);
    }

    private static String title(Notification n) {
        return n.extras.getCharSequence(Notification.EXTRA_TITLE).toString();
    }

    /**
     * Polls up to 100 times, 100 ms apart (about 10 s), and idles the main looper before each
     * check so posted callbacks run. Null and Boolean.FALSE mean not ready; any other value is
     * returned.
     */
    private static <T> T await(Callable<T> check) throws Exception {
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            T result = check.call();
            if (result != null && !Boolean.FALSE.equals(result)) return result;
            Thread.sleep(100);
        }
        throw new AssertionError("timed out");
    }

    private <T> T get(String path) throws Exception {
        // The path is appended to backend_url as it stands, so that setting must end with a slash.
        URL url = new URL(app.getString(R.string.backend_url) + path);
        try (InputStreamReader in = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) {
            // Parsing to Object gives Maps for JSON objects, Lists for arrays and Doubles for
            // numbers; the unchecked cast means a wrong T fails only where the caller uses the
            // result.
            @SuppressWarnings("unchecked") T result = (T) new Gson().fromJson(in, Object.class);
            return result;
        }
    }
}
