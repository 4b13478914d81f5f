package wtf.yawn.activities;

import android.support.v7.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import wtf.yawn.R;

/**
 * Fills the fragment's bound view field from source. The lookup fails if the id is missing or the
 * view has the wrong type.
 */
public class FragmentHot_ViewBinding<T extends FragmentHot> implements Unbinder {
  protected T target;

  public FragmentHot_ViewBinding(T target, Finder finder, Object source) {
    this.target = target;

    target.mUiRecyclerHot = finder.findRequiredViewAsType(source, R.id.recyclerHot, "field 'mUiRecyclerHot'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    // unbind may run only once. A second call throws, because target has already been cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mUiRecyclerHot = null;

    this.target = null;
  }
}
