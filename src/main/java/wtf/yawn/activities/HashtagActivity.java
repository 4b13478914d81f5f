/*
 * Shows one hashtag's yawns as clustered markers on a map, with a horizontal strip of author
 * photos, a count and a "last yawn" time. The hashtag comes from the launch intent; once the map
 * is ready, a one-time ordered load and a live child listener on the same database path both feed
 * addYawnToMap. That method fills the shared yawnsOnMap list, the bounds builder and the cluster
 * manager, then reclusters, refits the camera and refreshes the text. The text reschedules itself
 * every five seconds between onResume and onPause, and every MapView lifecycle call is forwarded
 * by hand.
 */
package wtf.yawn.activities;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;
import com.google.maps.android.clustering.ClusterManager;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import org.parceler.Parcels;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

import wtf.yawn.R;
import wtf.yawn.YawnApplication;
import wtf.yawn.activities.ui.map.MapRenderCustom;
import wtf.yawn.api.Hashtag;
import wtf.yawn.api.retro.Yawn;

public class HashtagActivity
        extends BestCompatActivity
        implements GoogleMap.OnCameraIdleListener,
        OnMapReadyCallback
{
    public static final String TAG = HashtagActivity.class.getCanonicalName();

    /**
     * Collects every added yawn's position so calcLatLngBoundsCamera can fit them all; it is
     * replaced by a fresh builder when the full list loads.
     */
    LatLngBounds.Builder latLngBuilder;

    @BindView(R.id.toolbar)
    public Toolbar mUiToolbar;
    @BindView(R.id.map_ui)
    public MapView mUiMapView;

    @BindView(R.id.textTimeLast)
    public TextView mUiTextLastTime;

    @BindView(R.id.textPopularity)
    public TextView mUiTextPopularity;

    @BindView(R.id.recyclerUsersHashtags)
    public RecyclerView recyclerUsersHashtags;
    private AdapterHashtagYawnUser adapterHashtagYawnUser;

    private GoogleMap mUiMap;

    private ClusterManager<Yawn> mClusterManager;
    private MapRenderCustom mMapRenderCustom;

    /**
     * The adapter holds this same list instance, so adds here show up in the photo strip after
     * notifyDataSetChanged; its order (by createdAt, then live arrivals) makes the last element
     * the newest.
     */
    private ArrayList<Yawn> yawnsOnMap = new ArrayList<>();

    private Hashtag mHashtag;

    private Handler handler;

    /**
     * Screen width in pixels, used as both width and height of the camera-fit area.
     */
    private int width;

    /**
     * Shows the author photo of each yawn in yawnsOnMap, in the same order.
     */
    public class AdapterHashtagYawnUser
            extends RecyclerView.Adapter<AdapterHashtagYawnUser.ViewHolder>
    {

        private ArrayList<Yawn> yawns;

        public AdapterHashtagYawnUser(ArrayList<Yawn> yawns) {
            this.yawns = yawns;
        }

        // Create new views (invoked by the layout manager)
        @Override
        public AdapterHashtagYawnUser.ViewHolder onCreateViewHolder(ViewGroup parent,
                                                                    int viewType) {
            // create a new view
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_hashtag_user, parent, false);

            return new ViewHolder(v);
        }

        // Replace the contents of a view (invoked by the layout manager)
        @Override
        public void onBindViewHolder(AdapterHashtagYawnUser.ViewHolder holder, int position) {
            final Yawn yawn = yawns.get(position);

            // Without an author photo URL the holder is reset to the silhouette with no click
            // handler, because recycled holders may still carry a previous yawn's image and
            // listener.
            if (yawn != null && yawn.fromUser != null && yawn.fromUser.photoUrl != null) {
                Picasso.with(HashtagActivity.this).load(yawn.fromUser.photoUrl)
                        .error(R.drawable.facebook_silhouette)
                        .into(holder.mCircleImageView);

                holder.mCircleImageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Checked again at click time, since the listener fires later than
                        // binding.
                        if (yawn.fromUser != null) {
                            startActivity(
                                    ProfileActivity.buildIntent(HashtagActivity.this, yawn.fromUser));
                        }
                    }
                });
            } else {
                holder.mCircleImageView.setImageResource(R.drawable.facebook_silhouette);
                holder.mCircleImageView.setOnClickListener(null);
            }
        }

        // Return the size of your dataset (invoked by the layout manager)
        @Override
        public int getItemCount() {
            return yawns.size();
        }

        // Holds the author photo of one yawn
        public class ViewHolder extends RecyclerView.ViewHolder
        {
            public CircleImageView mCircleImageView;

            public ViewHolder(View v) {
                super(v);

                mCircleImageView = (CircleImageView) v.findViewById(R.id.author_photo);
            }
        }
    }

    /**
     * The "hashtag" key must match the one read in getExtras.
     */
    public static Intent buildIntent(Context context, Hashtag hashtag) {
        Intent intent = new Intent(context, HashtagActivity.class);
        intent.putExtra("hashtag", Parcels.wrap(hashtag));
        return intent;
    }

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hashtag);
        ButterKnife.bind(this);

        // Must run before setupToolbar, which reads mHashtag for the title.
        getExtras();

        setupToolbar();

        // handler is still null here, so this call only sets the text and starts no timer;
        // onResume starts the repeating refresh.
        refreshText();

        handler = new Handler();

        recyclerUsersHashtags.setHasFixedSize(true);

        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        recyclerUsersHashtags.setLayoutManager(mLayoutManager);

        adapterHashtagYawnUser = new AdapterHashtagYawnUser(yawnsOnMap);
        recyclerUsersHashtags.setAdapter(adapterHashtagYawnUser);

        latLngBuilder = new LatLngBounds.Builder();

        // Used by calcLatLngBoundsCamera. For example, 1080 gives a 1080 by 1080 pixel area inside
        // which the bounds are fitted with 150 pixels of padding on each side.
        width = getResources().getDisplayMetrics().widthPixels;

        // MapView needs each lifecycle call forwarded; onCreate must come before getMapAsync,
        // which later calls onMapReady.
        mUiMapView.onCreate(savedInstanceState);
        mUiMapView.getMapAsync(this);
    }

    /**
     * Sets the popularity to the number of yawns and the last-time text to the label plus a
     * relative span for the last list element, at one-second resolution; an empty list clears it.
     * It then re-posts itself five seconds ahead, removing any pending post first, so at most one
     * timer is queued however often it is called.
     */
    private void refreshText() {
        if (null != yawnsOnMap) {
            if (null != mUiTextPopularity) {
                mUiTextPopularity.setText(Integer.toString(yawnsOnMap.size()));
            }

            if (null != mUiTextLastTime) {
                if (yawnsOnMap.size() > 0) {
                    String timeString = getString(R.string.hashtag_last)
                            + "  " + DateUtils.getRelativeTimeSpanString(yawnsOnMap.get(yawnsOnMap.size() - 1).createdAt, System.currentTimeMillis(), DateUtils.SECOND_IN_MILLIS, DateUtils.FORMAT_ABBREV_MONTH).toString();
                    mUiTextLastTime.setText(timeString);
                } else {
                    mUiTextLastTime.setText("");
                }
            }
        }

        if (handler != null) {
            handler.removeCallbacks(runnableUpdateText);
            handler.postDelayed(runnableUpdateText, TimeUnit.SECONDS.toMillis(5));
        }
    }

    Runnable runnableUpdateText = new Runnable() {
        @Override
        public void run() {
            refreshText();
        }
    };

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        mUiMapView.onSaveInstanceState(outState);
    }

    @Override public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
            case android.R.id.home:
                onBackPressed();
                break;
        }

        // Every item is reported as handled, not only home.
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        mUiMapView.onResume();

        refreshText();
    }

    @Override
    protected void onPause() {
        mUiMapView.onPause();

        if (handler != null) {
            handler.removeCallbacks(runnableUpdateText);
        }

        super.onPause();
    }

    @Override
    protected void onDestroy() {

        // setMyLocationEnabled requires a location permission and throws without one, so it is
        // only called when fine or coarse access is granted.
        if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED
                || ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_COARSE_LOCATION)
                == PackageManager.PERMISSION_GRANTED) {
            if (mUiMap != null) {
                mUiMap.setMyLocationEnabled(false);
            }
        }
        // Removing at the plain reference drops the listener from the ordered query of onMapReady.
        if (null != mHashtag && mHashtag.getTag() != null) {
            YawnApplication.firebaseDatabase.getReference("hashtags-yawns").child(mHashtag.getTag()).removeEventListener(childEventListener);
        }
        // The map view is destroyed last, after the listener removal, and before super.
        mUiMapView.onDestroy();

        super.onDestroy();
    }

    private void setupToolbar()
    {
        setSupportActionBar(mUiToolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        // Fails with a NullPointerException if the intent carried no hashtag.
        setTitle("#" + mHashtag.getTag());
    }

    private void getExtras()
    {
        mHashtag = Parcels.unwrap(getIntent().getParcelableExtra("hashtag"));
    }


    @Override public void onMapReady(GoogleMap googleMap)
    {
        mUiMap = googleMap;

        // The cluster manager draws and groups markers through the custom renderer, which also
        // takes its cluster and item click callbacks.
        mClusterManager = new ClusterManager<Yawn>(this, mUiMap);
        mMapRenderCustom = new MapRenderCustom(this, mUiMap, mClusterManager);
        mClusterManager.setRenderer(mMapRenderCustom);
        mClusterManager.setOnClusterClickListener(mMapRenderCustom);
        mClusterManager.setOnClusterInfoWindowClickListener(mMapRenderCustom);
        mClusterManager.setOnClusterItemClickListener(mMapRenderCustom);
        mClusterManager.setOnClusterItemInfoWindowClickListener(mMapRenderCustom);

        mUiMap.getUiSettings().setCompassEnabled(false);
        mUiMap.getUiSettings().setTiltGesturesEnabled(false);
        mUiMap.getUiSettings().setRotateGesturesEnabled(false);
        mUiMap.getUiSettings().setZoomGesturesEnabled(true);
        mUiMap.getUiSettings().setMapToolbarEnabled(false);
        mUiMap.getUiSettings().setZoomControlsEnabled(false);

        mUiMap.setMapStyle(MapStyleOptions.loadRawResourceStyle(this, R.raw.map_style)); // custom map

        // Camera idle is how reclustering follows zoom and pan; marker and info-window events go
        // to the cluster manager so it can route them to its renderer.
        mUiMap.setOnCameraIdleListener(this);
        mUiMap.setOnMarkerClickListener(mClusterManager);
        mUiMap.setOnInfoWindowClickListener(mClusterManager);
        mUiMap.setInfoWindowAdapter(mClusterManager.getMarkerManager());

        if (null != mHashtag && mHashtag.getTag() != null) {
            // Starts from an empty list so a repeated onMapReady does not keep stale entries.
            yawnsOnMap.clear();

            DatabaseReference ref = YawnApplication.firebaseDatabase.getReference("hashtags-yawns").child(mHashtag.getTag());
            // load existing yawns once, then listen only for ones created from now on
            ref.orderByChild("createdAt").addListenerForSingleValueEvent(yawnListListener);
            // startAt takes the current time, so this listener only receives yawns whose createdAt
            // is at or after the moment the map became ready.
            ref.orderByChild("createdAt").startAt(System.currentTimeMillis()).addChildEventListener(childEventListener);
        }
    }

    private ChildEventListener childEventListener = new ChildEventListener() {
        @Override
        public void onChildAdded(DataSnapshot dataSnapshot, String s) {
            Log.d(TAG, "onChildAdded: ");

            // Each live yawn is added, reclustered and fitted one at a time, and the time text
            // refreshed right away rather than on the next five-second tick.
            Yawn yawn = dataSnapshot.getValue(Yawn.class);
            addYawnToMap(yawn);

            if (mClusterManager != null) {
                mClusterManager.cluster();
            }

            calcLatLngBoundsCamera();
            refreshText();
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
     * Adds a yawn only if it has a location, the map is ready and the list does not already
     * contain it by Yawn's equals, so a yawn delivered by both listeners appears once. Accepted
     * yawns go to the list, the photo strip (scrolled to the newest), the bounds builder and the
     * cluster manager; reclustering is left to the caller.
     */
    private void addYawnToMap(Yawn yawn) {
        if (yawn != null &&
                yawn.location != null &&
                mUiMap != null &&
                (yawnsOnMap == null || !yawnsOnMap.contains(yawn))) {

            if (yawnsOnMap != null) {
                yawnsOnMap.add(yawn);

                if (adapterHashtagYawnUser != null) {
                    adapterHashtagYawnUser.notifyDataSetChanged();

                    if (recyclerUsersHashtags != null) {
                        recyclerUsersHashtags.smoothScrollToPosition(yawnsOnMap.size() - 1);
                    }
                }
            }

            latLngBuilder.include(yawn.getPosition());

            // addItem only queues the marker; it appears after the caller's cluster().
            mClusterManager.addItem(yawn);
        }
    }

    private ValueEventListener yawnListListener = new ValueEventListener() {
        @Override
        public void onDataChange(DataSnapshot dataSnapshot) {
            Log.d(TAG, "onDataChange: ");

            // Starts a fresh builder so the camera fits just the loaded set plus later live yawns.
            latLngBuilder = new LatLngBounds.Builder();

            for (DataSnapshot snapshot_yawned : dataSnapshot.getChildren()) {
                Yawn yawn = snapshot_yawned.getValue(Yawn.class);

                // addYawnToMap repeats these checks; this just skips snapshots without a location
                // early.
                if (yawn != null && yawn.location != null) {
                    addYawnToMap(yawn);
                }
            }

            // Clusters once after the whole batch instead of once per yawn.
            if (mClusterManager != null) {
                mClusterManager.cluster();
            }

            calcLatLngBoundsCamera();
            refreshText();
        }

        @Override
        public void onCancelled(DatabaseError databaseError) {

        }
    };

    @Override public void onLowMemory()
    {
        super.onLowMemory();

        if (null != mUiMapView) {
            // The map view's low-memory hook must be forwarded like its other lifecycle calls.
            mUiMapView.onLowMemory();
        }
    }

    @OnClick(R.id.fab_add)
    public void onClickFab() {
        // Opens the friends list with this hashtag's tag as its argument.
        startActivity(FriendsListActivity.buildIntent(this, mHashtag.getTag()));
    }

    @Override protected void attachBaseContext(Context newBase)
    {
        // Wraps the context so Calligraphy can apply its fonts to inflated views.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    /**
     * LatLngBounds.Builder.build throws when no point was included, so it is only called once at
     * least one yawn is on the list; moveCamera applies the fit at once, without animation.
     */
    private void calcLatLngBoundsCamera() {
        if (yawnsOnMap.size() > 0) {
            LatLngBounds latLngBounds = latLngBuilder.build();
            if (mUiMap != null) {
                mUiMap.moveCamera(CameraUpdateFactory.newLatLngBounds(latLngBounds,
                        width,
                        width,
                        150));
            }
        }
    }

    @Override
    public void onCameraIdle() {
        if (mClusterManager != null) {
            // Regroups markers for the new zoom level after the user pans or zooms.
            mClusterManager.cluster();
        }
    }
}
