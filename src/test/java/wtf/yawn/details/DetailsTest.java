package wtf.yawn.details;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.parceler.Parcels;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;

import wtf.yawn.R;
import wtf.yawn.activities.FriendsListActivity;
import wtf.yawn.activities.HashtagActivity;
import wtf.yawn.activities.MainActivity;
import wtf.yawn.activities.ProfileActivity;
import wtf.yawn.activities.YawnDetailsActivity;
import wtf.yawn.api.Hashtag;
import wtf.yawn.api.retro.UserSimple;
import wtf.yawn.push.PushListenerService;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DetailsTest extends AppDriver {

    @Test
    public void notificationOpensTheYawnWithTheYawnBackButton() throws Exception {
        signUp("anna", "ben");
        start("anna");
        String key = yawn("ben", "anna", "palace-of-culture", null, 0, "sleepy");
        Intent push = new Intent(RuntimeEnvironment.getApplication(), PushListenerService.class);
        JsonElement message = http("GET", "push/messages?devicetoken=" + FirebaseInstanceId.getInstance().getToken(), null).getAsJsonArray().get(0);
        for (Map.Entry<String, JsonElement> e : message.getAsJsonObject().entrySet()) push.putExtra(e.getKey(), e.getValue().getAsString());
        Robolectric.buildService(PushListenerService.class, push).create().startCommand(0, 1);
        NotificationManager notifications = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(notifications).getAllNotifications().get(0);
        Intent[] opened = shadowOf(notification.contentIntent).getSavedIntents();

        controller = Robolectric.buildActivity(YawnDetailsActivity.class, opened[opened.length - 1]).setup();
        Activity details = controller.get();
        waitFor(() -> screen(details).matches("Share\\|Ben\\|Yawn back\\|No Yawn Backs/\\|Traveled 0.0 km/\\(since .*\\)\\|Anna\\|#sleepy\\|"));
        details.findViewById(R.id.yawnBackBtn).performClick();
        assertEquals(key, started(FriendsListActivity.class).getStringExtra("FriendsListActivity.EXTRAS_YAWN_KEY"));
    }

    @Test
    public void bottomButtonIsNoneForTheAuthorAndExpiredWhenLate() throws Exception {
        severalDays();
        MainActivity main = start("anna");
        assertFalse(shown(details(main, 0).findViewById(R.id.yawnBackBtn)));
        Button late = (Button) details(main, 1).findViewById(R.id.yawnBackBtn);
        assertEquals("Expired", late.getText().toString());
        assertFalse(late.isEnabled());
    }

    @Test
    public void hashtagOpensItsPage() throws Exception {
        severalDays();
        MainActivity main = start("anna");
        View tag = ((ViewGroup) details(main, 3).findViewById(R.id.hashtags)).getChildAt(0);
        tag.performClick();
        Activity page = next(HashtagActivity.class);
        waitFor(() -> text(page, R.id.textPopularity).equals("2"));
        assertTrue(screen(page).matches("#sleepy\\|2\\|Last:  \\d days ago\\|Add\\|"));
        waitFor(() -> tapMap(page, R.id.map_ui, 52.2318, 21.0060).startsWith("Palace of Culture and Science/Ben/"));
        RecyclerView authors = (RecyclerView) page.findViewById(R.id.recyclerUsersHashtags);
        waitFor(() -> authors.getChildCount() == 2);
        authors.getChildAt(0).findViewById(R.id.author_photo).performClick();

        UserSimple author = Parcels.unwrap(started(ProfileActivity.class).getParcelableExtra("EXTRAS_USER_PARCEL"));
        assertEquals("Cleo Martin", author.name);
        page.findViewById(R.id.fab_add).performClick();
        assertEquals("sleepy", started(FriendsListActivity.class).getStringExtra("FriendsListActivity.EXTRAS_HASHTAG"));
    }

    @Test
    public void hotTabListsHashtagsByPopularity() throws Exception {
        severalDays();
        RecyclerView hot = tab(start("anna"), 3, R.id.recyclerHot, 2);
        assertEquals("#sleepy|2|#monday|1|", screen(hot));
        hot.getChildAt(0).performClick();
        Hashtag tag = Parcels.unwrap(started(HashtagActivity.class).getParcelableExtra("hashtag"));
        assertEquals("sleepy", tag.getTag());
    }

    @Test
    public void shareOpensTheYawnsLink() throws Exception {
        String key = severalDays();
        YawnDetailsActivity details = details(start("anna"), 3);
        shadowOf(details).clickMenuItem(R.id.action_share);
        Intent link = shadowOf(details).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals("https://yaw.live/" + key, link.getDataString());
    }
}
