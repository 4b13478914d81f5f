/*
 * Fills the leaderboard fragment's swipe layout, list and empty-text fields from source; each
 * lookup is required and checked against its expected type. unbind() nulls all three fields and
 * clears target, so a second call throws IllegalStateException.
 */
package wtf.yawn.activities;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import wtf.yawn.R;

public class FragmentFriendsLeaderboards_ViewBinding<T extends FragmentFriendsLeaderboards> implements Unbinder {
  protected T target;

  public FragmentFriendsLeaderboards_ViewBinding(T target, Finder finder, Object source) {
    this.target = target;

    target.mUiSwipeRefreshLayout = finder.findRequiredViewAsType(source, R.id.swipeRefreshLeaderboards, "field 'mUiSwipeRefreshLayout'", SwipeRefreshLayout.class);
    target.mUiRecyclerView = finder.findRequiredViewAsType(source, R.id.leaderboard_recycler_view, "field 'mUiRecyclerView'", RecyclerView.class);
    target.mUiTextEmpty = finder.findRequiredViewAsType(source, R.id.text_empty, "field 'mUiTextEmpty'", TextView.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    // The fragment calls unbind from onDestroyView; after that its callbacks see null views and
    // skip them.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mUiSwipeRefreshLayout = null;
    target.mUiRecyclerView = null;
    target.mUiTextEmpty = null;

    this.target = null;
  }
}
