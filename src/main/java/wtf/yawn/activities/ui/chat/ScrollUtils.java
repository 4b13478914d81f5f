package wtf.yawn.activities.ui.chat;

import android.support.v7.widget.RecyclerView;

public class ScrollUtils {

    private static final long SCROLL_DELAY_MS = 100;

    /**
     * Scrolls the list to its first item once the pending layout has run.
     */
    public static void scrollToTopAfterDelay(final RecyclerView recyclerView, final RecyclerView.Adapter adapter) {
        recyclerView.postDelayed(() -> {
            if (adapter.getItemCount() > 0) {
                recyclerView.scrollToPosition(0);
            }
        }, SCROLL_DELAY_MS);
    }
}
