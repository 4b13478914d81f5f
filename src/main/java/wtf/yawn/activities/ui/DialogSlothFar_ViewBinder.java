/*
 * ButterKnife ViewBinder for DialogSlothFar that returns a new DialogSlothFar_ViewBinding as the
 * Unbinder, built from the target, finder and source.
 */
package wtf.yawn.activities.ui;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class DialogSlothFar_ViewBinder implements ViewBinder<DialogSlothFar> {
  @Override public Unbinder bind(Finder finder, DialogSlothFar target, Object source) {
    return new DialogSlothFar_ViewBinding<>(target, finder, source);
  }
}
