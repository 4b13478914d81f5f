/*
 * Connects the dialog's OK view to onClickOk and disconnects it again. The constructor keeps that
 * view so unbind can remove its listener, and unbind may run only once: a second call throws.
 */
package wtf.yawn.activities.ui;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;

import wtf.yawn.R;

public class DialogSlothFar_ViewBinding<T extends DialogSlothFar> implements Unbinder {
  protected T target;

  private View viewSlothFarOk;

  public DialogSlothFar_ViewBinding(final T target, Finder finder, Object source) {
    this.target = target;

    View view;
    // Throws if the dialog's layout has no slothFarOk view.
    view = finder.findRequiredView(source, R.id.slothFarOk, "method 'onClickOk'");
    viewSlothFarOk = view;
    // ButterKnife's debouncing listener skips clicks until the main thread has handled the first
    // one, so a fast double tap calls onClickOk once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickOk();
      }
    });
  }

  @Override
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    viewSlothFarOk.setOnClickListener(null);
    viewSlothFarOk = null;

    this.target = null;
  }
}
