/*
 * Sets the name text view and round photo view of an AdapterUserYawned.ViewHolder from its row
 * layout. unbind nulls both fields and may be called only once; a second call throws.
 */
package wtf.yawn.activities.ui;

import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import de.hdodenhof.circleimageview.CircleImageView;

import wtf.yawn.R;

public class AdapterUserYawned$ViewHolder_ViewBinding<T extends AdapterUserYawned.ViewHolder> implements Unbinder {
  protected T target;

  public AdapterUserYawned$ViewHolder_ViewBinding(T target, Finder finder, Object source) {
    this.target = target;

    target.mUiName = finder.findRequiredViewAsType(source, R.id.raw_person_name, "field 'mUiName'", TextView.class);
    target.mUiImage = finder.findRequiredViewAsType(source, R.id.raw_person_photo, "field 'mUiImage'", CircleImageView.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    // Unbinding twice is an error here, not a silent no-op.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mUiName = null;
    target.mUiImage = null;

    this.target = null;
  }
}
