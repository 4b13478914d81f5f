/*
 * Fills each view field of a YawnRootViewHolder from the row layout, then clears them again on
 * unbind. The constructor looks up one required view per field by resource id and type; the quoted
 * field names are used in the error message when a view is missing. unbind must run at most once:
 * it nulls every field and drops the target. A second call throws.
 */
package wtf.yawn.activities.ui;

import android.support.v7.widget.CardView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import de.hdodenhof.circleimageview.CircleImageView;

import wtf.yawn.R;

public class AdapterSortedUserYawns$YawnRootViewHolder_ViewBinding<T extends AdapterSortedUserYawns.YawnRootViewHolder> implements Unbinder {
  protected T target;

  public AdapterSortedUserYawns$YawnRootViewHolder_ViewBinding(T target, Finder finder, Object source) {
    this.target = target;

    // Each lookup is required, so a layout without one of these ids fails here rather than leaving
    // a null field.
    target.mCard = finder.findRequiredViewAsType(source, R.id.card, "field 'mCard'", CardView.class);
    target.mImagePlacePhoto = finder.findRequiredViewAsType(source, R.id.imagePlace, "field 'mImagePlacePhoto'", ImageView.class);
    target.mDateAgo = finder.findRequiredViewAsType(source, R.id.dateAgo, "field 'mDateAgo'", TextView.class);
    target.mPopularity = finder.findRequiredViewAsType(source, R.id.popularity, "field 'mPopularity'", TextView.class);
    target.mBackgroundPopularity = finder.findRequiredViewAsType(source, R.id.backgroundPopularity, "field 'mBackgroundPopularity'", LinearLayout.class);
    // mLineVertical is a plain View field, so this lookup skips the type check the other fields
    // get.
    target.mLineVertical = finder.findRequiredView(source, R.id.lineVertical, "field 'mLineVertical'");
    target.mImageToFromIcon = finder.findRequiredViewAsType(source, R.id.imageToFromIcon, "field 'mImageToFromIcon'", ImageView.class);
    target.layoutBottomAvatars = finder.findRequiredViewAsType(source, R.id.layoutBottomAvatars, "field 'layoutBottomAvatars'", LinearLayout.class);
    target.mImageYawnIndicator = finder.findRequiredViewAsType(source, R.id.yawnBackAction, "field 'mImageYawnIndicator'", CircleImageView.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    // Clearing twice is treated as a misuse of the binding, not a no-op.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mCard = null;
    target.mImagePlacePhoto = null;
    target.mDateAgo = null;
    target.mPopularity = null;
    target.mBackgroundPopularity = null;
    target.mLineVertical = null;
    target.mImageToFromIcon = null;
    target.layoutBottomAvatars = null;
    target.mImageYawnIndicator = null;

    // Dropping the target last makes any later unbind call hit the guard above.
    this.target = null;
  }
}
