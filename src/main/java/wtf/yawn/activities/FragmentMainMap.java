/*
 * Shows recent yawns for the visible map area and a bottom-sheet list of friends, which is held in
 * the hosting MainActivity's friendsList. Once the map is ready, each camera change feeds an Rx
 * chain: it fetches the buckets covering the visible region from an API, reads each bucket's
 * recent yawns from the database, and adds them to a ClusterManager. Yawns that arrive before the
 * map exists wait in yawnsQueueToAdd. Friends come from database listeners: a one-shot count of
 * the user's friends decides whether to also listen to the "fake-friends" node, and a shared child
 * listener keeps the list sorted and puts each friend's last yawn on the map. Handlers started in
 * onResume and stopped in onPause prune expired yawns and refresh the list.
 */
package wtf.yawn.activities;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.PorterDuff;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.BottomSheetBehavior;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.Marker;
import com.google.firebase.crash.FirebaseCrash;
import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;
import com.google.maps.android.clustering.ClusterManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.parceler.Parcels;

import pl.tajchert.nammu.Nammu;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

import wtf.yawn.R;
import wtf.yawn.YawnApplication;
import wtf.yawn.activities.ui.AdapterUser;
import wtf.yawn.activities.ui.ItemClickSupport;
import wtf.yawn.activities.ui.ObjectFriendsComparator;
import wtf.yawn.activities.ui.map.AdapterClusterClick;
import wtf.yawn.activities.ui.map.AdapterMarkerClick;
import wtf.yawn.activities.ui.map.MapRenderCustom;
import wtf.yawn.activities.ui.map.MapViewTouchDetection;
import wtf.yawn.api.retro.ResponseBuckets;
import wtf.yawn.api.retro.UserSimple;
import wtf.yawn.api.retro.Yawn;
import wtf.yawn.common.CommonTools;
import wtf.yawn.common.GoogleApiHelper;
import wtf.yawn.common.SingletonRetrofit;
import wtf.yawn.common.reactive.RXUtil;
import wtf.yawn.database.FirebaseDatabase;
import wtf.yawn.database.rx.CameraChangeOnSubscribe;
import wtf.yawn.database.rx.ChildEventWrapper;
import wtf.yawn.database.rx.FirebaseObservableListeners;
import wtf.yawn.event.EventMapTouch;

@SuppressWarnings({"FieldCanBeLocal", "WeakerAccess"})
public class FragmentMainMap extends Fragment implements OnMapReadyCallback {
    public static final String TAG = FragmentMainMap.class.getCanonicalName();
    // Read once, when the class is loaded. It is subtracted from System.currentTimeMillis() both
    // for the database read bound and for the expiry check, so it is used as a span in
    // milliseconds.
    private final static Long timeSpanYawns = YawnApplication.mRemoteConfig.getLong("time_span_yawns_main_map");

    private Unbinder mUnbinder;
    // Drives runnableRemoveExpiredYawns, which reposts itself on this handler every 30 seconds
    // until onPause removes it.
    private final Handler handlerExpiredYawns = new Handler();
    private MapRenderCustom mMapRenderCustom;

    @BindView(R.id.main_map)                     MapViewTouchDetection mapView;
    @BindView(R.id.coordinatorMain)              CoordinatorLayout coordinatorMain;
    @BindView(R.id.main_progress_bar)            ProgressBar mUiProgressBar;
    @BindView(R.id.main_friends_list)            RecyclerView mUiFriendsRecyclerView;
    @BindView(R.id.locationAsk)                  RelativeLayout locationAskOverlay;
    @BindView(R.id.bottomSheetLayout)            LinearLayout mBottomSheetViewGroup;
    @BindView(R.id.buttonLocationOn)             Button buttonLocationOn;

    private BottomSheetBehavior mBottomSheetBehavior;
    private MainActivity mActivity;
    // Null until onMapReady runs, so the event handlers, addYawnToMap and locationStatus check it
    // before touching the map.
    @Nullable private GoogleMap mUiMap;
    private AdapterUser mUserAdapter;
    // Stays true until the first camera change passes through the yawn stream. While it is true,
    // changeMapLocation jumps the camera instead of animating it.
    private boolean isFirstMapAnimation = true;

    // Set when the sheet reaches the expanded state, reset in onResume and kept across recreation.
    // While it is false, every camera change forces the sheet back to collapsed.
    private boolean listTouchExtended;


    // Use Hash Table that has similar "speed" of hash Set but that return a value
    // and we can concurrently update it :)
    private Hashtable<String, Boolean> markerLoadedSet = new Hashtable<>();
    // Both tables are handed to the info-window adapters in onMapReady; this class never reads or
    // writes them itself.
    private Hashtable<String, Boolean> markerClusterLoadedSet = new Hashtable<>();
    // Yawns already handled by addYawnToMap while the map existed. It is used to skip duplicates
    // (as judged by equals) and is scanned by the expiry runnable.
    private ArrayList<Yawn> yawnsOnMap = new ArrayList<>();
    // Yawns received while mUiMap was still null, or restored from saved state. onMapReady drains
    // this list into the map.
    private ArrayList<Yawn> yawnsQueueToAdd = new ArrayList<>();
    private ClusterManager<Yawn> mClusterManager;

    private FirebaseDatabase yawnRealDatabase;

    // Builds "lat,lng" strings from the far-right and near-left corners of the visible region; for
    // example, a corner at latitude 52.5 and longitude 13.4 becomes "52.5,13.4". This needs mUiMap
    // to be set, and it is only called from the camera stream built in onMapReady. subscribeOn(io)
    // keeps the network call off the main thread.
    private Observable<ResponseBuckets> getBucketFromApi(){
        LatLng farRight = mUiMap.getProjection().getVisibleRegion().farRight;
        LatLng nearLeft = mUiMap.getProjection().getVisibleRegion().nearLeft;
        String farRightString = Double.toString(farRight.latitude) + "," + Double.toString(farRight.longitude);
        String nearLeftString = Double.toString(nearLeft.latitude) + "," + Double.toString(nearLeft.longitude);
        return SingletonRetrofit.getInstanceApiFirebase().getBuckets(farRightString, nearLeftString)
                .subscribeOn(Schedulers.io());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_main_map, container, false);
        // The bound views become null after mUnbinder.unbind() in onDestroyView, which is why
        // later callbacks null-check them.
        mUnbinder = ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        try {
            // The MapView is created without a saved bundle, and any exception here is only
            // logged.
            mapView.onCreate(null);
        } catch (Exception e) {
            Log.d(TAG, "onActivityCreated: " + e.getMessage());
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState);
        // Both yawn lists are saved. On restore, onViewCreated moves the saved on-map yawns into
        // the queue, because the new map starts with no markers.
        outState.putParcelable("yawnsOnMap", Parcels.wrap(yawnsOnMap));
        outState.putBoolean("listTouchExtended", listTouchExtended);
        outState.putParcelable("yawnsQueueToAdd", Parcels.wrap(yawnsQueueToAdd));
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Supplies readYawns for the per-bucket step of the camera stream.
        yawnRealDatabase = new FirebaseDatabase(YawnApplication.firebaseDatabase, new FirebaseObservableListeners());

    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mActivity = (MainActivity) getActivity();
        buttonLocationOn.getBackground().setColorFilter(ContextCompat.getColor(mActivity, R.color.colorAccent), PorterDuff.Mode.MULTIPLY);
        // Unregistered in onDestroyView, so the two onEvent methods only run while the view
        // exists.
        EventBus.getDefault().register(this);
        setupFriendsList();
        yawnsOnMap = new ArrayList<>();
        // The map arrives later through onMapReady, and that is where the queue rebuilt below is
        // drained.
        mapView.getMapAsync(this);
        // With saved state, the queue becomes the saved queue plus the saved on-map yawns, and
        // yawnsOnMap is emptied so addYawnToMap re-adds them. For example, 3 saved on-map yawns
        // and 1 queued yawn give a queue of 4 and an empty on-map list. Without saved state, the
        // activity's list is reset to the single invite row.
        yawnsQueueToAdd.clear();
        if(savedInstanceState != null && savedInstanceState.containsKey("yawnsOnMap")){
            yawnsQueueToAdd = Parcels.unwrap(savedInstanceState.getParcelable("yawnsQueueToAdd"));
            yawnsOnMap = Parcels.unwrap(savedInstanceState.getParcelable("yawnsOnMap"));
            yawnsQueueToAdd.addAll(yawnsOnMap);
            yawnsOnMap.clear();
            listTouchExtended = savedInstanceState.getBoolean("listTouchExtended", false);
        } else {
            ((MainActivity) getActivity()).friendsList.clear();
            ((MainActivity) getActivity()).friendsList.add(getString(R.string.invite_friends));
        }
        showProgressBar();
        setupBottomSheet();

        // The one-shot friend count runs only for a signed-in user; countFriendsListener then
        // attaches the live friends listener.
        if(YawnApplication.firebaseCurrentUserId != null) {
            YawnApplication.firebaseDatabase
                    .getReference("users")
                    .child(YawnApplication.firebaseCurrentUserId)
                    .child("friends")
                    .addListenerForSingleValueEvent(countFriendsListener);
        }
    }

    // The sheet starts collapsed. A collapsed or expanded state repositions the activity's create
    // button. Reaching the expanded state also sets listTouchExtended, so camera changes stop
    // collapsing the sheet until the next onResume.
    private void setupBottomSheet(){
        mBottomSheetBehavior = BottomSheetBehavior.from(mBottomSheetViewGroup);
        mBottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
        mBottomSheetBehavior.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {

            @Override
            public void onStateChanged(@NonNull View bottomSheet, int newState) {
                if(newState == BottomSheetBehavior.STATE_COLLAPSED){
                    ((MainActivity)getActivity()).setFabCreatePosition(true, true);
                } else if(newState == BottomSheetBehavior.STATE_EXPANDED){
                    listTouchExtended = true;
                    ((MainActivity)getActivity()).setFabCreatePosition(true, false);
                }
            }

            @Override
            public void onSlide(@NonNull View bottomSheet, float slideOffset) {
            }
        });
    }

    // A tapped row first scrolls into view. A UserSimple row whose last yawn has both coordinates
    // pans the map to that yawn, collapses an expanded sheet and opens the yawn's info window. Any
    // other row within range is handled as the invite row.
    private void setupFriendsList(){
        mUserAdapter = new AdapterUser(((MainActivity) getActivity()).friendsList, getActivity());
        mUiFriendsRecyclerView.setAdapter(mUserAdapter);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        mUiFriendsRecyclerView.setLayoutManager(layoutManager);
        ItemClickSupport.addTo(mUiFriendsRecyclerView)
                .setOnItemClickListener(new ItemClickSupport.OnItemClickListener() {
                    @Override
                    public void onItemClicked(RecyclerView recyclerView, int position, View v) {
                        if (recyclerView != null) {
                            recyclerView.scrollToPosition(position);
                        }
                        if(((MainActivity)getActivity()).friendsList != null
                                && ((MainActivity)getActivity()).friendsList.size() > position && position >= 0
                                && ((MainActivity) getActivity()).friendsList.get(position) instanceof UserSimple){
                            UserSimple userClicked = (UserSimple) ((MainActivity)getActivity()).friendsList.get(position);
                            if(userClicked.lastYawn != null) {
                                Double lat = userClicked.lastYawn.location.lat;
                                Double lng = userClicked.lastYawn.location.lng;
                                if(lat != null && lng != null){
                                    LatLng latLng = new LatLng(lat, lng);
                                    mUiMap.animateCamera(CameraUpdateFactory.newLatLng(latLng));
                                    if(mBottomSheetBehavior != null && mBottomSheetBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED){
                                        mBottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                                    }
                                    // Marking the map as moved by the user stops location updates
                                    // in onEvent(EventEventLocationChanged) from pulling the
                                    // camera back to the device position.
                                    mapView.userMoved = true;
                                    showMarkerInfoWindow(userClicked);
                                }

                            }
                        } else if (((MainActivity) getActivity()).friendsList != null
                                && ((MainActivity) getActivity()).friendsList.size() > position && position >= 0) {
                            // The only other entry is the invite row.
                            inviteFriends();
                        }
                    }
                });
    }

    // Offers a plain-text share chooser with the invite text, then logs the invite through
    // CommonTools.
    private void inviteFriends() {
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("text/plain");
        share.putExtra(Intent.EXTRA_TEXT, getString(R.string.invite_friends_text));
        startActivity(Intent.createChooser(share, getString(R.string.invite_friends)));
        CommonTools.logInviteFriend(getActivity());
    }

    // The marker is looked up by yawn in the renderer's map; when no marker is found, nothing is
    // shown.
    private void showMarkerInfoWindow(UserSimple userClicked){
        if(userClicked != null && userClicked.lastYawn != null) {
            Marker marker = mMapRenderCustom.mYawnsToMarker.get(userClicked.lastYawn);
            if (marker != null) {
                marker.showInfoWindow();
            }
        }
    }

    // The progress bar and the friends list are shown one at a time: this shows the bar, and
    // hideProgressBar swaps them back.
    private void showProgressBar(){
        mUiProgressBar.setVisibility(View.VISIBLE);
        mUiFriendsRecyclerView.setVisibility(View.GONE);
    }

    // Called from database callbacks that can run after the views were unbound, hence the null
    // checks.
    private void hideProgressBar(){
        if(mUiProgressBar != null) {
            mUiProgressBar.setVisibility(View.GONE);
        }
        if(mUiFriendsRecyclerView != null){
            mUiFriendsRecyclerView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Sets up the map, its clustering and the stream of yawns loaded for the visible area.
     * @param googleMap
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        // The cluster manager must exist before the renderer that wraps it. The renderer is then
        // registered as every cluster and item click handler, and the map-level listeners point at
        // the cluster manager so that it dispatches events to its marker collections.
        mUiMap = googleMap;
        isFirstMapAnimation = true;
        mClusterManager = new ClusterManager<>(getActivity(), mUiMap);
        mMapRenderCustom = new MapRenderCustom(getActivity(), mUiMap, mClusterManager);
        // The renderer's friends value is refreshed again wherever the friend list changes, in
        // addFriend and in the child listener.
        mMapRenderCustom.friends = ((MainActivity)getActivity()).getFriends();
        mClusterManager.setRenderer(mMapRenderCustom);
        mClusterManager.setOnClusterClickListener(mMapRenderCustom);
        mClusterManager.setOnClusterInfoWindowClickListener(mMapRenderCustom);
        mClusterManager.setOnClusterItemClickListener(mMapRenderCustom);
        mClusterManager.setOnClusterItemInfoWindowClickListener(mMapRenderCustom);
        mClusterManager.getClusterMarkerCollection().setOnInfoWindowAdapter(new AdapterClusterClick(getActivity(), mMapRenderCustom, markerClusterLoadedSet));
        mClusterManager.getMarkerCollection().setOnInfoWindowAdapter(new AdapterMarkerClick(getActivity(), markerLoadedSet));

        // Rotation, tilt, compass, toolbar and zoom buttons are turned off, so the camera only
        // pans and zooms, and the bearing stays at the 0 set by changeMapLocation.
        mUiMap.getUiSettings().setRotateGesturesEnabled(false);
        mUiMap.getUiSettings().setCompassEnabled(false);
        mUiMap.getUiSettings().setTiltGesturesEnabled(false);
        mUiMap.getUiSettings().setMapToolbarEnabled(false);
        mUiMap.getUiSettings().setZoomControlsEnabled(false);
        mUiMap.setMapStyle(MapStyleOptions.loadRawResourceStyle(getActivity(), R.raw.map_style));
        mUiMap.setOnMarkerClickListener(mClusterManager);
        mUiMap.setOnInfoWindowClickListener(mClusterManager);
        mUiMap.setInfoWindowAdapter(mClusterManager.getMarkerManager());

        // Each camera change reclusters and requests the buckets covering the visible region. The
        // debounce passes a bucket response only after one second with no newer response. Each
        // bucket name then opens a database read of recent yawns, and each child event becomes a
        // yawn on the map. A failed bucket request is skipped, so the next camera change tries
        // again; any other error ends the subscription, and it is only logged.
        yawnOnMapsubscribe = Observable
                .create(new CameraChangeOnSubscribe(mUiMap))
                .subscribeOn(AndroidSchedulers.mainThread())
                .flatMap(new Func1<CameraPosition, Observable<ResponseBuckets>>() {
                    @Override
                    public Observable<ResponseBuckets> call(CameraPosition cameraPosition) {
                        if (mClusterManager != null) {
                            mClusterManager.onCameraChange(cameraPosition);
                        }
                        // From the first camera change on, changeMapLocation animates instead of
                        // jumping, provided its caller asks for animation.
                        isFirstMapAnimation = false;
                        if(!listTouchExtended){
                            mBottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                        }
                        // Swallowing the error here keeps one failed bucket request from ending
                        // the whole camera stream.
                        return getBucketFromApi().onErrorResumeNext(Observable.<ResponseBuckets>empty());
                    }
                })
                .debounce(TimeUnit.SECONDS.toMillis(1), TimeUnit.MILLISECONDS, AndroidSchedulers.mainThread())
                .map(new Func1<ResponseBuckets, List<String>>() {
                    @Override
                    public List<String> call(ResponseBuckets responseBuckets) {
                        // Each response yields its bucket names, and flatMapIterable below emits
                        // them one at a time.
                        return responseBuckets.data.buckets;
                    }
                })
                .flatMapIterable(new Func1<List<String>, Iterable<String>>() {
                    @Override
                    public Iterable<String> call(List<String> strings) {
                        return strings;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .flatMap(new Func1<String, Observable<ChildEventWrapper>>() {
                    @Override
                    public Observable<ChildEventWrapper> call(String bucket) {
                        // The lower bound for createdAt. For example, with a span of 600000 and a
                        // current time of 1000000, yawns from 400000 onward are read.
                        long lastYawnValue = System.currentTimeMillis() - timeSpanYawns;
                        return yawnRealDatabase.readYawns(lastYawnValue, bucket);
                    }
                })
                .map(new Func1<ChildEventWrapper, Yawn>() {
                    @Override
                    public Yawn call(ChildEventWrapper childEventWrapper) {
                        // A snapshot that does not map to a Yawn gives null, and addYawnToMap
                        // returns early on null.
                        return childEventWrapper.dataSnapshot.getValue(Yawn.class);
                    }
                })
                .subscribe(new Action1<Yawn>() {
                    @Override
                    public void call(Yawn  yawn) {
                        addYawnToMap(yawn, false);
                        // addYawnToMap only adds items, so the cluster manager has to recluster
                        // for a new item to show.
                        mClusterManager.cluster();
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        Log.d(TAG, "Error: "+ throwable.getCause());
                    }
                });

        // Check permission
        if (ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
            || ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            // The activity's GoogleApiHelper becomes the map's location source, so the my-location
            // layer follows the same fixes that the app receives.
            mUiMap.setLocationSource(mActivity.mGoogleApiHelper);
            mUiMap.setMyLocationEnabled(true);
        }

        if(YawnApplication.lastKnownLocation != null) {
            // The first placement uses no animation, so the camera jumps straight to the last
            // known position.
            changeMapLocation(YawnApplication.lastKnownLocation, false);
        }

        if(!yawnsQueueToAdd.isEmpty()){
            // The loop walks over a copy because it removes entries from the queue while
            // iterating. With mUiMap now set, each queued yawn takes the on-map path in
            // addYawnToMap.
            for(Yawn yawn : new ArrayList<>(yawnsQueueToAdd)){
                addYawnToMap(yawn,true);
                yawnsQueueToAdd.remove(yawn);
            }
        }
        if(getActivity() != null) {
            ((MainActivity) getActivity()).showFabCreate();
        }


    }

    // Holds the camera-to-yawns stream built in onMapReady; onDestroy releases it through RXUtil.
    private Subscription yawnOnMapsubscribe;
    // Null yawns and yawns without a location are dropped. Without a map, a yawn is queued once.
    // With a map, a yawn already in yawnsOnMap is skipped. Yawns from the current user, or with no
    // fromUser, are recorded in yawnsOnMap but never become cluster items. Callers must call
    // cluster() afterwards for the change to show.
    private void addYawnToMap(Yawn yawn, boolean forceQueue){
        if(yawn == null || yawn.location == null) {
            return;
        }
        if(mUiMap == null){
            // Map is not loaded yet
            if(!yawnsQueueToAdd.contains(yawn)){
                yawnsQueueToAdd.add(yawn);
            }
        } else if(yawnsOnMap == null || !yawnsOnMap.contains(yawn)) {
            if(yawnsOnMap != null){
                yawnsOnMap.add(yawn);
            }
            if(yawn.fromUser != null && !yawn.fromUser.uid.equals(YawnApplication.firebaseCurrentUserId)) {
                mClusterManager.addItem(yawn);
            }
        }
    }

    // Removes the yawn from the tracking list and from the cluster manager, then reclusters right
    // away. Exceptions from the cluster manager are printed and do not propagate.
    private void removeYawnFromMap(Yawn yawn){
        if(yawn == null) {
            return;
        }
        if(yawnsOnMap != null && yawnsOnMap.contains(yawn)){
            yawnsOnMap.remove(yawn);
        }
        if(mClusterManager != null){
            try {
                mClusterManager.removeItem(yawn);
                mClusterManager.cluster();
            } catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    // Only the initial press of a touch on the map collapses an expanded sheet; later moves and
    // releases are ignored.
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(EventMapTouch eventMapTouch) {
        if(    eventMapTouch.motionEvent != null
                && eventMapTouch.motionEvent.getAction() == MotionEvent.ACTION_DOWN
                && mUiMap != null)
        {
            if(mBottomSheetBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED){
                mBottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
            }
        }
    }

    // The camera recentres only when the map is ready, the fix is non-null, at least one location
    // permission is granted and the user has not moved the map. onResume clears that last flag
    // again.
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(GoogleApiHelper.EventLocationChanged eventLocationChanged) {
        if( mUiMap != null && eventLocationChanged.location != null
            && (ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                || ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED)
                && !mapView.userMoved) {
            changeMapLocation(eventLocationChanged.location, true);
        }
    }

    // The fix is first forwarded to the helper's map location listener, then the camera is centred
    // on it at zoom 13 facing north. For example, the call from onMapReady passes animate false
    // and so uses moveCamera, while a later location event after the first camera change uses
    // animateCamera.
    private void changeMapLocation(Location newLocation, boolean animate){
        if(newLocation != null) {
            if(mActivity.mGoogleApiHelper.mLocationListenerMap != null) {
                mActivity.mGoogleApiHelper.mLocationListenerMap.onLocationChanged(newLocation);
            }
            CameraPosition cameraPosition = new CameraPosition.Builder()
                    .target(new LatLng(newLocation.getLatitude(), newLocation.getLongitude()))      // Sets the center of the map to location user
                    .zoom(13)                   // Sets the zoom
                    .bearing(0)                // Sets the orientation of the camera to north
                                            .build();                   // Creates a CameraPosition from the builder
            if(isFirstMapAnimation || !animate) {
                mUiMap.moveCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
            } else {
                mUiMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
            }
        }
    }

    // Collapses the sheet and clears listTouchExtended, so camera changes collapse it again. It
    // then starts the list refresh after one second, starts pruning, sets the location overlay and
    // clears userMoved so the next fix recentres the map.
    @Override
    public void onResume() {
        super.onResume();
        mapView.onResume();
        if(mBottomSheetBehavior != null && mBottomSheetBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED){
            mBottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
        }
        listTouchExtended = false;
        handlerListUpdates.postDelayed(runnableFriendList, TimeUnit.SECONDS.toMillis(1));
        activateMap();
        setUserMovedMap(false);
    }

    // Only switches between collapsed and expanded; while the sheet is dragging, settling or
    // hidden, nothing changes.
    public void setFriendListState(boolean isExpanded){
        if(mBottomSheetBehavior != null) {
            if (isExpanded) {
                if (mBottomSheetBehavior.getState() == BottomSheetBehavior.STATE_COLLAPSED) {
                    mBottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                }
            } else {
                if (mBottomSheetBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED) {
                    mBottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                }
            }
        }
    }

    public void setUserMovedMap(boolean isMoved){
        if(mapView!= null) {
            mapView.userMoved = isMoved;
        }
    }

    // Posts the pruning runnable immediately. The overlay is hidden only when Nammu reports both
    // the fine and the coarse permission.
    private void activateMap(){
        handlerExpiredYawns.post(runnableRemoveExpiredYawns);
        if(Nammu.checkPermission(Manifest.permission.ACCESS_FINE_LOCATION)
                && Nammu.checkPermission(Manifest.permission.ACCESS_COARSE_LOCATION)){
            locationStatus(true);
        } else {
            locationStatus(false);
        }
    }

    @Override
    public void onPause() {
        // Both self-rescheduling runnables are removed here, and onResume posts them again.
        handlerExpiredYawns.removeCallbacks(runnableRemoveExpiredYawns);
        handlerListUpdates.removeCallbacks(runnableFriendList);
        mapView.onPause();
        super.onPause();
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // childEventListenerFriends may be attached to both the fake-friends query and the user's
        // friends query, so it is removed from each. The second removal happens only when a user
        // id exists.
        YawnApplication.firebaseDatabase.getReference().child("fake-friends").orderByChild("lastYawn/createdAt").removeEventListener(childEventListenerFriends);
        if (YawnApplication.firebaseCurrentUserId != null) {
            YawnApplication.firebaseDatabase.getReference().child("users").child(YawnApplication.firebaseCurrentUserId).child("friends").orderByChild("lastYawn/createdAt").removeEventListener(childEventListenerFriends);
        }
        RXUtil.safeUnregister(yawnOnMapsubscribe);
    }

    @Override
    public void onDestroyView() {
        // EventBus is unregistered before the MapView is destroyed, so no event reaches a dead
        // map. The location layer is turned off and markers are cleared only when a permission is
        // still granted.
        EventBus.getDefault().unregister(this);
        if(mapView != null) {
            mapView.onDestroy();
        }
        if ((ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                || ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED)
                && mUiMap != null) {
            mUiMap.setMyLocationEnabled(false);
            mUiMap.clear();
        }
        mUnbinder.unbind();
        super.onDestroyView();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        if(mapView != null) {
            mapView.onLowMemory();
        }
    }

    // The copy lets removeYawnFromMap change yawnsOnMap during the loop. For example, with a span
    // of 600000, a 700000 ms old yawn from someone who is neither a friend nor the user is
    // removed. The runnable always reposts itself, 30 seconds later.
    private final Runnable runnableRemoveExpiredYawns = new Runnable() {
        @Override public void run() {
            if(yawnsOnMap != null) {
                CopyOnWriteArrayList<Yawn> yawnsCopy = new CopyOnWriteArrayList<>(yawnsOnMap);
                for (Yawn yawn : yawnsCopy) {
                    // Don't show expired yawns unless they are from friends or from me
                    if (System.currentTimeMillis() - yawn.createdAt > timeSpanYawns
                         && !yawn.isFromFriend(((MainActivity) getActivity()).friendsList)
                         && !yawn.isFromMe())
                    {
                        removeYawnFromMap(yawn);
                    }
                }
            }
            handlerExpiredYawns.postDelayed(runnableRemoveExpiredYawns, TimeUnit.SECONDS.toMillis(30));
        }
    };

    // Redraws the friend rows every 15 seconds. Rescheduling stops once the adapter is null.
    Runnable runnableFriendList = new Runnable() {
        @Override public void run() {
            if (mUserAdapter != null) {
                mUserAdapter.notifyDataSetChanged();
                handlerListUpdates.postDelayed(this, TimeUnit.SECONDS.toMillis(15));
            }
        }
    };

    private Handler handlerListUpdates = new Handler();



    // The activity's permissionLocationCallback handles the user's answer.
    @OnClick(R.id.buttonLocationOn)
    void onClickLocationOn() {
        Nammu.askForPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION, ((MainActivity)getActivity()).permissionLocationCallback);
    }

    // On enables the my-location layer and hides the permission overlay; off disables the layer
    // and shows the overlay. If the map exists but neither permission is granted, it returns
    // before the overlay changes. Without a map, only the overlay changes.
    private void locationStatus(boolean on){
        if(on){
            if(mUiMap != null) {
                mUiMap.setLocationSource(mActivity.mGoogleApiHelper);
                if ((ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                        || ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED)) {
                    mUiMap.setMyLocationEnabled(true);
                } else {

                    return;
                }
            }
            if(locationAskOverlay != null) {
                locationAskOverlay.setVisibility(View.GONE);
            }
        } else {
            if(mUiMap != null) {
                mUiMap.setLocationSource(null);
                if ((ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                || ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED)) {
                    mUiMap.setMyLocationEnabled(false);
                } else {

                    return;
                }
            }
            if(locationAskOverlay != null) {
                locationAskOverlay.setVisibility(View.VISIBLE);
            }
        }
    }

    // Compares plain Objects because friendsList mixes UserSimple entries with the invite string.
    private Comparator<Object> comparatorFriends = new ObjectFriendsComparator();

    /*
    | Adds or re-positions a friend in the list and shows their last yawn on the map
     */
    private void addFriend(UserSimple friend){
        // A new friend with a last yawn is appended, and one without is placed before the final
        // row; either way the list is then re-sorted. A known friend is moved only when its stored
        // last yawn differs from the new one. Any exception during that lookup falls back to
        // moving the friend. The friend's last yawn is then drawn on the map.
        hideProgressBar();
        if(!((MainActivity) getActivity()).friendsList.contains(friend)){
            if (friend.lastYawn != null) {
                ((MainActivity) getActivity()).friendsList.add(friend);
            } else {
                addAtEnd(friend);
            }
            Collections.sort(((MainActivity) getActivity()).friendsList, comparatorFriends);
        } else {
            try {
                int index = ((MainActivity) getActivity()).friendsList.indexOf(friend);
                UserSimple checkFriend = (UserSimple) ((MainActivity) getActivity()).friendsList.get(index);
                if(checkFriend != null && checkFriend.lastYawn != null
                        && friend.lastYawn != null) {
                    if (!checkFriend.lastYawn.equals(friend.lastYawn)) {
                        moveFriend(friend);
                        Collections.sort(((MainActivity) getActivity()).friendsList, comparatorFriends);
                    }
                }
            } catch (Exception ex){
                ex.printStackTrace();
                moveFriend(friend);
                Collections.sort(((MainActivity) getActivity()).friendsList, comparatorFriends);
            }
        }
        if(mMapRenderCustom != null){
            mMapRenderCustom.friends = ((MainActivity)getActivity()).getFriends();
        }
        if(mUserAdapter != null){
            mUserAdapter.notifyDataSetChanged();
        }
        if(friend.lastYawn != null) {
            addYawnToMap(friend.lastYawn, true);
            if (mClusterManager != null) {
                mClusterManager.cluster();
            }
        }
    }

    // Inserts just before the final element so the trailing invite row stays last. For example,
    // [A, invite] becomes [A, friend, invite], and an empty list becomes [friend].
    private void addAtEnd(UserSimple friend){
        if(((MainActivity) getActivity()).friendsList.size() > 0){
            ((MainActivity) getActivity()).friendsList.add(((MainActivity) getActivity()).friendsList.size() -1, friend);
        } else {
            ((MainActivity) getActivity()).friendsList.add(0, friend);
        }
    }

    // A friend with a last yawn goes to the front and one without goes before the final row;
    // callers re-sort afterwards.
    private void moveFriend(UserSimple friend){
        ((MainActivity) getActivity()).friendsList.remove(friend);
        if (friend.lastYawn != null) {
            ((MainActivity) getActivity()).friendsList.add(0, friend);
        } else {
            addAtEnd(friend);
        }
    }


    // With zero friends, the list is emptied, the fake-friends query is attached and the invite
    // row is re-added. In every case that throws no exception, the count is logged to analytics
    // and the same child listener is attached to the user's friends, ordered by
    // lastYawn/createdAt.
    ValueEventListener countFriendsListener = new ValueEventListener() {
        @Override
        public void onDataChange(DataSnapshot dataSnapshot) {
            try {
                long friendsCount = dataSnapshot.getChildrenCount();
                if(friendsCount == 0){
                    ((MainActivity) getActivity()).friendsList.clear();
                    if(mMapRenderCustom != null){
                        mMapRenderCustom.friends = ((MainActivity)getActivity()).getFriends();
                    }
                    YawnApplication.firebaseDatabase
                            .getReference()
                            .child("fake-friends")
                            .orderByChild("lastYawn/createdAt")
                            .addChildEventListener(childEventListenerFriends);
                    ((MainActivity) getActivity()).friendsList.add(getString(R.string.invite_friends));
                }

                Bundle bundle = new Bundle();
                bundle.putLong("friend_counter", friendsCount);
                YawnApplication.getAnalytics(getActivity()).logEvent(getString(R.string.event_friend_list), bundle);

                YawnApplication.firebaseDatabase
                        .getReference()
                        .child("users")
                        .child(YawnApplication.firebaseCurrentUserId)
                        .child("friends")
                        .orderByChild("lastYawn/createdAt")
                        .addChildEventListener(childEventListenerFriends);
                hideProgressBar();
            } catch (Exception ex){
                ex.printStackTrace();
            }
        }

        @Override
        public void onCancelled(DatabaseError databaseError) {
            Log.d(TAG, "onCancelled: ");
        }
    };

    // One listener serves both the fake-friends query and the user's friends query, so each
    // callback checks entries by their isFake flag.
    private ChildEventListener childEventListenerFriends = new ChildEventListener() {
        @Override
        public void onChildAdded(DataSnapshot friendSnapshot, String previousChildName) {
            UserSimple friend = friendSnapshot.getValue(UserSimple.class);
            if(friend != null && getActivity() != null && getActivity() instanceof MainActivity){
                try {
                    List<Object> friends = ((MainActivity) getActivity()).friendsList;
                    // This branch runs whenever the incoming friend's isFake is null or false.
                    // Such a friend removes every isFake entry from the list and detaches the
                    // fake-friends query, so the placeholder entries give way to the user's own
                    // friends. Entries with isFake true skip this branch but are still added.
                    if (friends != null && friends.size() > 0 && friend.isFake == null || friend.isFake == null || !friend.isFake) {
                        Iterator<Object> iter = friends.iterator();
                        while (iter.hasNext()) {
                            Object user = iter.next();
                            if (user instanceof UserSimple
                                    && ((UserSimple) user).isFake != null
                                    && ((UserSimple) user).isFake
                                    ) {
                                iter.remove();
                            }
                        }
                        YawnApplication.firebaseDatabase
                                .getReference()
                                .child("fake-friends")
                                .orderByChild("lastYawn/createdAt")
                                .removeEventListener(childEventListenerFriends);
                    }
                    addFriend(friend);
                } catch (Exception ex){
                    FirebaseCrash.report(ex);
                }
            }
        }

        // Replaces the stored entry at the same index with the new snapshot, then re-sorts and
        // redraws. The map is not updated here.
        public void onChildChanged(DataSnapshot friendSnapshot, String previousChildName) {
            UserSimple friend = friendSnapshot.getValue(UserSimple.class);
            MainActivity activity = (MainActivity) getActivity();
            if(activity.friendsList != null && activity.friendsList.contains(friend)){
                int index = activity.friendsList.indexOf(friend);
                activity.friendsList.remove(friend);
                activity.friendsList.add(index, friend);
                if(mMapRenderCustom != null){
                    mMapRenderCustom.friends = activity.getFriends();
                }
                Collections.sort(activity.friendsList, comparatorFriends);
                if(mUserAdapter != null) {
                    mUserAdapter.notifyDataSetChanged();
                }
            }
        }

        public void onChildRemoved(DataSnapshot friendSnapshot) {
            UserSimple friend = friendSnapshot.getValue(UserSimple.class);
            MainActivity activity = (MainActivity) getActivity();
            if(activity.friendsList != null && activity.friendsList.contains(friend)){
                activity.friendsList.remove(friend);
                // A single remaining row re-attaches the fake-friends query.
                if(activity.friendsList.size() == 1){
                    YawnApplication.firebaseDatabase
                            .getReference()
                            .child("fake-friends")
                            .orderByChild("lastYawn/createdAt")
                            .addChildEventListener(childEventListenerFriends);
                }
                if(mMapRenderCustom != null){
                    mMapRenderCustom.friends = activity.getFriends();
                }
                Collections.sort(activity.friendsList, comparatorFriends);
                if(mUserAdapter != null) {
                    mUserAdapter.notifyDataSetChanged();
                }
            }
        }


        // Moves the friend's row, draws the last yawn if there is one, then refreshes the
        // renderer, re-sorts and redraws. Snapshots for friends not already in the list are
        // ignored.
        public void onChildMoved(DataSnapshot friendSnapshot, String previousChildName) {
            UserSimple friend = friendSnapshot.getValue(UserSimple.class);
            if(friend != null && getActivity() != null && getActivity() instanceof MainActivity) {
                MainActivity activity = (MainActivity) getActivity();
                if (activity.friendsList != null && activity.friendsList.size() > 0) {
                    if (activity.friendsList.contains(friend)) {
                        moveFriend(friend);
                        if(friend.lastYawn != null){
                            addYawnToMap(friend.lastYawn, true);
                            if(mClusterManager != null){
                                mClusterManager.cluster();
                            }
                        }

                        if (mMapRenderCustom != null) {
                            mMapRenderCustom.friends = activity.getFriends();
                        }
                        Collections.sort(activity.friendsList, comparatorFriends);
                        if(mUserAdapter != null) {
                            mUserAdapter.notifyDataSetChanged();
                        }
                    }
                }
            }
        }

        public void onCancelled(DatabaseError error) {

        }
    };

}
