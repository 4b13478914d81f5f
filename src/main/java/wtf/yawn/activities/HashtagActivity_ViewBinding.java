/*
 * Fills HashtagActivity's annotated view fields and its add-button click handler from a view
 * source, and undoes this in unbind. The constructor runs once per bind; unbind clears every field
 * and listener it set and may be called only once.
 */
package wtf.yawn.activities;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;

import com.google.android.gms.maps.MapView;

import wtf.yawn.R;

public class HashtagActivity_ViewBinding<T extends HashtagActivity> implements Unbinder {
  protected T target;

  /**
   * Kept so unbind can detach the click listener it set.
   */
  private View fabAddView;

  public HashtagActivity_ViewBinding(final T target, Finder finder, Object source) {
    this.target = target;

    View view;
    // Each required lookup fails with an exception naming the field if the layout lacks that id or
    // type.
    target.mUiToolbar = finder.findRequiredViewAsType(source, R.id.toolbar, "field 'mUiToolbar'", Toolbar.class);
    target.mUiMapView = finder.findRequiredViewAsType(source, R.id.map_ui, "field 'mUiMapView'", MapView.class);
    target.mUiTextLastTime = finder.findRequiredViewAsType(source, R.id.textTimeLast, "field 'mUiTextLastTime'", TextView.class);
    target.mUiTextPopularity = finder.findRequiredViewAsType(source, R.id.textPopularity, "field 'mUiTextPopularity'", TextView.class);
    target.recyclerUsersHashtags = finder.findRequiredViewAsType(source, R.id.recyclerUsersHashtags, "field 'recyclerUsersHashtags'", RecyclerView.class);
    view = finder.findRequiredView(source, R.id.fab_add, "method 'onClickFab'");
    fabAddView = view;
    // The debouncing listener drops repeat clicks until it re-enables itself, so a quick double
    // tap opens the friends list once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickFab();
      }
    });
  }

  @Override
  public void unbind() {
    T target = this.target;
    // A second unbind finds target already null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mUiToolbar = null;
    target.mUiMapView = null;
    target.mUiTextLastTime = null;
    target.mUiTextPopularity = null;
    target.recyclerUsersHashtags = null;

    fabAddView.setOnClickListener(null);
    fabAddView = null;

    this.target = null;
  }
}
