/*
 * Binds the chat screen's views to a ChatActivity. The constructor looks up each required view in
 * source through the Finder, stores it in the activity's field, and wires the send and attach
 * images to onClickSend and onClickAttach. unbind() undoes this: it nulls every bound field,
 * removes both click listeners and clears target, so a second call throws IllegalStateException.
 * The activity's fields stay null until this constructor has run.
 */
package wtf.yawn.activities;

import android.support.v4.widget.NestedScrollView;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;

import wtf.yawn.R;

public class ChatActivity_ViewBinding<T extends ChatActivity> implements Unbinder {
  protected T target;

  /**
   * Holds its own reference to each clickable view so that unbind() can remove the listener after
   * the matching activity field has already been set to null.
   */
  private View clickSendView;
  private View clickAttachView;

  public ChatActivity_ViewBinding(final T target, Finder finder, Object source) {
    this.target = target;

    // findRequiredViewAsType fails with an error if the id is missing or has the wrong type; the
    // quoted description is what that error names.
    target.recyclerViewMessages = finder.findRequiredViewAsType(source, R.id.messaging_recycler_view, "field 'recyclerViewMessages'", RecyclerView.class);
    View view;
    // One lookup serves as both the buttonSend field and the click source, which is why the
    // description names both the field and the method.
    view = finder.findRequiredView(source, R.id.messaging_image_view_send, "field 'buttonSend' and method 'onClickSend'");
    target.buttonSend = finder.castView(view, R.id.messaging_image_view_send, "field 'buttonSend'", ImageView.class);
    clickSendView = view;
    // The debouncing listener drops rapid repeated taps, so one quick double tap does not call
    // onClickSend twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickSend();
      }
    });
    view = finder.findRequiredView(source, R.id.messaging_image_view_snap, "field 'buttonAttachment' and method 'onClickAttach'");
    target.buttonAttachment = finder.castView(view, R.id.messaging_image_view_snap, "field 'buttonAttachment'", ImageView.class);
    clickAttachView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickAttach();
      }
    });
    target.editTextEntry = finder.findRequiredViewAsType(source, R.id.messaging_edit_text_entry_field, "field 'editTextEntry'", EditText.class);
    target.toolbar = finder.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.swipeRefreshChat = finder.findRequiredViewAsType(source, R.id.swipeRefreshChat, "field 'swipeRefreshChat'", SwipeRefreshLayout.class);
    target.footerLayout = finder.findRequiredViewAsType(source, R.id.footerLayout, "field 'footerLayout'", LinearLayout.class);
    target.nestedScrollView = finder.findRequiredViewAsType(source, R.id.chatNestedScroll, "field 'nestedScrollView'", NestedScrollView.class);
  }

  @Override
  public void unbind() {
    // A null target means unbind() already ran; the local copy is used for the clearing below.
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.recyclerViewMessages = null;
    target.buttonSend = null;
    target.buttonAttachment = null;
    target.editTextEntry = null;
    target.toolbar = null;
    target.swipeRefreshChat = null;
    target.footerLayout = null;
    target.nestedScrollView = null;

    // Clearing the listener also drops the anonymous class's reference to target, which would
    // otherwise keep the activity reachable from the view.
    clickSendView.setOnClickListener(null);
    clickSendView = null;
    clickAttachView.setOnClickListener(null);
    clickAttachView = null;

    this.target = null;
  }
}
