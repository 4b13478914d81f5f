package wtf.yawn.activities;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

/**
 * Generated binder for the {@link WebViewActivity} class.
 *
 * @see ButterKnife
 */
public final class WebViewActivity_ViewBinder implements ViewBinder<WebViewActivity> {

    /**
     * Creates the binding that fills WebViewActivity's view fields from the given root.
     */
    @Override
    public Unbinder bind(Finder finder, WebViewActivity source, Object object) {
        return new WebViewActivity_ViewBinding<>(source, finder, object);
    }
}
