/*
 * Lets ButterKnife create the HashtagActivity_ViewBinding that wires HashtagActivity's views.
 */
package wtf.yawn.activities;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class HashtagActivity_ViewBinder implements ViewBinder<HashtagActivity> {
  @Override
  public Unbinder bind(Finder finder, HashtagActivity target, Object source) {
    return new HashtagActivity_ViewBinding<>(target, finder, source);
  }
}
