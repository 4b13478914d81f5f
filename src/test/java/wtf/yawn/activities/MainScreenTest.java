/*
 * Tests start-up, login, the intro, the main screen's tabs and badge, and logout, using a
 * StubServer started for each test. Activities are followed through the intents queued on the
 * Robolectric application: nextStarted waits for one, takes it and checks its class. logIn marks
 * the intro as shown, clicks the login button and builds the MainActivity it starts. Asynchronous
 * results are awaited with waitFor, which sleeps and idles the main looper. tearDown clears the
 * account property, because unknownAccountIsRefusedAndStaysAtLogin sets it and does not clear it
 * itself.
 */
package wtf.yawn.activities;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.google.firebase.auth.FirebaseAuth;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;
import wtf.yawn.R;
import wtf.yawn.YawnApplication;
import wtf.yawn.activities.intro.IntroActivity;
import wtf.yawn.common.SharedPreferencesTools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Start, login, intro, the main screen's tabs and badge, logout. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    private StubServer server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        server = StubServer.startFromSettings();
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        // Runs queued main-looper work before the server goes away.
        shadowOf(Looper.getMainLooper()).idle();
        System.clearProperty("yawn.facebook.account");
        server.stop();
    }

    /**
     * The condition is checked before any sleep, then up to 100 times 100 ms apart (about 10 s);
     * the final assert fails the test if it never became true.
     */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    private Intent nextStarted(Class<? extends Activity> expected) throws InterruptedException {
        // peek leaves the intent queued; get then removes it, so each intent is taken exactly
        // once.
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** Logs in through the login screen, as the app does, and returns the main screen it opens. */
    private ActivityController<MainActivity> logIn() throws InterruptedException {
        LoginActivity.setIntroShown(app);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.login_button).performClick();
        // No account property is set here, so the login uses its default account.
        return Robolectric.buildActivity(MainActivity.class, nextStarted(MainActivity.class)).setup();
    }

    @Test
    public void firstStartShowsIntroThenLogin() throws Exception {
        // Without the intro marked as shown, the main screen goes to login, which goes to the
        // intro; finishing the intro returns to login and closes the intro.
        Robolectric.buildActivity(MainActivity.class).setup();
        Robolectric.buildActivity(LoginActivity.class, nextStarted(LoginActivity.class)).setup();
        IntroActivity intro = Robolectric.buildActivity(IntroActivity.class, nextStarted(IntroActivity.class)).setup().get();
        intro.onDonePressed(null);
        nextStarted(LoginActivity.class);
        assertTrue(intro.isFinishing());
    }

    @Test
    public void loginReachesMainScreenWithUserRegistered() throws Exception {
        MainActivity main = logIn().get();
        // After login the app's static user id equals the signed-in Firebase user's id.
        String uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
        assertEquals(uid, YawnApplication.firebaseCurrentUserId);
        assertEquals("Anna", server.db.get("users/" + uid + "/firstName").getAsString());
        // The main screen has five tabs.
        assertEquals(5, main.tabLayoutMain.getTabCount());
        assertFalse(main.isFinishing());
    }

    @Test
    public void restartStaysSignedIn() throws Exception {
        logIn();
        String uid = YawnApplication.firebaseCurrentUserId;
        // Clearing the static and running onCreate again acts like a restart; the new main screen
        // must restore the id from the existing sign-in without opening login.
        YawnApplication.firebaseCurrentUserId = null;
        app.onCreate();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(uid, YawnApplication.firebaseCurrentUserId);
        assertFalse(main.isFinishing());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    private static void selectTab(MainActivity main, int position) {
        // idleFor advances the looper clock by 1 s so delayed show and hide work runs.
        main.viewPagerMain.setCurrentItem(position);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test
    public void tabsShowCreateButtonAndLeaderboardMenu() throws Exception {
        MainActivity main = logIn().get();
        // Tabs 0 and 1 show the create button, tab 2 shows the leaderboard menu, and tab 3 shows
        // neither.
        selectTab(main, 1);
        assertFalse(main.mUiCreateFab.isHidden());
        assertTrue(main.mUiFabMenu.isMenuHidden());
        selectTab(main, 2);
        assertTrue(main.mUiCreateFab.isHidden());
        assertFalse(main.mUiFabMenu.isMenuHidden());
        selectTab(main, 3);
        assertTrue(main.mUiCreateFab.isHidden());
        assertTrue(main.mUiFabMenu.isMenuHidden());
        selectTab(main, 0);
        assertFalse(main.mUiCreateFab.isHidden());
    }

    @Test
    public void badgeFollowsCounterAlsoAfterLeavingAndReturning() throws Exception {
        ActivityController<MainActivity> controller = logIn();
        TextView badge = controller.get().tabLayoutMain.getTabAt(1).getCustomView().findViewById(R.id.tab_notification_badge);
        // Writing the counter is enough to update the badge, with no call on the activity.
        SharedPreferencesTools.setNotificationCounter(3);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("3", badge.getText().toString());
        // After the activity leaves the screen and comes back, the badge still follows the
        // counter, from 3 to 5.
        controller.pause().stop().restart().resume();
        SharedPreferencesTools.setNotificationCounter(5);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("5", badge.getText().toString());
        assertEquals(View.VISIBLE, badge.getVisibility());
    }

    @Test
    public void unknownAccountIsRefusedAndStaysAtLogin() throws Exception {
        // An account the server does not know: login shows login_failed, nobody is signed in, no
        // activity starts and the login button stays visible.
        System.setProperty("yawn.facebook.account", "nobody");
        LoginActivity.setIntroShown(app);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.login_button).performClick();
        waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals(app.getString(R.string.login_failed), ShadowToast.getTextOfLatestToast());
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        assertNull(shadowOf(app).getNextStartedActivity());
        assertEquals(View.VISIBLE, login.findViewById(R.id.login_button).getVisibility());
    }

    @Test
    public void refusedSignUpLogsOut() throws Exception {
        logIn();
        // The backend no longer knows the Facebook token: the next start's sign-up is refused.
        server.db.set("backend/tokens", null);
        // The next start's refused sign-up sends the user to login and signs them out.
        Robolectric.buildActivity(MainActivity.class).setup();
        nextStarted(LoginActivity.class);
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        // The device token stays stored after logout.
        assertNotNull(SharedPreferencesTools.getDeviceToken());
    }
}
