/*
 * Binds the sendLocation view of FragmentChatBottomSheetDialog. findRequiredView fetches the view
 * from source, and a DebouncingOnClickListener, which drops rapid repeat clicks, forwards clicks
 * to target.onClickSendLocation. The view is kept in a field so that unbind can remove the
 * listener.
 */
package wtf.yawn.activities.ui.chat;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;

import wtf.yawn.R;

public class FragmentChatBottomSheetDialog_ViewBinding<T extends FragmentChatBottomSheetDialog> implements Unbinder {
  protected T target;

  private View view2131755282;

  public FragmentChatBottomSheetDialog_ViewBinding(final T target, Finder finder, Object source) {
    this.target = target;

    View view;
    view = finder.findRequiredView(source, R.id.sendLocation, "method 'onClickSendLocation'");
    view2131755282 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickSendLocation();
      }
    });
  }

  @Override
  public void unbind() {
    T target = this.target;
    // A second unbind throws, because the first one clears target at its end; unbinding drops the
    // listener and both references.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    view2131755282.setOnClickListener(null);
    view2131755282 = null;

    this.target = null;
  }
}
