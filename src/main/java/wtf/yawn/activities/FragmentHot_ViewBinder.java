/*
 * Creates the view binding for a FragmentHot from finder and source and returns it as the Unbinder
 * that later clears those bindings.
 */
package wtf.yawn.activities;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

/**
 * A view binder for {@link FragmentHot}.
 */
public final class FragmentHot_ViewBinder implements ViewBinder<FragmentHot> {
  @Override
  public Unbinder bind(Finder finder, FragmentHot target, Object source) {
    return new FragmentHot_ViewBinding<>(target, finder, source);
  }
}
