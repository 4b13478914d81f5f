/*
 * Hands a sorted-yawn row holder to its Butter Knife binding, which looks up that holder's views
 * from the given source when bound.
 */
package wtf.yawn.activities.ui;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class AdapterSortedUserYawns$YawnRootViewHolder_ViewBinder implements ViewBinder<AdapterSortedUserYawns.YawnRootViewHolder> {
  @Override public Unbinder bind(Finder finder, AdapterSortedUserYawns.YawnRootViewHolder target,
      Object source) {
    return new AdapterSortedUserYawns$YawnRootViewHolder_ViewBinding<>(target, finder, source);
  }
}
