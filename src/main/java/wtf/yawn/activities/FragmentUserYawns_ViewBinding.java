/*
 * Fills the four view fields of FragmentUserYawns from source when constructed and nulls them in
 * unbind. Each lookup requires a view of the given class for its id. unbind clears target last, so
 * calling it twice throws IllegalStateException.
 */
package wtf.yawn.activities;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import wtf.yawn.R;

public class FragmentUserYawns_ViewBinding<T extends FragmentUserYawns> implements Unbinder {
  protected T target;

  public FragmentUserYawns_ViewBinding(T target, Finder finder, Object source) {
    this.target = target;

    // After unbind these fields are null, which is why FragmentUserYawns checks swipeRefreshLayout
    // and mUiRecyclerUserYawns in its Firebase callbacks.
    target.mUiRecyclerUserYawns = finder.findRequiredViewAsType(source, R.id.recyclerUserYawns, "field 'mUiRecyclerUserYawns'", RecyclerView.class);
    target.swipeRefreshLayout = finder.findRequiredViewAsType(source, R.id.swipeRefreshLayout, "field 'swipeRefreshLayout'", SwipeRefreshLayout.class);
    target.mUiTextEmpty = finder.findRequiredViewAsType(source, R.id.text_empty, "field 'mUiTextEmpty'", TextView.class);
    target.mUiLoadingBottom = finder.findRequiredViewAsType(source, R.id.loadingBottom, "field 'mUiLoadingBottom'", ProgressBar.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mUiRecyclerUserYawns = null;
    target.swipeRefreshLayout = null;
    target.mUiTextEmpty = null;
    target.mUiLoadingBottom = null;

    this.target = null;
  }
}
