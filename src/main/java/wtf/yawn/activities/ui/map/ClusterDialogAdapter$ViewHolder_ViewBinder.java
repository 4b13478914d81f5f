/*
 * Butter Knife binder that builds the view binding for a ClusterDialogAdapter ViewHolder and
 * returns it as the Unbinder that later clears its fields.
 */
package wtf.yawn.activities.ui.map;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class ClusterDialogAdapter$ViewHolder_ViewBinder implements ViewBinder<ClusterDialogAdapter.ViewHolder> {
  @Override
  public Unbinder bind(Finder finder, ClusterDialogAdapter.ViewHolder target, Object source) {
    return new ClusterDialogAdapter$ViewHolder_ViewBinding<>(target, finder, source);
  }
}
