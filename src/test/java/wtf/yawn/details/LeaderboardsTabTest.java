package wtf.yawn.details;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.parceler.Parcels;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

import wtf.yawn.R;
import wtf.yawn.activities.MainActivity;
import wtf.yawn.activities.ProfileActivity;
import wtf.yawn.activities.YawnDetailsActivity;
import wtf.yawn.api.retro.UserSimple;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class LeaderboardsTabTest extends AppDriver {

    @Test
    public void ranksByTheBestYawnOfTheSpanAndOpensYawnAndProfile() throws Exception {
        severalDays();
        MainActivity main = start("anna");
        RecyclerView list = tab(main, 2, R.id.leaderboard_recycler_view, 2);
        assertEquals("1| 1 |Ben Walker|Palace of Culture and Science|2| 0 |Anna Nowak|Lazienki Park|", screen(list));
        main.findViewById(R.id.last_month_fab).performClick();
        waitFor(() -> screen(list).equals("1| 2 |Cleo Martin|Copernicus Science Centre|"
                + "2| 1 |Ben Walker|Palace of Culture and Science|3| 0 |Anna Nowak|Lazienki Park|"));

        list.getChildAt(0).performClick();
        YawnDetailsActivity details = (YawnDetailsActivity) next(YawnDetailsActivity.class);
        waitFor(() -> text(details, R.id.details_author_name).equals("Cleo"));
        list.getChildAt(1).findViewById(R.id.raw_person_photo).performClick();
        UserSimple user = Parcels.unwrap(started(ProfileActivity.class).getParcelableExtra("EXTRAS_USER_PARCEL"));
        assertEquals("Ben Walker", user.name);

        // Cleo yawns back Anna's newest yawn; a pull shows it, still over the month.
        yawn("cleo", "anna", "palace-of-culture", server.db.get("users-profiles/" + uid("anna") + "/lastYawn/key").getAsString(), 0);
        pull(main.findViewById(R.id.swipeRefreshLeaderboards));
        waitFor(() -> screen(list).contains("1| 2 |Cleo Martin|") && screen(list).contains("| 1 |Anna Nowak|Lazienki Park|"));

        main.findViewById(R.id.last_day_fab).performClick();
        waitFor(() -> screen(list).equals("1| 1 |Anna Nowak|Lazienki Park|2| 0 |Cleo Martin|Palace of Culture and Science|"));
    }

    @Test
    public void recreatedActivityKeepsTheRows() throws Exception {
        severalDays();
        tab(start("anna"), 2, R.id.leaderboard_recycler_view, 2);
        controller.recreate();
        tab((MainActivity) controller.get(), 2, R.id.leaderboard_recycler_view, 2);
    }

    @Test
    public void failedRequestShowsTheErrorText() throws Exception {
        signUp("anna");
        MainActivity main = start("anna");
        server.stop();
        RecyclerView list = tab(main, 2, R.id.leaderboard_recycler_view, 0);
        waitFor(() -> main.getString(R.string.error_try).equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(shown(emptyText(list)));
    }

    /** A pull to refresh, as the layout reports it to its listener once the spinner has settled. */
    private static void pull(View layout) throws Exception {
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(layout)).onRefresh();
    }
}
