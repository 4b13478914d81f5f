/*
 * addTo returns the instance already stored in the view's tag or creates a new one, and the
 * constructor stores itself in that tag. A second addTo therefore reuses the instance instead of
 * adding another attach listener. Every child attached to the window gets the one shared click
 * listener. A click looks up the child's adapter position and forwards it to whatever listener is
 * set at that moment.
 */
package wtf.yawn.activities.ui;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import wtf.yawn.R;

/**
 * Item clicks for a RecyclerView: each attached row gets a click listener that reports the row's
 * adapter position. One instance per RecyclerView, kept in its item_click_support tag.
 */
public class ItemClickSupport {

    private final RecyclerView mRecyclerView;
    private OnItemClickListener mOnItemClickListener;

    private final View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int position = mRecyclerView.getChildAdapterPosition(v);
            // A click is dropped when no listener is set or when the view has no adapter position,
            // such as a row being removed.
            if (mOnItemClickListener != null && position != RecyclerView.NO_POSITION) {
                mOnItemClickListener.onItemClicked(mRecyclerView, position, v);
            }
        }
    };

    private ItemClickSupport(RecyclerView recyclerView) {
        mRecyclerView = recyclerView;
        mRecyclerView.setTag(R.id.item_click_support, this);
        mRecyclerView.addOnChildAttachStateChangeListener(new RecyclerView.OnChildAttachStateChangeListener() {
            @Override
            public void onChildViewAttachedToWindow(View view) {
                view.setOnClickListener(mOnClickListener);
            }

            @Override
            public void onChildViewDetachedFromWindow(View view) {
            }
        });
    }

    public static ItemClickSupport addTo(RecyclerView view) {
        ItemClickSupport support = (ItemClickSupport) view.getTag(R.id.item_click_support);
        if (support == null) {
            support = new ItemClickSupport(view);
        }
        return support;
    }

    /**
     * Replaces any earlier listener. Returning this lets the call follow addTo in a chain.
     */
    public ItemClickSupport setOnItemClickListener(OnItemClickListener listener) {
        mOnItemClickListener = listener;
        return this;
    }

    public interface OnItemClickListener {
        void onItemClicked(RecyclerView recyclerView, int position, View v);
    }
}
