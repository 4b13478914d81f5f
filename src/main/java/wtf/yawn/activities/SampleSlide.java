/*
 * Builds one intro slide as a support Fragment that shows a title, a description, an image and a
 * background colour. newInstance packs the four values into the argument Bundle, and onCreate
 * reads them back into fields. onCreateView inflates the layout and binds the annotated views, and
 * onViewCreated pushes the values into those views and starts the image load. The keys in
 * newInstance and onCreate must match exactly.
 */
package wtf.yawn.activities;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.GlideDrawableImageViewTarget;

import wtf.yawn.R;

public class SampleSlide extends Fragment {

    /**
     * These defaults remain only when the fragment has no arguments Bundle.
     */
    private String mTitle = "";
    private String mDescription = "";
    private int mDrawableId = R.drawable.leniwiec_lornetka;
    private int mBackgroundColor = R.color.colorAccent;

    @BindView(R.id.image) ImageView mImageView;
    @BindView(R.id.layoutIntro) LinearLayout mLayoutIntro;
    @BindView(R.id.title) TextView mTvTitle;
    @BindView(R.id.description) TextView mTvDescription;

    /**
     * backgroundColor is a colour resource id, not an ARGB value, because onViewCreated resolves
     * it through getResources().getColor.
     */
    public static SampleSlide newInstance(String title, String description,
                                          int drawableId, int backgroundColor) {
        SampleSlide slide = new SampleSlide();
        Bundle bundleArgs = new Bundle();

        bundleArgs.putString("mTvTitle", title);
        bundleArgs.putString("desc", description);
        bundleArgs.putInt("drawable", drawableId);
        bundleArgs.putInt("bgColor", backgroundColor);
        slide.setArguments(bundleArgs);

        return slide;
    }

    // --- Lifecycle handlers ---

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // When arguments are present, every field is overwritten, and a missing key gives null or
        // 0 rather than the defaults above.
        if (getArguments() != null) {
            mTitle = getArguments().getString("mTvTitle");
            mDescription = getArguments().getString("desc");
            mDrawableId = getArguments().getInt("drawable");
            mBackgroundColor = getArguments().getInt("bgColor");
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_intro_custom, container, false);
        ButterKnife.bind(this, view);

        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The bound views are non-null here because onCreateView ran ButterKnife.bind before
        // returning the view.
        mLayoutIntro.setBackgroundColor(getResources().getColor(mBackgroundColor));
        mTvTitle.setText(mTitle);
        mTvDescription.setText(mDescription);

        loadGif();
    }

    private void loadGif() {
        GlideDrawableImageViewTarget imageViewTarget =
                new GlideDrawableImageViewTarget(mImageView);
        // Glide loads the drawable resource id into a target that wraps the image view, with the
        // request tied to the host activity.
        Glide.with(getActivity()).load(mDrawableId).into(imageViewTarget);
    }
}
