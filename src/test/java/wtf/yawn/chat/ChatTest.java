/*
 * Tests ChatActivity between two accounts on one simulated device against the local stub backend.
 * setUp signs ben in first, keeps his push token, clears the stored sign-in and instance-id data,
 * then signs anna in and starts her next activity, so anna is the local user in every test. Each
 * test opens a chat with ben through openChat, writes messages or typing flags straight into the
 * stub's database, and polls with await until the activity's list or footer shows the change.
 * Helpers build message JSON shaped like the backend's, read the chat key through the app's own
 * Retrofit client, and read the stub's queued pushes over HTTP.
 */
package wtf.yawn.chat;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Scanner;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;
import wtf.yawn.R;
import wtf.yawn.YawnApplication;
import wtf.yawn.activities.ChatActivity;
import wtf.yawn.activities.LoginActivity;
import wtf.yawn.activities.ui.chat.MessageItemType;
import wtf.yawn.api.retro.UserSimple;
import wtf.yawn.common.SingletonRetrofit;

/** The chat: Anna (this device) chats with her friend Ben (signed up before on another device). */
@RunWith(RobolectricTestRunner.class)
public class ChatTest {
    private StubServer server;
    /**
     * Uids returned by sign-in, plus ben's push token, which is used to check the pushes sent to
     * him.
     */
    private String anna, ben, benToken;

    @Before
    public void signUpBenThenAnna() throws Exception {
        server = StubServer.startFromSettings();
        ben = signIn("ben");
        // Discards the activity that ben's sign-in started, so the next read returns the one
        // anna's sign-in starts.
        shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        benToken = FirebaseInstanceId.getInstance().getToken();
        // Clears both preference files and userLocal, so the second sign-in gets a new identity
        // instead of reusing ben's.
        for (String prefs : new String[]{"firebase_auth_stand_in", "firebase_iid_stand_in"}) {
            RuntimeEnvironment.getApplication().getSharedPreferences(prefs, Context.MODE_PRIVATE).edit().clear().commit();
        }
        YawnApplication.userLocal = null;
        anna = signIn("anna");
        start(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        // Waits until the started activity has loaded anna as the local user.
        await(() -> YawnApplication.userLocal != null);
    }

    @After
    public void stopServer() {
        shadowOf(Looper.getMainLooper()).idle();
        System.clearProperty("yawn.facebook.account");
        server.stop();
    }

    @Test
    public void openingTheChatShowsEarlierMessagesOwnAndTheFriends() throws Exception {
        // The key comes from the app's API, so the messages pushed here land under the chat that
        // the activity reads.
        String chatKey = chatKey(anna, ben);
        // createdAt values 1000, 2000 and 3000 set the order in which the rows are expected.
        server.db.push("chats-messages/" + chatKey, message(anna, 1000, "Hi Ben"));
        server.db.push("chats-messages/" + chatKey, message(ben, 2000, "Hi Anna"));
        server.db.push("chats-messages/" + chatKey, message(ben, 3000, "Where are you?"));
        ChatActivity chat = openChat(ben);
        RecyclerView list = chat.findViewById(R.id.messaging_recycler_view);
        // await fails with "timed out" if the three rows never appear.
        await(() -> list.getChildCount() == 3);
        assertEquals("Ben Walker", chat.getTitle().toString());
        assertRow(list, 0, MessageItemType.OUTGOING_TEXT, "Hi Ben");
        assertRow(list, 1, MessageItemType.INCOMING_TEXT, "Hi Anna");
        assertRow(list, 2, MessageItemType.INCOMING_TEXT, "Where are you?");
        // A run of the friend's messages: the avatar on its first, the time on its last.
        assertEquals(asList(View.VISIBLE, View.GONE, View.INVISIBLE, View.VISIBLE), asList(
                row(list, 1, R.id.messageAvatar).getVisibility(), row(list, 1, R.id.messageTimestamp).getVisibility(),
                row(list, 2, R.id.messageAvatar).getVisibility(), row(list, 2, R.id.messageTimestamp).getVisibility()));
    }

    @Test
    public void sentMessageShowsIsStoredAndLeavesAPushForTheOfflineFriendButABlankOneIsNotSent() throws Exception {
        ChatActivity chat = openChat(ben);
        String chatKey = chatKey(anna, ben);
        RecyclerView list = chat.findViewById(R.id.messaging_recycler_view);
        EditText entry = chat.findViewById(R.id.messaging_edit_text_entry_field);
        // A blank entry is sent first; the single stored message asserted below shows that it was
        // dropped.
        entry.setText("   ");
        chat.findViewById(R.id.messaging_image_view_send).performClick();
        entry.setText("Coffee?");
        // Runs queued work after the text changes, before the second send.
        idle();
        chat.findViewById(R.id.messaging_image_view_send).performClick();
        await(() -> list.getChildCount() == 1);
        assertRow(list, 0, MessageItemType.OUTGOING_TEXT, "Coffee?");
        JsonObject stored = server.db.get("chats-messages/" + chatKey).getAsJsonObject();
        assertEquals(1, stored.size());
        JsonObject message = stored.entrySet().iterator().next().getValue().getAsJsonObject();
        assertEquals("Coffee?", message.get("message").getAsString());
        assertEquals(anna, message.getAsJsonObject("author").get("uid").getAsString());
        StringBuilder pushes = new StringBuilder();
        // Each poll appends the stub's whole push list for ben's token, so the builder grows until
        // the chat key appears in it; the next check then searches that whole accumulated text.
        await(() -> pushes.append(pushesFor(benToken)).indexOf(chatKey) >= 0);
        assertTrue(pushes.toString(), pushes.indexOf("\"type\":\"chat\"") >= 0);
    }

    @Test
    public void theFriendsMessageAppearsAndTheirTypingDotsShowUntilTheyStop() throws Exception {
        ChatActivity chat = openChat(ben);
        String chatKey = chatKey(anna, ben);
        LinearLayout footer = chat.findViewById(R.id.footerLayout);
        RecyclerView list = chat.findViewById(R.id.messaging_recycler_view);
        // Ben's typing flag is set directly in the database; the footer gets one child while the
        // flag is true.
        server.db.set("chats/" + chatKey + "/typingIndicators/" + ben, new JsonPrimitive(true));
        await(() -> footer.getChildCount() == 1);
        server.db.set("chats/" + chatKey + "/typingIndicators/" + ben, new JsonPrimitive(false));
        server.db.push("chats-messages/" + chatKey, message(ben, System.currentTimeMillis(), "On my way"));
        // Setting the flag to false and adding a message should empty the footer and show the
        // message.
        await(() -> list.getChildCount() == 1 && footer.getChildCount() == 0);
        assertRow(list, 0, MessageItemType.INCOMING_TEXT, "On my way");
    }

    @Test
    public void attachSendLocationSendsThePickedPlace() throws Exception {
        ChatActivity chat = openChat(ben);
        RecyclerView list = chat.findViewById(R.id.messaging_recycler_view);
        LocationManager locations = (LocationManager) chat.getSystemService(Context.LOCATION_SERVICE);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(52.2497);
        here.setLongitude(21.0122);
        here.setTime(System.currentTimeMillis());
        // A GPS fix in central Warsaw, so the place picker has a location to work from.
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(locations).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);

        chat.findViewById(R.id.messaging_image_view_snap).performClick();
        idle();
        // The attach sheet is taken as the first fragment in the chat's manager.
        DialogFragment sheet = (DialogFragment) chat.getSupportFragmentManager().getFragments().get(0);
        sheet.getDialog().findViewById(R.id.sendLocation).performClick();
        // sendLocation starts the picker for a result; that intent is captured and the picker is
        // started by hand.
        Intent pick = shadowOf(chat).getNextStartedActivityForResult().intent;
        Activity picker = start(pick);
        await(picker::isFinishing);
        // Passes the picker's result back into the chat, as the system would once the picker
        // finishes.
        shadowOf(chat).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        await(() -> list.getChildCount() == 1);
        // The picked place goes out as a text message made of the place name and its full address.
        assertRow(list, 0, MessageItemType.OUTGOING_TEXT, "Old Town Market Square, Rynek Starego Miasta, 00-272 Warszawa, Poland");
    }

    @Test
    public void chatWithSomeoneNotSignedUpShowsAnError() throws Exception {
        UserSimple nobody = new UserSimple();
        nobody.uid = "nobody";
        Intent intent = ChatActivity.buildIntent(RuntimeEnvironment.getApplication(), new ArrayList<>(Collections.singletonList("nobody")), "yawnKey", nobody);
        // The toast count before starting, so that only a new toast satisfies the wait.
        int toasts = ShadowToast.shownToastCount();
        start(intent);
        await(() -> ShadowToast.shownToastCount() > toasts);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.error), ShadowToast.getTextOfLatestToast());
    }

    /** As YawnDetailsActivity.openChat does with the friend of a yawn. */
    private ChatActivity openChat(String uid) throws Exception {
        // The friend is read from the stub's users record, the same shape the app passes along.
        UserSimple friend = new Gson().fromJson(server.db.get("users/" + uid), UserSimple.class);
        Intent intent = ChatActivity.buildIntent(RuntimeEnvironment.getApplication(), new ArrayList<>(Collections.singletonList(uid)), "yawnKey", friend);
        ChatActivity chat = (ChatActivity) start(intent);
        // Waits until some chat in the database has isOnline set to true, taken as the sign that
        // the chat is open.
        await(() -> String.valueOf(server.db.get("chats")).contains("\"isOnline\":true"));
        return chat;
    }

    private static Activity start(Intent intent) throws Exception {
        // Builds whichever activity class the intent names, which lets it start both ChatActivity
        // and the place picker.
        return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
    }

    private String chatKey(String uid, String other) throws Exception {
        // A synchronous call through the app's Retrofit client; the chat key comes from the
        // response's data.
        return SingletonRetrofit.getInstanceApiFirebase().getChat(uid, other).execute().body().data.chatKey;
    }

    private JsonElement message(String uid, long createdAt, String text) {
        JsonObject author = server.db.get("users/" + uid).getAsJsonObject();
        // The friends list is removed from the author copy before it is embedded in the message.
        author.remove("friends");
        JsonObject message = new JsonObject();
        message.addProperty("createdAt", createdAt);
        message.addProperty("message", text);
        // Every message built here is a text message, of type ChatActivity.TYPE_TEXT.
        message.addProperty("type", ChatActivity.TYPE_TEXT);
        message.add("author", author);
        return message;
    }

    private static void assertRow(RecyclerView list, int position, MessageItemType type, String text) {
        // The row type is compared through the enum's ordinal, which is what the adapter returns
        // as the view type.
        assertEquals(type.ordinal(), list.getAdapter().getItemViewType(position));
        assertEquals(text, ((TextView) row(list, position, R.id.messageText)).getText().toString());
    }

    private static View row(RecyclerView list, int position, int id) {
        // Finds the row by adapter position, so this throws if that row has no view holder yet.
        return list.findViewHolderForAdapterPosition(position).itemView.findViewById(id);
    }

    private static String pushesFor(String token) throws Exception {
        URL url = new URL(RuntimeEnvironment.getApplication().getString(R.string.backend_url) + "push/messages?devicetoken=" + token);
        // The \A delimiter matches only at the start of input, so next() returns the whole
        // response body.
        try (Scanner in = new Scanner(url.openStream(), "UTF-8").useDelimiter("\\A")) {
            return in.next();
        }
    }

    /** Signs in through LoginActivity as the Facebook account; returns the uid. */
    private static String signIn(String account) throws Exception {
        // The account is passed to sign-in through a system property, which stopServer clears
        // after each test.
        System.setProperty("yawn.facebook.account", account);
        LoginActivity.setIntroShown(RuntimeEnvironment.getApplication());
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.login_button).performClick();
        await(login::isFinishing);
        // The uid is read from the app's static field once the login activity is finishing.
        return YawnApplication.firebaseCurrentUserId;
    }

    /**
     * Unlike BooleanSupplier, this lets a condition throw, for example on a network read.
     */
    private interface Condition {
        boolean holds() throws Exception;
    }

    private static void await(Condition condition) throws Exception {
        // At most 100 polls of 100 ms each, about 10 s; every poll also runs the main looper's
        // queued tasks.
        for (int i = 0; i < 100 && !condition.holds(); i++) {
            Thread.sleep(100);
            idle();
        }
        // Checks the condition one last time and fails the test with "timed out" if it still does
        // not hold.
        assertTrue("timed out", condition.holds());
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
