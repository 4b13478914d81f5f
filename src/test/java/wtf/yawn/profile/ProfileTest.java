/*
 * Checks another user's profile and the settings tab under Robolectric at SDK 35, against a
 * StubServer that each test starts and stops. Every test begins with Ben created through the app's
 * Retrofit API. signIn then logs in as Anna through LoginActivity and records her uid from
 * YawnApplication, which the yawn helper needs. next asserts the class of the next Intent the app
 * started, and the activity is then built from that Intent. click and waitFor advance the main
 * looper's clock, so ButterKnife listeners, bottom sheets and asynchronous loads can settle before
 * the assertions.
 */
package wtf.yawn.profile;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.BottomSheetBehavior;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.firebase.auth.FirebaseAuth;
import com.google.gson.JsonParser;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.parceler.Parcels;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.net.URL;
import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Scanner;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;
import wtf.yawn.R;
import wtf.yawn.YawnApplication;
import wtf.yawn.activities.EventRemoteConfigAchievements;
import wtf.yawn.activities.FragmentProfileSettings;
import wtf.yawn.activities.FriendsListActivity;
import wtf.yawn.activities.LoginActivity;
import wtf.yawn.activities.MainActivity;
import wtf.yawn.activities.ProfileActivity;
import wtf.yawn.activities.WebViewActivity;
import wtf.yawn.activities.YawnDetailsActivity;
import wtf.yawn.api.retro.Achievement;
import wtf.yawn.api.retro.RequestCreateUser;
import wtf.yawn.api.retro.RequestCreateYawn;
import wtf.yawn.api.retro.UserSimple;
import wtf.yawn.api.retro.Yawn;
import wtf.yawn.api.retro.GitHubLibrary;
import wtf.yawn.common.SharedPreferencesTools;
import wtf.yawn.common.SingletonRetrofit;
import wtf.yawn.database.FirebaseDatabaseTest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Another user's profile and the profile settings tab, from sign-in on. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class ProfileTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private StubServer server;
    /**
     * Anna's uid, set only by signIn; it stays null until then.
     */
    private String anna;

    @Before
    public void setUp() throws Exception {
        server = StubServer.startFromSettings();
        // Ben gets a fixed uid, while Anna's comes from the login flow.
        signUp("uid-ben", "ben");
    }

    @After
    public void tearDown() {
        shadowOf(Looper.getMainLooper()).idle();
        server.stop();
    }

    @Test
    public void anotherUsersProfileFromTheLeaderboard() throws Exception {
        Intent main = signIn();
        // Ben yawns to Anna twice and Anna yawns back his first, so Ben shows 2 yawns and 1 yawn
        // back, and last is his newest.
        String first = yawn("uid-ben", anna, "old-town-square", null);
        yawn(anna, "uid-ben", "palace-of-culture", first);
        String last = yawn("uid-ben", anna, "science-centre", null);
        MainActivity home = Robolectric.buildActivity(MainActivity.class, main).setup().get();
        ((ViewPager) home.findViewById(R.id.viewMainPager)).setCurrentItem(2);
        RecyclerView leaderboard = (RecyclerView) home.findViewById(R.id.leaderboard_recycler_view);
        assertTrue(waitFor(() -> leaderboard.getChildCount() > 0));
        // Clears intents queued by earlier steps, so next sees the one from the photo tap.
        shadowOf(app).clearNextStartedActivities();
        click(leaderboard.getChildAt(0).findViewById(R.id.raw_person_photo));
        ActivityController<ProfileActivity> controller = Robolectric.buildActivity(ProfileActivity.class, next(ProfileActivity.class)).setup();
        ProfileActivity profile = controller.get();
        View p = profile.getWindow().getDecorView();
        RecyclerView achievements = (RecyclerView) p.findViewById(R.id.recyclerAchievements);
        // Waits for the refresh to end and for Ben's two achievements to be bound.
        assertTrue(waitFor(() -> !((SwipeRefreshLayout) p.findViewById(R.id.swipeRefreshLayout)).isRefreshing() && achievements.getChildCount() == 2));

        assertEquals("Ben", profile.getSupportActionBar().getTitle());
        assertEquals("2\nyawns", text(p, R.id.textYawns));
        assertEquals("1\nyawn back", text(p, R.id.textYawnBacks));
        assertEquals("2\nachievements", text(p, R.id.textAchievements));
        // The distance is stored in metres and shown in km with one decimal; for example, 2345
        // gives "2.3 km".
        double km = server.db.get("users-profiles/uid-ben/distanceTravelOfYawns").getAsDouble() / 1000;
        assertEquals(String.format("%.1f km", km), text(p, R.id.textDistance));
        assertEquals(View.VISIBLE, p.findViewById(R.id.fabYawn).getVisibility());
        GoogleMap[] map = new GoogleMap[1];
        ((MapView) p.findViewById(R.id.user_map)).getMapAsync(m -> map[0] = m);
        waitFor(() -> map[0] != null);
        // The camera centres on the midpoint of the old-town-square and science-centre latitudes,
        // the places of Ben's two yawns.
        assertEquals((52.2497 + 52.2419) / 2, map[0].getCameraPosition().target.latitude, 1e-6);

        click(achievements.getChildAt(1));
        // Tapping the second achievement collapses the bottom sheet open with its name and
        // counter.
        assertEquals(BottomSheetBehavior.STATE_COLLAPSED, BottomSheetBehavior.from(p.findViewById(R.id.bottom_sheet_achievement)).getState());
        assertEquals("First yawn", text(p, R.id.name));
        assertEquals("2", text(p, R.id.textCounter));

        click(p.findViewById(R.id.lastYawnLayout));
        // The last-yawn area opens the details of Ben's newest yawn.
        assertEquals(last, ((Yawn) Parcels.unwrap(next(YawnDetailsActivity.class).getParcelableExtra("YawnDetailsActivity.EXTRAS_YAWN"))).key);
        click(p.findViewById(R.id.textYawns));
        // The yawn count opens the friends list with Ben checked.
        ListView friends = (ListView) start(FriendsListActivity.class).findViewById(R.id.friendsList);
        assertEquals("Ben Walker", friends.getItemAtPosition(friends.getCheckedItemPosition()));

        // Back on the profile: one listener for each of Ben's two achievement categories and one grid
        // spacing; none once closed.
        controller.pause().stop().restart().resume();
        // Gives the restarted profile time to listen again before counting.
        Thread.sleep(1000);
        assertTrue(waitFor(() -> FirebaseDatabaseTest.listenersAt("users-achievements/uid-ben") == 2));
        // One decoration after the restart means a second start added no extra spacing.
        assertEquals(1, achievements.getItemDecorationCount());
        controller.pause().stop().destroy();
        assertEquals(0, FirebaseDatabaseTest.listenersAt("users-achievements/uid-ben"));
    }

    @Test
    public void ownProfileAndAchievementsOnTheSettingsTab() throws Exception {
        Intent main = signIn();
        yawn(anna, "uid-ben", "old-town-square", null);
        yawn(anna, "uid-ben", "palace-of-culture", null);
        View tab = settingsTab(main);
        RecyclerView achievements = (RecyclerView) tab.findViewById(R.id.achievementsRecycler);
        // Anna's two yawns give her one achievement.
        assertTrue(waitFor(() -> achievements.getChildCount() == 1));
        assertEquals("Anna Nowak", text(tab, R.id.username));
        assertEquals("2\nyawns", text(tab, R.id.details_yawns));
        GoogleMap[] map = new GoogleMap[1];
        ((MapView) tab.findViewById(R.id.main_map)).getMapAsync(m -> map[0] = m);
        // Latitude 0 means the camera has not been moved yet; waits until it points at her yawns.
        assertTrue(waitFor(() -> map[0] != null && map[0].getCameraPosition().target.latitude != 0));
        // Midpoint of the old-town-square and palace-of-culture latitudes, Anna's two yawn places.
        assertEquals((52.2497 + 52.2318) / 2, map[0].getCameraPosition().target.latitude, 1e-6);
        click(achievements.getChildAt(0));
        assertEquals("Sent a first yawn.", text(tab, R.id.description));
    }

    /** Achievements with one key count once in a hash set, whatever their other fields. */
    @Test
    public void achievementsWithOneKeyAreOneInAHashSet() {
        Achievement first = new Achievement(), again = new Achievement();
        first.key = again.key = "first-yawn";
        again.counter = 2;
        // Equality and hashing go by key alone; the differing counter does not matter.
        assertEquals(1, new HashSet<>(Arrays.asList(first, again)).size());
    }

    @Test
    public void soundAndVibrationSwitchesSetWhatNotificationsRead() throws Exception {
        View tab = settingsTab(signIn());
        // Both switches start on, so one click each turns sound and vibration off in the
        // preferences.
        click(tab.findViewById(R.id.switchTxSound));
        click(tab.findViewById(R.id.switchTxVibration));
        assertFalse(SharedPreferencesTools.getKeyNotifySound());
        assertFalse(SharedPreferencesTools.getKeyNotifyVibration());
    }

    @Test
    public void privateSwitchHidesTheProfileFromOthers() throws Exception {
        click(settingsTab(signIn()).findViewById(R.id.switchTxPrivate));
        // The switch must write privateProfile true on the server for Anna.
        assertTrue(waitFor(() -> server.db.get("users-profiles/" + anna + "/privateProfile").getAsBoolean()));
        // Acts as Ben, so Anna's profile is seen by another user.
        YawnApplication.firebaseCurrentUserId = "uid-ben";
        assertEquals(View.GONE, profileOf(anna).findViewById(R.id.fabYawn).getVisibility());
    }

    @Test
    public void aboutListsTheLibrariesAndOpensOne() throws Exception {
        click(settingsTab(signIn()).findViewById(R.id.textAbout));
        ListView list = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        assertEquals(GitHubLibrary.getAllLibraries().size(), list.getCount());
        GitHubLibrary library = GitHubLibrary.getAllLibraries().get(1);
        // position 1 with id 1 and no row view selects the second library.
        list.performItemClick(null, 1, 1);
        WebViewActivity web = start(WebViewActivity.class);
        assertEquals(library.libraryName, web.getSupportActionBar().getTitle());
        assertEquals(library.url, shadowOf((WebView) web.findViewById(R.id.webview)).getLastLoadedUrl());
    }

    @Test
    public void feedbackOpensTheFeedbackPage() throws Exception {
        click(settingsTab(signIn()).findViewById(R.id.textFeedback));
        String url = shadowOf((WebView) start(WebViewActivity.class).findViewById(R.id.webview)).getLastLoadedUrl();
        assertEquals(app.getString(R.string.feedback_url), url);
        // The feedback URL is also fetched from the server and must serve a page with that
        // heading.
        assertTrue(read(url).contains("<h1>Feedback</h1>"));
    }

    @Test
    public void logoutReturnsToLogin() throws Exception {
        click(settingsTab(signIn()).findViewById(R.id.textLogout));
        LoginActivity login = start(LoginActivity.class);
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        assertEquals(View.VISIBLE, login.findViewById(R.id.login_button).getVisibility());
    }

    @Test
    public void ownProfileHasNoYawnButtonAndAchievementsFollowRemoteConfig() throws Exception {
        YawnApplication.firebaseCurrentUserId = "uid-ben";
        // Posted sticky, so the event is still held when the profile is created afterwards.
        EventBus.getDefault().postSticky(new EventRemoteConfigAchievements(false));
        ProfileActivity profile = profileOf("uid-ben");
        assertEquals(View.GONE, profile.findViewById(R.id.fabYawn).getVisibility());
        assertEquals(View.GONE, profile.findViewById(R.id.layoutAchievements).getVisibility());
    }

    /** The profile of uid as a map marker opens it, once loaded. */
    private ProfileActivity profileOf(String uid) throws Exception {
        UserSimple user = new UserSimple();
        user.uid = uid;
        // Only the uid is set; the profile loads everything else.
        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class, ProfileActivity.buildIntent(app, user)).setup().get();
        assertTrue(waitFor(() -> !((SwipeRefreshLayout) profile.findViewById(R.id.swipeRefreshLayout)).isRefreshing()));
        return profile;
    }

    /** Signs in as anna the app's way; returns the MainActivity intent LoginActivity started. */
    private Intent signIn() throws Exception {
        LoginActivity.setIntroShown(app);
        click(Robolectric.buildActivity(LoginActivity.class).setup().get().findViewById(R.id.login_button));
        Intent[] next = new Intent[1];
        // Takes whatever activity login starts first; callers build it as MainActivity.
        assertTrue(waitFor(() -> (next[0] = shadowOf(app).getNextStartedActivity()) != null));
        // Anna's uid is known only after the login completes.
        anna = YawnApplication.firebaseCurrentUserId;
        return next[0];
    }

    /** MainActivity on tab 4; the settings fragment's view once the profile has loaded. */
    private View settingsTab(Intent main) throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, main).setup().get();
        ((ViewPager) activity.findViewById(R.id.viewMainPager)).setCurrentItem(4);
        // The settings fragment is found by type among the pager's fragments.
        View tab = activity.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof FragmentProfileSettings).findFirst().get().getView();
        assertTrue(waitFor(() -> text(tab, R.id.username).length() > 0));
        // Drops intents queued while loading, so a later next sees only the click's.
        shadowOf(app).clearNextStartedActivities();
        return tab;
    }

    private <T extends Activity> T start(Class<T> type) {
        return Robolectric.buildActivity(type, next(type)).setup().get();
    }

    private Intent next(Class<?> type) {
        Intent intent = shadowOf(app).getNextStartedActivity();
        // A missing intent makes getComponent throw instead of failing the assertion.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return intent;
    }

    private void signUp(String uid, String account) throws IOException {
        String token = new JsonParser().parse(read(app.getString(R.string.backend_url) + "facebook/login?account=" + account)).getAsJsonObject().get("token").getAsString();
        // Creates the user through the app's own API with the login token and a device id made
        // from the account.
        assertTrue(SingletonRetrofit.getInstanceApiFirebase().createUser(new RequestCreateUser(uid, token, "device-" + account)).execute().isSuccessful());
    }

    private static String read(String url) throws IOException {
        // The "\A" delimiter makes the whole stream a single token.
        return new Scanner(new URL(url).openStream(), "UTF-8").useDelimiter("\\A").next();
    }

    private String yawn(String from, String to, String placeId, String parentKey) throws IOException {
        RequestCreateYawn request = new RequestCreateYawn(placeId, Collections.<String>emptyList());
        request.yawnedBackYawnKey = parentKey;
        // The new yawn's key, taken from the response body's data.
        return SingletonRetrofit.getInstanceApiFirebase().createYawn(from, to, request).execute().body().data.newYawnKey;
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** ButterKnife's listeners stay off until the looper runs again; sheets settle over time. */
    private static void click(View view) {
        view.performClick();
        // idleFor moves the looper clock forward 1 s, so delayed posts run as well.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private static boolean waitFor(BooleanSupplier done) throws InterruptedException {
        // Up to 10 s of wall time, advancing the looper 100 ms before each check; returns false
        // instead of failing, so callers wrap it in assertTrue.
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; Thread.sleep(100)) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            if (done.getAsBoolean()) return true;
        }
        return false;
    }
}
