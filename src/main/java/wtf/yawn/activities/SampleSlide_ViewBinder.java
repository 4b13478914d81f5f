package wtf.yawn.activities;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

/**
 * Generated binder for the {@link SampleSlide} class.
 *
 * @see ButterKnife
 */
public final class SampleSlide_ViewBinder implements ViewBinder<SampleSlide> {

    /**
     * Creates the binding that fills SampleSlide's view fields from the given root.
     */
    @Override
    public Unbinder bind(Finder finder, SampleSlide source, Object object) {
        return new SampleSlide_ViewBinding<>(source, finder, object);
    }
}
