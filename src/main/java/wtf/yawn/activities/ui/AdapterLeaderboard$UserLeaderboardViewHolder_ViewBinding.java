/*
 * Looks up the six views of a leaderboard row in the given source and stores them in the holder's
 * public fields. On unbind it sets those fields to null so the holder stops referring to the
 * views.
 */
package wtf.yawn.activities.ui;

import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import de.hdodenhof.circleimageview.CircleImageView;

import wtf.yawn.R;

public class AdapterLeaderboard$UserLeaderboardViewHolder_ViewBinding<T extends AdapterLeaderboard.UserLeaderboardViewHolder> implements Unbinder {
  protected T target;

  public AdapterLeaderboard$UserLeaderboardViewHolder_ViewBinding(T target, Finder finder, Object source) {
    this.target = target;

    // Each lookup throws if the id is missing or the view has a different type, and the quoted
    // field name appears in that error.
    target.mUiContainer = finder.findRequiredViewAsType(source, R.id.container, "field 'mUiContainer'", RelativeLayout.class);
    target.mUiPopularityRank = finder.findRequiredViewAsType(source, R.id.popularity_rank, "field 'mUiPopularityRank'", TextView.class);
    target.mUiPersonPhoto = finder.findRequiredViewAsType(source, R.id.raw_person_photo, "field 'mUiPersonPhoto'", CircleImageView.class);
    target.mUiPopularityBadge = finder.findRequiredViewAsType(source, R.id.popularity_badge, "field 'mUiPopularityBadge'", TextView.class);
    target.mUiPersonName = finder.findRequiredViewAsType(source, R.id.raw_person_name, "field 'mUiPersonName'", TextView.class);
    target.mUiLocation = finder.findRequiredViewAsType(source, R.id.raw_localization, "field 'mUiLocation'", TextView.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    // A second unbind throws, because the first call has already dropped the target reference.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mUiContainer = null;
    target.mUiPopularityRank = null;
    target.mUiPersonPhoto = null;
    target.mUiPopularityBadge = null;
    target.mUiPersonName = null;
    target.mUiLocation = null;

    this.target = null;
  }
}
