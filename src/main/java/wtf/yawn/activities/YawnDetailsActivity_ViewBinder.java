/*
 * Hands ButterKnife a YawnDetailsActivity_ViewBinding for the given activity, which performs the
 * view lookups and serves as the returned Unbinder.
 */
package wtf.yawn.activities;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

/**
 * Generated binder for the {@link YawnDetailsActivity} class.
 *
 * @see ButterKnife
 */
public final class YawnDetailsActivity_ViewBinder implements ViewBinder<YawnDetailsActivity> {

    @Override
    public Unbinder bind(Finder finder, YawnDetailsActivity source, Object object) {
        return new YawnDetailsActivity_ViewBinding<>(source, finder, object);
    }
}
