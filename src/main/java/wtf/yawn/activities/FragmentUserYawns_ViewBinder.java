/*
 * Builds a FragmentUserYawns_ViewBinding for the target, which does every view lookup; the
 * returned Unbinder later clears them.
 */
package wtf.yawn.activities;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class FragmentUserYawns_ViewBinder implements ViewBinder<FragmentUserYawns> {
  @Override
  public Unbinder bind(final Finder finder, final FragmentUserYawns target, Object source) {
    return new FragmentUserYawns_ViewBinding<>(target, finder, source);
  }
}
