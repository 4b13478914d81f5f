// Stands in for HashtagView (com.greenfrvr.hashtagview): a wrapping row of tags, one TextView per item, that reports taps.
package com.greenfrvr.hashtagview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class HashtagView extends ViewGroup {

    public interface DataTransform<T> {
        CharSequence prepare(T item);
    }

    public interface DataStateTransform<T> extends DataTransform<T> {
        CharSequence prepareSelected(T item);
    }

    public interface TagsClickListener {
        void onItemClicked(Object item);
    }

    private final List<TagsClickListener> clickListeners = new ArrayList<>();

    public HashtagView(Context context) {
        super(context);
    }

    public HashtagView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public <T> void setData(List<T> list, DataTransform<T> transform) {
        removeAllViews();
        for (T item : list) {
            addTag(item, transform.prepare(item));
        }
    }

    public <T> void setData(List<T> list, DataStateTransform<T> transform) {
        removeAllViews();
        for (T item : list) {
            // Every item shows its selected text in this stub, unlike HashtagView, which uses
            // prepareSelected only for selected tags and prepare for the rest.
            addTag(item, transform.prepareSelected(item));
        }
    }

    public void addOnTagClickListener(TagsClickListener listener) {
        clickListeners.add(listener);
    }

    private void addTag(Object item, CharSequence text) {
        TextView tag = new TextView(getContext());
        int padding = Math.round(4 * getResources().getDisplayMetrics().density);
        tag.setPadding(2 * padding, padding, 2 * padding, padding);
        tag.setText(text);
        tag.setOnClickListener(view -> {
            for (TagsClickListener listener : clickListeners) {
                listener.onItemClicked(item);
            }
        });
        addView(tag);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        boolean unbounded = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED;
        int maxWidth = unbounded ? Integer.MAX_VALUE : MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
        int childWidthSpec = unbounded ? MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED)
                : MeasureSpec.makeMeasureSpec(Math.max(maxWidth, 0), MeasureSpec.AT_MOST);
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).measure(childWidthSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        }
        int[] size = arrange(maxWidth, false);
        setMeasuredDimension(resolveSize(size[0] + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
                resolveSize(size[1] + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        arrange(right - left - getPaddingLeft() - getPaddingRight(), true);
    }

    /** Places the tags left to right, starting a new row where one would not fit; returns the width and height used. */
    private int[] arrange(int maxWidth, boolean layout) {
        int x = 0, y = 0, rowHeight = 0, width = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int childWidth = child.getMeasuredWidth();
            int childHeight = child.getMeasuredHeight();
            if (x > 0 && x + childWidth > maxWidth) {
                x = 0;
                y += rowHeight;
                rowHeight = 0;
            }
            if (layout) {
                child.layout(getPaddingLeft() + x, getPaddingTop() + y, getPaddingLeft() + x + childWidth, getPaddingTop() + y + childHeight);
            }
            x += childWidth;
            width = Math.max(width, x);
            rowHeight = Math.max(rowHeight, childHeight);
        }
        return new int[]{width, y + rowHeight};
    }
}
