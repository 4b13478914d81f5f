package wtf.yawn.activities;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

/**
 * Generated binder for the {@link MainActivity} class.
 *
 * @see ButterKnife
 */
public final class MainActivity_ViewBinder implements ViewBinder<MainActivity> {

    @Override
    public Unbinder bind(Finder finder, MainActivity source, Object object) {
        return new MainActivity_ViewBinding<>(source, finder, object);
    }
}
