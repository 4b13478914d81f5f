/*
 * Drives the app end to end under Robolectric against a StubServer. Accounts are created through
 * the backend's HTTP endpoints, and yawns are created and then aged by rewriting their times
 * across the whole database tree. The app is entered through LoginActivity, as a user would. After
 * each step that starts an activity, next waits for the started Intent and builds that activity
 * into controller, so controller holds the latest screen. Assertions read the visible view tree as
 * flattened text via screen, and waitFor polls while idling the main looper because data arrives
 * asynchronously. Most tests share the data that severalDays builds.
 */
package wtf.yawn.details;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.LatLng;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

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
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import stubserver.StubServer;
import wtf.yawn.R;
import wtf.yawn.activities.ChatActivity;
import wtf.yawn.activities.FriendsListActivity;
import wtf.yawn.activities.HashtagActivity;
import wtf.yawn.activities.LoginActivity;
import wtf.yawn.activities.MainActivity;
import wtf.yawn.activities.ProfileActivity;
import wtf.yawn.activities.YawnDetailsActivity;
import wtf.yawn.activities.ui.AdapterUserYawned;
import wtf.yawn.activities.ui.map.MapRenderCustom;
import wtf.yawn.api.Hashtag;
import wtf.yawn.database.FirebaseDatabaseTest;
import wtf.yawn.api.retro.UserSimple;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** From the app's start: the Yawns, Leaderboards and Hot tabs, yawn details, hashtag pages. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class DetailsAndListsTest {
    private StubServer server;
    /**
     * The most recently built activity's controller, set by next; tests recreate or destroy
     * through it.
     */
    private ActivityController<? extends Activity> controller;

    @Before
    public void startServer() throws Exception {
        server = StubServer.startFromSettings();
    }

    @After
    public void stopServer() {
        idle(); // runs ButterKnife's posted re-enabling of clicks, else later tests' clicks are dropped
        // start sets this property before each login; clearing it keeps one test's account from
        // leaking into the next.
        System.clearProperty("yawn.facebook.account");
        server.stop();
    }

    @Test
    public void yawnsTabListsNewestFirstAndOpensDetails() throws Exception {
        severalDays();
        MainActivity main = start("anna");
        // With the severalDays data, tab 1 holds all seven of Anna's yawns, newest first.
        RecyclerView list = tab(main, 1, R.id.recyclerUserYawns, 7);
        // The regex strips each "… @ " prefix inside a text, leaving the place names with the
        // yawn-back counts 1 and 2 between them.
        assertEquals("Lazienki Park|Main Square|Old Town Market Square|1|Palace of Culture and Science|Old Town Market Square|"
                + "Lazienki Park|2|Copernicus Science Centre|", screen(list).replaceAll("[^|]* @ ", ""));
        String received = "";
        // Per row, "in" if the yawn-back action view is visible, else "out".
        for (int i = 0; i < 7; i++) received += shown(list.getChildAt(i).findViewById(R.id.yawnBackAction)) ? "in " : "out ";
        assertEquals("out in out in out out in ", received);

        // Row 3 is Ben's #sleepy yawn from 50 hours ago, the key severalDays returns, with Anna's
        // single yawn back.
        Activity details = details(main, 3);
        // \d lets the day count vary with the ages that yawn gives; the parentheses are escaped
        // for matches.
        waitFor(() -> screen(details).matches("Share\\|Ben\\|Chat\\|1 Yawn Back/\\(last \\d days ago\\)\\|"
                + "Traveled 2.0 km/\\(since \\d days ago\\)\\|Anna\\|#sleepy\\|"));
        // On the path from the root: the marker of Anna's yawn back.
        waitFor(() -> tapMap(details, R.id.main_map, 52.2497, 21.0122).matches("Anna Nowak\\| \\d days ago/from Old Town Market Square\\|"));
        details.findViewById(R.id.yawnBackBtn).performClick();
        // started fails the test if no ChatActivity intent appears within the wait.
        started(ChatActivity.class);
    }

    @Test
    public void yawnsTabLoadsMoreAtTheEnd() throws Exception {
        signUp("anna", "ben");
        // 21 yawns from Ben, one per hour; h == 21 is the oldest and the only one at the main
        // square, so it is the row that only loading more can bring.
        for (int h = 21; h > 0; h--) yawn("ben", "anna", h == 21 ? "krakow-main-square" : "palace-of-culture", null, h);
        // The first page holds 20 rows; the 21st must come from scrolling to the end.
        RecyclerView list = tab(start("anna"), 1, R.id.recyclerUserYawns, 20);
        list.smoothScrollToPosition(19);
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        waitFor(() -> list.getAdapter().getItemCount() == 21);
        list.scrollToPosition(20);
        idle();
        // The last row is the oldest yawn, the main square one.
        assertTrue(screen(list).endsWith("@ Main Square|"));
        // After the extra page has loaded, exactly one live listener is expected at or under
        // Anna's yawns path.
        assertEquals(1, FirebaseDatabaseTest.listenersAt("users-yawns/" + uid("anna")));
    }

    @Test
    public void leaderboardsRankByTheBestYawnOfTheSpan() throws Exception {
        severalDays();
        MainActivity main = start("anna");
        RecyclerView list = tab(main, 2, R.id.leaderboard_recycler_view, 2);
        // Rows read rank, yawn backs, name, place. In the first span Ben leads with 1 yawn back on
        // his 50-hour-old yawn; Cleo's 240-hour-old yawn, with its 2 yawn backs, falls outside and
        // appears only over the month.
        assertEquals("1| 1 |Ben Walker|Palace of Culture and Science|2| 0 |Anna Nowak|Lazienki Park|", screen(list));
        // The day's span, then the month's before the first answer: the month's answer alone shows.
        main.findViewById(R.id.last_day_fab).performClick();
        main.findViewById(R.id.last_month_fab).performClick();
        // Gives both span requests time to be in flight before waiting for the month's rows.
        Thread.sleep(1000);
        waitFor(() -> screen(list).equals("1| 2 |Cleo Martin|Copernicus Science Centre|"
                + "2| 1 |Ben Walker|Palace of Culture and Science|3| 0 |Anna Nowak|Lazienki Park|"));
        // The top row is Cleo's yawn, so its details start with her name.
        list.getChildAt(0).performClick();
        Activity details = next(YawnDetailsActivity.class);
        waitFor(() -> screen(details).startsWith("Share|Cleo|"));
        // The photo opens Ben's profile, handed over as a Parceler parcel.
        list.getChildAt(1).findViewById(R.id.raw_person_photo).performClick();
        assertEquals("Ben Walker", this.<UserSimple>extra(ProfileActivity.class, "EXTRAS_USER_PARCEL").name);

        // Cleo yawns back Anna's newest yawn: a pull shows it, still over the month.
        yawn("cleo", "anna", "palace-of-culture", server.db.get("users-profiles/" + uid("anna") + "/lastYawn/key").getAsString(), 0);
        Field pull = SwipeRefreshLayout.class.getDeclaredField("mListener"); // the pull, as the layout reports it
        pull.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) pull.get(main.findViewById(R.id.swipeRefreshLeaderboards))).onRefresh();
        // Anna now counts the new yawn back, while Cleo still ranks first over the month.
        waitFor(() -> screen(list).startsWith("1| 2 |Cleo Martin|") && screen(list).contains("| 1 |Anna Nowak|"));
    }

    @Test
    public void leaderboardsKeepTheirRowsWhenRecreated() throws Exception {
        severalDays();
        tab(start("anna"), 2, R.id.leaderboard_recycler_view, 2);
        // recreate takes the activity through a configuration change; the new instance from
        // controller.get() must show the same two rows.
        controller.recreate();
        tab((MainActivity) controller.get(), 2, R.id.leaderboard_recycler_view, 2);
    }

    /** A change to a yawn without popularity, here the loss of its place photo, shows in its row. */
    @Test
    public void yawnsTabTakesChangesToYawnsWithoutPopularityOrPlacePhoto() throws Exception {
        signUp("anna", "ben");
        // The path of the new yawn inside Anna's own yawns.
        String yawn = "users-yawns/" + uid("anna") + "/" + yawn("ben", "anna", "science-centre", null, 0);
        // Setting null removes the field in the server's data.
        server.db.set(yawn + "/popularity", null);
        ImageView photo = (ImageView) tab(start("anna"), 1, R.id.recyclerUserYawns, 1).getChildAt(0).findViewById(R.id.imagePlace);
        // The place photo must load first; only then can removing photoUrl be seen to clear it.
        waitFor(() -> photo.getDrawable() != null);
        server.db.set(yawn + "/location/photoUrl", null);
        waitFor(() -> photo.getDrawable() == null);
    }

    /** A tap on a leaderboard row or photo while the list is being updated opens nothing. */
    @Test
    public void leaderboardsIgnoreTapsWhileUpdating() throws Exception {
        severalDays();
        RecyclerView list = tab(start("anna"), 2, R.id.leaderboard_recycler_view, 2);
        // No idle runs between notifyDataSetChanged and the taps, so they land before the layout
        // that rebinds the rows.
        list.getAdapter().notifyDataSetChanged();
        list.getChildAt(0).performClick();
        list.getChildAt(0).findViewById(R.id.raw_person_photo).performClick();
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    /** The users who yawned: those without a yawn keep their order; a row rebound to a user without name or photo shows neither of the last. */
    @Test
    public void usersYawnedKeepUsersWithoutAYawnInOrderAndRebindEmptyRows() {
        UserSimple ann = new UserSimple(), bob = new UserSimple();
        ann.uid = "ann";
        ann.name = "Ann";
        ann.photoUrl = "http://127.0.0.1/ann.png";
        bob.uid = "bob";
        List<UserSimple> users = new ArrayList<>(Arrays.asList(ann, bob));
        AdapterUserYawned adapter = new AdapterUserYawned(users, RuntimeEnvironment.getApplication());
        // Neither user has a last yawn; sorting must keep Ann in front of Bob.
        adapter.sortByLastYawn();
        assertSame(ann, users.get(0));

        // The row is created and bound directly, without a RecyclerView.
        AdapterUserYawned.ViewHolder row = adapter.onCreateViewHolder(new FrameLayout(RuntimeEnvironment.getApplication()), 0);
        adapter.onBindViewHolder(row, 0);
        Drawable annsPhoto = new ColorDrawable(Color.RED);
        // A known drawable, as if loaded for Ann, so the assertion can tell whether binding Bob
        // replaced it.
        row.mUiImage.setImageDrawable(annsPhoto);
        adapter.onBindViewHolder(row, 1);
        assertEquals("", row.mUiName.getText().toString());
        assertNotSame(annsPhoto, row.mUiImage.getDrawable());
    }

    /** A hashtag's yawns without a sender show on its map, in a cluster and, zoomed in, alone. */
    @Test
    public void hashtagMapShowsYawnsWithoutASender() throws Exception {
        severalDays();
        // Two more #sleepy yawns from other places; with the two in severalDays the hashtag has
        // four.
        String clustered = yawn("cleo", "anna", "science-centre", null, 1, "sleepy");
        String alone = yawn("ben", "anna", "krakow-main-square", null, 2, "sleepy");
        // Only the hashtag's copies lose fromUser; the other copies keep the sender.
        for (String key : Arrays.asList(clustered, alone)) server.db.set("hashtags-yawns/sleepy/" + key + "/fromUser", null);
        // The Hot tab's first row is #sleepy, its most popular hashtag.
        tab(start("anna"), 3, R.id.recyclerHot, 7).getChildAt(0).performClick();
        Activity page = next(HashtagActivity.class);
        MapRenderCustom renderer = ReflectionHelpers.getField(page, "mMapRenderCustom");
        waitFor(() -> renderer.mYawnsToMarker.size() == 4);
        // Zooms in at zoom 12 on the spot where the alone yawn's marker is expected; the empty
        // line after "Main Square" is where the sender's name would show.
        ReflectionHelpers.<GoogleMap>getField(page, "mUiMap").moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(50.0617, 19.9373), 12));
        waitFor(() -> tapMap(page, R.id.map_ui, 50.0617, 19.9373).startsWith("Main Square//"));
    }

    @Test
    public void yawnsTabWithoutYawnsShowsTheEmptyText() throws Exception {
        signUp("dan");
        // Dan has no yawns, so the list stays at 0 rows; the empty text must show and the list
        // must be hidden.
        RecyclerView list = tab(start("dan"), 1, R.id.recyclerUserYawns, 0);
        waitFor(() -> shown(emptyText(list)) && !shown(list));
    }

    @Test
    public void leaderboardsShowTheErrorWhenTheRequestFails() throws Exception {
        signUp("anna");
        MainActivity main = start("anna");
        // The server stops after the app is up, so the leaderboard request fails.
        server.stop();
        RecyclerView list = tab(main, 2, R.id.leaderboard_recycler_view, 0);
        waitFor(() -> main.getString(R.string.error_try).equals(ShadowToast.getTextOfLatestToast()) && shown(emptyText(list)));
    }

    @Test
    public void detailsShowNoButtonToTheAuthorAndExpiredWhenLate() throws Exception {
        severalDays();
        MainActivity main = start("anna");
        // Row 0 is Anna's own yawn to Cleo, so it has no button. Row 1 is Ben's yawn whose
        // expirationTimeStamp yawn moved back 30 hours, so it shows "Expired" and is disabled.
        assertFalse(shown(details(main, 0).findViewById(R.id.yawnBackBtn)));
        Button late = (Button) details(main, 1).findViewById(R.id.yawnBackBtn);
        assertEquals("Expired", late.getText().toString());
        assertFalse(late.isEnabled());
    }

    @Test
    public void hashtagOpensItsPage() throws Exception {
        severalDays();
        ((ViewGroup) details(start("anna"), 3).findViewById(R.id.hashtags)).getChildAt(0).performClick();
        Activity page = next(HashtagActivity.class);
        // The 2 is the number of #sleepy yawns in severalDays.
        waitFor(() -> screen(page).matches("#sleepy\\|2\\|Last:  \\d days ago\\|Add\\|"));
        waitFor(() -> tapMap(page, R.id.map_ui, 52.2318, 21.0060).startsWith("Palace of Culture and Science/Ben/"));
        RecyclerView authors = (RecyclerView) page.findViewById(R.id.recyclerUsersHashtags);
        // #sleepy has two authors, Cleo and Ben; Cleo is shown first.
        waitFor(() -> authors.getChildCount() == 2);
        authors.getChildAt(0).performClick();
        assertEquals("Cleo Martin", this.<UserSimple>extra(ProfileActivity.class, "EXTRAS_USER_PARCEL").name);
        page.findViewById(R.id.fab_add).performClick();
        // The Add button passes the tag to the friends list as a plain string extra.
        assertEquals("sleepy", started(FriendsListActivity.class).getStringExtra("FriendsListActivity.EXTRAS_HASHTAG"));
        controller.pause().stop().destroy();
        // Once the page is destroyed, no listener may remain under the hashtag's yawns.
        assertEquals(0, FirebaseDatabaseTest.listenersAt("hashtags-yawns/sleepy"));
    }

    @Test
    public void hotTabListsHashtagsByPopularity() throws Exception {
        severalDays();
        RecyclerView hot = tab(start("anna"), 3, R.id.recyclerHot, 7);
        // #sleepy has 2 yawns and #monday 1; the other hashtags follow.
        assertTrue(screen(hot).startsWith("#sleepy|2|#monday|1|#"));
        hot.getChildAt(0).performClick();
        assertEquals("sleepy", this.<Hashtag>extra(HashtagActivity.class, "hashtag").getTag());
    }

    @Test
    public void shareOpensTheYawnsLink() throws Exception {
        String key = severalDays();
        Activity details = details(start("anna"), 3);
        shadowOf(details).clickMenuItem(R.id.action_share);
        Intent link = shadowOf(details).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        // The share link is the fixed prefix plus the yawn's key.
        assertEquals("https://yaw.live/" + key, link.getDataString());
    }

    /** Anna's yawns over 10 days, with yawn backs; the key of ben's #sleepy yawn. */
    private String severalDays() throws Exception {
        signUp("anna", "ben", "cleo");
        // old is Cleo's yawn from 240 hours ago, which Anna yawns back twice; a is Ben's yawn from
        // 50 hours ago, with one yawn back.
        String old = yawn("cleo", "anna", "science-centre", null, 240, "sleepy");
        yawn("anna", "cleo", "lazienki-park", old, 239);
        yawn("anna", "ben", "old-town-square", old, 238);
        String a = yawn("ben", "anna", "palace-of-culture", null, 50, "sleepy");
        yawn("anna", "ben", "old-town-square", a, 49);
        yawn("ben", "anna", "krakow-main-square", null, 30);
        yawn("anna", "cleo", "lazienki-park", null, 0, "monday");
        return a;
    }

    private static String uid(String account) throws Exception {
        // A name-based (MD5) UUID of "facebook:" plus the account, so the same account always
        // gives the same uid for database paths.
        return UUID.nameUUIDFromBytes(("facebook:" + account).getBytes("UTF-8")).toString();
    }

    private static void signUp(String... accounts) throws Exception {
        for (String a : accounts) {
            // The login endpoint returns a token for the account; it is then posted with the uid
            // to create the user.
            String token = http("facebook/login?account=" + a, null).getAsJsonObject().get("token").getAsString();
            http("users", "{\"uid\":\"" + uid(a) + "\",\"accessToken\":\"" + token + "\"}");
        }
    }

    /** A yawn (back, with parentKey) sent hoursAgo: its times moved back in every copy. */
    private String yawn(String from, String to, String place, String parentKey, int hoursAgo, String... tags) throws Exception {
        Gson gson = new Gson();
        // gson.toJson writes a null parentKey as JSON null and the tags as an array, [] when none
        // are given.
        String key = http("yawns/create/from/" + uid(from) + "/to/" + uid(to), "{\"placeId\":\"" + place
                + "\",\"yawnedBackYawnKey\":" + gson.toJson(parentKey) + ",\"hashtags\":" + gson.toJson(tags) + "}")
                .getAsJsonObject().getAsJsonObject("data").get("newYawnKey").getAsString();
        // The yawn is copied to several places, so the whole tree is read, shifted in memory and
        // written back at once.
        JsonElement root = server.db.get("");
        // For example, hoursAgo 50 moves each time back by 180,000,000 ms; the parent yawn gets
        // only its updatedAt moved.
        shift(root, key, hoursAgo * 3600000L, "createdAt", "updatedAt", "expirationTimeStamp");
        shift(root, parentKey, hoursAgo * 3600000L, "updatedAt");
        server.db.set("", root);
        return key;
    }

    private static void shift(JsonElement node, String key, long by, String... times) {
        // Primitives, nulls and arrays are skipped, so copies inside arrays are never reached.
        if (!node.isJsonObject()) return;
        JsonObject object = node.getAsJsonObject();
        // Matches any object at any depth whose key field equals the given key. A null key matches
        // nothing, so a yawn that is not a yawn back shifts no parent.
        if (object.has("key") && object.get("key").getAsString().equals(key)) {
            // Each listed time field must be present in a matching object.
            for (String time : times) object.addProperty(time, object.get(time).getAsLong() - by);
        }
        // Recursion continues below a match, so nested copies are shifted as well.
        for (Map.Entry<String, JsonElement> child : object.entrySet()) shift(child.getValue(), key, by, times);
    }

    /** GET, or POST with a body. */
    private static JsonElement http(String path, String body) throws Exception {
        // path is appended to backend_url with no separator added.
        HttpURLConnection c = (HttpURLConnection) new URL(RuntimeEnvironment.getApplication().getString(R.string.backend_url) + path).openConnection();
        // Setting doOutput makes HttpURLConnection send a POST.
        if (body != null) {
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/json");
            c.getOutputStream().write(body.getBytes("UTF-8"));
        }
        // Reading the response sends the request; an error status throws an IOException from
        // getInputStream.
        return new JsonParser().parse(new InputStreamReader(c.getInputStream(), "UTF-8"));
    }

    /** The app's start: login, then the MainActivity it opens. */
    private MainActivity start(String account) throws Exception {
        System.setProperty("yawn.facebook.account", account);
        // Marks the intro as shown before LoginActivity is built.
        LoginActivity.setIntroShown(RuntimeEnvironment.getApplication());
        Robolectric.buildActivity(LoginActivity.class).setup().get().findViewById(R.id.login_button).performClick();
        return (MainActivity) next(MainActivity.class);
    }

    /** The tab's list, once it holds rows rows. */
    private static RecyclerView tab(MainActivity main, int tab, int list, int rows) throws Exception {
        ((TabLayout) main.findViewById(R.id.tabLayoutMain)).getTabAt(tab).select();
        RecyclerView recycler = (RecyclerView) main.findViewById(list);
        // Waits for exactly rows items; more rows also time out.
        waitFor(() -> recycler.getAdapter().getItemCount() == rows);
        return recycler;
    }

    private static View emptyText(RecyclerView list) {
        // The empty text is looked up from the list's grandparent, not from the list.
        return ((View) list.getParent().getParent()).findViewById(R.id.text_empty);
    }

    /** The details that a tap on the severalDays Yawns tab's row opens. */
    private Activity details(MainActivity main, int row) throws Exception {
        tab(main, 1, R.id.recyclerUserYawns, 7).getChildAt(row).findViewById(R.id.card).performClick();
        Activity details = next(YawnDetailsActivity.class);
        // "|Traveled " shows once the yawn's details have loaded.
        waitFor(() -> screen(details).contains("|Traveled "));
        return details;
    }

    private Activity next(Class<? extends Activity> cls) throws Exception {
        // Builds the activity from the Intent the app started, so its extras are the ones the app
        // sent.
        controller = Robolectric.buildActivity(cls, started(cls)).setup();
        return controller.get();
    }

    private static Intent started(Class<? extends Activity> cls) throws Exception {
        Intent[] started = new Intent[1];
        // Each getNextStartedActivity call takes one intent off the queue, so intents for other
        // classes are dropped until one for cls turns up.
        waitFor(() -> (started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null
                && started[0].getComponent().getClassName().equals(cls.getName()));
        return started[0];
    }

    /** The parcel the app hands to the next activity of the class it starts. */
    private <T> T extra(Class<? extends Activity> cls, String name) throws Exception {
        // Parcels.unwrap returns T as the caller's type witness asks.
        return Parcels.unwrap(started(cls).getParcelableExtra(name));
    }

    private static void waitFor(Callable<Boolean> condition) throws Exception {
        // 200 rounds of 100 ms, about 20 s, before the test fails.
        for (int i = 0; i < 200; i++) {
            if (condition.call()) return;
            Thread.sleep(100);
            idle();
        }
        fail("timed out");
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The texts shown, each followed by "|", line breaks as "/". */
    private static String screen(View view) {
        // Both INVISIBLE and GONE views give "", along with everything under them.
        if (view.getVisibility() != View.VISIBLE) return "";
        // For example, "Anna\nNowak" gives "Anna/Nowak|".
        String s = view instanceof TextView ? ((TextView) view).getText().toString().replace("\n", "/") + "|" : "";
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            s += screen(((ViewGroup) view).getChildAt(i));
        }
        return s;
    }

    private static String screen(Activity activity) {
        return screen(activity.getWindow().getDecorView());
    }

    /** A tap on a marker's icon at the place; what the map shows then. */
    private static String tapMap(Activity activity, int mapId, double lat, double lng) {
        MapView mapView = (MapView) activity.findViewById(mapId);
        GoogleMap[] map = new GoogleMap[1];
        // The callback runs during the following idle, which fills map[0].
        mapView.getMapAsync(m -> map[0] = m);
        idle();
        Point at = map[0].getProjection().toScreenLocation(new LatLng(lat, lng));
        // Taps 5 pixels above the projected point, on the icon rather than on its anchor at the
        // bottom.
        mapView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, at.x, at.y - 5, 0));
        mapView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, at.x, at.y - 5, 0));
        // Returns the texts the map view shows after the tap, such as the marker's info.
        return screen(mapView);
    }

    private static boolean shown(View view) {
        return view.getVisibility() == View.VISIBLE;
    }
}
