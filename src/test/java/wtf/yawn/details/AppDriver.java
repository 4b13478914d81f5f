package wtf.yawn.details;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Point;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.LatLng;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Callable;

import stubserver.StubServer;
import wtf.yawn.R;
import wtf.yawn.activities.LoginActivity;
import wtf.yawn.activities.MainActivity;
import wtf.yawn.activities.YawnDetailsActivity;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Starts the stub server, lets friends sign up and yawn on it, and drives the app from its start. */
@Config(qualifiers = "h2000dp")
public abstract class AppDriver {
    protected StubServer server;
    protected ActivityController<? extends Activity> controller;

    @Before
    public void startServer() throws Exception {
        server = StubServer.startFromSettings();
    }

    @After
    public void stopServer() {
        idle(); // ButterKnife turns clicks back on in a posted task; left pending, later tests' clicks would be dropped.
        System.clearProperty("yawn.facebook.account");
        server.stop();
    }

    protected static String uid(String account) throws Exception {
        return UUID.nameUUIDFromBytes(("facebook:" + account).getBytes("UTF-8")).toString();
    }

    /** Friends sign up on their own phones: Facebook login, then POST /users. */
    protected void signUp(String... accounts) throws Exception {
        for (String account : accounts) {
            String token = http("GET", "facebook/login?account=" + account, null).getAsJsonObject().get("token").getAsString();
            http("POST", "users", "{\"uid\":\"" + uid(account) + "\",\"accessToken\":\"" + token + "\"}");
        }
    }

    /** A yawn (a yawn back when parentKey is set) sent hoursAgo: its times moved back in every copy. Its key. */
    protected String yawn(String from, String to, String place, String parentKey, int hoursAgo, String... tags) throws Exception {
        JsonObject body = new JsonObject();
        body.addProperty("placeId", place);
        body.addProperty("yawnedBackYawnKey", parentKey);
        body.add("hashtags", new Gson().toJsonTree(tags));
        String key = http("POST", "yawns/create/from/" + uid(from) + "/to/" + uid(to), body.toString())
                .getAsJsonObject().getAsJsonObject("data").get("newYawnKey").getAsString();
        JsonElement root = server.db.get("");
        shift(root, key, hoursAgo * 3600000L, "createdAt", "updatedAt", "expirationTimeStamp");
        shift(root, parentKey, hoursAgo * 3600000L, "updatedAt");
        server.db.set("", root);
        return key;
    }

    private static void shift(JsonElement node, String key, long by, String... times) {
        if (!node.isJsonObject()) return;
        JsonObject object = node.getAsJsonObject();
        if (object.has("key") && object.get("key").getAsString().equals(key)) {
            for (String time : times) object.addProperty(time, object.get(time).getAsLong() - by);
        }
        for (Map.Entry<String, JsonElement> child : object.entrySet()) shift(child.getValue(), key, by, times);
    }

    /**
     * Yawns of anna and her friends over several days: 0 h anna to cleo (#monday); 30 h ben to anna
     * (expired); 50 h ben to anna (#sleepy; its key is returned), yawned back by anna 49 h; 240 h cleo to anna (#sleepy),
     * yawned back by anna to cleo and ben 239 h and 238 h.
     */
    protected String severalDays() throws Exception {
        signUp("anna", "ben", "cleo");
        String old = yawn("cleo", "anna", "science-centre", null, 240, "sleepy");
        yawn("anna", "cleo", "lazienki-park", old, 239);
        yawn("anna", "ben", "old-town-square", old, 238);
        String a = yawn("ben", "anna", "palace-of-culture", null, 50, "sleepy");
        yawn("anna", "ben", "old-town-square", a, 49);
        yawn("ben", "anna", "krakow-main-square", null, 30);
        yawn("anna", "cleo", "lazienki-park", null, 0, "monday");
        return a;
    }

    protected JsonElement http(String method, String path, String body) throws Exception {
        String base = RuntimeEnvironment.getApplication().getString(R.string.backend_url);
        HttpURLConnection c = (HttpURLConnection) new URL(base + path).openConnection();
        c.setRequestMethod(method);
        if (body != null) {
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/json");
            try (OutputStream out = c.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
        }
        return new JsonParser().parse(new InputStreamReader(c.getInputStream(), StandardCharsets.UTF_8));
    }

    /** The app's start: login as the account, then the MainActivity it opens. */
    protected MainActivity start(String account) throws Exception {
        System.setProperty("yawn.facebook.account", account);
        LoginActivity.setIntroShown(RuntimeEnvironment.getApplication());
        Robolectric.buildActivity(LoginActivity.class).setup().get().findViewById(R.id.login_button).performClick();
        return (MainActivity) next(MainActivity.class);
    }

    /** MainActivity's tab: its list once it shows rows rows. */
    protected static RecyclerView tab(MainActivity main, int tab, int list, int rows) throws Exception {
        ((TabLayout) main.findViewById(R.id.tabLayoutMain)).getTabAt(tab).select();
        RecyclerView recycler = (RecyclerView) main.findViewById(list);
        waitFor(() -> recycler.getChildCount() == rows);
        return recycler;
    }

    /** The empty text beside the tab's list. */
    protected static View emptyText(RecyclerView list) {
        return ((View) list.getParent().getParent()).findViewById(R.id.text_empty);
    }

    /** The Yawns tab's row opens its details, shown once the yawn is read. */
    protected YawnDetailsActivity details(MainActivity main, int row) throws Exception {
        tab(main, 1, R.id.recyclerUserYawns, 7).getChildAt(row).findViewById(R.id.card).performClick();
        YawnDetailsActivity details = (YawnDetailsActivity) next(YawnDetailsActivity.class);
        waitFor(() -> text(details, R.id.details_distance).length() > 0);
        return details;
    }

    /** Waits for the app to start an activity of the class and builds it. */
    protected Activity next(Class<? extends Activity> cls) throws Exception {
        Intent intent = started(cls);
        controller = Robolectric.buildActivity(cls, intent).setup();
        return controller.get();
    }

    /** Waits for the app to start an activity of the class; its intent. */
    protected static Intent started(Class<? extends Activity> cls) throws Exception {
        Intent[] started = new Intent[1];
        waitFor(() -> (started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null
                && started[0].getComponent().getClassName().equals(cls.getName()));
        return started[0];
    }

    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 100; i++) {
            if (condition.call()) return;
            Thread.sleep(100);
            idle();
        }
        fail("timed out");
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    protected static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    /** The texts the view shows, each followed by "|", line breaks as "/". */
    protected static String screen(View view) {
        if (view.getVisibility() != View.VISIBLE) return "";
        String s = view instanceof TextView ? ((TextView) view).getText().toString().replace("\n", "/") + "|" : "";
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            s += screen(((ViewGroup) view).getChildAt(i));
        }
        return s;
    }

    protected static String screen(Activity activity) {
        return screen(activity.getWindow().getDecorView());
    }

    /** Taps the map where the place is (just above, on a marker's icon); what the map then shows. */
    protected static String tapMap(Activity activity, int mapId, double lat, double lng) {
        MapView mapView = (MapView) activity.findViewById(mapId);
        GoogleMap[] map = new GoogleMap[1];
        mapView.getMapAsync(m -> map[0] = m);
        idle();
        Point at = map[0].getProjection().toScreenLocation(new LatLng(lat, lng));
        mapView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, at.x, at.y - 5, 0));
        mapView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, at.x, at.y - 5, 0));
        return screen(mapView);
    }

    protected static boolean shown(View view) {
        return view.getVisibility() == View.VISIBLE;
    }
}
