/*
 * Compound view that shows a circular photo with an optional name label and a chat indicator
 * image, inflated from one layout into this LinearLayout. init reads the photo width and height
 * from XML attributes, inflates the layout, finds the child views and applies the photo size; the
 * name stays hidden until setName runs. The size and margin setters change two LayoutParams
 * objects created in init. The nested Builder creates a view and forwards each option to these
 * setters.
 */
package wtf.yawn.activities.ui;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import wtf.yawn.R;
import wtf.yawn.common.CommonTools;

public class CircleImageWithNameView extends LinearLayout {
    private static final String TAG = CircleImageWithNameView.class.getCanonicalName();
    private ImageView imageChatIndicator;
    private String mName;
    private String mPhotoUrl;

    /**
     * Default photo size, taken as pixels when the photoWidth or photoHeight attribute is absent.
     */
    private float mWidth = 60;
    private float mHeight = 60;
    /**
     * Created by the first setPhotoSizeInPx(float, float) call in init; later size setters change
     * this same object.
     */
    private RelativeLayout.LayoutParams mLayoutParamsImage;
    /**
     * Attached to the root child in initLayoutParams; setMargins changes its margins in place.
     */
    private LinearLayout.LayoutParams mLayoutParamsRoot;
    private CircleImageView mUiImage;
    private TextView mUiName;
    private RelativeLayout mUiRoot;
    /**
     * Holds only what setImageDrawable was last given; photos loaded through Glide or Picasso do
     * not update it.
     */
    private Drawable mImageDrawable;

    public CircleImageWithNameView(Context context) {
        super(context);
        init(null, 0);
    }

    public CircleImageWithNameView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs, 0);
    }

    public CircleImageWithNameView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs, defStyle);
    }

    /**
     * defStyle is passed as the default style attribute. Both dimensions are read before the
     * TypedArray is recycled, since it must not be used after recycle.
     */
    private void init(AttributeSet attrs, int defStyle) {
        final TypedArray a = getContext().obtainStyledAttributes(
                attrs, R.styleable.CircleImageWithNameView, defStyle, 0);
        mWidth = a.getDimension(R.styleable.CircleImageWithNameView_photoWidth, mWidth);
        mHeight = a.getDimension(R.styleable.CircleImageWithNameView_photoHeight, mHeight);
        a.recycle();
        // Inflating with this view as the root attaches the layout's children here, so the
        // findViewById calls below only work after this line.
        inflate(getContext(), R.layout.circular_image_with_name_view, this);
        mUiImage = (CircleImageView) findViewById(R.id.circularImage);
        mUiName = (TextView) findViewById(R.id.tvName);
        mUiRoot = (RelativeLayout) findViewById(R.id.rootView);
        imageChatIndicator = (ImageView) findViewById(R.id.chatIndicator);
        // Must follow the mUiRoot lookup, because it sets params on that view.
        initLayoutParams();
        // getDimension already returns pixels. This also creates mLayoutParamsImage, which the
        // public size setters modify.
        setPhotoSizeInPx(mWidth, mHeight);
        if (mPhotoUrl != null) {
            Glide.with(getContext()).load(mPhotoUrl).into(mUiImage);
        }
        mUiName.setVisibility(GONE);
    }

    private void initLayoutParams() {
        mLayoutParamsRoot = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        mUiRoot.setLayoutParams(mLayoutParamsRoot);
    }

    public String getName() {
        return mName;
    }

    /**
     * Setting text also shows the label, so a name set after setNameVisible(false) becomes visible
     * again.
     */
    public void setName(String name) {
        mName = name;
        mUiName.setText(mName);
        mUiName.setVisibility(VISIBLE);
    }

    public void setNameVisible(boolean visible) {
        if (visible) {
            mUiName.setVisibility(VISIBLE);
        } else {
            mUiName.setVisibility(GONE);
        }
    }

    public void setChatIndicatorVisibility(boolean isVisible) {
        if (isVisible) {
            if (imageChatIndicator != null) {
                imageChatIndicator.setVisibility(VISIBLE);
            }
        } else {
            if (imageChatIndicator != null) {
                imageChatIndicator.setVisibility(GONE);
            }
        }
    }

    public String getPhotoUrl() {
        return mPhotoUrl;
    }

    public void setPhotoUrlGlide(String photoUrl) {
        mPhotoUrl = photoUrl;
        Glide.with(getContext()).load(mPhotoUrl).into(mUiImage);
    }

    /**
     * Unlike the Glide variant, this shows the facebook_silhouette drawable while the photo loads
     * and if the load fails.
     */
    public void setPhotoUrlPicasso(String photoUrl) {
        mPhotoUrl = photoUrl;
        Picasso.with(getContext()).load(mPhotoUrl).placeholder(R.drawable.facebook_silhouette)
                .error(R.drawable.facebook_silhouette).into(mUiImage);
    }

    /**
     * Converts dp with the display density and applies the result to both sides, e.g. 40dp at
     * density 2.0 becomes 80px square.
     */
    public void setPhotoSizeInDp(int sizeInDp) {
        setPhotoSizeInPx(convertDpToPixels(sizeInDp));
    }

    /**
     * Writes the same value to width and height of the params object that init attached to the
     * image, so the photo stays square.
     */
    public void setPhotoSizeInPx(int sizeInPx) {
        mLayoutParamsImage.width = sizeInPx;
        mLayoutParamsImage.height = sizeInPx;
    }

    /**
     * Casting truncates fractional pixels, e.g. 60.7f becomes 60.
     */
    private void setPhotoSizeInPx(float widthInPx, float heightInPx) {
        if (mLayoutParamsImage == null) {
            mLayoutParamsImage = new RelativeLayout.LayoutParams((int) widthInPx, (int) heightInPx);
        } else {
            mLayoutParamsImage.width = (int) widthInPx;
            mLayoutParamsImage.height = (int) heightInPx;
        }
        mUiImage.setLayoutParams(mLayoutParamsImage);
    }

    /**
     * getDimension returns pixels already scaled for the display; the cast drops the fraction.
     */
    public void setPhotoSizeFromResources(int photoResource) {
        setPhotoSizeInPx((int) getContext().getResources().getDimension(photoResource));
    }

    /**
     * Goes through setMargins, so the top, right and bottom margins are reset to 0.
     */
    public void setMarginLeft(int leftInDp) {
        if (mLayoutParamsRoot != null) {
            setMargins(leftInDp, 0, 0, 0);
        }
    }

    /**
     * All four values are in dp and are converted one at a time; nothing happens if the root
     * params are null.
     */
    public void setMargins(int leftInDp, int topInDp, int rightInDp, int bottomInDp) {
        if (mLayoutParamsRoot != null) {
            int left = convertDpToPixels(leftInDp);
            int top = convertDpToPixels(topInDp);
            int right = convertDpToPixels(rightInDp);
            int bottom = convertDpToPixels(bottomInDp);

            mLayoutParamsRoot.setMargins(left, top, right, bottom);
        }
    }

    /**
     * applyDimension multiplies dp by the display density and the cast truncates, e.g. 5dp at
     * density 1.5 gives 7.5 and then 7px.
     */
    private int convertDpToPixels(int dpSize) {
        Resources resources = getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        int px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpSize, metrics);
        return px;
    }

    public Drawable getImageDrawable() {
        return mImageDrawable;
    }

    public void setImageDrawable(Drawable imageDrawable) {
        mImageDrawable = imageDrawable;
        mUiImage.setImageDrawable(imageDrawable);
    }

    public CircleImageView getUiImage() {
        return mUiImage;
    }

    public void setBorderColor(int color) {
        mUiImage.setBorderColor(color);
    }

    /**
     * Converts dp to pixels through CommonTools before setting the border on the circle image.
     */
    public void setBorderWidth(int dpWidth) {
        int pxWidth = (int) CommonTools.convertDpToPixel(dpWidth, getContext());
        mUiImage.setBorderWidth(pxWidth);
    }

    /**
     * context must be called first, because it creates the view that every other method changes
     * and that build returns (null if context was never called). Calling context again starts a
     * new view and drops the earlier settings.
     */
    public static class Builder {
        private CircleImageWithNameView circleImageWithNameView;

        public Builder context(Context context) {
            circleImageWithNameView = new CircleImageWithNameView(context);
            return this;
        }

        /**
         * A null or empty name is skipped, so the label stays hidden; the photo URL methods
         * likewise skip an empty URL and start no load.
         */
        public Builder name(String name) {
            if (!TextUtils.isEmpty(name)) {
                circleImageWithNameView.setName(name);
            }
            return this;
        }

        public Builder glidePhotoUrl(String photoUrl) {
            if (!TextUtils.isEmpty(photoUrl)) {
                circleImageWithNameView.setPhotoUrlGlide(photoUrl);
            }
            return this;
        }

        public Builder picassoPhotoUrl(String photoUrl) {
            if (!TextUtils.isEmpty(photoUrl)) {
                circleImageWithNameView.setPhotoUrlPicasso(photoUrl);
            }
            return this;
        }

        public CircleImageWithNameView build() {
            return circleImageWithNameView;
        }

        public Builder borderColor(int color) {
            circleImageWithNameView.setBorderColor(color);
            return this;
        }

        public Builder borderWidth(int dpWidth) {
            circleImageWithNameView.setBorderWidth(dpWidth);
            return this;
        }

        public Builder chatIndicator(boolean isVisible) {
            circleImageWithNameView.setChatIndicatorVisibility(isVisible);
            return this;
        }

        public Builder clickListener(OnClickListener onClickListener) {
            circleImageWithNameView.setOnClickListener(onClickListener);
            return this;
        }

        public Builder photoSize(int sizeResource) {
            circleImageWithNameView.setPhotoSizeFromResources(sizeResource);
            return this;
        }

        public Builder photosSizeInDp(int sizeInDp) {
            circleImageWithNameView.setPhotoSizeInDp(sizeInDp);
            return this;
        }

        /**
         * Takes its arguments as left, top, bottom, right and passes them to setMargins in left,
         * top, right, bottom order; all values are in dp.
         */
        public Builder margins(int left, int top, int bottom, int right) {
            circleImageWithNameView.setMargins(left, top, right, bottom);
            return this;
        }

        public Builder leftMargin(int left) {
            circleImageWithNameView.setMarginLeft(left);
            return this;
        }

    }
}
