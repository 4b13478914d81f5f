/*
 * Builds one intro slide from an arguments bundle. onCreate copies the image resource id, texts,
 * optional typeface names and colours into fields. When saved state exists, onActivityCreated
 * overwrites those fields with it. onCreateView inflates the subclass's layout and pushes the
 * fields into its title, description, image and main views. getDefaultBackgroundColor reports the
 * configured colour, and setBackgroundColor repaints the main layout, so setBackgroundColor needs
 * onCreateView to have run first.
 */
package wtf.yawn.activities.intro;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.GlideDrawableImageViewTarget;
import com.github.paolorotolo.appintro.ISlideBackgroundColorHolder;
import com.github.paolorotolo.appintro.ISlideSelectionListener;

import wtf.yawn.R;

/**
 * A fragment representing a single intro slide with a title, a description and an animated image.
 * Use this class as a base for your fragments.
 */
public abstract class AppIntroBaseFragmentCustom extends Fragment implements ISlideBackgroundColorHolder, ISlideSelectionListener {

    /**
     * Keys used both for the arguments read in onCreate and for the state written in
     * onSaveInstanceState.
     */
    protected static final String ARG_DRAWABLE = "drawable";
    protected static final String ARG_TITLE = "title";
    protected static final String ARG_TITLE_TYPEFACE = "title_typeface";
    protected static final String ARG_DESC = "desc";
    protected static final String ARG_DESC_TYPEFACE = "desc_typeface";
    protected static final String ARG_BG_COLOR = "bg_color";
    protected static final String ARG_DESC_COLOR = "desc_color";
    protected static final String ARG_TITLE_COLOR = "title_color";
    private static final String TAG = AppIntroBaseFragmentCustom.class.getCanonicalName();
    /**
     * Resource id handed to Glide, which can play it as an animated GIF.
     */
    private int drawable;
    private int bgColor;
    private String title;
    private String titleTypeface;
    private String description;
    private String descTypeface;
    /**
     * Zero means no colour was given, and the TextView keeps the colour from its layout.
     */
    private int titleColor;
    private int descColor;

    /**
     * Assigned in onCreateView and null before then, so setBackgroundColor fails if it is called
     * before the view exists.
     */
    private LinearLayout mainLayout;

    public AppIntroBaseFragmentCustom() {
    }

    /**
     * Layout inflated in onCreateView; it must contain views with ids title, description, image
     * and main, and main must be a LinearLayout or the cast throws.
     */
    protected abstract int getLayoutId();

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps this fragment object, and so its fields, when the activity is recreated, instead
        // of building a new instance.
        setRetainInstance(true);
        // Absent or empty arguments leave every field at its default: zero for ids and colours,
        // null for strings.
        if (getArguments() != null && getArguments().size() != 0) {
            this.drawable = getArguments().getInt(ARG_DRAWABLE);
            this.title = getArguments().getString(ARG_TITLE);
            // A missing typeface key gives an empty string rather than null; a missing colour key
            // gives 0, the same value getInt would return anyway.
            this.titleTypeface = getArguments().containsKey(ARG_TITLE_TYPEFACE) ? getArguments().getString(ARG_TITLE_TYPEFACE) : "";
            this.description = getArguments().getString(ARG_DESC);
            this.descTypeface = getArguments().containsKey(ARG_DESC_TYPEFACE) ? getArguments().getString(ARG_DESC_TYPEFACE) : "";
            this.bgColor = getArguments().getInt(ARG_BG_COLOR);
            this.titleColor = getArguments().containsKey(ARG_TITLE_COLOR) ? getArguments().getInt(ARG_TITLE_COLOR) : 0;
            this.descColor = getArguments().containsKey(ARG_DESC_COLOR) ? getArguments().getInt(ARG_DESC_COLOR) : 0;
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (savedInstanceState != null) {
            this.drawable = savedInstanceState.getInt(ARG_DRAWABLE);
            this.title = savedInstanceState.getString(ARG_TITLE);
            this.titleTypeface = savedInstanceState.getString(ARG_TITLE_TYPEFACE);
            this.description = savedInstanceState.getString(ARG_DESC);
            this.descTypeface = savedInstanceState.getString(ARG_DESC_TYPEFACE);
            this.bgColor = savedInstanceState.getInt(ARG_BG_COLOR);
            this.titleColor = savedInstanceState.getInt(ARG_TITLE_COLOR);
            this.descColor = savedInstanceState.getInt(ARG_DESC_COLOR);
        }
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(getLayoutId(), container, false);

        final TextView titleText = (TextView) view.findViewById(R.id.title);
        TextView descText = (TextView) view.findViewById(R.id.description);
        ImageView iconImage = (ImageView) view.findViewById(R.id.image);
        mainLayout = (LinearLayout) view.findViewById(R.id.main);

        titleText.setText(title);
        // Zero is fully transparent black, so it serves as the "not set" marker and can never be
        // applied as a real colour.
        if (titleColor != 0) titleText.setTextColor(titleColor);

        descText.setText(description);
        if (descColor != 0) descText.setTextColor(descColor);

        loadGif(iconImage, drawable);

        mainLayout.setBackgroundColor(bgColor);

        return view;
    }

    private void loadGif(ImageView image, int gif) {
        // Going through a GlideDrawableImageViewTarget lets an animated GIF play, and
        // Glide.with(this) ties the request to this fragment's lifecycle.
        GlideDrawableImageViewTarget imageViewTarget = new GlideDrawableImageViewTarget(image);
        Glide.with(this).load(gif).into(imageViewTarget);
    }

    @Override
    public void onSaveInstanceState(Bundle out) {
        // Written under the same keys that onActivityCreated reads back.
        out.putInt(ARG_DRAWABLE, drawable);
        out.putString(ARG_TITLE, title);
        out.putString(ARG_DESC, description);
        out.putInt(ARG_BG_COLOR, bgColor);
        out.putInt(ARG_TITLE_COLOR, titleColor);
        out.putInt(ARG_DESC_COLOR, descColor);
        super.onSaveInstanceState(out);
    }

    @Override
    public int getDefaultBackgroundColor() {
        // Returns the colour from the arguments, not any colour applied later through
        // setBackgroundColor.
        return this.bgColor;
    }

    @Override
    public void setBackgroundColor(int backgroundColor) {
        mainLayout.setBackgroundColor(backgroundColor);
    }

    @Override
    public void onSlideSelected() {
    }

    @Override
    public void onSlideDeselected() {
    }
}
