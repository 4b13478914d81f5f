/*
 * Fills the profile activity's view fields from source in one pass and attaches debounced click
 * listeners to three of those views. The yawn fab and the yawn count text both call onClickYawn,
 * and the last-yawn layout calls onClickLastYawn, so one handler serves two views. Every lookup is
 * required: a missing id or a view of another type makes the constructor throw, with the
 * description string naming the field. The three clickable views are also kept in this object so
 * unbind can remove their listeners after it nulls every field. The target becomes null last, and
 * that is what makes a second unbind throw.
 */
package wtf.yawn.activities;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;

import com.github.clans.fab.FloatingActionButton;
import com.greenfrvr.hashtagview.HashtagView;

import de.hdodenhof.circleimageview.CircleImageView;

import wtf.yawn.R;
import wtf.yawn.activities.ui.map.MapViewTouchDetection;

/**
 * Binds the profile screen's views and its click handlers onto the activity's fields. A
 * binding is cleared once, by unbind.
 */
public class ProfileActivity_ViewBinding<T extends ProfileActivity> implements Unbinder {
  /**
   * Set to null by unbind. A null value marks a binding that has already been cleared.
   */
  protected T target;

  /**
   * These three hold the views that carry listeners: clickYawnView is the textYawns view and
   * clickYawnFabView is the fabYawn view.
   */
  private View clickYawnView;
  private View clickYawnFabView;
  private View clickLastYawnView;

  /**
   * target is final so the anonymous listeners below can capture it and call its methods.
   */
  public ProfileActivity_ViewBinding(final T target, Finder finder, Object source) {
    this.target = target;

    View view;
    target.toolbar = finder.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.swipeRefreshLayout = finder.findRequiredViewAsType(source, R.id.swipeRefreshLayout, "field 'swipeRefreshLayout'", SwipeRefreshLayout.class);
    target.userAvatar = finder.findRequiredViewAsType(source, R.id.userAvatar, "field 'userAvatar'", CircleImageView.class);
    // findRequiredView returns a plain View, so the same reference can be cast for the field and
    // can also receive the listener.
    view = finder.findRequiredView(source, R.id.fabYawn, "field 'fabYawn' and method 'onClickYawn'");
    target.fabYawn = finder.castView(view, R.id.fabYawn, "field 'fabYawn'", FloatingActionButton.class);
    clickYawnFabView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickYawn();
      }
    });
    target.textDistance = finder.findRequiredViewAsType(source, R.id.textDistance, "field 'textDistance'", TextView.class);
    // Second view for onClickYawn: tapping the yawn count does the same as tapping the fab.
    view = finder.findRequiredView(source, R.id.textYawns, "field 'textYawns' and method 'onClickYawn'");
    target.textYawns = finder.castView(view, R.id.textYawns, "field 'textYawns'", TextView.class);
    clickYawnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickYawn();
      }
    });
    target.textAchievements = finder.findRequiredViewAsType(source, R.id.textAchievements, "field 'textAchievements'", TextView.class);
    target.textYawnBacks = finder.findRequiredViewAsType(source, R.id.textYawnBacks, "field 'textYawnBacks'", TextView.class);
    // The whole last-yawn layout is the tap target for onClickLastYawn.
    view = finder.findRequiredView(source, R.id.lastYawnLayout, "field 'lastYawnLayout' and method 'onClickLastYawn'");
    target.lastYawnLayout = finder.castView(view, R.id.lastYawnLayout, "field 'lastYawnLayout'", LinearLayout.class);
    clickLastYawnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickLastYawn();
      }
    });
    target.imagePlace = finder.findRequiredViewAsType(source, R.id.imagePlace, "field 'imagePlace'", ImageView.class);
    target.dateAgo = finder.findRequiredViewAsType(source, R.id.dateAgo, "field 'dateAgo'", TextView.class);
    target.backgroundPopularity = finder.findRequiredViewAsType(source, R.id.backgroundPopularity, "field 'backgroundPopularity'", LinearLayout.class);
    target.popularity = finder.findRequiredViewAsType(source, R.id.popularity, "field 'popularity'", TextView.class);
    // Here the id and field names differ: user_map binds to mapViewTouchDetection, and
    // textViewNoYawnsYet and textCounter below bind to noYawnsYet and mCounter.
    target.mapViewTouchDetection = finder.findRequiredViewAsType(source, R.id.user_map, "field 'mapViewTouchDetection'", MapViewTouchDetection.class);
    target.noYawnsYet = finder.findRequiredViewAsType(source, R.id.textViewNoYawnsYet, "field 'noYawnsYet'", TextView.class);
    target.mCounter = finder.findRequiredViewAsType(source, R.id.textCounter, "field 'mCounter'", TextView.class);
    target.layoutAchievements = finder.findRequiredViewAsType(source, R.id.layoutAchievements, "field 'layoutAchievements'", LinearLayout.class);
    target.recyclerAchievements = finder.findRequiredViewAsType(source, R.id.recyclerAchievements, "field 'recyclerAchievements'", RecyclerView.class);
    target.hashtagsView = finder.findRequiredViewAsType(source, R.id.hashtags, "field 'hashtagsView'", HashtagView.class);
    // These four views make up the achievement bottom sheet. The last three use the plain ids
    // image, name and description.
    target.bottomSheetLayout = finder.findRequiredViewAsType(source, R.id.bottom_sheet_achievement, "field 'bottomSheetLayout'", RelativeLayout.class);
    target.achievementImage = finder.findRequiredViewAsType(source, R.id.image, "field 'achievementImage'", ImageView.class);
    target.achievementName = finder.findRequiredViewAsType(source, R.id.name, "field 'achievementName'", TextView.class);
    target.achievementDescription = finder.findRequiredViewAsType(source, R.id.description, "field 'achievementDescription'", TextView.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    // Checked before anything is cleared, so a repeated unbind throws instead of touching fields
    // that are already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.toolbar = null;
    target.swipeRefreshLayout = null;
    target.userAvatar = null;
    target.fabYawn = null;
    target.textDistance = null;
    target.textYawns = null;
    target.textAchievements = null;
    target.textYawnBacks = null;
    target.lastYawnLayout = null;
    target.imagePlace = null;
    target.dateAgo = null;
    target.backgroundPopularity = null;
    target.popularity = null;
    target.mapViewTouchDetection = null;
    target.noYawnsYet = null;
    target.mCounter = null;
    target.layoutAchievements = null;
    target.recyclerAchievements = null;
    target.hashtagsView = null;
    target.bottomSheetLayout = null;
    target.achievementImage = null;
    target.achievementName = null;
    target.achievementDescription = null;

    // Each listener reaches the target through its anonymous class, so clearing them stops the
    // views from referring to the activity.
    clickYawnView.setOnClickListener(null);
    clickYawnView = null;
    clickYawnFabView.setOnClickListener(null);
    clickYawnFabView = null;
    clickLastYawnView.setOnClickListener(null);
    clickLastYawnView = null;

    this.target = null;
  }
}
