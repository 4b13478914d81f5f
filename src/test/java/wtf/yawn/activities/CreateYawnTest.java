/*
 * Drives yawn creation the way a user would: each test signs accounts in through LoginActivity,
 * then builds each activity the app starts from the intent it queued on the Robolectric
 * application. It finally checks the paths the send wrote into StubServer's db. The helpers start,
 * signIn and send take intents off that queue, so they must be called in the same order the app
 * starts its screens. State shared between steps lives in statics such as
 * YawnApplication.firebaseCurrentUserId and lastKnownLocation, which therefore name whoever signed
 * in last. The await helper polls the main looper because the server answers asynchronously.
 */
package wtf.yawn.activities;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonElement;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Map;
import java.util.TreeSet;
import java.util.function.Supplier;

import stubserver.StubServer;
import wtf.yawn.R;
import wtf.yawn.YawnApplication;
import wtf.yawn.activities.ui.DialogSlothFar;
import wtf.yawn.api.Hashtag;
import wtf.yawn.api.retro.RequestCreateYawn;
import wtf.yawn.api.retro.Yawn;
import wtf.yawn.common.SharedPreferencesTools;
import wtf.yawn.common.SingletonRetrofit;
import wtf.yawn.common.YawnSendingTools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Creating a yawn through FriendsListActivity, from the app's entry points, against the stub server. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class CreateYawnTest {
    /**
     * A new server is started for each test and stopped in tearDown.
     */
    private StubServer server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        // LoginActivity.setIntroShown makes login go straight to the main screen, without the
        // intro.
        server = StubServer.startFromSettings();
        app = RuntimeEnvironment.getApplication();
        LoginActivity.setIntroShown(app);
        // lastKnownLocation is static and would otherwise carry over a fix left by an earlier
        // test.
        YawnApplication.lastKnownLocation = null;
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        // The device stands at the Old Town Market Square.
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(52.2497);
        fix.setLongitude(21.0122);
        // Accuracy of 20 m, within what the place button accepts; assertions on the
        // yawns-geohashes path depend on these coordinates.
        fix.setAccuracy(20);
        fix.setTime(System.currentTimeMillis());
        LocationManager locationManager = app.getSystemService(LocationManager.class);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // Tests that need to start without a fix clear this entry again.
        shadowOf(locationManager).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
    }

    @After
    public void tearDown() {
        // Runs what is queued, e.g. ButterKnife's re-enabling of clicks (a static flag).
        shadowOf(Looper.getMainLooper()).idle();
        // The looper is idled first so queued work does not reach a stopped server.
        server.stop();
    }

    @Test
    public void createFromTheMapsCreateButton() throws Exception {
        // Signing the recipient up first gives the sender exactly one friend, which openFromMap
        // waits for.
        String ben = signUp("ben");
        FriendsListActivity friends = openFromMap("anna", 1);
        pick(friends, 0);
        pickPlace(friends);
        String key = send(friends, "tired", "nap");

        // The sender signed in last, so the static now holds the sender's id.
        String anna = YawnApplication.firebaseCurrentUserId;
        // The yawn is stored under the sender with the recipient in toUsers, and a copy is stored
        // under the recipient.
        assertEquals(ben, server.db.get("users-yawns/" + anna + "/" + key + "/toUsers/" + ben + "/uid").getAsString());
        assertNotNull(server.db.get("users-yawns/" + ben + "/" + key));
        assertNotNull(server.db.get("yawns-geohashes/u3qcn/" + key));
        assertNotNull(server.db.get("hashtags-yawns/tired/" + key));
        assertNotNull(server.db.get("hashtags-yawns/nap/" + key));
        // backend/devices maps the recipient to a device, and that device's push queue must
        // mention the new key.
        assertTrue(server.db.get("backend/pushes/" + server.db.get("backend/devices/" + ben).getAsString()).toString().contains(key));
    }

    @Test
    public void createFromAFriendsProfileAndFromAHashtagPage() throws Exception {
        String ben = signUp("ben");
        MainActivity main = startAs("anna");
        // await treats null as not yet, so a condition becomes a value by mapping false to null.
        await(() -> main.getFriends().size() == 1 ? true : null);

        // The profile's button opens FriendsListActivity with that friend already chosen, so there
        // is no pick before sending.
        Robolectric.buildActivity(ProfileActivity.class, ProfileActivity.buildIntent(main, main.getFriends().get(0)))
                .setup().get().findViewById(R.id.fabYawn).performClick();
        FriendsListActivity friends = start(FriendsListActivity.class);
        pickPlace(friends);
        String key = send(friends);
        assertNotNull(server.db.get("users-yawns/" + ben + "/" + key));

        // A hashtag page starts creation with the tag set but no friend, so one is picked once the
        // list has loaded.
        Robolectric.buildActivity(HashtagActivity.class, HashtagActivity.buildIntent(main, new Hashtag("coffee")))
                .setup().get().findViewById(R.id.fab_add).performClick();
        FriendsListActivity fromTag = start(FriendsListActivity.class);
        await(() -> ((ListView) fromTag.findViewById(R.id.friendsList)).getCount() == 1 ? true : null);
        pick(fromTag, 0);
        pickPlace(fromTag);
        key = send(fromTag);
        assertNotNull(server.db.get("users-yawns/" + ben + "/" + key));
        // The tag from the hashtag page was attached to the yawn.
        assertNotNull(server.db.get("hashtags-yawns/coffee/" + key));
    }

    @Test
    public void yawnBackFromAReceivedYawnsDetailsWithoutAFixPicksThePlaceOnceOneArrives() throws Exception {
        // The fix is saved before being cleared, so it can be delivered later with
        // simulateLocation.
        LocationManager locationManager = app.getSystemService(LocationManager.class);
        Location fix = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        shadowOf(locationManager).setLastKnownLocation(LocationManager.GPS_PROVIDER, null);
        String anna = signUp("anna");
        String ben = signUp("ben");
        // The parent yawn is created straight through the API, from the sender to the recipient
        // with no tags, without going through the UI.
        String parent = SingletonRetrofit.getInstanceApiFirebase().createYawn(anna, ben,
                new RequestCreateYawn("palace-of-culture", new ArrayList<String>())).execute().body().data.newYawnKey;
        Yawn received = new Gson().fromJson(server.db.get("users-yawns/" + ben + "/" + parent), Yawn.class);

        // Opened as a notification opens it: no main screen, so nothing else follows the location.
        YawnDetailsActivity details = Robolectric.buildActivity(YawnDetailsActivity.class,
                YawnDetailsActivity.buildIntent(app, received)).setup().get();
        TextView button = details.findViewById(R.id.yawnBackBtn);
        // The button only reads yawn_back once the details have loaded.
        await(() -> button.getText().toString().equals(details.getString(R.string.yawn_back)) ? true : null);
        button.performClick();
        FriendsListActivity friends = start(FriendsListActivity.class);
        friends.findViewById(R.id.buttonPlace).performClick();
        // Without a fix the place button shows DialogSlothFar instead of starting the picker.
        assertTrue(ShadowDialog.getLatestDialog() instanceof DialogSlothFar);
        // simulateLocation passes the saved fix to the registered listeners; the idle lets them
        // run before the place is picked.
        shadowOf(locationManager).simulateLocation(fix);
        shadowOf(Looper.getMainLooper()).idle();
        pickPlace(friends);
        // The place name returned by the picker is shown on the button.
        assertEquals("Old Town Market Square", ((TextView) friends.findViewById(R.id.buttonPlace)).getText().toString());
        String key = send(friends);

        // A yawn back is stored as a descendant of the parent, and the parent's entry for the
        // recipient is marked hasYawnedBack.
        assertNotNull(server.db.get("yawns-descendants/" + parent + "/" + key));
        assertTrue(server.db.get("yawns/" + parent + "/toUsers/" + ben + "/hasYawnedBack").getAsBoolean());
        TextView popularity = details.findViewById(R.id.details_yawns_popularity);
        // The details screen opened earlier updates its count to one yawn back.
        await(() -> popularity.getText().toString().startsWith("1 Yawn Back") ? true : null);
    }

    @Test
    public void userWithoutFriendsYawnsAtAFakeFriend() throws Exception {
        // An account with no friends signed up still waits for three entries in the friends sheet.
        FriendsListActivity friends = openFromMap("dan", 3);
        pick(friends, 0);
        pickPlace(friends);
        String key = send(friends);

        String dan = YawnApplication.firebaseCurrentUserId;
        // The first entry is a fake friend, so toUsers holds a flag with isFake true.
        assertTrue(server.db.get("users-yawns/" + dan + "/" + key + "/toUsers").toString().contains("\"isFake\":true"));
        // After the send the flag is back to false.
        assertFalse(SharedPreferencesTools.getYawnCreateIsFake());
    }

    @Test
    public void withoutConnectionTheCreateButtonShowsADialogThatCloses() throws Exception {
        MainActivity main = startAs("anna");
        ConnectivityManager connectivity = app.getSystemService(ConnectivityManager.class);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        // A null active network means offline; the real one is saved so it can be restored.
        shadowOf(connectivity).setActiveNetworkInfo(null);

        main.findViewById(R.id.bottom_sheet_fab).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // No activity is started while offline.
        assertNull(shadowOf(app).getNextStartedActivity());
        View ok = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        assertEquals(View.VISIBLE, ok.getVisibility());
        ok.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());

        // With the network restored, the same button now opens FriendsListActivity; start()
        // asserts this.
        shadowOf(connectivity).setActiveNetworkInfo(network);
        main.findViewById(R.id.bottom_sheet_fab).performClick();
        start(FriendsListActivity.class);
    }

    @Test
    public void withoutALocationOrWithACoarseOneThePlaceIsNotPicked() throws Exception {
        shadowOf(app.getSystemService(LocationManager.class)).setLastKnownLocation(LocationManager.GPS_PROVIDER, null);
        FriendsListActivity friends = openFromMap("anna", 3);
        friends.findViewById(R.id.buttonPlace).performClick();
        // Without any fix the place button shows the dialog.
        assertTrue(ShadowDialog.getLatestDialog() instanceof DialogSlothFar && ShadowDialog.getLatestDialog().isShowing());
        Location coarse = new Location(LocationManager.NETWORK_PROVIDER);
        // A location one metre less accurate than LOCATION_MINIMAL_ACCURACY is still refused.
        coarse.setAccuracy(YawnSendingTools.LOCATION_MINIMAL_ACCURACY + 1);
        YawnApplication.lastKnownLocation = coarse;
        // reset() clears the dialog recorded first, so the next assertion sees only the dialog
        // from the second click.
        ShadowDialog.reset();
        friends.findViewById(R.id.buttonPlace).performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof DialogSlothFar);
        // Neither click started the picker.
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void withoutAFriendPickedNothingIsSent() throws Exception {
        signUp("ben");
        FriendsListActivity friends = openFromMap("anna", 1);
        pickPlace(friends);

        // Sending with a place but no friend shows a toast and writes no yawns.
        friends.findViewById(R.id.buttonSend).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(friends.getString(R.string.create_no_friend_picked), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app).getNextStartedActivity());
        assertNull(server.db.get("yawns"));
    }

    @Test
    public void aRefusedCreateGoesBackToTheMainScreen() throws Exception {
        String ben = signUp("ben");
        FriendsListActivity friends = openFromMap("anna", 1);
        pick(friends, 0);
        pickPlace(friends);
        // Removing the recipient's user record makes the server refuse the create.
        server.db.set("users/" + ben, null);

        friends.findViewById(R.id.buttonSend).performClick();
        // The details screen opens first; after the error the app starts MainActivity again and
        // shows the error toast.
        start(YawnDetailsActivity.class);
        Intent back = await(() -> shadowOf(app).getNextStartedActivity());
        assertEquals(MainActivity.class.getName(), back.getComponent().getClassName());
        assertEquals(friends.getString(R.string.error), ShadowToast.getTextOfLatestToast());
        assertNull(server.db.get("yawns"));
    }

    // ---- The app's flow

    /** Signs in through LoginActivity as the stub account; returns the MainActivity intent it starts. */
    private Intent signIn(String account) throws Exception {
        // The system property chooses the account the login uses, and the finally block clears it
        // so the next sign-in does not inherit it.
        System.setProperty("yawn.facebook.account", account);
        try {
            Robolectric.buildActivity(LoginActivity.class).setup().get().findViewById(R.id.login_button).performClick();
            // The started intent is taken off the queue here, so signUp, which ignores it, leaves
            // nothing for the next start().
            return await(() -> shadowOf(app).getNextStartedActivity());
        } finally {
            System.clearProperty("yawn.facebook.account");
        }
    }

    private String signUp(String account) throws Exception {
        signIn(account);
        return YawnApplication.firebaseCurrentUserId;
    }

    private MainActivity startAs(String account) throws Exception {
        return Robolectric.buildActivity(MainActivity.class, signIn(account)).setup().get();
    }

    /** The map's create button, once the friends sheet has the given number of friends. */
    private FriendsListActivity openFromMap(String account, int friendCount) throws Exception {
        MainActivity main = startAs(account);
        await(() -> main.getFriends().size() == friendCount ? true : null);
        main.findViewById(R.id.bottom_sheet_fab).performClick();
        return start(FriendsListActivity.class);
    }

    private <T extends Activity> T start(Class<T> cls) throws Exception {
        // Takes the next started intent off the queue and fails if it opens a different activity
        // than expected.
        Intent intent = await(() -> shadowOf(app).getNextStartedActivity());
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /**
     * The item is clicked by position with a null view; the id passed is the same position.
     */
    private static void pick(FriendsListActivity friends, int position) {
        ((ListView) friends.findViewById(R.id.friendsList)).performItemClick(null, position, position);
    }

    /** The place button starts the place picker; its result is fed back. */
    private void pickPlace(FriendsListActivity friends) throws Exception {
        friends.findViewById(R.id.buttonPlace).performClick();
        // The picker is recorded both as a start for result and on the application's queue; the
        // second read removes it there, so the next start() does not find it.
        ShadowActivity.IntentForResult request = shadowOf(friends).getNextStartedActivityForResult();
        shadowOf(app).getNextStartedActivity();
        // The picker class is loaded from the intent's component name and built with that intent.
        Activity picker = Robolectric.buildActivity(Activity.class.getClassLoader()
                .loadClass(request.intent.getComponent().getClassName()).asSubclass(Activity.class), request.intent).setup().get();
        // The picker finishes itself once it has a result; receiveResult then delivers its result
        // code and intent to FriendsListActivity as an activity result.
        await(() -> picker.isFinishing() ? true : null);
        shadowOf(friends).receiveResult(request.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
    }

    /** Checks the tags once they are offered, sends, and waits until the details screen has the new yawn's key. */
    private String send(FriendsListActivity friends, String... tags) throws Exception {
        // Each tag is found by a view tag inside hashtagsLayout once the suggestions have loaded;
        // await returns the view once it exists.
        for (String tag : tags) await(() -> friends.findViewById(R.id.hashtagsLayout).<View>findViewWithTag(tag)).performClick();
        friends.findViewById(R.id.buttonSend).performClick();
        TextView popularity = start(YawnDetailsActivity.class).findViewById(R.id.details_yawns_popularity);
        // This text shows once the details screen has loaded the newly created yawn.
        await(() -> popularity.getText().toString().startsWith("No Yawn Backs") ? true : null);
        TreeSet<String> keys = new TreeSet<>();
        // The greatest key is taken as the newest one; this holds for Firebase push keys, which
        // sort by creation time.
        for (Map.Entry<String, JsonElement> e : server.db.get("yawns").getAsJsonObject().entrySet()) keys.add(e.getKey());
        return keys.last();
    }

    /** Lets the main looper run until the supplier gives a value, for up to 10 s. */
    private static <T> T await(Supplier<T> value) throws InterruptedException {
        // 100 rounds of 100 ms is 10 s; the looper is idled before each check, so a ready value
        // returns without sleeping.
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            T v = value.get();
            if (v != null) return v;
            Thread.sleep(100);
        }
        throw new AssertionError("timed out");
    }
}
