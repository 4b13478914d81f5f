package wtf.yawn.activities.ui.map;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Makes the avatars of a horizontal list overlap: every item but the first is pulled left.
 */
public class OverlapDecoration extends RecyclerView.ItemDecoration {
    // In dp; the cluster avatars are 40 dp wide.
    private static final int OVERLAP_DP = 12;

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        if (parent.getChildAdapterPosition(view) > 0) {
            int overlap = (int) (OVERLAP_DP * view.getResources().getDisplayMetrics().density);
            outRect.set(-overlap, 0, 0, 0);
        }
    }
}
