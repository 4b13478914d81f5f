/*
 * Binds the main map fragment's views to a FragmentMainMap. The constructor looks up the friends
 * list, progress bar, coordinator, map, location prompt overlay, location button and bottom sheet
 * in source; each is required and cast to its expected type. The location button is also wired to
 * onClickLocationOn through a debouncing listener. unbind() nulls each of these fields, removes
 * that listener and clears target, so a second unbind throws IllegalStateException.
 */
package wtf.yawn.activities;

import android.support.design.widget.CoordinatorLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;

import wtf.yawn.R;
import wtf.yawn.activities.ui.map.MapViewTouchDetection;

public class FragmentMainMap_ViewBinding<T extends FragmentMainMap> implements Unbinder {
  protected T target;

  /**
   * Kept apart from buttonLocationOn because unbind() nulls that field before it removes the
   * listener.
   */
  private View clickLocationOnView;

  public FragmentMainMap_ViewBinding(final T target, Finder finder, Object source) {
    this.target = target;

    target.mUiFriendsRecyclerView = finder.findRequiredViewAsType(source, R.id.main_friends_list, "field 'mUiFriendsRecyclerView'", RecyclerView.class);
    target.mUiProgressBar = finder.findRequiredViewAsType(source, R.id.main_progress_bar, "field 'mUiProgressBar'", ProgressBar.class);
    target.coordinatorMain = finder.findRequiredViewAsType(source, R.id.coordinatorMain, "field 'coordinatorMain'", CoordinatorLayout.class);
    target.mapView = finder.findRequiredViewAsType(source, R.id.main_map, "field 'mapView'", MapViewTouchDetection.class);
    target.locationAskOverlay = finder.findRequiredViewAsType(source, R.id.locationAsk, "field 'locationAskOverlay'", RelativeLayout.class);
    View view;
    // One lookup supplies both the field and the click source; the description names both so a
    // missing-view error identifies each.
    view = finder.findRequiredView(source, R.id.buttonLocationOn, "field 'buttonLocationOn' and method 'onClickLocationOn'");
    target.buttonLocationOn = finder.castView(view, R.id.buttonLocationOn, "field 'buttonLocationOn'", Button.class);
    clickLocationOnView = view;
    // Rapid repeated taps are collapsed into one call to onClickLocationOn.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickLocationOn();
      }
    });
    target.mBottomSheetViewGroup = finder.findRequiredViewAsType(source, R.id.bottomSheetLayout, "field 'mBottomSheetViewGroup'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    // A null target means this binding was already released.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mUiFriendsRecyclerView = null;
    target.mUiProgressBar = null;
    target.coordinatorMain = null;
    target.mapView = null;
    target.locationAskOverlay = null;
    target.buttonLocationOn = null;
    target.mBottomSheetViewGroup = null;

    // Removing the listener drops the anonymous class's hold on target, which would otherwise keep
    // the fragment reachable from the view.
    clickLocationOnView.setOnClickListener(null);
    clickLocationOnView = null;

    this.target = null;
  }
}
