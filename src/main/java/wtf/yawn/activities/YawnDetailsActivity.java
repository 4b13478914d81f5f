/*
 * Shows one yawn on a map with its author, its recipients, popularity, distance and hashtags, and
 * offers a yawn-back or chat button. The intent action picks one of four modes: view a parceled
 * yawn, create one through a Retrofit call, or open from a notification or a yawn-back key. Once a
 * key is known, registerFirebaseYawn attaches two listeners: onDataChange refreshes mYawn and the
 * UI, and the descendants listener fetches each new descendant and grafts it onto mPathsOfYawns.
 * The details callback builds mPathsOfYawns by depth-first search, and drawLinesOnMap turns every
 * path into markers and a polyline. The map arrives asynchronously, so onMapReady replays any yawn
 * and paths that came first.
 */
package wtf.yawn.activities;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.BottomSheetBehavior;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.annimon.stream.Stream;
import com.bumptech.glide.Glide;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;
import com.greenfrvr.hashtagview.HashtagView;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Stack;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.parceler.Parcels;

import retrofit2.Call;
import retrofit2.Response;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

import wtf.yawn.R;
import wtf.yawn.YawnApplication;
import wtf.yawn.activities.ui.CircleImageWithNameView;
import wtf.yawn.activities.ui.map.MapViewTouchDetection;
import wtf.yawn.api.Hashtag;
import wtf.yawn.api.retro.PushNotificationYawn;
import wtf.yawn.api.retro.RequestCreateYawn;
import wtf.yawn.api.retro.ResponseCreateYawn;
import wtf.yawn.api.retro.ResponseYawnDetails;
import wtf.yawn.api.retro.UserSimple;
import wtf.yawn.api.retro.Yawn;
import wtf.yawn.api.retro.YawnDetails;
import wtf.yawn.common.CommonTools;
import wtf.yawn.common.HashtagTools;
import wtf.yawn.common.SharedPreferencesTools;
import wtf.yawn.common.SingletonRetrofit;

/**
 * The activity is itself the map-ready callback and the value listener registered on yawns/<key>,
 * so onMapReady and onDataChange below are called by the map and Firebase libraries.
 */
public class YawnDetailsActivity extends BestCompatActivity implements OnMapReadyCallback, ValueEventListener {

    /**
     * These four actions are public, while ACTION_DETAILS and ACTION_CREATE below are private and
     * are set only by the buildIntent factories. ACTION_NOTIFBACK and ACTION_NOTIFDETAILS hold the
     * same strings as the private NOTIFBACK and NOTIFDETAILS extra keys.
     */
    public static final String ACTION_NOTIFBACK = "YawnDetailsActivity.NOTIFBACK";
    public static final String ACTION_NOTIFICATION = "YawnDetailsActivity.ACTION_NOTIFICATION";
    public static final String ACTION_NOTIFDETAILS = "YawnDetailsActivity.NOTIFDETAILS";
    public static final String ACTION_YAWNBACK = "YawnDetailsActivity.YAWNBACK";
    private static final String TAG = YawnDetailsActivity.class.getCanonicalName();
    /**
     * Lazily filled by getIconOther and held in a static field, so every instance in the process
     * shares one decoded icon.
     */
    public static BitmapDescriptor bitmapDescriptorOther;
    @BindView(R.id.chatIndicator)
    ImageView chatIndicator;
    private BottomSheetBehavior mBottomSheetBehavior;
    @BindView(R.id.bottomSheetLayout)
    RelativeLayout mBottomSheetViewGroup;
    /**
     * Set to true by actionDetails, notificationDetails and yawnBackDetails. It stays false only
     * in create mode, which makes onBackPressed rebuild MainActivity instead of popping the back
     * stack.
     */
    private boolean mEnteredFromUserYawns;
    @BindView(R.id.yawnBackBtn)
    Button mUiButtonYawnBack;
    @BindView(R.id.hashtags)
    HashtagView mUiHashtags;
    @BindView(R.id.details_author_photo)
    CircleImageView mUiImageAuthor;
    private GoogleMap mUiMap;
    @BindView(R.id.main_map)
    MapViewTouchDetection mUiMapView;
    @BindView(R.id.mapViewGroup)
    RelativeLayout mUiMapViewGroup;
    @BindView(R.id.progressBar)
    ProgressBar mUiProgressBar;
    @BindView(R.id.progressLayout)
    FrameLayout mUiProgressBarLayout;
    @BindView(R.id.details_author_name)
    TextView mUiTextAuthorName;
    @BindView(R.id.details_distance)
    TextView mUiTextDistance;
    @BindView(R.id.details_yawns_popularity)
    TextView mUiTextPopularity;
    @BindView(R.id.toLayout)
    RelativeLayout mUiToLayout;
    @BindView(R.id.toLayoutAvatars)
    LinearLayout mUiToLayoutAvatars;
    @BindView(R.id.toolbar)
    Toolbar mUiToolbar;
    /**
     * The yawn being shown. Details mode fills it from the parcel; every onDataChange replaces it.
     * In the create, notification and yawn-back modes it stays null until the first snapshot
     * arrives, which is why the refresh runnable and onMapReady check it.
     */
    private Yawn mYawn;
    private static final String ACTION_DETAILS = "YawnDetailsActivity.ACTION_DETAILS";
    private static final String ACTION_CREATE = "YawnDetailsActivity.ACTION_CREATE";
    private static final String EXTRAS_YAWN = "YawnDetailsActivity.EXTRAS_YAWN";
    private static final String NOTIFDETAILS = "YawnDetailsActivity.NOTIFDETAILS";
    private static final String NOTIFBACK = "YawnDetailsActivity.NOTIFBACK";
    private static final String EXTRAS_PLACE_ID = "extras_place_id";
    private static final String EXTRAS_PLACE_LAT = "extras_place_lat";
    private static final String EXTRAS_PLACE_LNG = "extras_place_lng";
    private static final String EXTRAS_PLACE_NAME = "extras_place_name";
    private static final String EXTRAS_SELECTED_UID = "extras_selected_uid";
    private static final String EXTRAS_YAWN_KEY = "extras_yawn_key";
    private static final String EXTRAS_HASHTAGS = "extras_hashtags";
    private static BitmapDescriptor bitmapDescriptorFriend;
    /**
     * Chosen by setButtonBottom and read by clickYawnBack: true sends the button to a chat with
     * the author, false opens the friends list.
     */
    private boolean buttonToChat;
    /**
     * Each element is one root-to-leaf path, and the root is repeated at the head of every path.
     * For a tree A with children B and C, where C has child D, it holds [A,B] and [A,C,D].
     * Iteration over this queue is weakly consistent, so the descendant listener can append a new
     * path while it is looping over the queue.
     */
    private LinkedBlockingQueue<List<YawnDetails>> mPathsOfYawns = new LinkedBlockingQueue<>();

    /**
     * Created during construction, so it posts to the looper of the thread that builds the
     * activity; runnableUpdateTime reschedules itself on it.
     */
    private final android.os.Handler handlerUpdateTime = new android.os.Handler();
    final Runnable runnableUpdateTime = new Runnable() {
        @Override
        public void run() {
            if (mYawn != null) {
                setDistanceText(mYawn);
                setPopularityText(mYawn);
            }
            // Reschedules itself every 10 000 ms so the relative times ("5 min. ago") keep moving.
            // onPause removes the pending post and onResume posts it once more, so only one chain
            // runs at a time.
            handlerUpdateTime.postDelayed(runnableUpdateTime, TimeUnit.SECONDS.toMillis(10));
        }
    };
    /**
     * A success needs a 2xx status, a body and a new yawn key. It registers listeners for that
     * key, shows the local user as author, and hides the bottom button by passing authorLocalUser
     * true. Passing null recipients hides the recipients row, and the map is then resized for
     * sending.
     */
    private retrofit2.Callback callbackCreateYawn = new retrofit2.Callback<ResponseCreateYawn>() {
        @Override
        public void onResponse(Call<ResponseCreateYawn> call, Response<ResponseCreateYawn> response) {
            if (response.isSuccessful() && response.body() != null && response.body().data.newYawnKey != null) {
                registerFirebaseYawn(response.body().data.newYawnKey);
                setAuthor(YawnApplication.userLocal.firstName, YawnApplication.userLocal.photoUrl,
                        false, false, false, false, null);
                setButtonBottom(true, false, false, false, false);
                setToUsersList(null, YawnApplication.userLocal);
                fixMapHeight(true);

                YawnApplication.getAnalytics(YawnDetailsActivity.this).logEvent(getString(R.string.event_yawn_send_details_success), new Bundle());

            } else {
                // Reached on a non-2xx status, an empty body or a missing key. The user is told, a
                // failure event is logged, and the app restarts at MainActivity.
                Toast.makeText(YawnDetailsActivity.this, getString(R.string.error), Toast.LENGTH_SHORT).show();
                YawnApplication.getAnalytics(YawnDetailsActivity.this).logEvent(getString(R.string.event_yawn_send_details_fail), new Bundle());

                // NEW_TASK together with CLEAR_TASK removes every activity in the task, this one
                // included, so MainActivity becomes the only screen.
                Intent intent = new Intent(YawnDetailsActivity.this, MainActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            }
        }


        // A network or conversion failure is handled like an unsuccessful response: toast, failure
        // event, and a restart at MainActivity.
        @Override
        public void onFailure(Call<ResponseCreateYawn> call, Throwable t) {
            Log.e(TAG, "onFailure: Failure on create yawn callback", t);
            Toast.makeText(YawnDetailsActivity.this, getString(R.string.error), Toast.LENGTH_SHORT).show();
            YawnApplication.getAnalytics(YawnDetailsActivity.this).logEvent(getString(R.string.event_yawn_send_details_fail), new Bundle());

            Intent intent = new Intent(YawnDetailsActivity.this, MainActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
        }
    };
    /**
     * Turns the server's yawn tree into paths and draws them. The paths are appended to whatever
     * mPathsOfYawns already holds. A failure is only logged, so the map keeps the single marker
     * placed from mYawn.
     */
    private retrofit2.Callback callbackYawnDetails = new retrofit2.Callback<ResponseYawnDetails>() {
        @Override
        public void onResponse(Call<ResponseYawnDetails> call, Response<ResponseYawnDetails> response) {
            if (response.isSuccessful() && response.body() != null && response.body().data.yawn != null) {
                initializePathsOfYawns(response.body().data.yawn);
                drawLinesOnMap();
                // When the response has no hashtag map, initHashtags is not called and the hashtag
                // view keeps its current visibility.
                HashMap<String, Hashtag> hashtags = response.body().data.yawn.hashtags;
                if (hashtags != null) {
                    initHashtags(new ArrayList<Hashtag>(hashtags.values()));
                }
            }
        }

        @Override
        public void onFailure(Call<ResponseYawnDetails> call, Throwable t) {
            Log.e(TAG, "onFailure: Failure on yawn details callback", t);
        }
    };
    private ChildEventListener yawnsChildListener = new ChildEventListener() {
        // Firebase calls this once for every child already under yawns-descendants/<key> when the
        // listener is attached, then once for each child added later. Each child key names a
        // descendant yawn, whose full record is read once from yawns/<childKey>.
        @Override
        public void onChildAdded(DataSnapshot dataSnapshot, String s) {
            Log.d(TAG, "onChildAdded: ");
            if (dataSnapshot != null) {
                String nodeKey = dataSnapshot.getKey();
                if (nodeKey != null) {
                    DatabaseReference yawns = YawnApplication.firebaseDatabase.getReference("yawns").child(nodeKey);
                    yawns.addListenerForSingleValueEvent(eventSingleNewYawnDesc);
                }
            }
        }

        @Override
        public void onChildChanged(DataSnapshot dataSnapshot, String s) {

        }

        @Override
        public void onChildRemoved(DataSnapshot dataSnapshot) {

        }

        @Override
        public void onChildMoved(DataSnapshot dataSnapshot, String s) {

        }

        @Override
        public void onCancelled(DatabaseError databaseError) {

        }
    };
    /**
     * Grafts one fetched descendant onto the paths. If its parent is the last node of a path, the
     * path is extended. If the parent sits in the middle, the prefix up to the parent is copied
     * and a new path ends with the child. For example, with paths [[A,B]], child D of B gives
     * [[A,B,D]], while child C of A then adds [A,C].
     */
    private ValueEventListener eventSingleNewYawnDesc = new ValueEventListener() {
        @Override
        public void onDataChange(DataSnapshot dataSnapshot) {
            Log.d(TAG, "onDataChange: ");
            Yawn newChild = dataSnapshot.getValue(Yawn.class);
            YawnDetails newChildDetails = new YawnDetails();
            newChildDetails.setFromYawn(newChild);

            if (newChild != null) {
                // Yawns with no parent key are roots and never form an edge, so they are ignored
                // here.
                if (newChild.parentYawnKey != null && newChild.parentYawnKey.length() > 0) {
                    if (mPathsOfYawns != null) {
                        if (mPathsOfYawns.size() > 0) {
                            // path.contains compares with YawnDetails.equals. This skip stops a
                            // descendant that came from both the details response and this
                            // listener from being added twice.
                            for (List<YawnDetails> path : mPathsOfYawns) {
                                if (path.contains(newChildDetails)) return;
                            }
                            for (List<YawnDetails> path : mPathsOfYawns) {
                                for (YawnDetails node : path) {
                                    if (newChild.parentYawnKey.equals(node.key)) {
                                        // path.indexOf returns the first element equal to node.
                                        // The leaf case adds to the list being iterated and
                                        // returns at once, so the loop over path never advances
                                        // after the change.
                                        if (path.indexOf(node) == path.size() - 1) {
                                            //leaf node
                                            path.add(newChildDetails);
                                            drawLinesOnMap();
                                            return;
                                        } else {
                                            // new path after node
                                            List<YawnDetails> newPath = new ArrayList<>();
                                            // Only the prefix up to and including the parent is
                                            // copied, so the new path shares its ancestors with
                                            // the existing one but stays a separate list.
                                            newPath.addAll(path.subList(0, path.indexOf(node) + 1));
                                            newPath.add(newChildDetails);
                                            mPathsOfYawns.add(newPath);
                                            drawLinesOnMap();
                                            return;
                                        }
                                    }

                                }
                            }

                        } else {
                            // With no paths yet, as when the details response has not arrived, a
                            // two-node path is built from mYawn as root plus the new child. The
                            // child's parent key is not checked against mYawn here.
                            List<YawnDetails> newPath = new ArrayList<>();
                            YawnDetails root = new YawnDetails();
                            root.setFromYawn(mYawn);
                            newPath.add(root);
                            newPath.add(newChildDetails);
                            mPathsOfYawns.add(newPath);
                        }

                        // Also reached when no node matched the parent key; the descendant is then
                        // dropped and the existing paths are redrawn.
                        drawLinesOnMap();
                    }
                }
            }
        }

        @Override
        public void onCancelled(DatabaseError databaseError) {
            Log.d(TAG, "onCancelled: ");
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_yawn_details);

        // Must run before anything touches the @BindView fields, since the mode methods and
        // fixMapHeight use them.
        ButterKnife.bind(this);

        setSupportActionBar(mUiToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle("");

        mBottomSheetBehavior = BottomSheetBehavior.from(mBottomSheetViewGroup);
        mBottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);

        // Runs before getMapAsync, so in details mode mYawn is already set when onMapReady replays
        // it.
        processIntent();

        mUiMapView.getMapAsync(this);
        // MapView needs every lifecycle event forwarded; this, onResume, onPause, onLowMemory and
        // onDestroy do that.
        mUiMapView.onCreate(savedInstanceState);

        fixMapHeight(false);

        // This reload runs after processIntent, so the setAuthor calls in createYawn and
        // yawnBackDetails read YawnApplication.userLocal as it stood before this line.
        if (YawnApplication.userLocal == null || YawnApplication.userLocal.name == null) {
            YawnApplication.userLocal = SharedPreferencesTools.getLocalUser();
        }
    }

    /**
     * Does something only below API 19. It sets the map group's height to the screen height, minus
     * the 70 dp button height unless a yawn is being sent.
     */
    private void fixMapHeight(boolean sendingYawn) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            int navBarHeight = getNavigationBarHeight();
            float yawnButtonHeight = CommonTools.convertDpToPixel(70, this);
            Log.d(TAG, "fixMapHeight: yawnBackButtonHeight = " + yawnButtonHeight);
            DisplayMetrics displayMetrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

            int mapHeight = displayMetrics.heightPixels;
            if (sendingYawn) {
                mapHeight -= 0;
                mUiMapViewGroup.getLayoutParams().height = mapHeight;
            } else {
                // The compound assignment subtracts a float and truncates back to int. If the
                // conversion gives 93.1 px on an 800 px screen, the height becomes 706.
                mapHeight -= yawnButtonHeight;
                mUiMapViewGroup.getLayoutParams().height = mapHeight;
            }
        }

    }

    /**
     * getIdentifier returns 0 when the platform has no such dimension, which falls through to a
     * height of 0.
     */
    private int getNavigationBarHeight() {
        Resources resources = getResources();
        int resourceId = resources.getIdentifier("navigation_bar_height",
                "dimen", "android");
        if (resourceId > 0) {
            return resources.getDimensionPixelSize(resourceId);
        }
        return 0;
    }

    /**
     * The action must match exactly. An intent with any other action initialises no mode and
     * leaves only the map and toolbar set up.
     */
    private void processIntent() {
        if (intentComesFromAction(getIntent(), ACTION_DETAILS)) {
            actionDetails();
        } else if (intentComesFromAction(getIntent(), ACTION_CREATE)) {
            createYawn();
        } else if (intentComesFromAction(getIntent(), ACTION_NOTIFICATION)) {
            notificationDetails();
        } else if (intentComesFromAction(getIntent(), ACTION_YAWNBACK)) {
            yawnBackDetails();
        }
    }

    private static boolean intentComesFromAction(Intent intent, String action) {
        return intent.getAction().equals(action);
    }

    /**
     * Glide.clear cancels any pending author-photo load into the view. Listeners are detached only
     * when mYawn carries a key.
     */
    @Override
    protected void onDestroy() {
        Glide.clear(mUiImageAuthor);
        if (mYawn != null && mYawn.key != null) {
            unregisterFirebaseYawn(mYawn.key);
        }
        if (mUiMapView != null) {
            mUiMapView.onDestroy();
        }
        // setMyLocationEnabled throws a SecurityException without a location permission, so the
        // map is reset only when one of the two is granted.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED ||
                ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            if (mUiMap != null) {
                mUiMap.setMyLocationEnabled(false);
                mUiMap.clear();
            }
        }
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        // The map view is resumed before super.onResume, and onPause pauses it after
        // super.onPause.
        mUiMapView.onResume();
        super.onResume();
        // Runs the refresh at once and then every ten seconds until onPause.
        handlerUpdateTime.post(runnableUpdateTime);
        // Opening this screen resets the stored notification counter and the set of stored titles
        // to empty.
        SharedPreferencesTools.setNotificationCounter(0);
        SharedPreferencesTools.setNotificationTitles(new HashSet<>());

        // Passes the hash of the yawn key to land, the same call made in actionDetails and
        // onDataChange.
        if (mYawn != null && mYawn.key != null) {
            YawnApplication.getHouston(this).land(mYawn.key.hashCode());
        }

    }

    @Override
    public void onPause() {
        super.onPause();
        handlerUpdateTime.removeCallbacks(runnableUpdateTime);
        mUiMapView.onPause();
    }


    @Override
    public void onLowMemory() {
        super.onLowMemory();
        if (mUiMapView != null) {
            mUiMapView.onLowMemory();
        }
    }

    /**
     * Opened from a push: reads the PushNotificationYawn from the NOTIFDETAILS extra. Only the
     * sender's name is shown at first, since the photo is passed as null. The spinner stays up
     * until onDataChange delivers the yawn.
     */
    private void notificationDetails() {
        showProgressBar();
        mEnteredFromUserYawns = true;
        PushNotificationYawn pushNotificationYawn = Parcels.unwrap(getIntent().getParcelableExtra(NOTIFDETAILS));
        if (pushNotificationYawn != null) {
            if (pushNotificationYawn.fromUser != null) {
                setAuthor(pushNotificationYawn.fromUser.name, null, false, false,
                        false, false, null);
            }
            // Without a key nothing is registered or requested, so the spinner is never hidden.
            if (!TextUtils.isEmpty(pushNotificationYawn.key)) {
                registerFirebaseYawn(pushNotificationYawn.key);
                SingletonRetrofit.getInstanceApiFirebase()
                        .getYawnDetails(pushNotificationYawn.key).enqueue(callbackYawnDetails);
            }
        }
    }

    /**
     * The parent yawn key comes from the NOTIFBACK extra. The local user is shown as author while
     * the parent yawn loads.
     */
    private void yawnBackDetails() {
        showProgressBar();
        mEnteredFromUserYawns = true;

        String parentYawnKey = getIntent().getStringExtra(NOTIFBACK);
        if (YawnApplication.userLocal != null && YawnApplication.userLocal.name != null) {
            setAuthor(YawnApplication.userLocal.firstName, YawnApplication.userLocal.photoUrl,
                    false, false, false, false, null);
        }

        if (!TextUtils.isEmpty(parentYawnKey)) {
            registerFirebaseYawn(parentYawnKey);
            SingletonRetrofit.getInstanceApiFirebase()
                    .getYawnDetails(parentYawnKey).enqueue(callbackYawnDetails);
        }
    }

    /**
     * Sends a new yawn to the server and shows the local user's side at once. The request carries
     * the place id and hashtags, plus the yawned-back key when that extra is present. The
     * recipients row and bottom button stay hidden until callbackCreateYawn runs.
     */
    private void createYawn() {
        initProgressBar();
        showProgressBar();

        if (YawnApplication.userLocal != null) {
            setAuthor(YawnApplication.userLocal.firstName, YawnApplication.userLocal.photoUrl,
                    false, false, false, false, null);
        }

        String placeId = getIntent().getStringExtra(EXTRAS_PLACE_ID);
        Double lat = getIntent().getDoubleExtra(EXTRAS_PLACE_LAT, 0);
        Double lng = getIntent().getDoubleExtra(EXTRAS_PLACE_LNG, 0);
        String placeName = getIntent().getStringExtra(YawnDetailsActivity.EXTRAS_PLACE_NAME);
        String userSelectedUid = getIntent().getStringExtra(YawnDetailsActivity.EXTRAS_SELECTED_UID);
        ArrayList<String> stringArrayListExtra = getIntent().getStringArrayListExtra(YawnDetailsActivity.EXTRAS_HASHTAGS);
        // The ArrayList<String> argument resolves to the List<String> overload of initHashtags
        // below, which wraps each string in a Hashtag.
        RequestCreateYawn request = new RequestCreateYawn(placeId, stringArrayListExtra);

        setVisibilityToLayout(false);
        setVisibilityYawnBtn(false);

        // buildIntent always puts this extra, even when yawnRootKey is null, so for intents it
        // builds hasExtra is true and the field may be set to null.
        if (getIntent().hasExtra(EXTRAS_YAWN_KEY)) {
            request.yawnedBackYawnKey = getIntent().getStringExtra(EXTRAS_YAWN_KEY);
        }

        initHashtags(stringArrayListExtra);

        // A stored flag picks the fake or the real create endpoint; both report back to
        // callbackCreateYawn.
        if (!SharedPreferencesTools.getYawnCreateIsFake()) {
            YawnApplication.getAnalytics(this).logEvent(getString(R.string.event_yawn_send_details_create), new Bundle());
            SingletonRetrofit.getInstanceApiFirebase().createYawn(YawnApplication.firebaseCurrentUserId,
                    userSelectedUid,
                    request).enqueue(callbackCreateYawn);
        } else {
            YawnApplication.getAnalytics(this).logEvent(getString(R.string.event_yawn_send_details_create_fake), new Bundle());
            SingletonRetrofit.getInstanceApiFirebase().createFakeYawn(YawnApplication.firebaseCurrentUserId,
                    userSelectedUid,
                    request).enqueue(callbackCreateYawn);
        }
        // Clears the flag right after the request is queued, so a fake create applies to this one
        // request only.
        SharedPreferencesTools.setYawnCreateIsFake(false);
    }

    /**
     * The parceled yawn is already complete, so the spinner is hidden at once. The UI is then
     * reset and rebuilt from the parcel, while the live listener and the details request bring
     * fresher data later.
     */
    private void actionDetails() {
        hideProgressBar();
        mEnteredFromUserYawns = true;
        mYawn = Parcels.unwrap(getIntent().getParcelableExtra(EXTRAS_YAWN));
        if (mYawn != null) {

            if (!TextUtils.isEmpty(mYawn.key)) {
                registerFirebaseYawn(mYawn.key);
                SingletonRetrofit.getInstanceApiFirebase().getYawnDetails(mYawn.key).enqueue(callbackYawnDetails);
                YawnApplication.getHouston(this).land(mYawn.key.hashCode());
            }

            // Hides the texts and author views first. Those that setUpUiWithYawn does not fill,
            // such as popularity when it is null, therefore stay hidden.
            hideDetailsUi();

            setUpUiWithYawn(mYawn);

        }
    }

    /**
     * The value listener on yawns/<key> delivers the current record and then each change to
     * onDataChange. The child listener on yawns-descendants/<key> reports descendants. Firebase
     * keeps each added listener until it is removed, so each registration needs a matching
     * unregisterFirebaseYawn with the same key.
     */
    private void registerFirebaseYawn(String yawnKey) {
        DatabaseReference database = YawnApplication.firebaseDatabase.getReference("yawns").child(yawnKey);
        database.addValueEventListener(this);

        database = YawnApplication.firebaseDatabase.getReference("yawns-descendants").child(yawnKey);
        database.addChildEventListener(yawnsChildListener);
    }

    /**
     * Removes the listeners added by registerFirebaseYawn for this key, then also detaches the
     * single-read listener from the yawns root reference.
     */
    private void unregisterFirebaseYawn(String yawnKey) {
        DatabaseReference database = YawnApplication.firebaseDatabase.getReference("yawns").child(yawnKey);
        database.removeEventListener(this);

        database = YawnApplication.firebaseDatabase.getReference("yawns-descendants").child(yawnKey);
        database.removeEventListener(yawnsChildListener);
        YawnApplication.firebaseDatabase.getReference("yawns").removeEventListener(eventSingleNewYawnDesc);
    }

    /**
     * Calligraphy needs the wrapped context in place before any view is inflated, so the wrapping
     * happens here rather than in onCreate.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.yawn_details_menu, menu);
        return true;
    }

    /**
     * Every step reads only the yawn passed in; onDataChange calls this again with each new
     * snapshot.
     */
    private void setUpUiWithYawn(Yawn yawn) {
        setAuthor(yawn);
        setToUsersList(yawn.toUsers, yawn.fromUser);
        setButtonBottom(yawn);
        setPopularityText(yawn);
        setDistanceText(yawn);
        setMapView(yawn);
    }

    private void setMapView(Yawn yawn) {
        // Applies only while no paths exist, so it never overrides the camera that drawLinesOnMap
        // fitted to the path bounds.
        if ((mPathsOfYawns == null || mPathsOfYawns.size() == 0) && yawn.location != null && yawn.location.lat != null && yawn.location.lng != null) {
            LatLng latLng = new LatLng(yawn.location.lat, yawn.location.lng);
            moveMapToYawn(latLng, false);
            addMarkerToMap(latLng, yawn);
        }
    }

    /**
     * With popularity 3 this gives the plural string for 3 and a newline, then "(" plus the
     * last-update label and a relative time such as "5 min. ago". Zero gives the fixed "No Yawn
     * Backs" line and no time. A null popularity leaves the view untouched.
     */
    private void setPopularityText(Yawn yawn) {
        if (yawn.popularity != null) {
            String message = "";
            if (yawn.popularity > 0) {
                message = getResources().getQuantityString(R.plurals.numberOfYawnBacks, yawn.popularity.intValue(), yawn.popularity.intValue()) + "\n";
            } else {
                message = "No Yawn Backs\n";
            }
            // The minimum resolution is one minute, so updates less than a minute old are still
            // reported in minutes.
            if (yawn.popularity > 0 && yawn.updatedAt != null) {
                message += "(" + getString(R.string.yawn_details_last) + " " +
                        DateUtils.getRelativeTimeSpanString(yawn.updatedAt, System.currentTimeMillis(), DateUtils.MINUTE_IN_MILLIS, DateUtils.FORMAT_ABBREV_ALL) + ")";
            }

            if (mUiTextPopularity != null) {
                mUiTextPopularity.setVisibility(View.VISIBLE);
                mUiTextPopularity.setText(message);
            }
        }

    }

    private void setDistanceText(Yawn yawn) {
        Double kilometers = 0d;
        // distanceTraveled is divided by 1000 and labelled with the km string; a null or zero
        // value shows 0.0.
        if (yawn.distanceTraveled != null && yawn.distanceTraveled.doubleValue() != 0) {
            kilometers = yawn.distanceTraveled.doubleValue() / 1000;
        }
        // Locale.US keeps a dot as the decimal separator on every device locale: 12345 becomes
        // "12.3".
        String message = getString(R.string.yawn_details_traveled) + " " + String.format(Locale.US, "%.1f", kilometers) + " " + getString(R.string.yawn_details_km) + "\n";
        if (yawn.createdAt != null) {
            message += "(" + getString(R.string.yawn_details_since) + " " +
                    DateUtils.getRelativeTimeSpanString(yawn.createdAt, System.currentTimeMillis(), DateUtils.MINUTE_IN_MILLIS, DateUtils.FORMAT_ABBREV_ALL) + ")";
        }


        if (mUiTextDistance != null) {
            mUiTextDistance.setVisibility(View.VISIBLE);
            mUiTextDistance.setText(message);
        }
    }

    /**
     * Rebuilds the recipient avatars from scratch. An empty or null map hides the row. Each avatar
     * gets the accent border and a chat click when one of three rules holds: the local user wrote
     * the yawn and this recipient yawned back; both the local user and this recipient yawned back;
     * or this recipient cannot yawn back.
     */
    private void setToUsersList(HashMap<String, UserSimple> toUsers, UserSimple yawnAuthor) {
        List<UserSimple> list = new ArrayList<>();
        // HashMap.values has no defined order, so the avatar order may differ between refreshes.
        if (toUsers != null && toUsers.size() > 0) {
            for (UserSimple user : toUsers.values()) {
                list.add(user);
            }
            setVisibilityToLayout(true);
            mUiToLayoutAvatars.setVisibility(View.VISIBLE);
            // Clearing first keeps repeated onDataChange refreshes from stacking duplicate
            // avatars.
            mUiToLayoutAvatars.removeAllViews();

            int counter = 0;
            for (UserSimple user : list) {
                // counter grows only for non-null users, so the first avatar actually added gets
                // the left margin of 16.
                int leftMargin = counter == 0 ? 16 : 0;
                if (user != null) {
                    CircleImageWithNameView.Builder circleImageBuild = new CircleImageWithNameView.Builder()
                            .context(YawnDetailsActivity.this)
                            .name(user.firstName)
                            .picassoPhotoUrl(user.photoUrl)
                            .photoSize(R.dimen.size_grand)
                            .borderColor(Color.WHITE)
                            .borderWidth(2)
                            .chatIndicator(false)
                            .margins(leftMargin, 0, 0, 16);

                    try {
                        UserSimple localUser = getLocalUser(toUsers);
                        // A NullPointerException from any of these checks, such as a null
                        // YawnApplication.firebaseCurrentUserId reaching its equals call, is
                        // caught below and the avatar keeps its white border.
                        if (user.hasYawnedBack != null && user.hasYawnedBack && yawnAuthor != null && YawnApplication.firebaseCurrentUserId.equals(yawnAuthor.uid)) {
                            // local ha esat il yawn author
                            setToUserActive(user, circleImageBuild);
                        } else if (localUser != null && localUser.hasYawnedBack != null && localUser.hasYawnedBack && user.hasYawnedBack != null && user.hasYawnedBack) {
                            // user ha mandato yawn a local e local a questo
                            setToUserActive(user, circleImageBuild);
                        } else if (user.canYawnBack != null && !user.canYawnBack) {
                            // questo user non si puo far yawn back
                            setToUserActive(user, circleImageBuild);
                        }

                    } catch (NullPointerException e) {
                        circleImageBuild.borderColor(Color.WHITE);
                    }
                    CircleImageWithNameView userImage = circleImageBuild.build();
                    mUiToLayoutAvatars.addView(userImage);
                    counter++;
                }
            }
        } else {
            setVisibilityToLayout(false);
        }
    }

    /**
     * Because && binds tighter than ||, the result is true whenever the user has yawned back,
     * whatever the author is, and also when canYawnBack is false. This differs from the three
     * rules used in setToUsersList.
     */
    public static boolean isUserActive(UserSimple user, UserSimple yawnAuthor) {
        return (user.hasYawnedBack != null && user.hasYawnedBack && yawnAuthor != null && YawnApplication.firebaseCurrentUserId.equals(yawnAuthor.uid)
                || user.hasYawnedBack != null && user.hasYawnedBack
                || user.canYawnBack != null && !user.canYawnBack);
    }

    /**
     * Marks one recipient avatar as a chat partner: accent border, chat indicator, and a click
     * that opens a chat with that user.
     */
    private void setToUserActive(UserSimple user, CircleImageWithNameView.Builder circleImageBuild) {
        circleImageBuild.borderColor(ContextCompat.getColor(YawnDetailsActivity.this, R.color.colorAccent));
        circleImageBuild.chatIndicator(true);
        circleImageBuild.clickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(TAG, "onClick: ");
                openChat(user);
            }
        });
    }

    /**
     * If the local user is among the recipients, the button follows that entry's flags. Otherwise
     * the only question is whether the local user wrote the yawn. The expiry is in epoch
     * milliseconds; a null value counts as not expired.
     */
    private void setButtonBottom(Yawn yawn) {
        UserSimple local = getLocalUser(yawn.toUsers);
        boolean isExpired = false;
        if (yawn.expirationTimeStamp != null) {
            isExpired = yawn.expirationTimeStamp < System.currentTimeMillis();
        }

        if (local != null) {
            setButtonBottom(false, true, local.hasYawnedBack, local.canYawnBack, isExpired);
        } else {
            setButtonBottom(YawnApplication.firebaseCurrentUserId.equals(yawn.fromUser.uid), false, false, false, isExpired);
        }
    }

    /**
     * For the author and for onlookers the button is hidden and disabled. For a recipient there
     * are three cases: expired while still able to yawn back shows the disabled expired label;
     * able to yawn back shows "yawn back"; anything else turns the button into a chat with the
     * author.
     */
    private void setButtonBottom(boolean authorLocalUser, boolean isAuthorOnToUsers, boolean hasYawnedBack, boolean canYawnBack, boolean expired) {
        if (mUiButtonYawnBack != null) {
            // setVisibilityYawnBtn also resets the text colour, so each branch starts from the
            // primary colour before the expired branch greys it.
            setVisibilityYawnBtn(true);
            if (authorLocalUser) {
                buttonToChat = false;
                mUiButtonYawnBack.setVisibility(View.GONE);
                mUiButtonYawnBack.setEnabled(false);
            } else if (isAuthorOnToUsers) {
                // This branch keeps the visibility set just above and leaves buttonToChat as it
                // was.
                if (!hasYawnedBack && expired && canYawnBack) {
                    mUiButtonYawnBack.setText(getString(R.string.yawn_back_expired));
                    mUiButtonYawnBack.setEnabled(false);
                    mUiButtonYawnBack.setTextColor(ContextCompat.getColor(this, R.color.textSecondaryDark));
                } else if (!hasYawnedBack && canYawnBack) {
                    buttonToChat = false;
                    mUiButtonYawnBack.setVisibility(View.VISIBLE);
                    mUiButtonYawnBack.setEnabled(true);
                    mUiButtonYawnBack.setText(getString(R.string.yawn_back));
                    mUiButtonYawnBack.setTextColor(ContextCompat.getColor(this, R.color.textPrimary));
                } else {
                    buttonToChat = true;
                    mUiButtonYawnBack.setVisibility(View.VISIBLE);
                    mUiButtonYawnBack.setEnabled(true);
                    mUiButtonYawnBack.setText(getString(R.string.yawn_back_chat));
                    mUiButtonYawnBack.setTextColor(ContextCompat.getColor(this, R.color.textPrimary));
                }
            } else {
                mUiButtonYawnBack.setVisibility(View.GONE);
                mUiButtonYawnBack.setEnabled(false);
            }
        }
    }

    /**
     * Opens a one-to-one chat tied to this yawn. mYawn must be set, since its key is passed to
     * ChatActivity.
     */
    private void openChat(UserSimple user) {
        ArrayList<String> usersList = new ArrayList<>();
        usersList.add(user.uid);
        startActivity(ChatActivity.buildIntent(YawnDetailsActivity.this, usersList, mYawn.key, user));
    }

    /**
     * Looks up the current user's entry by uid; returns null when the map is null or has no such
     * key.
     */
    public static UserSimple getLocalUser(HashMap<String, UserSimple> toUsers) {
        if (toUsers != null && toUsers.containsKey(YawnApplication.firebaseCurrentUserId)) {
            return toUsers.get(YawnApplication.firebaseCurrentUserId);
        } else
            return null;
    }

    /**
     * True only when the map holds a non-null entry under the current user's uid.
     */
    public static boolean isLocalOnList(HashMap<String, UserSimple> toUsers) {
        if (toUsers != null && toUsers.size() != 0) {
            return getLocalUser(toUsers) != null;
        } else return false;
    }

    private void setAuthor(Yawn yawn) {
        if (yawn != null) {
            // Defaults are written back into the yawn itself: hasUserYawnedBack becomes false and
            // isRoot becomes true when missing, and later readers see them.
            if (yawn.hasUserYawnedBack == null) {
                yawn.hasUserYawnedBack = false;
            }
            if (yawn.fromUser != null) {
                UserSimple localUser = getLocalUser(yawn.toUsers);
                // True only when the local user is a recipient whose entry says canYawnBack.
                boolean canYawnBack = localUser != null && localUser.canYawnBack != null && localUser.canYawnBack;
                if (yawn.isRoot == null) {
                    yawn.isRoot = true;
                }

                setAuthor(yawn.fromUser.firstName, yawn.fromUser.photoUrl, isLocalOnList(yawn.toUsers), yawn.hasUserYawnedBack, canYawnBack, yawn.isRoot, yawn.fromUser);
            } else {
                setAuthor("", "", isLocalOnList(yawn.toUsers), yawn.hasUserYawnedBack, false, false, null);

            }
        }
    }

    /**
     * Shows the author's photo and name only when each is non-empty; empty values leave the views
     * as they were. The author's photo becomes a chat link in two cases, described at each branch.
     */
    private void setAuthor(String firstName, String avatarUrl, boolean isOnToUsers, boolean hasLcUserYawnedBack, boolean
            canYawnBack, boolean isRoot, UserSimple userSimpleToChat) {
        if (!TextUtils.isEmpty(avatarUrl) && mUiImageAuthor != null) {
            mUiImageAuthor.setVisibility(View.VISIBLE);
            Glide.with(getApplicationContext())
                    .load(avatarUrl)
                    .error(R.drawable.facebook_silhouette)
                    .into(mUiImageAuthor);
        }
        if (!TextUtils.isEmpty(firstName) && mUiTextAuthorName != null) {
            mUiTextAuthorName.setVisibility(View.VISIBLE);
            mUiTextAuthorName.setText(firstName);
        }
        // First case: the local user received the yawn and either cannot yawn back or has already
        // done so, so the author's photo opens a chat with the author.
        if (isOnToUsers && (!canYawnBack || hasLcUserYawnedBack)) {
            chatIndicator.setVisibility(View.VISIBLE);
            mUiImageAuthor.setBorderColor(ContextCompat.getColor(this, R.color.colorAccent));
            mUiImageAuthor.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.d(TAG, "onClick: ");
                    openChat(userSimpleToChat);
                }
            });
        } else if (!isRoot && userSimpleToChat != null && YawnApplication.firebaseCurrentUserId.equals(userSimpleToChat.uid) && !canYawnBack) {
            // Second case: the yawn is not a root, its author is the local user, and canYawnBack
            // is false.
            mUiImageAuthor.setBorderColor(ContextCompat.getColor(this, R.color.colorAccent));
            chatIndicator.setVisibility(View.VISIBLE);
            mUiImageAuthor.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.d(TAG, "onClick: ");
                    openChat(userSimpleToChat);
                }
            });
        }
    }

    /**
     * INVISIBLE keeps the two texts' layout space while they are empty; GONE removes the author
     * views from the layout.
     */
    private void hideDetailsUi() {
        mUiTextPopularity.setText("");
        mUiTextPopularity.setVisibility(View.INVISIBLE);
        mUiTextDistance.setText("");
        mUiTextDistance.setVisibility(View.INVISIBLE);
        mUiImageAuthor.setVisibility(View.GONE);
        mUiTextAuthorName.setVisibility(View.GONE);
    }

    /**
     * Every path starts with the root because the stack is seeded with it. A root with no children
     * adds no paths, so the single marker from setMapView or onDataChange stays in place.
     */
    private void initializePathsOfYawns(YawnDetails rootNode) {
        Stack<YawnDetails> currentStack = new Stack<>();
        currentStack.add(rootNode);
        for (YawnDetails child : rootNode.childrenYawns) {
            LinkedList<List<YawnDetails>> allPaths = new LinkedList<>();
            getPathsDfs(child, allPaths, currentStack);
            mPathsOfYawns.addAll(allPaths);
        }
    }

    /**
     * Adds a marker for every node of every path, fits the camera to all of them, and draws one
     * geodesic polyline per path. Earlier markers and lines are not cleared, and a node shared by
     * several paths, such as the root, gets one marker per path on each call.
     */
    private void drawLinesOnMap() {
        List<List<LatLng>> mPaths = new LinkedList<>();
        LatLngBounds.Builder builder = new LatLngBounds.Builder();

        for (List<YawnDetails> path : mPathsOfYawns) {
            List<LatLng> mNodes = new LinkedList<>();
            for (YawnDetails node : path) {
                LatLng pathNode = new LatLng(node.location.lat, node.location.lng);
                builder.include(pathNode);
                mNodes.add(pathNode);
                addMarkerToMap(pathNode, node);
            }
            mPaths.add(mNodes);
        }
        // Every path holds at least one node, so when mPaths is non-empty the bounds builder has a
        // point and build does not throw.
        if (mPaths.size() > 0) {
            LatLngBounds bounds = builder.build();
            int width = getResources().getDisplayMetrics().widthPixels;
            if (mUiMap != null) {
                // This uses the width/height overload: the bounds are fitted into a box that is
                // screen-width pixels on each side, with 150 px of padding. This overload can be
                // used before the map view has been laid out.
                mUiMap.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, width, width, 150));
                // annimon Stream maps each coordinate list to polyline options; this runs only
                // inside the mUiMap null check, because the lambda calls mUiMap.
                Stream.of(mPaths).map((mPath) -> new PolylineOptions()
                        .addAll(mPath)
                        .geodesic(true)
                        .color(0xFF607D8B)
                        .width(6))
                        .forEach((polyOptions) -> mUiMap.addPolyline(polyOptions));
            }
        }
    }

    /**
     * Converts the Yawn with setFromYawn so both kinds of caller share the marker code below.
     */
    private void addMarkerToMap(LatLng pathNode, Yawn yawn) {
        YawnDetails yawnDetails = new YawnDetails();
        yawnDetails.setFromYawn(yawn);
        addMarkerToMap(pathNode, yawnDetails);
    }

    /**
     * Builds one map marker: the author's name as title, and a snippet such as " 2 min. ago\nfrom
     * Cafe", using the place name or, failing that, the address. With neither, the snippet ends in
     * "from ". The marker's tag keeps the node's details.
     */
    private void addMarkerToMap(LatLng latLng, YawnDetails nodeDetails) {
        if (latLng != null && nodeDetails != null) {
            // Seconds resolution here, unlike the minute resolution of the two text views.
            CharSequence timeAgo = DateUtils.getRelativeTimeSpanString(nodeDetails.createdAt, System.currentTimeMillis(), DateUtils.SECOND_IN_MILLIS, DateUtils.FORMAT_ABBREV_ALL);
            StringBuilder markerInfo = new StringBuilder(" " + timeAgo);
            markerInfo.append("\nfrom ");
            if (nodeDetails.location.name != null) {
                markerInfo.append(nodeDetails.location.name);
            } else if (nodeDetails.location.address != null) {
                markerInfo.append(nodeDetails.location.address);
            }

            // Anchor (0.5, 1.0) puts the bottom-centre of the icon on the coordinate; flat makes
            // the icon lie on the map surface.
            MarkerOptions markerOptions = new MarkerOptions()
                    .position(latLng)
                    .anchor(0.5f, 1.0f)
                    .flat(true)
                    .title(nodeDetails.fromUser.name)
                    .snippet(markerInfo.toString());

            // The friend icon marks yawns sent by the current user; every other author gets the
            // other icon.
            if (nodeDetails.fromUser.uid.equals(YawnApplication.firebaseCurrentUserId)) {
                markerOptions.icon(getIconFriend(YawnDetailsActivity.this));
            } else {
                markerOptions.icon(getIconOther(YawnDetailsActivity.this));
            }
            if (mUiMap != null) {
                mUiMap.addMarker(markerOptions).setTag(nodeDetails);
            }
        } else {
            Log.d(TAG, "addMarkerToMap: pathNode or yawn is NULL");
        }
    }

    /**
     * Depth-first walk over the yawn tree. It pushes the node, copies the stack when it reaches a
     * leaf, and pops on the way out so sibling branches start from the same prefix. For A→{B, C→D}
     * starting with [A]: B gives [A,B]; then C and D give [A,C,D].
     */
    private void getPathsDfs(YawnDetails yawn, List<List<YawnDetails>> allPaths, Stack<YawnDetails> currentStack) {
        currentStack.push(yawn);
        if (yawn.childrenYawns.size() == 0) {
            // Stack iterates from bottom to top, so the copy lists the root first and the leaf
            // last.
            allPaths.add(new LinkedList<>(currentStack));
        } else {
            for (YawnDetails child : yawn.childrenYawns) {
                getPathsDfs(child, allPaths, currentStack);
            }
        }
        currentStack.pop();
    }

    private void shareLink() {
        if (mYawn != null && mYawn.key != null) {
            // The share link is the string resource followed by the yawn key; it is opened with
            // ACTION_VIEW by whatever app handles that URI.
            String message = getString(R.string.yaw_live_link) + mYawn.key;
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(message));
            startActivity(intent);
        }
    }

    private void hideProgressBar() {
        if (mUiProgressBar != null && mUiProgressBarLayout != null) {
            mUiProgressBar.setVisibility(View.GONE);
            mUiProgressBarLayout.setVisibility(View.GONE);
        }
    }

    private void showProgressBar() {
        if (mUiProgressBar != null && mUiProgressBarLayout != null) {
            mUiProgressBar.setVisibility(View.VISIBLE);
            mUiProgressBarLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Every call also resets the text colour to the primary colour, whether the button is being
     * shown or hidden.
     */
    public void setVisibilityYawnBtn(boolean visibilityYawnBtn) {
        if (mUiButtonYawnBack != null) {
            int visibility = visibilityYawnBtn ? View.VISIBLE : View.GONE;
            mUiButtonYawnBack.setTextColor(getResources().getColor(R.color.textPrimary));
            mUiButtonYawnBack.setVisibility(visibility);
        }
    }

    /**
     * Shows or hides the whole recipients row; setToUsersList decides which.
     */
    public void setVisibilityToLayout(boolean visibilityToLayout) {
        if (mUiToLayout != null) {
            int visibility = visibilityToLayout ? View.VISIBLE : View.GONE;
            mUiToLayout.setVisibility(visibility);
        }
    }

    private void initProgressBar() {
        // set progressBar color to white
        mUiProgressBar.getIndeterminateDrawable().setColorFilter(Color.WHITE, android.graphics.PorterDuff.Mode.MULTIPLY);
    }

    /**
     * Shows the tags all styled as selected and opens HashtagActivity when one is tapped. Each
     * call adds another click listener to the view. An empty or null list hides the view.
     */
    private void initHashtags(ArrayList<Hashtag> hashtags) {
        if (hashtags != null && !hashtags.isEmpty()) {
            mUiHashtags.setVisibility(View.VISIBLE);

            HashtagView.DataStateTransform transformer = HashtagTools.getHashtagTransformerAllSelectedWhiteBackground(getApplicationContext());
            mUiHashtags.setData(hashtags, transformer);
            mUiHashtags.addOnTagClickListener(item -> {
                Hashtag tag = (Hashtag) item;
                if (tag != null) {
                    startActivity(HashtagActivity.buildIntent(this, tag));
                }
            });
        } else {
            mUiHashtags.setVisibility(View.GONE);
        }
    }

    /**
     * Wraps each plain string in a Hashtag and hands the list to the overload above.
     */
    private void initHashtags(List<String> stringArrayListExtra) {
        ArrayList<Hashtag> hashtags = new ArrayList<>();
        for (String s : stringArrayListExtra) {
            hashtags.add(new Hashtag(s));
        }
        initHashtags(hashtags);
    }

    /**
     * The create-mode factory. The hashtags are copied into an ArrayList because
     * putStringArrayListExtra takes that type, and ACTION_CREATE routes processIntent to
     * createYawn.
     */
    public static Intent buildIntent(Context context, String placeId, Double lat, Double lng,
                                     String placeName, String userSelectedUid, List<String> hashtags, String yawnRootKey) {
        return new Intent(context, YawnDetailsActivity.class)
                .putExtra(EXTRAS_PLACE_ID, placeId)
                .putExtra(EXTRAS_PLACE_LAT, lat)
                .putExtra(EXTRAS_PLACE_LNG, lng)
                .putExtra(EXTRAS_PLACE_NAME, placeName)
                .putExtra(EXTRAS_SELECTED_UID, userSelectedUid)
                .putExtra(EXTRAS_YAWN_KEY, yawnRootKey)
                .putStringArrayListExtra(EXTRAS_HASHTAGS, new ArrayList<>(hashtags))
                .setAction(ACTION_CREATE);
    }

    /**
     * The details-mode factory: Parceler wraps the yawn into a Parcelable, and actionDetails
     * unwraps it from EXTRAS_YAWN.
     */
    public static Intent buildIntent(Context context, Yawn yawn) {
        return new Intent(context, YawnDetailsActivity.class)
                .putExtra(EXTRAS_YAWN, Parcels.wrap(yawn))
                .setAction(ACTION_DETAILS);
    }

    @OnClick(R.id.yawnBackBtn)
    public void clickYawnBack() {
        // buttonToChat comes from the last setButtonBottom call; a chat opens only if the author
        // is known.
        if (buttonToChat) {
            if (mYawn != null && mYawn.fromUser != null) {
                openChat(mYawn.fromUser);
            }
        } else {
            // Otherwise FriendsListActivity opens with the current yawn.
            startActivity(FriendsListActivity.buildIntent(this, mYawn));
        }
    }

    @Override
    public void onBackPressed() {
        // The three viewing modes were entered from another screen and return to it. Create mode
        // rebuilds MainActivity with the argument 1 on a cleared task and finishes this activity.
        if (mEnteredFromUserYawns) {
            super.onBackPressed();
        } else {
            Intent intent = MainActivity.buildIntent(this, 1);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            finish();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
            case R.id.action_share:
                shareLink();
                break;
        }

        // Returns true for every item id, including ones not listed in the switch.
        return true;
    }

    /**
     * Called with the current record when the listener is added and again on each change to
     * yawns/<key>. It replaces mYawn and refreshes the whole UI. The spinner is hidden even when
     * the snapshot holds no yawn.
     */
    @Override
    public void onDataChange(DataSnapshot dataSnapshot) {
        Yawn newYawn = dataSnapshot.getValue(Yawn.class);
        if (newYawn != null) {
            mYawn = newYawn;

            // Only while no paths exist does the single yawn get its own marker and an animated
            // camera move, so the fitted path view is never overridden.
            if (mPathsOfYawns == null || mPathsOfYawns.size() == 0) {
                YawnDetails yawnDetails = new YawnDetails();
                yawnDetails.setFromYawn(newYawn);
                addMarkerToMap(newYawn.getPosition(), yawnDetails);
                moveMapToYawn(newYawn.getPosition(), true);
            }

            setUpUiWithYawn(mYawn);

            // mYawn.key must be non-null here, since its hash code is passed to land.
            YawnApplication.getHouston(this).land(mYawn.key.hashCode());
        }

        hideProgressBar();
    }

    /**
     * Centres the camera on one point at zoom level 13, animated or instant. Before the map is
     * ready this does nothing, and onMapReady applies the view later through setMapView.
     */
    private void moveMapToYawn(LatLng latLng, boolean animate) {
        if (mUiMap != null) {
            // Cancels any running camera animation, so the new update is not cut off by an earlier
            // one.
            mUiMap.stopAnimation();
            CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(latLng, 13);
            if (animate) {
                mUiMap.animateCamera(cameraUpdate);
            } else {
                mUiMap.moveCamera(cameraUpdate);
            }
        }
    }

    /**
     * Firebase calls this when it rejects the yawns/<key> listener; the error is only logged, and
     * the spinner stays until a snapshot arrives.
     */
    @Override
    public void onCancelled(DatabaseError databaseError) {
        Log.e(TAG, "onCancelled: Database error on retrieving yawn.", databaseError.toException());
    }

    /**
     * Fires once the map from getMapAsync exists. It stores it, turns off rotation, tilt, compass,
     * map toolbar and zoom buttons, applies the raw style, and installs a two-line info window. It
     * then replays whatever yawn data arrived before the map.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        mUiMap = googleMap;
        mUiMap.getUiSettings().setRotateGesturesEnabled(false);
        mUiMap.getUiSettings().setCompassEnabled(false);
        mUiMap.getUiSettings().setTiltGesturesEnabled(false);
        mUiMap.getUiSettings().setMapToolbarEnabled(false);
        mUiMap.getUiSettings().setZoomControlsEnabled(false);
        mUiMap.setMapStyle(MapStyleOptions.loadRawResourceStyle(YawnDetailsActivity.this, R.raw.map_style));
        mUiMap.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {
            @Override
            public View getInfoWindow(Marker marker) {
                // Returning null here makes the library keep its default window frame and fill it
                // with getInfoContents.
                return null;
            }

            // Title in bold black above the snippet in grey, built fresh each time a marker is
            // tapped.
            @Override
            public View getInfoContents(Marker marker) {
                LinearLayout info = new LinearLayout(YawnDetailsActivity.this);
                info.setOrientation(LinearLayout.VERTICAL);
                TextView title = new TextView(YawnDetailsActivity.this);
                title.setTextColor(Color.BLACK);
                title.setGravity(Gravity.CENTER);
                title.setTypeface(null, Typeface.BOLD);
                title.setText(marker.getTitle());
                TextView snippet = new TextView(YawnDetailsActivity.this);
                snippet.setTextColor(Color.GRAY);
                snippet.setText(marker.getSnippet());
                info.addView(title);
                info.addView(snippet);

                return info;
            }
        });
        // Places the single marker if mYawn arrived first and no paths exist yet.
        if (mYawn != null) {
            setMapView(mYawn);
        }
        // Paths that arrived before the map was ready are drawn now.
        if (mPathsOfYawns != null && mPathsOfYawns.size() > 0) {
            drawLinesOnMap();
        }
    }

    /**
     * Decodes the drawable once, resizes it to 60 by 60, and keeps the descriptor in the static
     * field. If resizing or conversion throws, the field stays null and the next call tries again.
     */
    public static BitmapDescriptor getIconFriend(Context context) {
        if (bitmapDescriptorFriend == null) {
            Bitmap icon = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_map_friend);

            try {
                icon = CommonTools.resize(icon, 60, 60);
                bitmapDescriptorFriend = BitmapDescriptorFactory.fromBitmap(icon);
            } catch (Exception ignored) {
            }
        }
        return bitmapDescriptorFriend;
    }

    /**
     * Same lazy cache as getIconFriend, for the icon used for yawns from other authors.
     */
    public static BitmapDescriptor getIconOther(Context context) {
        if (bitmapDescriptorOther == null) {
            Bitmap icon = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_map_other);

            try {
                icon = CommonTools.resize(icon, 60, 60);
                bitmapDescriptorOther = BitmapDescriptorFactory.fromBitmap(icon);
            } catch (Exception ignored) {

            }
        }
        return bitmapDescriptorOther;
    }
}
