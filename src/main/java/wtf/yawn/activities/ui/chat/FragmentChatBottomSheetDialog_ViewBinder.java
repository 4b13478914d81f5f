/*
 * ButterKnife ViewBinder for FragmentChatBottomSheetDialog: bind returns a new
 * FragmentChatBottomSheetDialog_ViewBinding built from the target, finder and source, and that
 * binding serves as the Unbinder.
 */
package wtf.yawn.activities.ui.chat;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class FragmentChatBottomSheetDialog_ViewBinder implements ViewBinder<FragmentChatBottomSheetDialog> {
  @Override public Unbinder bind(Finder finder, FragmentChatBottomSheetDialog target, Object source) {
    return new FragmentChatBottomSheetDialog_ViewBinding<>(target, finder, source);
  }
}
