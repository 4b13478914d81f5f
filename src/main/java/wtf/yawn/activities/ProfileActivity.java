/*
 * Shows one user's profile: header counters, last yawn, a clustered map of that user's yawns and,
 * when a remote-config event allows it, an achievements grid whose items open a bottom sheet.
 * Callers start it with either a parceled UserSimple, which fills the header at once, or just a
 * uid. The uid drives three Firebase reads. A live listener on the profile node re-renders the
 * header on each change. A one-time yawns query delivers results that wait in yawnsToAdd until the
 * map's ClusterManager exists. Per-category child listeners load achievements; onStop detaches
 * them and the sticky event restores them on the next onStart.
 */
package wtf.yawn.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.BottomSheetBehavior;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.github.clans.fab.FloatingActionButton;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;
import com.google.maps.android.clustering.ClusterManager;
import com.greenfrvr.hashtagview.HashtagView;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.parceler.Parcels;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

import wtf.yawn.R;
import wtf.yawn.YawnApplication;
import wtf.yawn.activities.ui.AdapterAchievementsGridView;
import wtf.yawn.activities.ui.AdapterSortedUserYawns;
import wtf.yawn.activities.ui.ItemClickSupport;
import wtf.yawn.activities.ui.ItemDecorationGridSpacing;
import wtf.yawn.activities.ui.map.AdapterClusterClick;
import wtf.yawn.activities.ui.map.MapRenderCustom;
import wtf.yawn.activities.ui.map.MapViewTouchDetection;
import wtf.yawn.api.Hashtag;
import wtf.yawn.api.retro.Achievement;
import wtf.yawn.api.retro.UserSimple;
import wtf.yawn.api.retro.Yawn;
import wtf.yawn.common.CommonTools;

/**
 * The activity is itself the ValueEventListener for the profile node and the callback that
 * receives the GoogleMap, so onDataChange and onMapReady below serve those two roles.
 */
public class ProfileActivity extends BestCompatActivity implements OnMapReadyCallback, ValueEventListener {

	/**
	 * Root node of profiles; onCreate appends the user's uid to build the live profile reference.
	 */
	public static final String USERS_PROFILES = "users-profiles";

	private static final String TAG = ProfileActivity.class.getCanonicalName();

	@BindView(R.id.toolbar) Toolbar toolbar;
	@BindView(R.id.swipeRefreshLayout) SwipeRefreshLayout swipeRefreshLayout;
	@BindView(R.id.userAvatar) CircleImageView userAvatar;
	@BindView(R.id.fabYawn) FloatingActionButton fabYawn;
	@BindView(R.id.textDistance) TextView textDistance;
	@BindView(R.id.textYawns) TextView textYawns;
	@BindView(R.id.textAchievements) TextView textAchievements;
	@BindView(R.id.textYawnBacks) TextView textYawnBacks;
	@BindView(R.id.lastYawnLayout) LinearLayout lastYawnLayout;
	@BindView(R.id.imagePlace) ImageView imagePlace;
	@BindView(R.id.dateAgo) TextView dateAgo;
	@BindView(R.id.backgroundPopularity) LinearLayout backgroundPopularity;
	@BindView(R.id.popularity) TextView popularity;
	@BindView(R.id.user_map) MapViewTouchDetection mapViewTouchDetection;
	@BindView(R.id.textViewNoYawnsYet) TextView noYawnsYet;
	@BindView(R.id.textCounter) TextView mCounter;
	@BindView(R.id.layoutAchievements) LinearLayout layoutAchievements;
	@BindView(R.id.recyclerAchievements) RecyclerView recyclerAchievements;
	@BindView(R.id.hashtags) HashtagView hashtagsView;
	@BindView(R.id.bottom_sheet_achievement) RelativeLayout bottomSheetLayout;
	@BindView(R.id.image) ImageView achievementImage;
	@BindView(R.id.name) TextView achievementName;
	@BindView(R.id.description) TextView achievementDescription;

	/**
	 * Null until onMapReady; addYawnsToMap skips camera moves while it is null.
	 */
	private GoogleMap mUiMap;
	/**
	 * Null until onMapReady; whether it is set decides if yawns go straight to the map or wait in
	 * yawnsToAdd.
	 */
	private ClusterManager<Yawn> mClusterManager;
	private AdapterAchievementsGridView mAdapterAchievements;
	private List<Achievement> mAchievements = new ArrayList<>();
	private List<Hashtag> mHashtagList = new ArrayList<>();
	private BottomSheetBehavior<View> mBottomSheetBehavior;

	/**
	 * Key for every database path here; taken from the parcel or the uid extra, and overwritten
	 * with the uid stored in the profile node on each onDataChange.
	 */
	private String userSimpleUid;
	private UserSimple userSimple;
	private DatabaseReference databaseReference;
	/**
	 * Set only by the config event; while false the achievements layout stays hidden.
	 */
	private boolean mAchievementsStatus = false;

	/**
	 * Buffer of yawns that arrived before the map was ready; onMapReady flushes it, and
	 * addYawnsToMap empties it once its items reach the ClusterManager.
	 */
	private ArrayList<Yawn> yawnsToAdd = new ArrayList<>();

	/**
	 * The parcel lets the header render before the database answers; the live profile listener
	 * then refreshes it.
	 */
	public static Intent buildIntent(Context context, UserSimple userSimple) {
		Intent profileActivityIntent = new Intent(context, ProfileActivity.class);
		profileActivityIntent.putExtra("EXTRAS_USER_PARCEL", Parcels.wrap(userSimple));
		return profileActivityIntent;
	}

	/**
	 * With only a uid, the header keeps its zero counters and the spinner runs until the profile
	 * node arrives.
	 */
	public static Intent buildIntent(Context context, String userSimpleUid) {
		Intent profileActivityIntent = new Intent(context, ProfileActivity.class);
		profileActivityIntent.putExtra("EXTRAS_USER_UID", userSimpleUid);
		return profileActivityIntent;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_profile);
		ButterKnife.bind(this);
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayShowHomeEnabled(true);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		// Starts a spinner the user cannot trigger, used as the loading indicator; onDataChange or
		// setUserProfile stops it.
		initSwipeToRefresh();
		// Zero texts go in first so that fields the profile lacks, which the setters skip when
		// null, still read as zero.
		setUserCountersToZero();
		// The parcel extra wins when both are present; its uid then becomes the lookup key.
		if (getIntent().hasExtra("EXTRAS_USER_PARCEL")) {
			userSimple = Parcels.unwrap(getIntent().getParcelableExtra("EXTRAS_USER_PARCEL"));
			setUserProfile(userSimple, false);
			userSimpleUid = userSimple.uid;
		} else if (getIntent().hasExtra("EXTRAS_USER_UID")) {
			userSimpleUid = getIntent().getStringExtra("EXTRAS_USER_UID");
		}
		// With neither extra, no profile listener is attached and databaseReference stays null,
		// which onDestroy checks.
		if (userSimpleUid != null) {
			databaseReference = YawnApplication.firebaseDatabase.getReference().child(USERS_PROFILES).child
					(userSimpleUid);
			databaseReference.addValueEventListener(this);
		}
		initBottomSheet();
		// The MapView needs its onCreate forwarded before getMapAsync; a failure here is only
		// logged so the rest of the screen still loads.
		try {
			mapViewTouchDetection.onCreate(null);
		} catch (Exception e) {
			Log.d(TAG, "onActivityCreated: " + e.getMessage());
		}
		mapViewTouchDetection.getMapAsync(this);
		// The yawn read and the map callback are both asynchronous, so this can finish before or
		// after onMapReady; addYawnsToMap handles both orders.
		getYawns();
	}

	/**
	 * MapView state is saved before the superclass call, since the host must forward lifecycle
	 * events to the MapView.
	 */
	@Override
	public void onSaveInstanceState(final Bundle outState) {
		mapViewTouchDetection.onSaveInstanceState(outState);
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onStart() {
		super.onStart();
		EventBus.getDefault().register(this);
	}

	@Override
	protected void onStop() {
		EventBus.getDefault().unregister(this);
		// Child listeners are detached while stopped; the sticky event re-attaches them on the
		// next start.
		removeAchievementListeners();
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		if (databaseReference != null) {
			databaseReference.removeEventListener(this);
		}
		// Rebuilds the same path, ordering and start point as getYawns so the removal targets the
		// query the yawns listener was added to.
		YawnApplication.firebaseDatabase
				.getReference()
				.child("users-yawns")
				.child(userSimpleUid)
				.orderByChild("fromUser/uid")
				.startAt(userSimpleUid)
				.removeEventListener(valueUserYawnsListener);
		if (mapViewTouchDetection != null) {
			mapViewTouchDetection.onDestroy();
		}
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		mapViewTouchDetection.onPause();
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		mapViewTouchDetection.onResume();
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
		if (mapViewTouchDetection != null) {
			mapViewTouchDetection.onLowMemory();
		}
	}

	/**
	 * A back press while the achievement sheet is open, expanded or collapsed, only hides the
	 * sheet; otherwise the activity closes normally.
	 */
	@Override
	public void onBackPressed() {
		if (mBottomSheetBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED || mBottomSheetBehavior
				.getState() == BottomSheetBehavior.STATE_COLLAPSED) {
			mBottomSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
		} else {
			super.onBackPressed();
		}
	}

	private void initSwipeToRefresh() {
		// End position of the spinner, 120 dp from the top, converted to pixels for this screen.
		int offset = (int) (CommonTools.convertDpToPixel(120, this));
		swipeRefreshLayout.setProgressViewOffset(false, 0, offset);
		// Pull-to-refresh is disabled; the layout only serves as a spinner driven by code.
		swipeRefreshLayout.setEnabled(false);
		swipeRefreshLayout.setColorSchemeColors(
				ContextCompat.getColor(this, R.color.colorRefreshingOne),
				ContextCompat.getColor(this, R.color.colorRefreshingTwo),
				ContextCompat.getColor(this, R.color.colorRefreshingThree));
		swipeRefreshLayout.setRefreshing(true);
	}

	/**
	 * The sheet starts hidden and a tap anywhere on it hides it again; onBackPressed and
	 * showBottomSheet read the same behavior's state.
	 */
	private void initBottomSheet() {
		mBottomSheetBehavior = BottomSheetBehavior.from(bottomSheetLayout);
		mBottomSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
		bottomSheetLayout.setOnClickListener(view -> mBottomSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN));
	}

	/**
	 * Sticky delivery on the main thread means a subscriber that registers late still gets the
	 * last config value and may touch views directly.
	 */
	@Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
	public void onEvent(EventRemoteConfigAchievements event) {
		Log.d(TAG, "onEvent() called with: event = [" + event + "]");
		if (event != null) {
			mAchievementsStatus = event.isVisible;
			initAchievements();
		}
	}

	/**
	 * Runs on every delivered config event, so it rebuilds the adapter each time and guards the
	 * decoration so spacing is not stacked.
	 */
	private void initAchievements() {
		// Only when the remote config toggle is on and the user is known.
		if (mAchievementsStatus && userSimpleUid != null) {
			GridLayoutManager layoutManager = new GridLayoutManager(this, 3);
			recyclerAchievements.setHasFixedSize(true);
			recyclerAchievements.setLayoutManager(layoutManager);
			// Without this check each restart would add another spacing decoration and the gaps
			// would grow.
			if (recyclerAchievements.getItemDecorationCount() == 0) {
				recyclerAchievements.addItemDecoration(new ItemDecorationGridSpacing(3, 30, true));
			}
			mAdapterAchievements = new AdapterAchievementsGridView(this, mAchievements);
			recyclerAchievements.setAdapter(mAdapterAchievements);
			// A tap on a grid cell opens the bottom sheet for the achievement at that position in
			// mAchievements.
			ItemClickSupport.addTo(recyclerAchievements).setOnItemClickListener(((recyclerView, position, v) -> showBottomSheet(mAchievements.get(position))));
			// Needs userSimpleUid, which the enclosing condition guarantees.
			getAchievements();
		} else {
			// With the toggle off or the user unknown the section stays hidden; setAchievement is
			// the only place that shows it.
			layoutAchievements.setVisibility(View.GONE);
		}
	}

	/**
	 * The live category listeners of getAchievements, replaced on each of its reads and removed in
	 * onStop; onStart's config event adds them again.
	 */
	private Map<DatabaseReference, ChildEventListener> achievementCategoryReferences = new HashMap<>();

	/**
	 * Detaches every category listener and empties the map so a later read starts without
	 * duplicates; with an empty map it does nothing.
	 */
	private void removeAchievementListeners() {
		for (Map.Entry<DatabaseReference, ChildEventListener> category : achievementCategoryReferences.entrySet()) {
			category.getKey().removeEventListener(category.getValue());
		}
		achievementCategoryReferences.clear();
	}

	/**
	 * Reads the user's achievements node once only to learn the category keys, then attaches a
	 * child listener per category. A child listener reports each existing child and every later
	 * addition through onChildAdded, so setAchievement sees the full set and new awards as they
	 * arrive; changes, removals and errors are ignored.
	 */
	public void getAchievements() {
		YawnApplication.firebaseDatabase.getReference().child("users-achievements").child(userSimpleUid)
				.addListenerForSingleValueEvent(new ValueEventListener() {
					@Override
					public void onDataChange(DataSnapshot dataSnapshot) {
						// Drops listeners from an earlier read so a repeated config event does not
						// attach a second listener per category and add every achievement twice.
						removeAchievementListeners();
						for (DataSnapshot achievementCategory : dataSnapshot.getChildren()) {
							String category = achievementCategory.getKey();
							DatabaseReference achievementCategoryReference = YawnApplication.firebaseDatabase
									.getReference()
									.child("users-achievements")
									.child(userSimpleUid)
									.child(category);
							ChildEventListener listener = achievementCategoryReference.addChildEventListener(new ChildEventListener() {
								@Override
								public void onChildAdded(DataSnapshot dataSnapshot, String s) {
									setAchievement(dataSnapshot);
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
							});
							// Kept so onStop and the next read can detach exactly this listener
							// from this reference.
							achievementCategoryReferences.put(achievementCategoryReference, listener);
						}
					}

					// A failed read leaves the grid empty and the section hidden.
					@Override
					public void onCancelled(DatabaseError databaseError) {
					}
				});
	}

	/**
	 * Single read; the range query returns every entry whose fromUser/uid sorts at or after the
	 * user's uid, so the listener filters to exact matches. For uid "abc", an entry from "abd"
	 * passes startAt but is dropped there.
	 */
	private void getYawns() {
		YawnApplication.firebaseDatabase
				.getReference()
				.child("users-yawns")
				.child(userSimpleUid)
				.orderByChild("fromUser/uid")
				.startAt(userSimpleUid)
				.addListenerForSingleValueEvent(valueUserYawnsListener);
	}

	/**
	 * Kept in a field so onDestroy can remove it by reference.
	 */
	ValueEventListener valueUserYawnsListener = new ValueEventListener() {
		@Override
		public void onDataChange(final DataSnapshot dataSnapshot) {
			Log.d(TAG, "onDataChange: ");
			final ArrayList<Yawn> yawns = new ArrayList<>();
			for (DataSnapshot ds : dataSnapshot.getChildren()) {
				Yawn yawn = ds.getValue(Yawn.class);
				// Skips entries that fail to map or lack a sender uid, and every sender that the
				// range query let through only because it sorts after this user.
				if ((yawn != null)
						&& (yawn.fromUser != null)
						&& (yawn.fromUser.uid != null)
						&& (yawn.fromUser.uid.equals(userSimpleUid))) {
					yawns.add(yawn);
				}
			}
			addYawnsToMap(yawns);
		}

		@Override
		public void onCancelled(DatabaseError databaseError) {
			Log.d(TAG, "onCancelled: ");
		}
	};

	/**
	 * Hands yawns to the ClusterManager and centers the camera on them. Before onMapReady both
	 * steps are skipped and the yawns stay in yawnsToAdd. onMapReady calls this again with a copy;
	 * the copy is needed because the first step clears yawnsToAdd before copying the argument into
	 * it.
	 */
	private void addYawnsToMap(ArrayList<Yawn> yawnsToShow) {
		yawnsToAdd.clear();
		yawnsToAdd.addAll(yawnsToShow);
		// Items are added and re-clustered only once the manager exists; the buffer is then
		// emptied so a later flush adds nothing twice.
		if (mClusterManager != null) {
			mClusterManager.addItems(yawnsToAdd);
			mClusterManager.cluster();
			yawnsToAdd.clear();
		}
		// The bounds cover only yawns with a position; a yawn without one is still clustered above
		// but does not move the camera.
		LatLngBounds.Builder boundsBuilder = new LatLngBounds.Builder();
		int validLatLngCount = 0;
		if (yawnsToShow.size() > 0) {
			for (Yawn yawn : yawnsToShow) {
				if (yawn != null) {
					if (yawn.getPosition() != null) {
						validLatLngCount++;
						boundsBuilder.include(yawn.getPosition());
					}
				}
			}
			// LatLngBounds.Builder.build throws when no point was included, so the camera stays
			// put if no yawn has a position.
			if (validLatLngCount > 0) {
				LatLngBounds latLngBounds = boundsBuilder.build();
				if (mUiMap != null) {
					// Centers on the middle of the bounds at the map's minimum zoom with north up,
					// rather than fitting the bounds; yawns at latitudes 10 and 20 center it on
					// latitude 15.
					CameraPosition cameraPosition = new CameraPosition.Builder()
							.target(latLngBounds.getCenter())
							.zoom(mUiMap.getMinZoomLevel())
							.bearing(0)
							.build();
					mUiMap.moveCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
				}
			}
		}
	}

	/**
	 * When each achievement key gets added to the DataSnapshot this method is called.
	 * Build the achievement object, update the achievements count, and notify the adapter to add it to the recyclerview grid.
	 *
	 * @param dataSnapshot The achievement that was added.
	 */
	private void setAchievement(DataSnapshot dataSnapshot) {
		// The snapshot sits at users-achievements/uid/category/key, so its parent's key is the
		// category name.
		String category = dataSnapshot.getRef().getParent().getKey();
		Achievement achievement = dataSnapshot.getValue(Achievement.class);
		Log.d(TAG, "onDataChange() called with: dataSnapshot = [" + achievement + "]");
		if (achievement != null) {
			// Make sure that the achievements layout is visible now that we have some achievements to show.
			layoutAchievements.setVisibility(View.VISIBLE);
			// Key and category come from the path, not the stored value, and are set on the object
			// before the duplicate check.
			achievement.key = dataSnapshot.getKey();
			achievement.category = category;
			if (isValidAchievement(achievement)) {
				// An achievement already in the grid is replaced by the new value.
				if (mAdapterAchievements.mAchievements.contains(achievement)) {
					mAdapterAchievements.mAchievements.remove(achievement);
					mAdapterAchievements.mAchievements.add(achievement);
				} else {
					mAdapterAchievements.mAchievements.add(achievement);
				}
				// Sorting happens before the full refresh, and the header count is the adapter's
				// list size after the add.
				mAdapterAchievements.sortData();
				mAdapterAchievements.notifyDataSetChanged();
				setAchievementsCount(mAdapterAchievements.mAchievements.size());
			}
		}
	}

	/**
	 * Also false until initAchievements has built the adapter, so achievements that arrive before
	 * it exists are dropped.
	 */
	public boolean isValidAchievement(Achievement achievement) {
		return achievement != null &&
				mAdapterAchievements != null &&
				mAdapterAchievements.mAchievements != null;
	}

	/**
	 * Called once with the current profile and again on each change until onDestroy removes it. A
	 * present value replaces the held user and uid and re-renders the header; a missing node only
	 * stops the spinner, leaving the zero counters or the parcel data in place.
	 */
	@Override
	public void onDataChange(DataSnapshot dataSnapshot) {
		UserSimple userSimple = dataSnapshot.getValue(UserSimple.class);
		if (userSimple != null) {
			this.userSimple = userSimple;
			userSimpleUid = this.userSimple.uid;
			setUserProfile(this.userSimple, true);
			swipeRefreshLayout.setRefreshing(false);
		} else {
			if (swipeRefreshLayout != null) {
				if (swipeRefreshLayout.isRefreshing()) {
					swipeRefreshLayout.setRefreshing(false);
				}
			}
		}
	}

	/**
	 * A failed or denied profile read only shows a short error toast.
	 */
	@Override
	public void onCancelled(DatabaseError databaseError) {
		Toast.makeText(this, getString(R.string.error), Toast.LENGTH_SHORT).show();
	}

	/**
	 * Show the bottom sheet dialog that contains the individual achievement info.
	 *
	 * @param achievement The achievement to be displayed
	 */
	private void showBottomSheet(Achievement achievement) {
		// The image load starts in both branches, so a tap that hides the sheet still loads the
		// tapped item's picture.
		Glide.with(getApplicationContext()).load(achievement.pictureUrl).into(achievementImage);
		if (mBottomSheetBehavior.getState() != BottomSheetBehavior.STATE_EXPANDED &&
				mBottomSheetBehavior.getState() != BottomSheetBehavior.STATE_COLLAPSED) {
			mBottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
			achievementName.setText(achievement.name);
			achievementDescription.setText(achievement.description);
			initCounter(achievement);
		} else {
			mBottomSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
		}
	}

	/**
	 * Show the achievement counter if there is one available for the achievement that was selected.
	 * Otherwise, hide the counter.
	 *
	 * @param achievement The achievement to retrieve the counter from.
	 */
	private void initCounter(Achievement achievement) {
		// A null or non-positive counter hides the view; counter 5 shows "5", counter 0 hides it.
		if (achievement.counter != null && achievement.counter > 0) {
			mCounter.setText(Integer.toString(achievement.counter));
			mCounter.setVisibility(View.VISIBLE);
		} else {
			mCounter.setVisibility(View.GONE);
		}
	}

	/**
	 * Up navigation finishes the activity; the item is still passed on to the superclass.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Wraps the base context so Calligraphy can apply custom fonts to inflated views.
	 */
	@Override
	protected void attachBaseContext(Context newBase) {
		super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
	}

	/**
	 * Title and avatar render for every profile, but counters, last yawn and the yawn button only
	 * for public ones, where privateProfile is null or false; a private profile keeps the zero
	 * texts. The button is hidden first and shown again only when the viewed uid differs from the
	 * signed-in user's. fromFirebase lets only database data stop the spinner, so parcel data
	 * leaves it running.
	 */
	private void setUserProfile(UserSimple userSimple, boolean fromFirebase) {
		if (userSimple.firstName != null) {
			if (getSupportActionBar() != null) {
				getSupportActionBar().setTitle(userSimple.firstName);
			}
		}
		setUserAvatar(userSimple);
		if (fabYawn != null) {
			fabYawn.setVisibility(View.GONE);
			fabYawn.setEnabled(false);
		}
		// Only shows the empty-state label; setYawnsCount is the sole place that hides it, and it
		// is skipped for private profiles.
		if (userSimple.yawnsCount == null || userSimple.yawnsCount <= 0) {
			noYawnsYet.setVisibility(View.VISIBLE);
		}
		if (userSimple.privateProfile == null || !userSimple.privateProfile) {
			if (fabYawn != null) {
				if (!YawnApplication.firebaseCurrentUserId.equals(userSimpleUid)) {
					fabYawn.setVisibility(View.VISIBLE);
					fabYawn.setEnabled(true);
				}
			}
			setDistanceTravelOfYawns(userSimple);
			setYawnBacksCount(userSimple);
			setLastYawn(userSimple);
			setYawnsCount(userSimple);
			// Private profiles skip this, but onDataChange stops the spinner for them as well.
			if (fromFirebase) {
				if (swipeRefreshLayout != null && swipeRefreshLayout.isRefreshing()) {
					swipeRefreshLayout.setRefreshing(false);
				}
			}
		}
	}

	private void setUserAvatar(UserSimple userSimple) {
		if (userSimple.photoUrl != null) {
			if (userAvatar != null) {
				Picasso.with(this)
						.load(userSimple.photoUrl)
						.error(R.drawable.facebook_silhouette)
						.into(userAvatar);
			}
		}
	}

	private void setDistanceTravelOfYawns(UserSimple userSimple) {
		if (userSimple.distanceTravelOfYawns != null) {
			if (textDistance != null) {
				// Divides the stored value by 1000 for the km label, so 2340 becomes 2.34 and
				// prints as "2.3"; Locale.US keeps a dot as the decimal separator.
				Double km = userSimple.distanceTravelOfYawns / 1000.0;
				String text = String.format(Locale.US, "%.1f", km) + " " + getString(R.string.yawn_details_km);
				textDistance.setText(text);
			}
		}
	}

	/**
	 * The no-argument overload reads the userSimple field, not this parameter; both callers set
	 * that field to the same object beforehand.
	 */
	private void setLastYawn(UserSimple userSimple) {
		if (userSimple.lastYawn != null) {
			if (lastYawnLayout != null) {
				setLastYawn();
			}
		} else {
			if (lastYawnLayout != null) {
				lastYawnLayout.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * A null count leaves the previous text, which is zero from setUserCountersToZero unless an
	 * earlier update changed it.
	 */
	private void setYawnBacksCount(UserSimple userSimple) {
		if (userSimple.yawnBacksCount != null) {
			if (textYawnBacks != null) {
				String s = "";
				// The count is passed twice, once to choose the plural form and once as the format
				// argument, so 1 and 3 can pick different wordings.
				if (userSimple.yawnBacksCount > 0) {
					s += getResources()
							.getQuantityString(R.plurals.numberOfYawnBacksNewLine,
									userSimple.yawnBacksCount,
									userSimple.yawnBacksCount);
				} else {
					s += getString(R.string.zero_yawn_backs_newline);
				}
				textYawnBacks.setText(s);
			}
		}
	}

	/**
	 * Called from setAchievement with the adapter's list size, not from the profile data.
	 */
	private void setAchievementsCount(int achievementsCount) {
		if (textAchievements != null) {
			String s = "";
			if (achievementsCount > 0) {
				s += getResources()
						.getQuantityString(R.plurals.numberOfAchievementsNewLine,
								achievementsCount,
								achievementsCount);
			} else {
				s += getString(R.string.zero_achievements_newline);
			}
			textAchievements.setText(s);
		}
	}

	/**
	 * Also controls the empty-state label: hidden for a positive count, shown for zero or below.
	 */
	private void setYawnsCount(UserSimple userSimple) {
		Integer yawnsCount = userSimple.yawnsCount;
		if (yawnsCount != null) {
			if (textYawns != null) {
				String s = "";
				if (yawnsCount > 0) {
					s += getResources().getQuantityString(R.plurals.numberOfYawnsNewLine, yawnsCount, yawnsCount);
					noYawnsYet.setVisibility(View.GONE);
				} else {
					s += getString(R.string.zero_yawns_newline);
					noYawnsYet.setVisibility(View.VISIBLE);
				}
				textYawns.setText(s);
			}
		}
	}

	/**
	 * Baseline texts before any data arrives; the distance reads "0" with no decimal, unlike the
	 * "%.1f" format applied later.
	 */
	private void setUserCountersToZero() {
		textYawns.setText(R.string.zero_yawns_newline);
		textAchievements.setText(R.string.zero_achievements_newline);
		textYawnBacks.setText(R.string.zero_yawn_backs_newline);
		textDistance.setText("0" + " " + getString(R.string.yawn_details_km));
	}

	/**
	 * Reads userSimple.lastYawn without a null check; setLastYawn(UserSimple) calls it only when
	 * that field is set.
	 */
	private void setLastYawn() {
		lastYawnLayout.setVisibility(View.VISIBLE);
		// With no location or no photo URL, imagePlace is left untouched.
		if (userSimple.lastYawn.location != null) {
			if (userSimple.lastYawn.location.photoUrl != null) {
				Picasso.with(this)
						.load(userSimple.lastYawn.location.photoUrl)
						.fit()
						.centerCrop()
						.into(imagePlace);
			}
		}
		dateAgo.setText(AdapterSortedUserYawns.getYawnTitle(userSimple.lastYawn));
		// The popularity badge shows only for a positive value; otherwise its text is cleared so
		// no stale number remains.
		if (userSimple.lastYawn.popularity != null && userSimple.lastYawn.popularity > 0) {
			backgroundPopularity.setVisibility(View.VISIBLE);
			popularity.setText(String.valueOf(userSimple.lastYawn.popularity));
		} else {
			backgroundPopularity.setVisibility(View.GONE);
			popularity.setText("");
		}
	}

	/**
	 * Both the yawn counter and the button open the friends list for this user; taps do nothing
	 * until a profile is known, as with a uid-only start before the node arrives.
	 */
	@OnClick({R.id.textYawns, R.id.fabYawn})
	public void onClickYawn() {
		if (userSimple != null) {
			startActivity(FriendsListActivity.buildIntent(this, userSimple));
		}
	}

	/**
	 * Opens the details of the profile's last yawn; does nothing until both the profile and its
	 * last yawn exist.
	 */
	@OnClick(R.id.lastYawnLayout)
	public void onClickLastYawn() {
		if (userSimple != null) {
			if (userSimple.lastYawn != null) {
				startActivity(YawnDetailsActivity.buildIntent(ProfileActivity.this, userSimple.lastYawn));
			}
		}
	}

	/**
	 * The ClusterManager is built here, so it exists only once the map is ready; the custom
	 * renderer also serves as all four cluster click listeners.
	 */
	@Override
	public void onMapReady(GoogleMap googleMap) {
		mUiMap = googleMap;

		mClusterManager = new ClusterManager<>(this, mUiMap);
		MapRenderCustom mapRenderCustom = new MapRenderCustom(this, mUiMap, mClusterManager);
		mClusterManager.setRenderer(mapRenderCustom);
		mClusterManager.setOnClusterClickListener(mapRenderCustom);
		mClusterManager.setOnClusterInfoWindowClickListener(mapRenderCustom);
		mClusterManager.setOnClusterItemClickListener(mapRenderCustom);
		mClusterManager.setOnClusterItemInfoWindowClickListener(mapRenderCustom);

		// Caps zoom at level 13 and turns off compass, tilt, rotation, map toolbar and zoom
		// buttons, leaving pinch zoom.
		mUiMap.setMaxZoomPreference(13);
		mUiMap.getUiSettings().setCompassEnabled(false);
		mUiMap.getUiSettings().setTiltGesturesEnabled(false);
		mUiMap.getUiSettings().setRotateGesturesEnabled(false);
		mUiMap.getUiSettings().setZoomGesturesEnabled(true);
		mUiMap.getUiSettings().setMapToolbarEnabled(false);
		mUiMap.getUiSettings().setZoomControlsEnabled(false);
		mUiMap.setMapStyle(MapStyleOptions.loadRawResourceStyle(this, R.raw.map_style));
		// The map's marker and info-window clicks go to the ClusterManager, which passes them on
		// to the renderer's listeners.
		mUiMap.setOnMarkerClickListener(mClusterManager);
		mUiMap.setOnInfoWindowClickListener(mClusterManager);
		mUiMap.setInfoWindowAdapter(new AdapterClusterClick(this));
		// Adds yawns that arrived before the map was ready.
		addYawnsToMap(new ArrayList<>(yawnsToAdd));
	}
}
