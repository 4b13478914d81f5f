/*
 * Copies the four views SampleSlide needs from an inflated hierarchy into its annotated fields,
 * and can null them again later. The constructor performs the lookups, and a single unbind undoes
 * them.
 */
package wtf.yawn.activities;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import wtf.yawn.R;

/**
 * Generated binding for the {@link SampleSlide} class.
 * <p>
 * Call {@link Unbinder#unbind()} to clear references.
 *
 * @see ButterKnife
 */
public class SampleSlide_ViewBinding<T extends SampleSlide> implements Unbinder {

    protected T target;

    public SampleSlide_ViewBinding(T target, Finder finder, Object object) {
        this.target = target;

        // Each findRequiredViewAsType throws an exception that names the field when the id is
        // absent or the view has another type, so a layout mismatch shows up at bind time.
        target.mLayoutIntro = finder.findRequiredViewAsType(
                object, R.id.layoutIntro, "field 'mLayoutIntro'", LinearLayout.class);

        target.mTvTitle = finder.findRequiredViewAsType(
                object, R.id.title, "field 'mTvTitle'", TextView.class);

        target.mTvDescription = finder.findRequiredViewAsType(
                object, R.id.description, "field 'mTvDescription'", TextView.class);

        target.mImageView = finder.findRequiredViewAsType(
                object, R.id.image, "field 'mImageView'", ImageView.class);
    }

    @Override
    public void unbind() {
        T target = this.target;
        // A second unbind throws, because the first one already cleared target.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.mLayoutIntro = null;
        target.mTvTitle = null;
        target.mTvDescription = null;
        target.mImageView = null;

        this.target = null;
    }
}
