/*
 * Butter Knife binder that creates the view binding for a ClusterDialogFragment and returns it as
 * the Unbinder that later clears its fields.
 */
package wtf.yawn.activities.ui.map;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class ClusterDialogFragment_ViewBinder implements ViewBinder<ClusterDialogFragment> {
  @Override
  public Unbinder bind(Finder finder, ClusterDialogFragment target, Object source) {
    return new ClusterDialogFragment_ViewBinding<>(target, finder, source);
  }
}
