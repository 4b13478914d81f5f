/*
 * Runs the profile-and-settings tab. onViewCreated loads the switch states from preferences, hides
 * the achievement sheet, starts a live listener on the user's profile node, fetches the user's
 * yawns once and registers with EventBus. onActivityCreated then starts the MapView and requests
 * the map asynchronously. The yawns and the map can arrive in either order, and they meet in
 * addYawnsToMap, which acts only once both are present. The sticky Remote Config event shows or
 * hides achievements and, the first time it shows them, starts a second live listener;
 * onDestroyView removes every listener before destroying the map and unbinding.
 */
package wtf.yawn.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.BottomSheetBehavior;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.bumptech.glide.Glide;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;
import com.google.maps.android.clustering.ClusterManager;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import wtf.yawn.R;
import wtf.yawn.YawnApplication;
import wtf.yawn.activities.ui.AdapterAchievementsGridView;
import wtf.yawn.activities.ui.ItemClickSupport;
import wtf.yawn.activities.ui.ItemDecorationGridSpacing;
import wtf.yawn.activities.ui.map.MapRenderCustom;
import wtf.yawn.activities.ui.map.MapViewTouchDetection;
import wtf.yawn.api.retro.Achievement;
import wtf.yawn.api.retro.GitHubLibrary;
import wtf.yawn.api.retro.UserSimple;
import wtf.yawn.api.retro.Yawn;
import wtf.yawn.common.CommonTools;
import wtf.yawn.common.SharedPreferencesTools;

/**
 * Tab 4: the signed-in user's own profile (name, photo, yawns, distance, own yawns on the map,
 * achievements when Remote Config enables them) and the app's settings. The switches are toggled
 * through their labels.
 */
public class FragmentProfileSettings extends Fragment implements OnMapReadyCallback, ValueEventListener {

    public static final String TAG = FragmentProfileSettings.class.getCanonicalName();

    @BindView(R.id.switchSound) SwitchCompat switchSound;
    @BindView(R.id.switchPrivate) SwitchCompat switchPrivate;
    @BindView(R.id.switchVibration) SwitchCompat switchVibration;
    /**
     * Its lifecycle is forwarded by hand from this fragment through onCreate, onResume, onPause,
     * onLowMemory and onDestroy.
     */
    @BindView(R.id.main_map) MapViewTouchDetection mapView;
    @BindView(R.id.achievementsRecycler) RecyclerView achievementsRecycler;
    @BindView(R.id.username) TextView mUiTextUsername;
    @BindView(R.id.details_yawns) TextView mUiTextYawns;
    @BindView(R.id.details_distance) TextView mUiTextDistance;
    @BindView(R.id.details_author_photo) CircleImageView mUiAuthorPhoto;
    @BindView(R.id.bottomSheetLayout) RelativeLayout mBottomSheetViewGroup;
    @BindView(R.id.noAchievements) TextView mUiNoAchievements;
    @BindView(R.id.layoutAchievements) LinearLayout mUiLayoutAchievements;

    private Unbinder mUnbinder;
    private BottomSheetBehavior<View> mBottomSheetBehavior;
    private GoogleMap mUiMap;
    private ClusterManager<Yawn> mClusterManager;
    /**
     * Holds yawns fetched before the cluster manager exists; it is emptied once they are placed on
     * the map.
     */
    private ArrayList<Yawn> yawnsToAdd = new ArrayList<>();
    /**
     * Null until the achievements event first asks to show them, and set before
     * achievementsReference starts listening, because that listener uses it.
     */
    private AdapterAchievementsGridView mAdapterAchievements;
    /**
     * The same list instance is handed to the adapter, so clearing and refilling it here changes
     * what the grid shows.
     */
    private List<Achievement> mAchievements = new ArrayList<>();
    private DatabaseReference profileReference;
    /**
     * Null until achievements are shown; onDestroyView uses the null to tell that no listener was
     * added.
     */
    private DatabaseReference achievementsReference;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_profile_settings, container, false);
        mUnbinder = ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        try {
            // Passing null restores no saved map state. A creation error is only logged, and
            // getMapAsync still runs.
            mapView.onCreate(null);
        } catch (Exception e) {
            Log.d(TAG, "onActivityCreated: " + e.getMessage());
        }
        mapView.getMapAsync(this);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The sound and vibration switches come from local preferences, while the private switch
        // is set later from the profile node in onDataChange.
        switchSound.setChecked(SharedPreferencesTools.getKeyNotifySound());
        switchVibration.setChecked(SharedPreferencesTools.getKeyNotifyVibration());
        mBottomSheetBehavior = BottomSheetBehavior.from(mBottomSheetViewGroup);
        // The sheet starts hidden. showBottomSheet raises it to collapsed, and a tap on the sheet
        // hides it again.
        mBottomSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
        mBottomSheetViewGroup.setOnClickListener(v -> mBottomSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN));

        // A live listener on the current user's profile, so the name, counts, photo and private
        // switch refresh whenever the profile changes.
        profileReference = YawnApplication.firebaseDatabase.getReference()
                .child(ProfileActivity.USERS_PROFILES).child(YawnApplication.firebaseCurrentUserId);
        profileReference.addValueEventListener(this);
        getYawns();
        // The sticky achievements event arrives on registering.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        mapView.onResume();
    }

    @Override
    public void onPause() {
        mapView.onPause();
        super.onPause();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        if (mapView != null) {
            mapView.onLowMemory();
        }
    }

    @Override
    public void onDestroyView() {
        EventBus.getDefault().unregister(this);
        // The listeners are removed before unbind so that no callback writes to views that are
        // nulled.
        profileReference.removeEventListener(this);
        if (achievementsReference != null) {
            achievementsReference.removeEventListener(achievementsListener);
            achievementsReference = null;
        }
        // Nulled so that a late getYawns result only waits in yawnsToAdd instead of clustering on
        // a destroyed map.
        mClusterManager = null;
        mapView.onDestroy();
        mUnbinder.unbind();
        super.onDestroyView();
    }

    // Profile //

    @Override
    public void onDataChange(DataSnapshot dataSnapshot) {
        UserSimple user = dataSnapshot.getValue(UserSimple.class);
        // A missing profile gives a null user, and a null username view means the views are
        // already unbound; in either case nothing is updated.
        if (user == null || mUiTextUsername == null) {
            return;
        }
        mUiTextUsername.setText(user.name);
        // A null or non-positive count uses the fixed zero string. For example, a count of 3 picks
        // the plural form for 3 and fills in 3.
        if (user.yawnsCount != null && user.yawnsCount > 0) {
            mUiTextYawns.setText(getResources().getQuantityString(R.plurals.numberOfYawnsNewLine, user.yawnsCount, user.yawnsCount));
        } else {
            mUiTextYawns.setText(R.string.zero_yawns_newline);
        }
        // Converted from metres; for example, 12345 becomes 12.345 and is shown as "12.3" followed
        // by the km label. Locale.US keeps the decimal separator a dot.
        double km = user.distanceTravelOfYawns != null ? user.distanceTravelOfYawns / 1000.0 : 0;
        mUiTextDistance.setText(String.format(Locale.US, "%.1f", km) + " " + getString(R.string.yawn_details_km));
        // Without a photo URL the image view is left as it is; a failed load shows the silhouette
        // drawable.
        if (user.photoUrl != null) {
            Picasso.with(getActivity())
                    .load(user.photoUrl)
                    .error(R.drawable.facebook_silhouette)
                    .into(mUiAuthorPhoto);
        }
        // A null privateProfile leaves the switch unchecked.
        switchPrivate.setChecked(user.privateProfile != null && user.privateProfile);
    }

    @Override
    public void onCancelled(DatabaseError databaseError) {
        Log.d(TAG, "onCancelled: ");
    }

    // Own yawns on the map //

    private void getYawns() {
        final String uid = YawnApplication.firebaseCurrentUserId;
        // Read once rather than live, so yawns added later appear only when the view is created
        // again.
        YawnApplication.firebaseDatabase.getReference().child("users-yawns").child(uid)
                .addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        for (DataSnapshot ds : dataSnapshot.getChildren()) {
                            Yawn yawn = ds.getValue(Yawn.class);
                            // Only entries whose fromUser uid matches the current user are kept;
                            // entries from other senders are skipped.
                            if (yawn != null && yawn.fromUser != null && uid.equals(yawn.fromUser.uid)) {
                                yawnsToAdd.add(yawn);
                            }
                        }
                        // This can run before the map is ready, in which case the yawns stay in
                        // yawnsToAdd until onMapReady.
                        addYawnsToMap();
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {
                        Log.d(TAG, "onCancelled: ");
                    }
                });
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        // The callback can arrive after unbind, when mapView is null; nothing is set up then.
        if (mapView == null) {
            return;
        }
        mUiMap = googleMap;
        mClusterManager = new ClusterManager<>(getActivity(), googleMap);
        mClusterManager.setRenderer(new MapRenderCustom(getActivity(), googleMap, mClusterManager));
        googleMap.getUiSettings().setMapToolbarEnabled(false);
        googleMap.setMapStyle(MapStyleOptions.loadRawResourceStyle(getActivity(), R.raw.map_style));
        // Places any yawns that were fetched before the map was ready.
        addYawnsToMap();
    }

    /**
     * Yawns wait in yawnsToAdd until the map's cluster manager exists. The camera then centres on
     * them at the map's minimum zoom, as on ProfileActivity.
     */
    private void addYawnsToMap() {
        if (mClusterManager != null && !yawnsToAdd.isEmpty()) {
            mClusterManager.addItems(yawnsToAdd);
            mClusterManager.cluster();
            // The bounds are built only to find their centre; for example, yawns at latitudes 10
            // and 20 centre at latitude 15.
            LatLngBounds.Builder boundsBuilder = new LatLngBounds.Builder();
            for (Yawn yawn : yawnsToAdd) {
                boundsBuilder.include(yawn.getPosition());
            }
            mUiMap.moveCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition.Builder()
                    .target(boundsBuilder.build().getCenter())
                    .zoom(mUiMap.getMinZoomLevel())
                    .bearing(0)
                    .build()));
            // Cleared after placing so that a later call does not add the same yawns twice.
            yawnsToAdd.clear();
        }
    }

    // Achievements //

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEvent(EventRemoteConfigAchievements event) {
        // Hides the section whenever Remote Config turns achievements off; a grid and listener set
        // up earlier are left in place.
        if (!event.isVisible) {
            mUiLayoutAchievements.setVisibility(View.GONE);
            return;
        }
        mUiLayoutAchievements.setVisibility(View.VISIBLE);
        // An adapter already in place means an earlier event set up the grid, so no second
        // decoration or listener is added.
        if (mAdapterAchievements != null && achievementsRecycler.getAdapter() == mAdapterAchievements) {
            return;
        }
        achievementsRecycler.setLayoutManager(new GridLayoutManager(getActivity(), 3));
        // The first argument, 3, matches the grid's column count.
        achievementsRecycler.addItemDecoration(new ItemDecorationGridSpacing(3, 30, true));
        mAdapterAchievements = new AdapterAchievementsGridView(getActivity(), mAchievements);
        achievementsRecycler.setAdapter(mAdapterAchievements);
        ItemClickSupport.addTo(achievementsRecycler).setOnItemClickListener((recyclerView, position, v) -> showBottomSheet(mAchievements.get(position)));
        achievementsReference = YawnApplication.firebaseDatabase.getReference()
                .child("users-achievements").child(YawnApplication.firebaseCurrentUserId);
        // Added only here, after mAdapterAchievements exists, because the listener notifies that
        // adapter.
        achievementsReference.addValueEventListener(achievementsListener);
    }

    /**
     * users-achievements/<uid>/<category>/<key>: every change rebuilds the grid's list.
     */
    private final ValueEventListener achievementsListener = new ValueEventListener() {
        @Override
        public void onDataChange(DataSnapshot dataSnapshot) {
            // Rebuilt from scratch on every change. Each achievement takes its key from its own
            // node and its category from the parent node's key.
            mAchievements.clear();
            for (DataSnapshot category : dataSnapshot.getChildren()) {
                for (DataSnapshot ds : category.getChildren()) {
                    Achievement achievement = ds.getValue(Achievement.class);
                    if (achievement != null) {
                        achievement.key = ds.getKey();
                        achievement.category = category.getKey();
                        mAchievements.add(achievement);
                    }
                }
            }
            // Sorted through the adapter before the refresh. The empty label shows only when no
            // achievement was parsed.
            mAdapterAchievements.sortData();
            mAdapterAchievements.notifyDataSetChanged();
            mUiNoAchievements.setVisibility(mAchievements.isEmpty() ? View.VISIBLE : View.GONE);
        }

        @Override
        public void onCancelled(DatabaseError databaseError) {
            Log.d(TAG, "onCancelled: ");
        }
    };

    private void showBottomSheet(Achievement achievement) {
        // The sheet's views are looked up by id on each tap and filled with the tapped
        // achievement.
        Glide.with(getActivity()).load(achievement.pictureUrl).into((ImageView) mBottomSheetViewGroup.findViewById(R.id.image));
        ((TextView) mBottomSheetViewGroup.findViewById(R.id.name)).setText(achievement.name);
        ((TextView) mBottomSheetViewGroup.findViewById(R.id.description)).setText(achievement.description);
        // Collapsed makes the hidden sheet visible; a tap on the sheet hides it again.
        mBottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
    }

    // Settings //

    @OnClick(R.id.switchTxVibration)
    void onClickSwitchVibration() {
        // The label is the click target, so the switch is toggled in code and its new state saved
        // to preferences.
        switchVibration.toggle();
        SharedPreferencesTools.setKeyNotifyVibration(switchVibration.isChecked());
    }

    @OnClick(R.id.switchTxSound)
    void onClickSwitchSound() {
        switchSound.toggle();
        SharedPreferencesTools.setKeyNotifySound(switchSound.isChecked());
    }

    @OnClick(R.id.switchTxPrivate)
    void onClickPrivate() {
        // Written to the profile node. The profile listener then reads it back and sets the switch
        // to the stored value.
        switchPrivate.toggle();
        profileReference.child("privateProfile").setValue(switchPrivate.isChecked());
    }

    @OnClick(R.id.textRateUs)
    void onClickRateUs() {
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getActivity().getPackageName())));
    }

    @OnClick(R.id.textFeedback)
    void onClickFeedback() {
        startActivity(WebViewActivity.buildIntent(getActivity(), getString(R.string.profile_feedback), getString(R.string.feedback_url)));
    }

    /**
     * Lists the libraries the app is built on; a tap opens the library's page.
     */
    @OnClick(R.id.textAbout)
    void onClickAbout() {
        final List<GitHubLibrary> libraries = GitHubLibrary.getAllLibraries();
        // Names are copied in list order, so the dialog's which index maps straight back to
        // libraries.
        String[] names = new String[libraries.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = libraries.get(i).libraryName;
        }
        new AlertDialog.Builder(getActivity())
                .setTitle(R.string.profile_about)
                .setItems(names, (dialog, which) -> startActivity(WebViewActivity.buildIntent(getActivity(),
                        libraries.get(which).libraryName, libraries.get(which).url)))
                .show();
    }

    @OnClick(R.id.textLogout)
    void onClickLogout() {
        // Logs out through CommonTools first. NEW_TASK together with CLEAR_TASK then makes login
        // the only activity in the task, so Back cannot return here.
        CommonTools.logout();
        Intent intent = new Intent(getActivity(), LoginActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }
}
