/*
 * Binds a leaderboard row holder by creating a binding object for it, which the returned Unbinder
 * clears again.
 */
package wtf.yawn.activities.ui;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class AdapterLeaderboard$UserLeaderboardViewHolder_ViewBinder implements ViewBinder<AdapterLeaderboard.UserLeaderboardViewHolder> {
  @Override
  public Unbinder bind(Finder finder, AdapterLeaderboard.UserLeaderboardViewHolder target, Object source) {
    return new AdapterLeaderboard$UserLeaderboardViewHolder_ViewBinding<>(target, finder, source);
  }
}
