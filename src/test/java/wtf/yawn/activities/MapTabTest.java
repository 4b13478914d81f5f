/*
 * Drives the app's map tab end to end against a local stub backend, which the tests both reach
 * over HTTP and edit directly through its database. Before each test, setUp signs up three
 * accounts and posts their yawns over HTTP. Each test then calls start, which signs in through
 * LoginActivity, starts MainActivity and fills the main, mapView, map and renderer fields that
 * most helpers read, so start must run before them. Tests change the scene with camera moves, taps
 * dispatched to the MapView and further backend writes. They then poll with await, which sleeps
 * and advances the main looper's clock, until the renderer's yawn-to-marker map or the views reach
 * the expected state.
 */
package wtf.yawn.activities;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.parceler.Parcels;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import stubserver.StubServer;
import wtf.yawn.R;
import wtf.yawn.activities.ui.map.ClusterDialogFragment;
import wtf.yawn.activities.ui.map.MapRenderCustom;
import wtf.yawn.api.retro.UserSimple;
import wtf.yawn.api.retro.Yawn;
import wtf.yawn.api.retro.YawnDetails;

/**
 * The map tab and the clustering of MapRenderCustom over the Maps stand-ins, from
 * the app's start: anna signs in at Warsaw's centre; her friends ben and cleo and the stranger dan
 * have yawned at the Old Town (ben, dan) and the Science Centre (cleo, the newest).
 */
@RunWith(RobolectricTestRunner.class)
public class MapTabTest {
    /**
     * Used both as a camera target and as the camera position expected after tapping Cleo's row in
     * the friends sheet.
     */
    private static final LatLng SCIENCE_CENTRE = new LatLng(52.2419, 21.0287);
    /**
     * Not final: the failed-request test stops this server and puts a newly started one in its
     * place.
     */
    private StubServer server;
    /**
     * Backend root read from the app's resources; call prefixes each request path with it, so both
     * the app and the tests reach the same server.
     */
    private String base;
    private MainActivity main;
    private MapView mapView;
    private GoogleMap map;
    /**
     * Read by reflection in start; its mYawnsToMarker holds one entry per shown yawn, and
     * clustered yawns share one marker value, so the entry count is not the marker count.
     */
    private MapRenderCustom renderer;

    @Before
    public void setUp() throws IOException {
        server = StubServer.startFromSettings();
        base = RuntimeEnvironment.getApplication().getString(R.string.backend_url);
        // Accounts are created before any yawn names them as sender or receiver.
        for (String account : asList("ben", "cleo", "dan")) signUp(account);
        // Ben and dan both yawn at cleo from the Old Town, and cleo yawns at ben from the Science
        // Centre last, which makes hers the newest.
        yawn("ben", "cleo", "old-town-square");
        yawn("dan", "cleo", "old-town-square");
        yawn("cleo", "ben", "science-centre");
    }

    @After
    public void tearDown() {
        // Runs whatever is still queued on the main looper while the server can still answer, then
        // clears the account property so the next test signs in as the default account.
        shadowOf(Looper.getMainLooper()).idle();
        server.stop();
        System.clearProperty("yawn.facebook.account");
    }

    /** The camera-change stream's yawns through MapRenderCustom; none from far away or too old. */
    @Test
    public void mapShowsRecentYawnsNearTheCameraAsMarkersSeveralAtOnePlaceAsACluster() throws Exception {
        // Far from the camera, so it must never appear.
        yawn("dan", "ben", "krakow-main-square");
        String expired = yawn("dan", "ben", "palace-of-culture");
        // The cell keys are not known here, so every geohash cell is scanned and the createdAt is
        // rewritten in each cell that lists the expired yawn's key.
        for (Map.Entry<String, JsonElement> cell : server.db.get("yawns-geohashes").getAsJsonObject().entrySet()) {
            if (cell.getValue().getAsJsonObject().has(expired)) {
                // 25 × 3,600,000 ms = 90,000,000 ms, so the yawn is backdated 25 hours; the test
                // expects that to be too old to show.
                server.db.set("yawns-geohashes/" + cell.getKey() + "/" + expired + "/createdAt", new JsonPrimitive(System.currentTimeMillis() - 25 * 3600_000L));
            }
        }
        start(true);
        await(() -> renderer.mYawnsToMarker.size() == 3);
        // The condition never holds, so this waits the full 1.5 s (15 rounds of 100 ms), giving a
        // late Krakow or expired yawn time to show up before the count is checked.
        await(() -> false, 1500);

        assertEquals(3, renderer.mYawnsToMarker.size());
        Marker oldTown = markerOf("ben");
        // Ben's and dan's Old Town yawns resolve to the same marker object, which is the cluster.
        assertSame(oldTown, markerOf("dan"));
        assertEquals(2, renderer.getCluster(oldTown).getSize());
        assertEquals("Copernicus Science Centre", markerOf("cleo").getTitle());
    }

    /** The cluster rule: zoomed out, three yawns at two places stay markers; a fourth arriving later makes one cluster. */
    @Test
    public void zoomedOutThreeYawnsAtTwoPlacesStayMarkersUntilAFourthArrives() throws Exception {
        start(true);
        await(() -> renderer.mYawnsToMarker.size() == 3);
        // At zoom 11, centred on the Science Centre, the Old Town pair is expected to split into
        // two separate markers.
        map.moveCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition.Builder().target(SCIENCE_CENTRE).zoom(11).build()));
        await(() -> markerOf("ben") != markerOf("dan"));
        // Three yawns and three distinct marker values, so no clustering at all.
        assertEquals(3, new HashSet<>(renderer.mYawnsToMarker.values()).size());

        // No camera move follows, so the fourth yawn has to reach the map on its own.
        yawn("dan", "ben", "palace-of-culture");
        // The cluster has formed once cleo's marker is also ben's; all four yawns then share it.
        await(() -> renderer.mYawnsToMarker.size() == 4 && markerOf("ben") == markerOf("cleo"));
        assertEquals(4, renderer.getCluster(markerOf("cleo")).getSize());
    }

    /** Offline for a moment, a camera move's bucket request fails; the yawns of later moves still load. */
    @Test
    public void aFailedBucketRequestLeavesTheMapLoadingYawns() throws Exception {
        start(true);
        await(() -> renderer.mYawnsToMarker.size() == 3);
        // Snapshot of the whole database from the root path "", so the restarted server can be
        // given the same data.
        JsonElement data = server.db.get("");
        server.stop();
        // This camera move triggers a request while the backend is down.
        map.moveCamera(CameraUpdateFactory.newLatLng(new LatLng(52.2297, 21.0122)));
        // Gives the failing request 1.5 s to run its course.
        await(() -> false, 1500);
        server = StubServer.startFromSettings();
        server.db.set("", data);
        yawn("dan", "ben", "palace-of-culture");
        // A second move must still load yawns, including the one added after the restart.
        map.moveCamera(CameraUpdateFactory.newLatLng(SCIENCE_CENTRE));
        await(() -> renderer.mYawnsToMarker.size() == 4);
        assertEquals(4, renderer.mYawnsToMarker.size());
    }

    /** The invite row shares an invitation. */
    @Test
    public void sheetListsFriendsNewestFirstAndATapShowsTheFriendsLastYawn() throws Exception {
        start(true);
        // Rows are read from the RecyclerView's laid-out children, so only rows on screen are
        // counted.
        RecyclerView list = main.findViewById(R.id.main_friends_list);
        await(() -> rows(list).size() == 3);
        // Cleo comes before Ben because her yawn is newer, and the invite row is always last.
        assertEquals(asList("Cleo Martin", "Ben Walker", main.getString(R.string.invite_friends)), rows(list));
        await(() -> markerOf("cleo") != null);

        // Index 2 is the invite row, going by the order asserted above.
        list.getChildAt(2).performClick();
        Intent chooser = shadowOf(main).getNextStartedActivity();
        Intent invite = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("text/plain", invite.getType());
        assertEquals(main.getString(R.string.invite_friends_text), invite.getStringExtra(Intent.EXTRA_TEXT));
        // Analytics events are checked through the log lines written under the FirebaseAnalytics
        // tag.
        assertTrue(ShadowLog.getLogsForTag("FirebaseAnalytics").stream().anyMatch(l -> l.msg.startsWith("event share_invite_list")));

        // Row 0 is Cleo: the tap should centre the camera on her yawn and open its info window.
        list.getChildAt(0).performClick();
        idle();
        assertEquals(SCIENCE_CENTRE, map.getCameraPosition().target);
        assertEquals("Copernicus Science Centre", text(infoWindow(), R.id.title));
    }

    @Test
    public void withoutFriendsTheSheetListsTheFakeFriendsAndTheInviteRow() throws Exception {
        // Chooses which account the sign-in uses; dan has no friends, so the sheet falls back to
        // placeholder friends.
        System.setProperty("yawn.facebook.account", "dan");
        start(true);
        RecyclerView list = main.findViewById(R.id.main_friends_list);
        await(() -> rows(list).size() == 4);
        assertEquals(asList("Sid Sloth", "Olly Owl", "Kim Koala", main.getString(R.string.invite_friends)), rows(list));
    }

    /** A tap on a marker reaches MapRenderCustom's click handling. */
    @Test
    public void tapOnAMarkerShowsItsInfoWindowAndATapThereOpensTheAuthorsProfile() throws Exception {
        start(true);
        await(() -> markerOf("cleo") != null);
        tap(markerOf("cleo"));
        // clickedYawn is the renderer's record of the yawn whose marker was last tapped.
        assertEquals("cleo", renderer.clickedYawn.fromUser.uid);
        View window = infoWindow();
        assertEquals("Copernicus Science Centre", text(window, R.id.title));
        // The subtitle starts with the author's first name followed by a line break.
        assertTrue(text(window, R.id.subtitle).startsWith("Cleo\n"));

        tap(window);
        assertEquals("cleo", profileOpened());
    }

    @Test
    public void tapOnAClusterShowsItsAvatarsAndATapThereOpensTheDialogWhoseListOpensAProfile() throws Exception {
        start(true);
        // Waits until dan's yawn is shown and is clustered with ben's.
        await(() -> markerOf("dan") != null && markerOf("dan") == markerOf("ben"));
        tap(markerOf("dan"));
        View window = infoWindow();
        // The cluster's info window lists one avatar per yawn in it, two here.
        assertEquals(2, ((RecyclerView) window.findViewById(R.id.recyclerUsersMarkers)).getAdapter().getItemCount());

        tap(window);
        // The dialog is found under the fragment tag "tag", which the app uses when it shows it.
        DialogFragment dialog = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("tag");
        assertEquals("Old Town Market Square", text(dialog.getView(), R.id.address));
        RecyclerView list = dialog.getView().findViewById(R.id.list);
        assertEquals("Dan", text(list.getChildAt(0), R.id.name));
        list.getChildAt(0).performClick();
        assertEquals("dan", profileOpened());
    }

    /** The cluster dialog opens for a cluster left without yawns (the user's own are taken out) and for a place without name or address. */
    @Test
    public void clusterDialogOpensWithoutYawnsAndForAPlaceWithoutNameOrAddress() throws Exception {
        start(true);
        // With no yawns the dialog still opens, and its address is empty.
        assertEquals("", text(clusterDialog(new ArrayList<>()), R.id.address));
        Yawn yawn = new Yawn();
        yawn.fromUser = new UserSimple();
        yawn.location = new wtf.yawn.api.retro.Location();
        yawn.location.lat = 52.25;
        yawn.location.lng = 21.0;
        // This yawn has coordinates but no place name or address, so the dialog shows "lat, lng"
        // instead.
        yawn.createdAt = System.currentTimeMillis();
        assertEquals("52.25, 21.0", text(clusterDialog(new ArrayList<>(asList(yawn))), R.id.address));
    }

    /** Sorting friends and telling friends' yawns apart take users without a name and yawns without a sender. */
    @Test
    public void friendChecksTakeUsersWithoutANameAndYawnsWithoutASender() {
        UserSimple named = new UserSimple(), unnamed = new UserSimple();
        named.name = "Ann";
        named.uid = "ann";
        // A user without a name sorts after a named one, in both directions of the comparison.
        assertTrue(unnamed.compareTo(named) > 0 && named.compareTo(unnamed) < 0);
        List<Object> friends = asList(named);
        // Neither a Yawn nor a YawnDetails without a sender counts as coming from a friend.
        assertFalse(new Yawn().isFromFriend(friends));
        assertFalse(new YawnDetails().isFromFriend(friends));
        Yawn fromAnn = new YawnDetails();
        fromAnn.fromUser = named;
        // A friend with no uid does not match a sender who has one.
        assertFalse(fromAnn.isFromFriend(asList(unnamed)));
        assertTrue(fromAnn.isFromFriend(friends));
    }

    @Test
    public void withoutLocationPermissionTheOverlayShowsAndItsButtonAsksForIt() throws Exception {
        start(false);
        // With permission denied, the location-request overlay is visible at start.
        assertEquals(View.VISIBLE, main.findViewById(R.id.locationAsk).getVisibility());
        main.findViewById(R.id.buttonLocationOn).performClick();
        // Only fine location is requested, although start granted or denied both fine and coarse.
        assertEquals(asList(Manifest.permission.ACCESS_FINE_LOCATION), asList(shadowOf(main).getLastRequestedPermission().requestedPermissions));
    }

    // ---- helpers

    /** Signs anna (or the account set) in through LoginActivity, at Warsaw's centre, and starts the MainActivity it opens. */
    private void start(boolean locationPermitted) throws Exception {
        // Grants or denies both location permissions before any activity starts.
        Application app = RuntimeEnvironment.getApplication();
        String[] location = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
        if (locationPermitted) shadowOf(app).grantPermissions(location); else shadowOf(app).denyPermissions(location);
        // The last known GPS fix is placed in central Warsaw, on the Science Centre's latitude.
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(52.2419);
        here.setLongitude(21.0150);
        here.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);

        // Marks the intro as already shown, so the login screen starts straight away.
        LoginActivity.setIntroShown(app);
        Robolectric.buildActivity(LoginActivity.class).setup().get().findViewById(R.id.login_button).performClick();
        // A one-element array, because the lambda cannot assign a local variable but can store
        // into an array slot.
        Intent[] next = new Intent[1];
        await(() -> (next[0] = shadowOf(app).getNextStartedActivity()) != null);
        // MainActivity is built from the exact intent that LoginActivity started.
        main = Robolectric.buildActivity(MainActivity.class, next[0]).setup().get();
        mapView = main.findViewById(R.id.main_map);
        // The callback fills map once the map is ready; the await below polls until it is set.
        mapView.getMapAsync(googleMap -> map = googleMap);
        await(() -> map != null);
        // Takes the renderer from the first fragment in the manager, so this depends on the map
        // fragment being listed first.
        renderer = ReflectionHelpers.getField(main.getSupportFragmentManager().getFragments().get(0), "mMapRenderCustom");
    }

    /** The view of the cluster dialog shown for these yawns. */
    private View clusterDialog(List<Yawn> yawns) {
        // Opens the dialog directly, without a tap on any cluster.
        DialogFragment dialog = ClusterDialogFragment.newInstance(yawns);
        dialog.show(main.getSupportFragmentManager(), "cluster");
        // Lets the show transaction run, so the dialog has a view to return.
        idle();
        return dialog.getView();
    }

    /** The marker showing the yawn of that author. */
    private Marker markerOf(String uid) {
        // Returns the marker for the first yawn whose sender uid matches, or null if none matches;
        // a yawn without a sender here would throw.
        for (Map.Entry<Yawn, Marker> entry : renderer.mYawnsToMarker.entrySet()) {
            if (entry.getKey().fromUser.uid.equals(uid)) return entry.getValue();
        }
        return null;
    }

    private void tap(Marker marker) {
        // Projects the marker's map position to screen pixels, then taps 10 pixels above that
        // point.
        Point point = map.getProjection().toScreenLocation(marker.getPosition());
        tap(point.x, point.y - 10);
    }

    private void tap(View view) {
        // getX and getY are relative to the view's parent, here the MapView, so this gives the
        // view's centre in the MapView's coordinates.
        tap(view.getX() + view.getWidth() / 2f, view.getY() + view.getHeight() / 2f);
    }

    private void tap(float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Down and up at the same instant and position, sent straight to the MapView, make up one
        // tap.
        mapView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        mapView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
        // Runs the handlers the tap queued, so callers can assert on the result right away.
        idle();
    }

    /** The info window the map shows: the view its MapView holds. */
    private View infoWindow() {
        // Fails unless the MapView holds exactly one child view.
        assertEquals(1, mapView.getChildCount());
        return mapView.getChildAt(0);
    }

    /** The uid of the profile the app opened. */
    private String profileOpened() {
        // Takes the next started activity from the application, so each call uses up one started
        // intent.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ProfileActivity.class.getName(), intent.getComponent().getClassName());
        // The user arrives wrapped by Parceler under EXTRAS_USER_PARCEL and is unwrapped to read
        // its uid.
        return ((UserSimple) Parcels.unwrap(intent.getParcelableExtra("EXTRAS_USER_PARCEL"))).uid;
    }

    private static List<String> rows(RecyclerView list) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            // Friend rows have a user_name view and the invite row has only user_text, so either
            // one gives the row's label.
            rows.add(text(row, row.findViewById(R.id.user_name) != null ? R.id.user_name : R.id.user_text));
        }
        return rows;
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private void signUp(String account) throws IOException {
        // The stub's facebook/login gives a token that users/ then takes to create the account.
        String token = call("GET", "facebook/login?account=" + account, null).get("token").getAsString();
        call("POST", "users/", "{\"uid\":\"" + account + "\",\"accessToken\":\"" + token + "\"}");
    }

    /** Yawns through the backend; returns the new yawn's key. */
    private String yawn(String from, String to, String placeId) throws IOException {
        // The new yawn's key is read from data.newYawnKey in the response.
        return call("POST", "yawns/create/from/" + from + "/to/" + to, "{\"placeId\":\"" + placeId + "\"}")
                .getAsJsonObject("data").get("newYawnKey").getAsString();
    }

    private JsonObject call(String method, String path, String body) throws IOException {
        HttpURLConnection http = (HttpURLConnection) new URL(base + path).openConnection();
        http.setRequestMethod(method);
        if (body != null) {
            http.setDoOutput(true);
            http.setRequestProperty("Content-Type", "application/json");
            // Writes the body as UTF-8 JSON; a GET with a null body sends nothing.
            try (OutputStream out = http.getOutputStream()) { out.write(body.getBytes("UTF-8")); }
        }
        // The path is the failure message, so a failed call names its endpoint.
        assertEquals(path, 200, http.getResponseCode());
        return new Gson().fromJson(new InputStreamReader(http.getInputStream(), "UTF-8"), JsonObject.class);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void await(BooleanSupplier condition) throws InterruptedException {
        // Default limit of 10 s, which is 100 polls.
        await(condition, 10000);
    }

    /** Lets the main looper run, and its clock go on, until the condition holds, for at most maxMs. */
    private static void await(BooleanSupplier condition, int maxMs) throws InterruptedException {
        // Runs maxMs / 100 rounds, each sleeping 100 ms of real time and advancing the looper
        // clock by the same amount, and stops early once the condition holds. It never fails on
        // timeout, so the caller's next assertion reports it.
        for (int i = 0; i < maxMs / 100 && !condition.getAsBoolean(); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }
}
