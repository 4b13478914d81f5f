/*
 * Creates the view binding for a FragmentFriendsLeaderboards, which fills the fragment's views
 * from source right away, and returns it as the Unbinder that clears them.
 */
package wtf.yawn.activities;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

/**
 * A view binder for {@link FragmentFriendsLeaderboards}.
 */
public final class FragmentFriendsLeaderboards_ViewBinder implements ViewBinder<FragmentFriendsLeaderboards> {
  @Override
  public Unbinder bind(Finder finder, FragmentFriendsLeaderboards target, Object source) {
    return new FragmentFriendsLeaderboards_ViewBinding<>(target, finder, source);
  }
}
