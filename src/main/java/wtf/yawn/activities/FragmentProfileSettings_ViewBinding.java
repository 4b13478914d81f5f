/*
 * Connects a FragmentProfileSettings instance to its layout. The constructor looks up twelve
 * required views and stores them in the target's fields. It then finds seven more views and gives
 * each a debouncing click listener that calls one of the target's click handlers. Each clicked
 * view is kept in a field of its own so that unbind can detach its listener later. unbind nulls
 * the target's view fields, removes the listeners and clears target, so a second call throws
 * IllegalStateException.
 */
package wtf.yawn.activities;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;

import de.hdodenhof.circleimageview.CircleImageView;

import wtf.yawn.R;
import wtf.yawn.activities.ui.map.MapViewTouchDetection;

public class FragmentProfileSettings_ViewBinding<T extends FragmentProfileSettings> implements Unbinder {
  /**
   * The bound object; it stays set until unbind, and the null check in unbind relies on it being
   * cleared at the end.
   */
  protected T target;

  /**
   * These seven fields each hold one clicked view, so unbind can remove its listener after the
   * target's own fields are cleared.
   */
  private View view2131755323;

  private View view2131755321;

  private View view2131755319;

  private View view2131755315;

  private View view2131755317;

  private View view2131755322;

  private View view2131755320;

  /**
   * finder resolves each id against source; the quoted text names the field or method that needed
   * the view, for the failure message.
   */
  public FragmentProfileSettings_ViewBinding(final T target, Finder finder, Object source) {
    this.target = target;

    // One local is reused for every clicked view and copied into its field before the next lookup
    // overwrites it.
    View view;
    // Each required lookup must yield a view of the given class, so a layout that lacks one of
    // these ids fails here at bind time rather than on first use.
    target.switchSound = finder.findRequiredViewAsType(source, R.id.switchSound, "field 'switchSound'", SwitchCompat.class);
    target.switchPrivate = finder.findRequiredViewAsType(source, R.id.switchPrivate, "field 'switchPrivate'", SwitchCompat.class);
    target.switchVibration = finder.findRequiredViewAsType(source, R.id.switchVibration, "field 'switchVibration'", SwitchCompat.class);
    target.mapView = finder.findRequiredViewAsType(source, R.id.main_map, "field 'mapView'", MapViewTouchDetection.class);
    target.achievementsRecycler = finder.findRequiredViewAsType(source, R.id.achievementsRecycler, "field 'achievementsRecycler'", RecyclerView.class);
    target.mUiTextUsername = finder.findRequiredViewAsType(source, R.id.username, "field 'mUiTextUsername'", TextView.class);
    target.mUiTextYawns = finder.findRequiredViewAsType(source, R.id.details_yawns, "field 'mUiTextYawns'", TextView.class);
    target.mUiTextDistance = finder.findRequiredViewAsType(source, R.id.details_distance, "field 'mUiTextDistance'", TextView.class);
    target.mUiAuthorPhoto = finder.findRequiredViewAsType(source, R.id.details_author_photo, "field 'mUiAuthorPhoto'", CircleImageView.class);
    target.mBottomSheetViewGroup = finder.findRequiredViewAsType(source, R.id.bottomSheetLayout, "field 'mBottomSheetViewGroup'", RelativeLayout.class);
    target.mUiNoAchievements = finder.findRequiredViewAsType(source, R.id.noAchievements, "field 'mUiNoAchievements'", TextView.class);
    target.mUiLayoutAchievements = finder.findRequiredViewAsType(source, R.id.layoutAchievements, "field 'mUiLayoutAchievements'", LinearLayout.class);
    // Views that only take a click listener are looked up as plain View, because
    // setOnClickListener is all that is needed.
    view = finder.findRequiredView(source, R.id.textLogout, "method 'onClickLogout'");
    view2131755323 = view;
    // The listener captures target, and doClick ignores the clicked view p0 and calls the target's
    // handler with no arguments.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickLogout();
      }
    });
    view = finder.findRequiredView(source, R.id.textFeedback, "method 'onClickFeedback'");
    view2131755321 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickFeedback();
      }
    });
    view = finder.findRequiredView(source, R.id.switchTxPrivate, "method 'onClickPrivate'");
    view2131755319 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickPrivate();
      }
    });
    view = finder.findRequiredView(source, R.id.switchTxVibration, "method 'onClickSwitchVibration'");
    view2131755315 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickSwitchVibration();
      }
    });
    view = finder.findRequiredView(source, R.id.switchTxSound, "method 'onClickSwitchSound'");
    view2131755317 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickSwitchSound();
      }
    });
    view = finder.findRequiredView(source, R.id.textAbout, "method 'onClickAbout'");
    view2131755322 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickAbout();
      }
    });
    view = finder.findRequiredView(source, R.id.textRateUs, "method 'onClickRateUs'");
    view2131755320 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickRateUs();
      }
    });
  }

  @Override
  public void unbind() {
    // Read into a local and checked before anything is cleared, so a repeated unbind fails without
    // touching a partly cleared state.
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    // After this, the target's view fields read null, and any of its code that runs later must
    // check them before use.
    target.switchSound = null;
    target.switchPrivate = null;
    target.switchVibration = null;
    target.mapView = null;
    target.achievementsRecycler = null;
    target.mUiTextUsername = null;
    target.mUiTextYawns = null;
    target.mUiTextDistance = null;
    target.mUiAuthorPhoto = null;
    target.mBottomSheetViewGroup = null;
    target.mUiNoAchievements = null;
    target.mUiLayoutAchievements = null;

    // Each listener holds target, so removing it keeps the view from keeping the target reachable,
    // before the field itself is dropped.
    view2131755323.setOnClickListener(null);
    view2131755323 = null;
    view2131755321.setOnClickListener(null);
    view2131755321 = null;
    view2131755319.setOnClickListener(null);
    view2131755319 = null;
    view2131755315.setOnClickListener(null);
    view2131755315 = null;
    view2131755317.setOnClickListener(null);
    view2131755317 = null;
    view2131755322.setOnClickListener(null);
    view2131755322 = null;
    view2131755320.setOnClickListener(null);
    view2131755320 = null;

    // Cleared last, so the check above makes any later unbind throw.
    this.target = null;
  }
}
