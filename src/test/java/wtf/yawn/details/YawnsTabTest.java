package wtf.yawn.details;

import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import wtf.yawn.R;
import wtf.yawn.activities.ChatActivity;
import wtf.yawn.activities.MainActivity;
import wtf.yawn.activities.YawnDetailsActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class YawnsTabTest extends AppDriver {

    @Test
    public void listsYawnsNewestFirstAndOpensTheirDetails() throws Exception {
        severalDays();
        MainActivity main = start("anna");
        RecyclerView list = tab(main, 1, R.id.recyclerUserYawns, 7);
        String[] places = {"Lazienki", "Main Square", "Old Town", "Palace", "Old Town", "Lazienki", "Copernicus"};
        for (int i = 0; i < 7; i++) {
            View row = list.getChildAt(i);
            assertTrue(text(row, R.id.dateAgo), text(row, R.id.dateAgo).contains(" @ " + places[i]));
            assertEquals("received", "0101001".charAt(i) == '1', shown(row.findViewById(R.id.yawnBackAction)));
        }
        assertEquals("1", text(list.getChildAt(3), R.id.popularity));

        YawnDetailsActivity details = details(main, 3);
        waitFor(() -> screen(details).matches("Share\\|Ben\\|Chat\\|1 Yawn Back/\\(last \\d days ago\\)\\|"
                + "Traveled 2.0 km/\\(since \\d days ago\\)\\|Anna\\|#sleepy\\|"));
        // The yawn back's marker, on the path from the root.
        waitFor(() -> tapMap(details, R.id.main_map, 52.2497, 21.0122).matches("Anna Nowak\\| \\d days ago/from Old Town Market Square\\|"));
        details.findViewById(R.id.yawnBackBtn).performClick();
        started(ChatActivity.class);
    }

    @Test
    public void scrollingToTheEndLoadsMore() throws Exception {
        signUp("anna", "ben");
        for (int hours = 21; hours > 0; hours--) yawn("ben", "anna", hours == 21 ? "krakow-main-square" : "palace-of-culture", null, hours);
        MainActivity main = start("anna");
        ((TabLayout) main.findViewById(R.id.tabLayoutMain)).getTabAt(1).select();
        RecyclerView list = (RecyclerView) main.findViewById(R.id.recyclerUserYawns);
        waitFor(() -> list.getAdapter().getItemCount() == 20);
        list.smoothScrollToPosition(19);
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        waitFor(() -> list.getAdapter().getItemCount() == 21);
        list.scrollToPosition(20);
        idle();
        assertTrue(text(list.getChildAt(list.getChildCount() - 1), R.id.dateAgo).endsWith("@ Main Square"));
    }

    @Test
    public void withoutYawnsShowsTheEmptyText() throws Exception {
        signUp("dan");
        MainActivity main = start("dan");
        RecyclerView list = tab(main, 1, R.id.recyclerUserYawns, 0);
        waitFor(() -> shown(emptyText(list)));
        assertFalse(shown(list));
    }
}
