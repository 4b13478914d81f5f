/*
 * Looks up each required view by id under source, casts it to the field's type and stores it in
 * the target. It fails at once when a view is missing or has the wrong type. The create fab is
 * both a field and a click source, so its view is also kept here so the listener can be taken off
 * later. After unbind the target is null, and a second unbind throws.
 */
package wtf.yawn.activities;

import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;

import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;

import wtf.yawn.R;

/**
 * Assigns the activity's views to its fields and wires the create fab click. unbind() reverses both.
 */
public class MainActivity_ViewBinding<T extends MainActivity> implements Unbinder {
  protected T target;

  /**
   * Held only so unbind can detach the click listener. The target's own field for the same view is
   * nulled separately.
   */
  private View bottomSheetFabView;

  public MainActivity_ViewBinding(final T target, Finder finder, Object source) {
    this.target = target;

    View view;
    // The description string names the field and the method, and it is what the thrown error
    // reports if the id is missing.
    view = finder.findRequiredView(source, R.id.bottom_sheet_fab, "field 'mUiCreateFab' and method 'onClickFAB'");
    target.mUiCreateFab = finder.castView(view, R.id.bottom_sheet_fab, "field 'mUiCreateFab'", FloatingActionButton.class);
    bottomSheetFabView = view;
    // Debouncing ignores a click that follows another too closely, so a double tap does not run
    // onClickFAB twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickFAB();
      }
    });
    target.mUiFabMenu = finder.findRequiredViewAsType(source, R.id.menu, "field 'mUiFabMenu'", FloatingActionMenu.class);
    target.mUiLastMonthFab = finder.findRequiredViewAsType(source, R.id.last_month_fab, "field 'mUiLastMonthFab'", FloatingActionButton.class);
    target.mUiLastWeekFab = finder.findRequiredViewAsType(source, R.id.last_week_fab, "field 'mUiLastWeekFab'", FloatingActionButton.class);
    target.mUiLastDayFab = finder.findRequiredViewAsType(source, R.id.last_day_fab, "field 'mUiLastDayFab'", FloatingActionButton.class);
    target.mUiOverlay = finder.findRequiredView(source, R.id.overlay, "field 'mUiOverlay'");
    target.viewPagerMain = finder.findRequiredViewAsType(source, R.id.viewMainPager, "field 'viewPagerMain'", ViewPager.class);
    target.tabLayoutMain = finder.findRequiredViewAsType(source, R.id.tabLayoutMain, "field 'tabLayoutMain'", TabLayout.class);
    target.coordinatorMain = finder.findRequiredViewAsType(source, R.id.coordinatorMain, "field 'coordinatorMain'", CoordinatorLayout.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mUiCreateFab = null;
    target.mUiFabMenu = null;
    target.mUiLastMonthFab = null;
    target.mUiLastWeekFab = null;
    target.mUiLastDayFab = null;
    target.mUiOverlay = null;
    target.viewPagerMain = null;
    target.tabLayoutMain = null;
    target.coordinatorMain = null;

    bottomSheetFabView.setOnClickListener(null);
    bottomSheetFabView = null;

    this.target = null;
  }
}
