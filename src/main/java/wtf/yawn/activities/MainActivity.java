/*
 * Runs the app's main screen: a five-page ViewPager with icon tabs, a single create button and a
 * leaderboard time-span button menu that are shown, hidden and moved as pages change. onCreate
 * binds views, sends the user to login when no Firebase user exists, builds the pager and loads
 * the current user's record. onStart and onStop pair the GoogleApiHelper connection with EventBus
 * registration, and location updates run only while the map page is selected and the activity is
 * resumed. viewPagerCurrentPage still holds the page being left while setFabStatus runs, so button
 * moves depend on where the user came from. The Yawns tab badge follows a notification counter
 * kept in shared preferences.
 */
package wtf.yawn.activities;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.drawable.TransitionDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.TabLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPropertyAnimatorListenerAdapter;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.facebook.AccessToken;
import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import pl.tajchert.nammu.Nammu;
import pl.tajchert.nammu.PermissionCallback;

import retrofit2.Call;
import retrofit2.Response;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

import wtf.yawn.R;
import wtf.yawn.YawnApplication;
import wtf.yawn.activities.ui.AdapterViewPager;
import wtf.yawn.api.retro.RequestCreateUser;
import wtf.yawn.api.retro.UserSimple;
import wtf.yawn.common.CommonTools;
import wtf.yawn.common.GoogleApiHelper;
import wtf.yawn.common.SharedPreferencesTools;
import wtf.yawn.common.SingletonRetrofit;
import wtf.yawn.event.EventChangeLeaderboardTimeSpan;
import wtf.yawn.event.EventConnectionStatus;
import wtf.yawn.event.EventPermissionProblem;

public class MainActivity extends BestCompatActivity
    implements SharedPreferences.OnSharedPreferenceChangeListener, ViewPager.OnPageChangeListener {

    /**
     * Extra key written by buildIntent and read in setupViewPager to open a chosen page.
     */
    public static final String EXTRAS_VIEWPAGER_POSITION = "extras_viewpager_position";
    private static final String TAG = MainActivity.class.getSimpleName();
    /**
     * Friends stored as plain objects; getFriends keeps only the UserSimple entries, and
     * onClickFAB passes the whole list to FriendsListActivity.
     */
    public List<Object> friendsList = new ArrayList<>();
    @BindView(R.id.bottom_sheet_fab) FloatingActionButton mUiCreateFab;
    @BindView(R.id.menu) FloatingActionMenu mUiFabMenu;
    @BindView(R.id.last_month_fab) FloatingActionButton mUiLastMonthFab;
    @BindView(R.id.last_week_fab) FloatingActionButton mUiLastWeekFab;
    @BindView(R.id.last_day_fab) FloatingActionButton mUiLastDayFab;
    @BindView(R.id.overlay) View mUiOverlay;
    @BindView(R.id.viewMainPager) ViewPager viewPagerMain;
    public GoogleApiHelper mGoogleApiHelper;
    @BindView(R.id.tabLayoutMain) TabLayout tabLayoutMain;
    @BindView(R.id.coordinatorMain) CoordinatorLayout coordinatorMain;
    /**
     * Last selected page, or the page from the intent extra. setFabStatus reads it before
     * onPageSelected overwrites it, and onSaveInstanceState stores it under "page".
     */
    int viewPagerCurrentPage;
    private Fragment fragmentMainMap;

    /**
     * Both handlers hold delayed runnables that onStop cancels, so neither fires while the
     * activity is stopped.
     */
    private Handler handler = new Handler();
    private Handler handlerIncreaseOffscreenLimit = new Handler();

    /**
     * isViewReady turns true on the first selection of a page other than the map, or through
     * showFabCreate; until then the create button stays hidden on the map. isFabUp records whether
     * that button sits at the raised 118dp margin or the lowered 10dp margin. flagShowToastError
     * limits the connection-failed toast to one per page selection or resume.
     */
    private boolean isViewReady = false,
        isFabUp = true,
        flagShowToastError = false;
    /**
     * Starts at one neighbour page kept alive on each side and only grows, through
     * runIncreaseOffscreenLimit.
     */
    private int offscreenLimit = 1;
    /**
     * Page restored from saved state; onPageSelected measures jumps from it when deciding to raise
     * the offscreen limit.
     */
    private int initialScreen = 0;
    /**
     * Built by makeAnimation in onCreate; setFabCreatePosition plays them to move the create
     * button between its two margins.
     */
    Animation upAnimation, downAnimation;

    /**
     * Given to Nammu when onClickFAB asks for fine location; neither outcome does anything here,
     * so a grant does not open the friends list by itself.
     */
    public final PermissionCallback permissionLocationCallback = new PermissionCallback() {
        @Override
        public void permissionGranted() {
        }

        @Override
        public void permissionRefused() {
        }
    };

    /**
     * Builds an intent that opens this activity on the given page; setupViewPager selects that
     * page.
     */
    public static Intent buildIntent(Context context, int viewpagerPosition) {
        Intent intent = new Intent(context, MainActivity.class);
        intent.putExtra(EXTRAS_VIEWPAGER_POSITION, viewpagerPosition);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate and setContentView so the window and the inflated layout use
        // AppTheme.
        setTheme(R.style.AppTheme);
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);
        // Must run before any @BindView field is touched; setUpFabs and setupViewPager below use
        // them.
        ButterKnife.bind(this);

        // makeAnimation translates by (from − to) dp, so up moves 10 − 118 = −108dp (upward) and
        // down moves +108dp; each ends by setting the target margin.
        upAnimation = makeAnimation(10, 118);
        downAnimation = makeAnimation(118, 10);
        mGoogleApiHelper = new GoogleApiHelper(getApplicationContext());
        setUpFabs();
        // When no user is signed in this starts login and finishes, but onCreate still runs the
        // remaining setup before the activity closes.
        checkIsLoggedIn();
        setupViewPager();
        fetchLocalUserData();

        isFabUp = true;

        // After a restore, the previous page is set to 10 so setFabStatus treats it as no real
        // page: for page 0 the branch for pages above 1 places the button up without animation,
        // and for page 2 the branch for pages 3 and up hides it without animation.
        if (savedInstanceState != null) {
            viewPagerCurrentPage = 10;
            isFabUp = savedInstanceState.getBoolean("isFabUp", true);
            initialScreen = savedInstanceState.getInt("page", 0);
            onPageSelected(initialScreen);
        }

        // Keeps the create button hidden on first launch unless onPageSelected above already
        // marked the view ready.
        if (!isViewReady) {
            mUiCreateFab.hide(false);
        }
    }

    /**
     * Reads users/<current id> once from Firebase, maps it to UserSimple, keeps it in
     * YawnApplication.userLocal and saves it through SharedPreferencesTools. Nothing is read when
     * there is no current user id, and a cancelled read is only logged.
     */
    private void fetchLocalUserData() {
        if (YawnApplication.firebaseCurrentUserId != null) {
            YawnApplication.firebaseDatabase.getReference()
                .child("users")
                .child(YawnApplication.firebaseCurrentUserId)
                .addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override public void onDataChange(DataSnapshot dataSnapshot) {
                        Log.d(TAG, "onDataChange: ");
                        UserSimple user = dataSnapshot.getValue(UserSimple.class);
                        YawnApplication.userLocal = user;
                        SharedPreferencesTools.saveLocalUser(YawnApplication.userLocal);
                    }

                    @Override public void onCancelled(DatabaseError databaseError) {
                        Log.d(TAG, "onCancelled: ");
                    }
                });
        }
    }

    /**
     * Stores the page and button position that onCreate reads back after recreation.
     */
    @Override protected void onSaveInstanceState(Bundle outState) {
        outState.putInt("page", viewPagerCurrentPage);
        outState.putBoolean("isFabUp", isFabUp);
        super.onSaveInstanceState(outState);
    }

    /**
     * Stops location updates, lets Houston clean up and drops the preference listener that
     * setupViewPager registered.
     */
    @Override protected void onDestroy() {
        mGoogleApiHelper.removeLocationListener();
        YawnApplication.getHouston(this).onDestroy();
        YawnApplication.sharedPreferences.unregisterOnSharedPreferenceChangeListener(this);
        super.onDestroy();
    }

    /**
     * The order of addFrag fixes the page indices: 0 map, 1 yawns, 2 leaderboards, 3 hot, 4
     * profile. setFabStatus, onResume and addOrRemoveLocationUpdates all rely on these numbers.
     * The map fragment is kept so addOrRemoveLocationUpdates can reset its state.
     */
    private void setupViewPager() {

        AdapterViewPager adapter = new AdapterViewPager(getSupportFragmentManager());
        fragmentMainMap = new FragmentMainMap();
        adapter.addFrag(fragmentMainMap, "Map", R.drawable.ic_map_white_24dp);
        adapter.addFrag(FragmentUserYawns.newInstance(), "Yawns", R.drawable.ic_swap_vertical_circle_white_24dp);
        adapter.addFrag(new FragmentFriendsLeaderboards(), "Leaderboards", R.drawable.ic_poll_white_24dp);
        adapter.addFrag(new FragmentHot(), "Hot", R.drawable.ic_whatshot_white_24dp_vector);
        adapter.addFrag(new FragmentProfileSettings(), "Profile", R.drawable.ic_person_white_24dp);

        viewPagerMain.setAdapter(adapter);
        viewPagerMain.setOffscreenPageLimit(offscreenLimit);
        tabLayoutMain.setupWithViewPager(viewPagerMain);

        // Replaces tab text with custom views, marking only the first tab as selected.
        // setActiveTab expects every tab to have a custom view with a tab_icon, and the badge code
        // expects tab 1's view to hold tab_notification_badge.
        for (int i = 0; i < tabLayoutMain.getTabCount(); i++) {
            final TabLayout.Tab tabAt = tabLayoutMain.getTabAt(i);
            if (tabAt != null) {
                tabAt.setText(null);
                if (i == 0) {
                    tabAt.setCustomView(adapter.getTabView(this, i, true));
                } else {
                    tabAt.setCustomView(adapter.getTabView(this, i, false));
                }
            }
        }

        // Added after the adapter and tabs are set, so the setCurrentItem below reaches
        // onPageSelected through this listener whenever it changes the page.
        viewPagerMain.addOnPageChangeListener(this);

        if (getIntent().hasExtra(EXTRAS_VIEWPAGER_POSITION)) {
            viewPagerCurrentPage = getIntent().getIntExtra(EXTRAS_VIEWPAGER_POSITION, 0);
            viewPagerMain.setCurrentItem(viewPagerCurrentPage);
        }

        // Unregistered in onDestroy; onSharedPreferenceChanged refreshes the badge.
        YawnApplication.sharedPreferences.registerOnSharedPreferenceChangeListener(this);

        // Shows the badge from the stored counter at startup.
        initNotificationBudge();
    }

    /**
     * Back leaves the activity only from the map tab; from any other tab it returns to the map
     * first.
     */
    @Override public void onBackPressed() {
        if (tabLayoutMain.getSelectedTabPosition() == 0) {
            super.onBackPressed();
        } else {
            TabLayout.Tab tab = tabLayoutMain.getTabAt(0);
            tab.select();
        }
    }

    /**
     * Returns whether a Firebase user is signed in, opening login when none is.
     */
    private boolean checkIsLoggedIn() {
        if (FirebaseAuth.getInstance().getCurrentUser() == null) {
            startLoginActivity();
            return false;
        } else {
            return true;
        }
    }

    /**
     * The clear-task flags make login the only activity in the new task, and finish ends this one.
     */
    private void startLoginActivity() {
        Intent intent = new Intent(this, LoginActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }

    /**
     * GoogleApiHelper connection and EventBus registration here are undone in onStop; token upload
     * and friend sync run on every start.
     */
    @Override protected void onStart() {
        super.onStart();
        mGoogleApiHelper.connect();
        EventBus.getDefault().register(this);
        checkAndRefreshToken();
        refreshFriendList();
    }

    /**
     * Runs only when the stored state says the device token has not been sent and a non-empty
     * token exists. The state becomes true only on a successful response; any other response or
     * failure sets false, so the next onStart tries again.
     */
    private void checkAndRefreshToken() {
        if (!SharedPreferencesTools.getDeviceTokenState()) {
            String deviceToken = SharedPreferencesTools.getDeviceToken();
            if (deviceToken != null && deviceToken.length() > 0) {
                SingletonRetrofit.getInstanceApiFirebase()
                    .updateToken(YawnApplication.firebaseCurrentUserId, deviceToken, "android")
                    .enqueue(new retrofit2.Callback<Object>() {
                        @Override public void onResponse(Call<Object> call, Response<Object> response) {
                            if (response != null && response.isSuccessful()) {
                                Log.d(TAG, "onResponse onTokenRefresh:" + response.isSuccessful());
                                SharedPreferencesTools.setDeviceTokenState(true);
                            } else {
                                Log.d(TAG, "onResponse onTokenRefresh: ");
                                SharedPreferencesTools.setDeviceTokenState(false);
                            }
                        }

                        @Override public void onFailure(Call<Object> call, Throwable t) {
                            SharedPreferencesTools.setDeviceTokenState(false);
                            try {
                                Log.d(TAG, "onFailure onTokenRefresh: " + t.getLocalizedMessage());
                            } catch (Exception e) {
                                Log.d(TAG, "onFailure onTokenRefresh: ");
                            }
                        }
                    });
            }
        }
    }

    /**
     * Cancels pending button and offscreen-limit runnables, then undoes the onStart registrations
     * in reverse.
     */
    @Override protected void onStop() {
        super.onStop();
        handlerIncreaseOffscreenLimit.removeCallbacks(runIncreaseOffscreenLimit);
        handler.removeCallbacks(runShowFab);
        EventBus.getDefault().unregister(this);
        mGoogleApiHelper.disconnect();
    }

    @Override protected void onResume() {
        super.onResume();
        // Clears stored notification titles on each resume.
        SharedPreferencesTools.setNotificationTitles(new HashSet<>());
        mGoogleApiHelper.setActivity(this);

        // Starts an async refresh of an expired Facebook token; refreshFriendList also skips its
        // request while the token is expired.
        if (AccessToken.getCurrentAccessToken() != null && AccessToken.getCurrentAccessToken().isExpired()) {
            AccessToken.refreshCurrentAccessTokenAsync();
        }

        // The leaderboard page (2) is the only one that shows the time-span menu; an already open
        // menu is hidden.
        if (viewPagerCurrentPage == 2 && !mUiFabMenu.isOpened()) {
            mUiFabMenu.showMenu(true);
        } else {
            mUiFabMenu.hideMenu(true);
        }

        // Being on the yawns page counts as reading its notifications, so they are landed and the
        // counter reset to zero.
        if (viewPagerCurrentPage == 1) {
            YawnApplication.getHouston(this).landAll("yawns");
            SharedPreferencesTools.setNotificationCounter(0);
        }

        YawnApplication.getHouston(this).refreshList();

        // onPause removed the location listener, so this restarts updates when the current page is
        // the map.
        addOrRemoveLocationUpdates(viewPagerCurrentPage);
    }

    /**
     * Location updates stop whenever the activity is paused; onResume decides whether to restart
     * them.
     */
    @Override protected void onPause() {
        mGoogleApiHelper.removeLocationListener();
        super.onPause();
    }

    @Subscribe(sticky = false, threadMode = ThreadMode.MAIN)
    public void onEvent(EventConnectionStatus eventConnectionStatus) {
        if (eventConnectionStatus.isConnected) {
        }
    }

    /**
     * Tells the user device location is off.
     */
    @Subscribe(sticky = false, threadMode = ThreadMode.MAIN)
    public void onEvent(GoogleApiHelper.EventLocationDisabled eventLocationDisabled) {
        if (eventLocationDisabled != null) {
            Toast.makeText(this, R.string.location_disabled, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Shows the failure toast at most once until addOrRemoveLocationUpdates clears the flag on the
     * next page selection or resume.
     */
    @Subscribe(sticky = false, threadMode = ThreadMode.MAIN)
    public void onEvent(GoogleApiHelper.EventConnectionFailed eventConnectionFailed) {
        if (eventConnectionFailed != null) {
            if (!flagShowToastError) {
                Toast.makeText(this, R.string.connection_failed, Toast.LENGTH_LONG).show();
                flagShowToastError = true;
            }
        }
    }

    /**
     * Missing Facebook permissions end the session: log out and return to login.
     */
    @Subscribe(sticky = false, threadMode = ThreadMode.MAIN)
    public void onEvent(EventPermissionProblem eventPermissionProblem) {
        Toast.makeText(this, getString(R.string.facebook_permissions_lack), Toast.LENGTH_SHORT).show();
        CommonTools.logout();
        startLoginActivity();
    }

    /**
     * Hands results to GoogleApiHelper, which may have started a resolution activity.
     */
    @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        mGoogleApiHelper.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Nammu needs the results forwarded to call callbacks such as permissionLocationCallback.
     */
    @Override public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
        @NonNull int[] grantResults) {
        Nammu.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    /**
     * Finds the badge in tab 1's custom view; a count of 3 shows "3", while zero or a negative
     * count hides the badge.
     */
    private void setNotificationBudgeOnTab(int notificationsCount) {
        final TextView tabNotificationBadge = (TextView) tabLayoutMain.getTabAt(1)
            .getCustomView()
            .findViewById(R.id.tab_notification_badge);

        if (notificationsCount > 0) {
            showBadge(tabNotificationBadge);
            tabNotificationBadge.setText(String.valueOf(notificationsCount));
        } else {
            hideBadge(tabNotificationBadge);
        }
    }

    /**
     * Makes the badge visible at scale zero and grows it to full size over 200ms.
     */
    static void showBadge(View view) {
        CommonTools.changeViewVisibilityVisible(view);
        view.setScaleX(0);
        view.setScaleY(0);
        ViewCompat.animate(view)
            .setDuration(200)
            .scaleX(1)
            .scaleY(1)
            .setListener(new ViewPropertyAnimatorListenerAdapter() {
                @Override public void onAnimationEnd(View view) {
                    CommonTools.changeViewVisibilityVisible(view);
                }
            })
            .start();
    }

    /**
     * Shrinks the badge over 200ms and sets it gone only at the end, so it frees its space after
     * the animation.
     */
    static void hideBadge(View view) {
        ViewCompat.animate(view)
            .setDuration(200)
            .scaleX(0)
            .scaleY(0)
            .setListener(new ViewPropertyAnimatorListenerAdapter() {
                @Override public void onAnimationEnd(View view) {
                    CommonTools.changeViewVisibilityGone(view);
                }
            })
            .start();
    }

    /**
     * The first selection of any non-map page marks the view ready and puts the button low without
     * animation, then shows it on yawns and hides it on pages 2 and up.
     */
    @Override public void onPageSelected(final int position) {
        if (position != 0) {
            if (!isViewReady) {
                isViewReady = true;
                setFabCreatePosition(false, false);
                if (position > 1) {
                    mUiCreateFab.hide(false);
                } else {
                    mUiCreateFab.show(false);
                }
            }
        }

        // Raises the offscreen limit after a jump farther from initialScreen than the current
        // limit. Example: from page 0, selecting page 3 gives |0 − 3| = 3 > 1, so after 300ms the
        // limit becomes 2; then selecting page 4 gives 4 > 2, making it 3. Removing first leaves
        // at most one raise pending.
        if (Math.abs(initialScreen - position) > offscreenLimit) {
            handlerIncreaseOffscreenLimit.removeCallbacks(runIncreaseOffscreenLimit);
            handlerIncreaseOffscreenLimit.postDelayed(runIncreaseOffscreenLimit, 300);
        }

        // setFabStatus must run before the page is updated, because it reads viewPagerCurrentPage
        // as the page being left.
        setActiveTab(position);
        setFabStatus(position, true);
        viewPagerCurrentPage = position;

        addOrRemoveLocationUpdates(position);
    }

    @Override public void onPageScrollStateChanged(int state) {

    }

    /**
     * Puts the overlay, menu and create button in the state for the page being entered, using
     * viewPagerCurrentPage as the page being left.
     */
    private void setFabStatus(int position, boolean animate) {
        if (position == 0) {
            mUiOverlay.setVisibility(View.GONE);
            mUiFabMenu.hideMenu(false);
            if (isViewReady) {
                mUiCreateFab.show(true);
            } else {
                mUiCreateFab.hide(false);
            }

            // The button was hidden on pages 2 and up, so it is placed up without animation;
            // coming from the map or yawns page it may slide up.
            if (viewPagerCurrentPage > 1) {
                setFabCreatePosition(false, true);
            } else {
                setFabCreatePosition(animate, true);
            }
        } else if (position == 1) {
            mUiOverlay.setVisibility(View.GONE);
            mUiFabMenu.hideMenu(true);
            mUiCreateFab.show(true);
            if (viewPagerCurrentPage == 0) {
                setFabCreatePosition(animate, false);
            } else {
                setFabCreatePosition(false, false);
            }
        } else if (position == 2) {
            if (viewPagerCurrentPage >= 3) {
                mUiCreateFab.hide(false);
            } else {
                if (viewPagerCurrentPage == 0 && isFabUp) {
                    mUiCreateFab.hide(false);
                } else {
                    setFabCreatePosition(animate, false);
                    mUiCreateFab.hide(true);
                }
            }
            mUiFabMenu.showMenu(true);
        } else if (position == 3) {
            mUiOverlay.setVisibility(View.GONE);
            mUiCreateFab.hide(false);
            mUiFabMenu.hideMenu(true);
        } else {
            mUiFabMenu.hideMenu(false);
            mUiOverlay.setVisibility(View.GONE);
            mUiCreateFab.hide(false);
        }
    }

    /**
     * fabUp true means the 118dp margin and false the 10dp margin. The animation plays only when
     * the position changes and animate is true; otherwise the margin is set directly. isFabUp is
     * updated at once, while a running animation sets the final margin when it ends.
     */
    public void setFabCreatePosition(boolean animate, boolean fabUp) {
        if (fabUp) {
            if (isFabUp) {
                setBottomMargin(mUiCreateFab, 118);
            } else {
                if (animate) {
                    if (mUiCreateFab != null) {
                        mUiCreateFab.startAnimation(upAnimation);
                    }
                } else {
                    setBottomMargin(mUiCreateFab, 118);
                }
            }
        } else {
            if (isFabUp) {
                if (animate) {
                    if (mUiCreateFab != null) {
                        mUiCreateFab.startAnimation(downAnimation);
                    }
                } else {
                    setBottomMargin(mUiCreateFab, 10);
                }
            } else {
                setBottomMargin(mUiCreateFab, 10);
            }
        }

        isFabUp = fabUp;
    }

    /**
     * Shows the selected tab's icon fully opaque and the others at half opacity.
     */
    private void setActiveTab(final int position) {
        for (int i = 0; i < tabLayoutMain.getTabCount(); i++) {
            final TabLayout.Tab tabAt = tabLayoutMain.getTabAt(i);
            ImageView tabIcon = null;
            if (tabAt != null) {
                final View customView = tabAt.getCustomView();
                tabIcon = (ImageView) customView.findViewById(R.id.tab_icon);
            }

            if (tabIcon != null) {
                if (i == position) {
                    tabIcon.setAlpha(1.0f);
                } else {
                    tabIcon.setAlpha(0.5f);
                }
            }
        }
    }

    /**
     * Marks the view ready and, on the map page, shows the create button after one second.
     */
    public void showFabCreate() {
        isViewReady = true;
        if (viewPagerCurrentPage == 0) {
            handler.postDelayed(runShowFab, 1000);
        }
    }

    /**
     * Checks the page again when it runs, since the user may have left the map during the delay.
     */
    final Runnable runShowFab = new Runnable() {
        @Override public void run() {
            if (mUiCreateFab != null && viewPagerCurrentPage == 0) {
                mUiCreateFab.show(true);
            }
        }
    };

    /**
     * Raises the limit by one per run, keeping more pages alive after far jumps.
     */
    final Runnable runIncreaseOffscreenLimit = new Runnable() {
        @Override public void run() {
            if (viewPagerMain != null) {
                offscreenLimit = offscreenLimit + 1;
                viewPagerMain.setOffscreenPageLimit(offscreenLimit);
            }
        }
    };

    /**
     * Page 0 resets the map fragment's moved-map and friend-list flags and starts location
     * updates; every other page removes the location listener. Page 1 also lands yawns
     * notifications and zeroes the counter. Clearing the toast flag first lets one
     * connection-failure toast show per selection.
     */
    private void addOrRemoveLocationUpdates(int position) {
        flagShowToastError = false;

        switch (position) {
            case 0:
                if (fragmentMainMap != null) {
                    ((FragmentMainMap) fragmentMainMap).setUserMovedMap(false);
                    ((FragmentMainMap) fragmentMainMap).setFriendListState(false);
                }
                mGoogleApiHelper.createLocationRequest();
                mGoogleApiHelper.startLocationUpdates();
                break;
            case 1:
                YawnApplication.getHouston(this).landAll("yawns");
                SharedPreferencesTools.setNotificationCounter(0);
                mGoogleApiHelper.removeLocationListener();
                break;
            case 2:
                mGoogleApiHelper.removeLocationListener();
                break;
            case 3:
                mGoogleApiHelper.removeLocationListener();
                break;
            case 4:
                mGoogleApiHelper.removeLocationListener();
                break;
            default:
                mGoogleApiHelper.removeLocationListener();
                break;
        }
    }

    /**
     * Tapping the dimmed overlay closes an open menu.
     */
    View.OnClickListener overlayClickListener = new View.OnClickListener() {
        @Override public void onClick(View v) {
            if (mUiFabMenu != null && mUiFabMenu.isOpened()) {
                mUiFabMenu.close(true);
            }
        }
    };

    /**
     * Sets show and hide animations and starts the menu hidden. The overlay background must be a
     * TransitionDrawable: opening shows the overlay and fades it in over 200ms; closing reverses
     * the fade and hides it after the same 200ms. The last-week button starts highlighted.
     */
    private void setUpFabs() {
        mUiCreateFab.setShowAnimation(AnimationUtils.loadAnimation(this, R.anim.scale_up));
        mUiCreateFab.setHideAnimation(AnimationUtils.loadAnimation(this, R.anim.scale_down));
        mUiFabMenu.setMenuButtonShowAnimation(AnimationUtils.loadAnimation(this, R.anim.scale_up_menu));
        mUiFabMenu.setMenuButtonHideAnimation(AnimationUtils.loadAnimation(this, R.anim.scale_down_menu));
        mUiFabMenu.hideMenu(false);
        mUiFabMenu.setIconAnimated(false);
        mUiFabMenu.setOnMenuToggleListener(opened -> {
            final TransitionDrawable background = (TransitionDrawable) mUiOverlay.getBackground();
            if (opened) {
                mUiOverlay.setVisibility(View.VISIBLE);
                background.startTransition(200);
            } else {
                background.reverseTransition(200);
                Handler handler = new Handler();
                handler.postDelayed(() -> mUiOverlay.setVisibility(View.GONE), 200);
            }
        });

        mUiOverlay.setOnClickListener(overlayClickListener);

        mUiLastWeekFab.setColorNormal(ContextCompat.getColor(this, R.color.colorAccent));
        mUiLastMonthFab.setColorNormal(ContextCompat.getColor(this, R.color.colorPrimary));
        mUiLastDayFab.setColorNormal(ContextCompat.getColor(this, R.color.colorPrimary));

        // Each button posts a one-unit time span for the leaderboard listeners and highlights
        // itself.
        mUiLastWeekFab.setOnClickListener(view -> {
            EventChangeLeaderboardTimeSpan eventChangeLeaderboardTimeSpan =
                new EventChangeLeaderboardTimeSpan(1, FragmentFriendsLeaderboards.TimeUnit.WEEKS);
            EventBus.getDefault().post(eventChangeLeaderboardTimeSpan);
            setLeaderboardFabs(eventChangeLeaderboardTimeSpan);
        });

        mUiLastMonthFab.setOnClickListener(view -> {
            EventChangeLeaderboardTimeSpan eventChangeLeaderboardTimeSpan =
                new EventChangeLeaderboardTimeSpan(1, FragmentFriendsLeaderboards.TimeUnit.MONTHS);
            EventBus.getDefault().post(eventChangeLeaderboardTimeSpan);
            setLeaderboardFabs(eventChangeLeaderboardTimeSpan);
        });
        mUiLastDayFab.setOnClickListener(view -> {
            EventChangeLeaderboardTimeSpan eventChangeLeaderboardTimeSpan =
                new EventChangeLeaderboardTimeSpan(1, FragmentFriendsLeaderboards.TimeUnit.DAYS);
            EventBus.getDefault().post(eventChangeLeaderboardTimeSpan);
            setLeaderboardFabs(eventChangeLeaderboardTimeSpan);
        });
    }

    /**
     * With a current, non-expired Facebook token and a Firebase user id, sends createUser with the
     * user id, Facebook token and device token. An unsuccessful response logs out and opens login;
     * a network failure is only logged. An expired token only triggers a refresh, with no request
     * this time.
     */
    private void refreshFriendList() {
        if (AccessToken.getCurrentAccessToken() != null && AccessToken.getCurrentAccessToken().getToken() != null) {
            if (AccessToken.getCurrentAccessToken().isExpired()) {
                AccessToken.refreshCurrentAccessTokenAsync();
            } else {
                if (YawnApplication.firebaseCurrentUserId != null) {
                    RequestCreateUser requestCreateUser =
                        new RequestCreateUser(YawnApplication.firebaseCurrentUserId, AccessToken.getCurrentAccessToken()
                        .getToken(), SharedPreferencesTools.getDeviceToken());
                    SingletonRetrofit.getInstanceApiFirebase().createUser(requestCreateUser)
                        .enqueue(new retrofit2.Callback<Void>() {
                            @Override public void onResponse(Call<Void> call, Response<Void> response) {
                                Log.d(TAG, "onResponse: ");
                                if (response != null && !response.isSuccessful()) {
                                    CommonTools.logout();
                                    Intent intent = new Intent(MainActivity.this, LoginActivity.class);
                                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                    MainActivity.this.startActivity(intent);
                                }
                            }

                            @Override public void onFailure(Call<Void> call, Throwable t) {
                                Log.d(TAG, "onFailure: ");
                            }
                        });
                }
            }
        }
    }

    /**
     * Wraps the context so Calligraphy can apply its fonts to inflated views.
     */
    @Override
    protected void attachBaseContext(final Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    /**
     * With no network a dialog is shown; if neither fine nor coarse location is granted, fine
     * location is requested; otherwise the friends list opens with friendsList.
     */
    @OnClick(R.id.bottom_sheet_fab) void onClickFAB() {
        if (!CommonTools.isNetworkAvailable(this)) {
            CommonTools.getNoInternetDialogBuilder(this).setPositiveButton(android.R.string.ok, null).show();
        } else if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
            ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION)

                != PackageManager.PERMISSION_GRANTED) {
            Nammu.askForPermission(this, Manifest.permission.ACCESS_FINE_LOCATION, permissionLocationCallback);
        } else {
            startActivity(FriendsListActivity.buildIntent(this, friendsList));
        }
    }

    /**
     * Translation is visual only, from the current position by (from − to) dp over 250ms, so the
     * end listener must apply the real margin.
     */
    private TranslateAnimation makeAnimation(final int fromMargin, final int toMargin) {
        final TranslateAnimation anim = new TranslateAnimation(0, 0, 0, CommonTools.convertDpToPixel(
            fromMargin - toMargin, this));
        anim.setDuration(250);
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override public void onAnimationStart(final Animation animation) {
            }

            // Clearing first drops the translated drawing so the new margin does not stack on the
            // offset.
            @Override public void onAnimationEnd(final Animation animation) {
                mUiCreateFab.clearAnimation();
                setBottomMargin(mUiCreateFab, toMargin);
            }

            @Override public void onAnimationRepeat(final Animation animation) {
            }
        });
        return anim;
    }

    /**
     * Public entry that updates the menu highlight, ignoring a null span or an unbound menu.
     */
    public void setLeadeboardMenu(EventChangeLeaderboardTimeSpan timeUnit) {
        if (timeUnit != null && mUiFabMenu != null) {
            setLeaderboardFabs(timeUnit);
        }
    }

    /**
     * Compares the unit field, giving accent colour to the day or week button on a match; any
     * other unit highlights the month button. The menu then closes and the overlay hides.
     */
    private void setLeaderboardFabs(EventChangeLeaderboardTimeSpan timeUnit) {
        if (timeUnit.timeUnit.unit.equals(FragmentFriendsLeaderboards.TimeUnit.DAYS.unit)) {
            mUiLastMonthFab.setColorNormal(ContextCompat.getColor(this, R.color.colorPrimary));
            mUiLastWeekFab.setColorNormal(ContextCompat.getColor(this, R.color.colorPrimary));
            mUiLastDayFab.setColorNormal(ContextCompat.getColor(this, R.color.colorAccent));
        } else if (timeUnit.timeUnit.unit.equals(FragmentFriendsLeaderboards.TimeUnit.WEEKS.unit)) {
            mUiLastMonthFab.setColorNormal(ContextCompat.getColor(this, R.color.colorPrimary));
            mUiLastWeekFab.setColorNormal(ContextCompat.getColor(this, R.color.colorAccent));
            mUiLastDayFab.setColorNormal(ContextCompat.getColor(this, R.color.colorPrimary));
        } else {
            mUiLastMonthFab.setColorNormal(ContextCompat.getColor(this, R.color.colorAccent));
            mUiLastWeekFab.setColorNormal(ContextCompat.getColor(this, R.color.colorPrimary));
            mUiLastDayFab.setColorNormal(ContextCompat.getColor(this, R.color.colorPrimary));
        }
        mUiOverlay.setVisibility(View.GONE);
        mUiFabMenu.close(true);
    }

    /**
     * Converts dips to pixels and asks for layout; the view's layout params must be
     * MarginLayoutParams for the cast to hold.
     */
    private void setBottomMargin(final View view, final int bottomMarginInDips) {
        if (view != null) {
            final ViewGroup.MarginLayoutParams lParams = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
            lParams.bottomMargin = (int) CommonTools.convertDpToPixel(bottomMarginInDips, this);
            view.requestLayout();
        }
    }

    /**
     * Returns a new list of the UserSimple entries in friendsList, skipping other types; it is
     * empty when none match.
     */
    public ArrayList<UserSimple> getFriends() {
        ArrayList<UserSimple> usersSimple = new ArrayList<>();
        for (Object f : friendsList) {
            if (f instanceof UserSimple) {
                usersSimple.add((UserSimple) f);
            }
        }
        return usersSimple;
    }

    /**
     * Only changes to the notification id key refresh the badge.
     */
    @Override public void onSharedPreferenceChanged(final SharedPreferences sharedPreferences,
        final String key) {
        if ("KEY_USER_NOTIFICATIONS_ID".equals(key)) {
            initNotificationBudge();
        }
    }

    /**
     * Shows or hides the Yawns tab badge from the stored notification counter.
     */
    private void initNotificationBudge() {
        final int notificationCounter = SharedPreferencesTools.getNotificationCounter();
        setNotificationBudgeOnTab(notificationCounter);
    }
}
