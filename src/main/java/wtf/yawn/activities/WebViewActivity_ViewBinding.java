/*
 * Three required lookups under source fill the swipe layout, toolbar and web view fields, and a
 * missing or mistyped view throws. No view gets a listener, so unbind only nulls the fields and
 * then the target.
 */
package wtf.yawn.activities;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.Toolbar;
import android.webkit.WebView;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import wtf.yawn.R;

/**
 * Binds the web view screen's views onto the activity's fields. A binding is cleared once, by
 * unbind.
 */
public class WebViewActivity_ViewBinding<T extends WebViewActivity> implements Unbinder {
  protected T target;

  /**
   * target is not final here because no listener captures it.
   */
  public WebViewActivity_ViewBinding(T target, Finder finder, Object source) {
    this.target = target;

    target.mSwipeRefreshLayout = finder.findRequiredViewAsType(source, R.id.swipeRefreshLayout, "field 'mSwipeRefreshLayout'", SwipeRefreshLayout.class);
    target.mToolbar = finder.findRequiredViewAsType(source, R.id.toolbar, "field 'mToolbar'", Toolbar.class);
    target.mWebView = finder.findRequiredViewAsType(source, R.id.webview, "field 'mWebView'", WebView.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    // A null target means unbind already ran, so a second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mSwipeRefreshLayout = null;
    target.mToolbar = null;
    target.mWebView = null;

    this.target = null;
  }
}
