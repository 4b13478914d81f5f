/*
 * Called by ButterKnife to bind a ProfileActivity. The returned binding is the Unbinder whose
 * unbind later clears those fields.
 */
package wtf.yawn.activities;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

/**
 * A view binder for {@link ProfileActivity}.
 */
public final class ProfileActivity_ViewBinder implements ViewBinder<ProfileActivity> {
  @Override
  public Unbinder bind(Finder finder, ProfileActivity target, Object source) {
    return new ProfileActivity_ViewBinding<>(target, finder, source);
  }
}
