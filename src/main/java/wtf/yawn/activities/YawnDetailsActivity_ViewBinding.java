/*
 * Fills the view fields of YawnDetailsActivity from an inflated hierarchy and wires the yawn-back
 * button's click to clickYawnBack. The constructor does every lookup at once and throws if any
 * required id is missing or has the wrong type. It keeps the button view so that unbind can detach
 * its listener. unbind nulls every field, removes the listener and clears target, after which a
 * second call throws.
 */
package wtf.yawn.activities;

import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;

import com.greenfrvr.hashtagview.HashtagView;

import de.hdodenhof.circleimageview.CircleImageView;

import wtf.yawn.R;
import wtf.yawn.activities.ui.map.MapViewTouchDetection;

/**
 * Generated binding for the {@link YawnDetailsActivity} class.
 * <p>
 * Call {@link Unbinder#unbind()} to clear references.
 *
 * @see ButterKnife
 */
public class YawnDetailsActivity_ViewBinding<T extends YawnDetailsActivity> implements Unbinder {

    /**
     * The constructor sets this and unbind clears it, so null marks the binding as already
     * released.
     */
    protected T target;

    /**
     * This is kept so unbind can still remove the click listener after the activity's button field
     * is nulled.
     */
    private View yawnBackBtnView;

    public YawnDetailsActivity_ViewBinding(T target, Finder finder, Object object) {
        this.target = target;

        target.mBottomSheetViewGroup = finder.findRequiredViewAsType(
                object, R.id.bottomSheetLayout, "field 'mBottomSheetViewGroup'", RelativeLayout.class);

        target.mUiMapView = finder.findRequiredViewAsType(
                object, R.id.main_map, "field 'mUiMapView'", MapViewTouchDetection.class);

        target.mUiToolbar = finder.findRequiredViewAsType(
                object, R.id.toolbar, "field 'mUiToolbar'", Toolbar.class);

        target.mUiImageAuthor = finder.findRequiredViewAsType(
                object, R.id.details_author_photo, "field 'mUiImageAuthor'", CircleImageView.class);

        target.chatIndicator = finder.findRequiredViewAsType(
                object, R.id.chatIndicator, "field 'chatIndicator'", ImageView.class);

        target.mUiToLayout = finder.findRequiredViewAsType(
                object, R.id.toLayout, "field 'mUiToLayout'", RelativeLayout.class);

        target.mUiToLayoutAvatars = finder.findRequiredViewAsType(
                object, R.id.toLayoutAvatars, "field 'mUiToLayoutAvatars'", LinearLayout.class);

        // The button is fetched untyped first because the same view backs both the field and the
        // click listener. The description names both for the error message.
        View view = finder.findRequiredView(object, R.id.yawnBackBtn, "field 'mUiButtonYawnBack' and method 'clickYawnBack'");
        // castView checks that the view is a Button and throws with the field name otherwise.
        target.mUiButtonYawnBack = finder.castView(view, R.id.yawnBackBtn, "field 'mUiButtonYawnBack'", Button.class);

        yawnBackBtnView = view;
        // The debouncing listener filters out rapid repeated clicks, so a burst of taps does not
        // call clickYawnBack again and again.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                // This calls through the constructor parameter, not this.target, so clearing the
                // field does not affect it. Removing the listener in unbind is what stops these
                // calls.
                target.clickYawnBack();
            }
        });

        target.mUiTextAuthorName = finder.findRequiredViewAsType(
                object, R.id.details_author_name, "field 'mUiTextAuthorName'", TextView.class);

        target.mUiTextPopularity = finder.findRequiredViewAsType(
                object, R.id.details_yawns_popularity, "field 'mUiTextPopularity'", TextView.class);

        target.mUiTextDistance = finder.findRequiredViewAsType(
                object, R.id.details_distance, "field 'mUiTextDistance'", TextView.class);

        target.mUiHashtags = finder.findRequiredViewAsType(
                object, R.id.hashtags, "field 'mUiHashtags'", HashtagView.class);

        target.mUiProgressBar = finder.findRequiredViewAsType(
                object, R.id.progressBar, "field 'mUiProgressBar'", ProgressBar.class);

        target.mUiProgressBarLayout = finder.findRequiredViewAsType(
                object, R.id.progressLayout, "field 'mUiProgressBarLayout'", FrameLayout.class);

        target.mUiMapViewGroup = finder.findRequiredViewAsType(
                object, R.id.mapViewGroup, "field 'mUiMapViewGroup'", RelativeLayout.class);
    }

    @Override
    public void unbind() {
        T target = this.target;
        // target doubles as the bound flag, so unbinding twice throws instead of running against a
        // null activity.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.mBottomSheetViewGroup = null;
        target.mUiMapView = null;
        target.mUiToolbar = null;
        target.mUiImageAuthor = null;
        target.chatIndicator = null;
        target.mUiToLayout = null;
        target.mUiToLayoutAvatars = null;
        target.mUiButtonYawnBack = null;
        target.mUiTextAuthorName = null;
        target.mUiTextPopularity = null;
        target.mUiTextDistance = null;
        target.mUiHashtags = null;
        target.mUiProgressBar = null;
        target.mUiProgressBarLayout = null;
        target.mUiMapViewGroup = null;

        // The listener is removed before the stored view is dropped, because afterwards there is
        // no reference left to detach it from.
        yawnBackBtnView.setOnClickListener(null);
        yawnBackBtnView = null;

        this.target = null;
    }
}
