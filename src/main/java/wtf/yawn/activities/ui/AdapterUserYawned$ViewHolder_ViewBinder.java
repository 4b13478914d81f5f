/*
 * Hands a friend row holder to its Butter Knife binding, which looks up the name and photo views.
 */
package wtf.yawn.activities.ui;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class AdapterUserYawned$ViewHolder_ViewBinder implements ViewBinder<AdapterUserYawned.ViewHolder> {
  @Override public Unbinder bind(Finder finder, AdapterUserYawned.ViewHolder target,
      Object source) {
    return new AdapterUserYawned$ViewHolder_ViewBinding<>(target, finder, source);
  }
}
