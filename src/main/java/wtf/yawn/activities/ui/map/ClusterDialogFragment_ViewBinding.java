/*
 * Assigns a ClusterDialogFragment's recycler and address fields from the list and address ids at
 * construction, and nulls them on unbind. The target reference is cleared afterwards, so a second
 * unbind throws IllegalStateException.
 */
package wtf.yawn.activities.ui.map;

import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import wtf.yawn.R;

public class ClusterDialogFragment_ViewBinding<T extends ClusterDialogFragment> implements Unbinder {
  protected T target;

  public ClusterDialogFragment_ViewBinding(T target, Finder finder, Object source) {
    this.target = target;

    // A missing id or a view of another type makes the lookup fail, naming the quoted field in the
    // error.
    target.mUiRecyclerView = finder.findRequiredViewAsType(source, R.id.list, "field 'mUiRecyclerView'", RecyclerView.class);
    target.mUiAddress = finder.findRequiredViewAsType(source, R.id.address, "field 'mUiAddress'", TextView.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mUiRecyclerView = null;
    target.mUiAddress = null;

    this.target = null;
  }
}
