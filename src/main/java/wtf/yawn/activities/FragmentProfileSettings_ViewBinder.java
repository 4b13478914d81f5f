/*
 * Creates the view binding for a FragmentProfileSettings from finder and source and returns it as
 * the Unbinder that later releases those bindings.
 */
package wtf.yawn.activities;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

/**
 * A view binder for {@link FragmentProfileSettings}.
 */
public final class FragmentProfileSettings_ViewBinder implements ViewBinder<FragmentProfileSettings> {
  @Override
  public Unbinder bind(Finder finder, FragmentProfileSettings target, Object source) {
    return new FragmentProfileSettings_ViewBinding<>(target, finder, source);
  }
}
