/*
 * Assigns a ClusterDialogAdapter ViewHolder's three view fields from the image, name and time ids
 * at construction, and nulls them on unbind. The target reference is cleared after unbinding, so a
 * second unbind throws IllegalStateException.
 */
package wtf.yawn.activities.ui.map;

import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import wtf.yawn.R;
import wtf.yawn.activities.ui.CircleImageWithNameView;

public class ClusterDialogAdapter$ViewHolder_ViewBinding<T extends ClusterDialogAdapter.ViewHolder> implements Unbinder {
  protected T target;

  public ClusterDialogAdapter$ViewHolder_ViewBinding(T target, Finder finder, Object source) {
    this.target = target;

    // Each lookup fails when the id is missing from the source or has another type, using the
    // quoted field description in the error.
    target.mUiImageWithName = finder.findRequiredViewAsType(source, R.id.image, "field 'mUiImageWithName'", CircleImageWithNameView.class);
    target.mUiName = finder.findRequiredViewAsType(source, R.id.name, "field 'mUiName'", TextView.class);
    target.mUiTime = finder.findRequiredViewAsType(source, R.id.time, "field 'mUiTime'", TextView.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mUiImageWithName = null;
    target.mUiName = null;
    target.mUiTime = null;

    this.target = null;
  }
}
