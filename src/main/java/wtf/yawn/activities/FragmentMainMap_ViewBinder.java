/*
 * Creates the view binding for a FragmentMainMap from finder and source and returns it as the
 * Unbinder used to release those bindings.
 */
package wtf.yawn.activities;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

/**
 * A view binder for {@link FragmentMainMap}.
 */
public final class FragmentMainMap_ViewBinder implements ViewBinder<FragmentMainMap> {
  @Override
  public Unbinder bind(Finder finder, FragmentMainMap target, Object source) {
    return new FragmentMainMap_ViewBinding<>(target, finder, source);
  }
}
