/*
 * Runs one chat screen between the signed-in user and another user, with the messages and presence
 * data stored in the Firebase Realtime Database. The chat key either comes in the launch intent or
 * is fetched over Retrofit using the first friend nickname; setChatOn then attaches the listeners
 * for messages, members and typing flags under that key. Each incoming message becomes a
 * MessageItem in a list shared with the adapter, and the nested scroll view is moved to the bottom
 * or a snackbar is shown. The lifecycle callbacks write isOnline, disconnectTime and typing flags,
 * and sendNotifToServer reads the members' isOnline values to decide whether to ask the server for
 * a push notification.
 */
package wtf.yawn.activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.BottomSheetDialogFragment;
import android.support.design.widget.Snackbar;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.NestedScrollView;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.annimon.stream.Collectors;
import com.annimon.stream.Stream;
import com.google.android.gms.location.places.Place;
import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ServerValue;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.List;

import org.parceler.Parcels;

import retrofit2.Call;
import retrofit2.Response;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

import wtf.yawn.R;
import wtf.yawn.YawnApplication;
import wtf.yawn.activities.ui.chat.FragmentChatBottomSheetDialog;
import wtf.yawn.activities.ui.chat.JumpingDotsView;
import wtf.yawn.activities.ui.chat.Message;
import wtf.yawn.activities.ui.chat.MessageItem;
import wtf.yawn.activities.ui.chat.MessageRecyclerAdapter;
import wtf.yawn.activities.ui.chat.MessageSource;
import wtf.yawn.activities.ui.chat.MessageUtils;
import wtf.yawn.activities.ui.chat.ScrollUtils;
import wtf.yawn.api.retro.ChatMessage;
import wtf.yawn.api.retro.RequestNotifyChat;
import wtf.yawn.api.retro.ResponseChats;
import wtf.yawn.api.retro.UserSimple;
import wtf.yawn.common.SharedPreferencesTools;
import wtf.yawn.common.SingletonRetrofit;

/**
 * The activity is itself the message ChildEventListener for chats-messages/<chatKey>, the
 * TextWatcher that publishes the typing flag, and the Retrofit callback for the chat-key lookup,
 * so those callbacks are the methods below without an inner class.
 */
public class ChatActivity extends BestCompatActivity implements TextWatcher, ChildEventListener,
        retrofit2.Callback<ResponseChats> {
    public static final String TYPE_TEXT = "text";
    public static final String CHILD_CHATS = "chats";
    public static final String CHILD_CHATS_MESSAGES = "chats-messages";
    public static final String TYPING_INDICATORS = "typingIndicators";

    public static final String TAG = ChatActivity.class.getCanonicalName();

    // View Binders
    @BindView(R.id.messaging_image_view_send)
    ImageView buttonSend;
    @BindView(R.id.messaging_image_view_snap)
    ImageView buttonAttachment;
    @BindView(R.id.messaging_edit_text_entry_field)
    EditText editTextEntry;
    @BindView(R.id.messaging_recycler_view)
    RecyclerView recyclerViewMessages;
    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.footerLayout)
    LinearLayout footerLayout;
    @BindView(R.id.swipeRefreshChat)
    SwipeRefreshLayout swipeRefreshChat;
    @BindView(R.id.chatNestedScroll)
    NestedScrollView nestedScrollView;

    /**
     * Friend nicknames from the launch intent; only the first entry is sent to the chat lookup in
     * onCreate.
     */
    private ArrayList<CharSequence> users;
    private UserSimple mSelectedUser;
    private String yawnKey;
    private String chatKey;
    /**
     * Members of the chat, filled and updated by childUsersListener; sendNotifToServer reads
     * isOnline from these entries and the typing listener resolves uids to users here.
     */
    private ArrayList<UserSimple> userChattingList = new ArrayList<>();
    /**
     * Message models in arrival order, kept alongside mMessageItems, which holds their display
     * items.
     */
    private List<Message> mMessages = new ArrayList<>();
    /**
     * This same list instance is handed to the adapter, so appending to it and calling
     * notifyDataSetChanged is enough to show new rows.
     */
    private List<MessageItem> mMessageItems = new ArrayList<>();
    /**
     * Mirrors the typing-indicator views currently added to footerLayout; addIndicatorTest and
     * removeIndicatorTest keep both in step.
     */
    private List<JumpingDotsView> mIndicatorsList = new ArrayList<>();
    private MessageRecyclerAdapter messageRecyclerAdapter;

    /**
     * Builds a launch intent without a chat key, so onCreate will resolve the key through the
     * getChat request for the first nickname; the extra names must match the ones read in
     * processExtras and onCreate.
     */
    public static Intent buildIntent(Context context, ArrayList<String> friendsSelectedNicknames, String yawnRootKey, UserSimple userSimple) {
        Intent intent = new Intent(context, ChatActivity.class);

        intent.putCharSequenceArrayListExtra("EXTRA_FRIENDS_LIST", new ArrayList<>(friendsSelectedNicknames));

        intent.putExtra("EXTRA_YAWNKEY", yawnRootKey);

        intent.putExtra("selectedUser", Parcels.wrap(userSimple));

        return intent;
    }

    /**
     * Same as the other overload but adds EXTRA_CHATKEY, which makes onCreate call setChatOn
     * directly and skip the Retrofit lookup.
     */
    public static Intent buildIntent(Context context, ArrayList<String> friendsSelectedNicknames, String yawnRootKey, UserSimple userSimple, String chatKey) {
        Intent intent = new Intent(context, ChatActivity.class);

        intent.putCharSequenceArrayListExtra("EXTRA_FRIENDS_LIST", new ArrayList<>(friendsSelectedNicknames));

        intent.putExtra("EXTRA_YAWNKEY", yawnRootKey);

        intent.putExtra("EXTRA_CHATKEY", chatKey);

        intent.putExtra("selectedUser", Parcels.wrap(userSimple));

        return intent;
    }

    /**
     * Reads the user wrapped with Parceler by buildIntent; chatKey stays null when the intent was
     * built without one.
     */
    public void processExtras() {
        mSelectedUser = Parcels.unwrap(getIntent().getParcelableExtra("selectedUser"));
        chatKey = getIntent().getStringExtra("EXTRA_CHATKEY");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat);
        ButterKnife.bind(this);
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Extract the data from the pending intent
        processExtras();

        // The local profile is reloaded from shared preferences when it is missing or has no name,
        // because getUserSimple needs it to set the author of every sent message.
        if (YawnApplication.userLocal == null || YawnApplication.userLocal.name == null) {
            YawnApplication.userLocal = SharedPreferencesTools.getLocalUser();
        }
        setTitle(mSelectedUser.firstName + " " + mSelectedUser.lastName);

        // The swipe layout is used only as a loading spinner: pulling is disabled, and the spinner
        // is stopped by the first message, by countEventListener on an empty chat, or by a failed
        // lookup.
        swipeRefreshChat.setEnabled(false);
        swipeRefreshChat.setColorSchemeColors(ContextCompat.getColor(ChatActivity.this, R.color.colorRefreshingOne),
                ContextCompat.getColor(ChatActivity.this, R.color.colorRefreshingTwo),
                ContextCompat.getColor(ChatActivity.this, R.color.colorRefreshingThree));
        // Posted so setRefreshing runs after the layout has been measured and the spinner can
        // show.
        swipeRefreshChat.post(() -> swipeRefreshChat.setRefreshing(true));

        // An empty chat key is treated like a missing one and falls back to the lookup by
        // nickname.
        if (chatKey != null && chatKey.length() > 0) {
            setChatOn(chatKey);
        } else if (getIntent().hasExtra("EXTRA_FRIENDS_LIST")) {
            users = getIntent().getCharSequenceArrayListExtra("EXTRA_FRIENDS_LIST");
            yawnKey = getIntent().getStringExtra("EXTRA_YAWNKEY");

            if (users != null) {
                // Only the first user is used to look up the chat
                for (CharSequence user : users) {
                    String userNewStr = user.toString();

                    // The answer arrives in onResponse or onFailure of this activity; the loop
                    // breaks after the first nickname, so at most one request is made.
                    SingletonRetrofit.getInstanceApiFirebase().getChat(YawnApplication.firebaseCurrentUserId, userNewStr).enqueue(this);

                    break;
                }
            }
        }

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);

        messageRecyclerAdapter = new MessageRecyclerAdapter(mMessageItems);

        recyclerViewMessages.setAdapter(messageRecyclerAdapter);
        recyclerViewMessages.setLayoutManager(linearLayoutManager);
        // The RecyclerView sits inside a NestedScrollView, so its own nested scrolling is turned
        // off and scrolling is done on the outer view by scrollToVeryBottom.
        recyclerViewMessages.setNestedScrollingEnabled(false);

        // From here on every edit of the entry field, including the programmatic clears in
        // onClickSend, reaches afterTextChanged and updates the typing flag.
        editTextEntry.addTextChangedListener(this);

        scrollToVeryBottom();
    }

    @Override
    protected void onDestroy() {
        // Removes the listeners that setChatOn attached; when the lookup never produced a key
        // nothing was attached, so the null check skips this. The typing listener is handled
        // separately in onPause.
        if (chatKey != null) {
            DatabaseReference chatRef = YawnApplication.firebaseDatabase.getReference().child(CHILD_CHATS_MESSAGES)
                    .child(chatKey);
            chatRef.removeEventListener(this);
            chatRef.removeEventListener(countEventListener);

            YawnApplication.firebaseDatabase.getReference().child(CHILD_CHATS).child(chatKey).child("users")
                    .removeEventListener(childUsersListener);
        }

        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Redraws existing rows when the screen comes back, since items may have been added while
        // it was paused.
        if (messageRecyclerAdapter != null) {
            messageRecyclerAdapter.notifyDataSetChanged();
        }

        // Pairs with onPause: presence goes back to online and the typing listener is re-attached
        // each time the screen returns.
        if (chatKey != null) {
            // Mark this user as online in the chat
            YawnApplication.firebaseDatabase.getReference().child(CHILD_CHATS).child(chatKey)
                    .child("users").child(YawnApplication.firebaseCurrentUserId).child("isOnline").setValue(true);

            YawnApplication.firebaseDatabase.getReference().child(CHILD_CHATS).child(chatKey).child(TYPING_INDICATORS)
                    .addChildEventListener(childIndicatorListener);
        }
    }

    @Override
    protected void onPause() {
        // Runs before super.onPause so the typing flag is cleared and the user is marked offline
        // whenever the screen leaves the foreground.
        if (chatKey != null) {
            // Clear this user's typing indicator
            YawnApplication.firebaseDatabase.getReference().child(CHILD_CHATS).child(chatKey).child(TYPING_INDICATORS)
                    .child(YawnApplication.firebaseCurrentUserId).setValue(false);

            // Mark this user as offline and record the disconnectTime
            YawnApplication.firebaseDatabase.getReference().child(CHILD_CHATS).child(chatKey)
                    .child("users").child(YawnApplication.firebaseCurrentUserId).child("isOnline").setValue(false);
            // ServerValue.TIMESTAMP is replaced by the database server's clock when written, so
            // disconnectTime does not depend on the device clock.
            YawnApplication.firebaseDatabase.getReference().child(CHILD_CHATS).child(chatKey)
                    .child("users").child(YawnApplication.firebaseCurrentUserId).child("disconnectTime").setValue(ServerValue.TIMESTAMP);

            YawnApplication.firebaseDatabase.getReference().child(CHILD_CHATS).child(chatKey).child(TYPING_INDICATORS)
                    .removeEventListener(childIndicatorListener);
        }


        super.onPause();
    }

    /**
     * The toolbar up arrow finishes the activity instead of navigating to a parent screen.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            case android.R.id.home:
                finish();
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    @OnClick(R.id.messaging_image_view_send)
    public void onClickSend() {
        Log.d(TAG, "onClickSend: ");

        // The field is emptied before validation, so even blank input is cleared; clearing also
        // makes afterTextChanged set the typing flag to false.
        String text = editTextEntry.getText().toString();
        editTextEntry.setText("");
        text = text.trim();

        // Nothing can be sent until a chat key exists, for example while the getChat lookup is
        // still running.
        if (text.length() == 0 || chatKey == null) {
            return;
        }

        ChatMessage chatMessage = null;
        UserSimple userSimple = getUserSimple();
        // A null author means the local profile is still loading in getUserSimple; the text is
        // already cleared, so that send is dropped and the user has to send again.
        if (userSimple != null) {
            chatMessage = new ChatMessage();
            chatMessage.author = userSimple;
            // createdAt uses the device clock; onChildAdded later copies it into date for display.
            chatMessage.createdAt = System.currentTimeMillis();
            chatMessage.message = text;
            chatMessage.type = TYPE_TEXT;
        } else {
            return;
        }

        DatabaseReference databaseReference = YawnApplication.firebaseDatabase.getReference().child(CHILD_CHATS_MESSAGES)
                .child(chatKey);
        // push creates a new unique child key under chats-messages/<chatKey>; the message reaches
        // the screen through onChildAdded of this activity, not through this completion listener.
        databaseReference.push().setValue(chatMessage, new DatabaseReference.CompletionListener() {
            @Override
            public void onComplete(DatabaseError databaseError, DatabaseReference databaseReference) {

                // Called before the error check, so a notification request can go out even if the
                // write failed.
                sendNotifToServer();

                if (databaseError != null) {
                    Toast.makeText(ChatActivity.this, getString(R.string.error), Toast.LENGTH_SHORT).show();
                } else {
                    if (editTextEntry != null) {
                        editTextEntry.setText("");
                    }
                }
            }
        });
    }

    /**
     * Sends at most one request per call: as soon as a member other than the current user is found
     * whose isOnline is null or false, it posts the current user id and chat key and returns. For
     * example with members [me, A online, B offline] the request is sent on reaching B, and a
     * later C is not looked at.
     */
    private void sendNotifToServer() {
        if (userChattingList != null && userChattingList.size() > 0) {
            for (UserSimple user : userChattingList) {
                if (!YawnApplication.firebaseCurrentUserId.equals(user.uid) && (user.isOnline == null || !user.isOnline)) {

                    RequestNotifyChat requestNotifyChat = new RequestNotifyChat(YawnApplication.firebaseCurrentUserId, chatKey);
                    SingletonRetrofit.getInstanceApiFirebase().chatNotify(requestNotifyChat).enqueue(callbackNotifyPushServer);

                    return;
                }
            }
        }
    }

    /**
     * Returns a fresh author copy of five fields from the cached local profile. When the profile
     * is missing it starts a one-time read of users/<uid> behind a blocking dialog and returns
     * null at once, so the caller has to abandon the current send.
     */
    private UserSimple getUserSimple() {
        UserSimple userSimple = new UserSimple();
        if (YawnApplication.userLocal == null) {

            initProgressDialog();
            if (progressDialog != null && !progressDialog.isShowing()) {
                progressDialog.show();
            }

            YawnApplication.firebaseDatabase.getReference().child("users")
                    .child(YawnApplication.firebaseCurrentUserId).addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    Log.d(TAG, "onDataChange: ");

                    // Fills the shared profile so the next call to getUserSimple takes the copying
                    // branch.
                    YawnApplication.userLocal = dataSnapshot.getValue(UserSimple.class);

                    if (YawnApplication.userLocal == null) {
                        Toast.makeText(ChatActivity.this, getString(R.string.error), Toast.LENGTH_SHORT).show();
                    }

                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }
                }

                @Override
                public void onCancelled(DatabaseError databaseError) {
                    Log.d(TAG, "onCancelled: ");
                    Toast.makeText(ChatActivity.this, getString(R.string.error), Toast.LENGTH_SHORT).show();

                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }
                }

            });

            // The database read above is asynchronous, so there is no author to return yet even if
            // the read succeeds quickly.
            userSimple = null;
        } else {
            userSimple.firstName = YawnApplication.userLocal.firstName;
            userSimple.lastName = YawnApplication.userLocal.lastName;
            userSimple.name = YawnApplication.userLocal.name;
            userSimple.uid = YawnApplication.userLocal.uid;
            userSimple.photoUrl = YawnApplication.userLocal.photoUrl;
        }
        return userSimple;
    }

    /**
     * Created by initProgressDialog each time a profile fetch starts and dismissed from the fetch
     * callbacks.
     */
    ProgressDialog progressDialog;

    /**
     * Non-cancelable and not dismissed by outside touches, so the dialog stays until onDataChange
     * or onCancelled dismisses it.
     */
    private void initProgressDialog() {
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(R.string.please_wait));
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setIndeterminate(true);
        progressDialog.setCancelable(false);
    }

    @OnClick(R.id.messaging_image_view_snap)
    public void onClickAttach() {
        showBottomSheetDialog();
    }

    private void showBottomSheetDialog() {
        BottomSheetDialogFragment bottomSheetDialogFragment = new FragmentChatBottomSheetDialog();
        bottomSheetDialogFragment.show(getSupportFragmentManager(), bottomSheetDialogFragment.getTag());
    }

    /**
     * Appends models and their display items, re-marks the group boundaries and then scrolls or
     * shows a snackbar; messages must hold at least one element because scrollChatToBottom reads
     * its last entry.
     */
    public void addNewMessages(List<Message> messages) {
        // Starts one before the new items because the old last item may stop being the last of its
        // sender's run. For example with 3 existing items and 2 new ones, indexes 2, 3 and 4 are
        // re-marked.
        int previousLastIndex = mMessageItems.size() - 1;

        mMessages.addAll(messages);

        List<MessageItem> messageItemsToAdd = Stream.of(messages)
                .map(message -> message.toMessageItem(ChatActivity.this))
                .collect(Collectors.toList());

        mMessageItems.addAll(messageItemsToAdd);

        for (int i = previousLastIndex; i < mMessageItems.size(); i++) {
            MessageUtils.markMessageItemAtIndexIfFirstOrLastFromSource(i, mMessageItems);
        }

        scrollChatToBottom(messages, true);
    }

    /**
     * Decides the scroll after new items. If the list was at the bottom or the newest message is
     * the local user's, it jumps to the bottom; otherwise, with scrollToTopIfBottom set, it shows
     * the New message snackbar and, when the list was at the top, scrolls to the top after a
     * delay; with the flag false it jumps to the bottom.
     */
    private void scrollChatToBottom(List<Message> messages, boolean scrollToTopIfBottom) {
        // Both positions are read before notifyDataSetChanged so they describe the list as the
        // user saw it before the new rows grew it.
        boolean wasScrolledToBottom = !recyclerViewMessages.canScrollVertically(1);
        boolean wasScrolledToTop = !recyclerViewMessages.canScrollVertically(-1);

        messageRecyclerAdapter.notifyDataSetChanged();

        if (recyclerViewMessages != null) {
            if (wasScrolledToBottom || messages.get(messages.size() - 1).getSource() == MessageSource.LOCAL_USER) {
                scrollToVeryBottom();
            } else {
                if (scrollToTopIfBottom) {
                    if (wasScrolledToTop) {
                        ScrollUtils.scrollToTopAfterDelay(recyclerViewMessages, messageRecyclerAdapter);
                    }
                    showSnackbar();
                } else {
                    scrollToVeryBottom();
                }
            }
        }
    }

    /**
     * Posted so fullScroll runs after the new rows are laid out; the outer NestedScrollView is
     * scrolled because the RecyclerView does not scroll on its own.
     */
    private void scrollToVeryBottom() {
        nestedScrollView.post(() -> nestedScrollView.fullScroll(View.FOCUS_DOWN));
    }

    /**
     * Finds the typing indicator shown for a user by comparing with JumpingDotsView.getUser()
     * through equals, or returns null when none is shown.
     */
    private JumpingDotsView getUserIndicatorTest(UserSimple userSimple) {
        for (JumpingDotsView jumpingDotsView :
                mIndicatorsList) {
            if (jumpingDotsView != null && jumpingDotsView.getUser() != null && jumpingDotsView.getUser().equals(userSimple)) {
                return jumpingDotsView;
            }
        }
        return null;
    }

    /**
     * Wraps one message in a list so single messages take the same path, with the same boundary
     * marking and scrolling, as batches.
     */
    public void addNewMessage(Message message) {
        List<Message> newList = new ArrayList<>();
        newList.add(message);

        addNewMessages(newList);
    }

    /**
     * Result of the getChat lookup started in onCreate. A usable answer needs a successful
     * response with body, data and chatKey all present; anything else stops the spinner and shows
     * an error toast.
     */
    @Override
    public void onResponse(Call<ResponseChats> call, Response<ResponseChats> response) {
        Log.d(TAG, "onResponse: ");
        if (response != null && response.isSuccessful() && response.body() != null
                && response.body().data != null && response.body().data.chatKey != null) {
            // Stored in the field so onClickSend, afterTextChanged and the lifecycle methods can
            // act on the chat from now on.
            chatKey = response.body().data.chatKey;
            setChatOn(chatKey);
        } else {
            if (swipeRefreshChat != null) {
                swipeRefreshChat.setRefreshing(false);
            }
            Toast.makeText(this, getString(R.string.error), Toast.LENGTH_SHORT).show();
        }

        scrollToVeryBottom();
    }

    /**
     * Attaches every database listener for the chat and sets up presence. It is reached from
     * onCreate when the intent carried a key, or from onResponse after the lookup.
     */
    private void setChatOn(String chatKey) {
        if (chatKey != null) {
            // Passes the chat key's hash code to the application's Houston object.
            YawnApplication.getHouston(this).land(chatKey.hashCode());
        }

        DatabaseReference chatRef = YawnApplication.firebaseDatabase.getReference().child(CHILD_CHATS_MESSAGES)
                .child(chatKey);

        // The child listener first reports every stored message through onChildAdded and then each
        // new one as it is pushed.
        chatRef.addChildEventListener(this);

        // A one-time read of the same node lets countEventListener stop the spinner when the chat
        // has no messages, since no onChildAdded would arrive to do it.
        chatRef.addListenerForSingleValueEvent(countEventListener);

        YawnApplication.firebaseDatabase.getReference().child(CHILD_CHATS).child(chatKey).child("users")
                .addChildEventListener(childUsersListener);


        // onDisconnect writes are queued on the database server and run when this client's
        // connection drops, so the typing flag and presence are reset even if onPause never runs.
        YawnApplication.firebaseDatabase.getReference().child(CHILD_CHATS).child(chatKey).child(TYPING_INDICATORS)
                .child(YawnApplication.firebaseCurrentUserId).onDisconnect().setValue(false);


        final DatabaseReference chatRefUser = YawnApplication.firebaseDatabase.getReference().child(CHILD_CHATS).child(chatKey)
                .child("users").child(YawnApplication.firebaseCurrentUserId);

        YawnApplication.firebaseDatabase.getReference().child(CHILD_CHATS).child(chatKey).child(TYPING_INDICATORS)
                .addChildEventListener(childIndicatorListener);

        chatRefUser.child("disconnectTime").onDisconnect().setValue(ServerValue.TIMESTAMP);
        // isOnline is set to true now, and the server is told to write false and the disconnect
        // time if the connection is lost.
        chatRefUser.child("isOnline").setValue(true);
        chatRefUser.child("isOnline").onDisconnect().setValue(false);

    }

    /**
     * Network or conversion failure of the getChat lookup; the screen stays without a chat key, so
     * sending and typing flags stay inactive.
     */
    @Override
    public void onFailure(Call<ResponseChats> call, Throwable t) {
        Log.d(TAG, "onFailure: ");
        if (swipeRefreshChat != null) {
            swipeRefreshChat.setRefreshing(false);
        }
        Toast.makeText(this, getString(R.string.error), Toast.LENGTH_SHORT).show();
    }

    /**
     * Called once for each message already stored and again for each new one. The snapshot is
     * mapped to a ChatMessage, tagged by comparing the author uid with the current user, and added
     * to the list.
     */
    @Override
    public void onChildAdded(DataSnapshot dataSnapshot, String s) {
        ChatMessage chatMessage = dataSnapshot.getValue(ChatMessage.class);
        chatMessage.key = dataSnapshot.getKey();
        // date is filled from the sender's createdAt, the device time set in onClickSend.
        chatMessage.date = chatMessage.createdAt;

        if (swipeRefreshChat != null && swipeRefreshChat.isRefreshing()) {
            swipeRefreshChat.setRefreshing(false);
        }

        // The current uid can be missing from the application state, so it is restored from shared
        // preferences; if it is still missing the message is not shown.
        if (YawnApplication.firebaseCurrentUserId == null) {
            YawnApplication.firebaseCurrentUserId = SharedPreferencesTools.getCurrentFirebaseId();
        }
        if (YawnApplication.firebaseCurrentUserId != null) {
            // LOCAL_USER makes scrollChatToBottom jump to the bottom for the user's own messages
            // even when they had scrolled up.
            if (YawnApplication.firebaseCurrentUserId.equals(chatMessage.author.uid)) {
                chatMessage.source = MessageSource.LOCAL_USER;
            } else {
                chatMessage.source = MessageSource.EXTERNAL_USER;
            }

            chatMessage.authorSimple = chatMessage.author;

            // Guards against calls after the views or adapter are gone.
            if (mMessageItems != null && messageRecyclerAdapter != null && recyclerViewMessages != null) {
                addNewMessage(chatMessage);
            }
        }
    }

    @Override
    public void onChildChanged(DataSnapshot dataSnapshot, String s) {
    }

    @Override
    public void onChildRemoved(DataSnapshot dataSnapshot) {

    }

    @Override
    public void onChildMoved(DataSnapshot dataSnapshot, String s) {

    }

    @Override
    public void onCancelled(DatabaseError databaseError) {

    }

    /**
     * Puts the place name and address into the entry field and sends them as a normal text message
     * through onClickSend, which reads the field.
     */
    public void sendLocation(Place place) {
        editTextEntry.setText(place.getName() + ", " + place.getAddress());
        onClickSend();
    }

    // TextWatcher //
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    /**
     * Writes the current user's flag under typingIndicators on every edit: true while the field
     * has text and false once it is empty, which also happens after each send clears the field.
     */
    @Override
    public void afterTextChanged(Editable s) {
        if (s != null && chatKey != null) {

            String message = s.toString();

            final DatabaseReference indicatorRef = YawnApplication.firebaseDatabase.getReference().child(CHILD_CHATS).child(chatKey).child(TYPING_INDICATORS)
                    .child(YawnApplication.firebaseCurrentUserId);

            if(message.length()>0){
                indicatorRef.setValue(true);
            }
            else {
                indicatorRef.setValue(false);
            }
        }
    }

    // Event listeners //
    ValueEventListener countEventListener = new ValueEventListener() {
        @Override
        public void onDataChange(DataSnapshot dataSnapshot) {
            // Only an empty message node stops the spinner here; for a chat with messages the
            // first onChildAdded stops it.
            if (dataSnapshot != null && dataSnapshot.getChildrenCount() == 0) {
                if (swipeRefreshChat != null && swipeRefreshChat.isRefreshing()) {
                    swipeRefreshChat.setRefreshing(false);
                }
            }
        }

        @Override
        public void onCancelled(DatabaseError databaseError) {
            if (swipeRefreshChat != null) {
                swipeRefreshChat.setRefreshing(false);
            }
        }
    };

    /**
     * Keeps userChattingList in line with chats/<chatKey>/users. Additions and changes do the same
     * thing: a user that equals an existing entry is removed and added again, so the newest
     * isOnline value replaces the old entry and moves it to the end.
     */
    private ChildEventListener childUsersListener = new ChildEventListener() {
        @Override
        public void onChildAdded(DataSnapshot dataSnapshot, String s) {
            final UserSimple user = dataSnapshot.getValue(UserSimple.class);

            // contains and remove go through UserSimple.equals, so which entries count as the same
            // user depends on that method.
            if (userChattingList != null && !userChattingList.contains(user)) {
                userChattingList.add(user);
            } else if (userChattingList != null) {
                userChattingList.remove(user);
                userChattingList.add(user);
            }
        }

        @Override
        public void onChildChanged(DataSnapshot dataSnapshot, String s) {
            final UserSimple user = dataSnapshot.getValue(UserSimple.class);

            if (userChattingList != null && !userChattingList.contains(user)) {
                userChattingList.add(user);
            } else if (userChattingList != null) {
                userChattingList.remove(user);
                userChattingList.add(user);
            }
        }

        // Drops a member whose node was deleted; null snapshots are ignored.
        @Override
        public void onChildRemoved(DataSnapshot dataSnapshot) {
            final UserSimple user = dataSnapshot.getValue(UserSimple.class);
            if (user != null) {
                if (userChattingList != null && userChattingList.contains(user)) {
                    userChattingList.remove(user);
                }
            }

        }

        @Override
        public void onChildMoved(DataSnapshot dataSnapshot, String s) {

        }

        @Override
        public void onCancelled(DatabaseError databaseError) {
            Log.d(TAG, "onCancelled: ");
        }
    };

    /**
     * Shows or hides the jumping-dots view of other members from chats/<chatKey>/typingIndicators,
     * where each child key is a user uid and the value is a Boolean typing flag.
     */
    private ChildEventListener childIndicatorListener = new ChildEventListener() {
        @Override
        public void onChildAdded(DataSnapshot dataSnapshot, String s) {
            Log.d(TAG, "onChildAdded: ");
            // The user's own flag is skipped, so no dots appear for the user's own typing.
            if (dataSnapshot == null || dataSnapshot.getKey() == null
                    || dataSnapshot.getKey().equals(YawnApplication.firebaseCurrentUserId)) {
                return;
            }

            Boolean isTyping = dataSnapshot.getValue(Boolean.class);

            // A new flag only adds dots when it is true; a flag that starts as false needs no
            // view.
            if (isTyping == null || !isTyping
                    || mMessageItems == null || userChattingList == null) {
                return;
            }

            // Read before the footer grows so the screen stays at the bottom only if it was
            // already there.
            boolean isScrolledToBottom = false;
            if (recyclerViewMessages != null) {
                isScrolledToBottom = !recyclerViewMessages.canScrollVertically(1);
            }

            ChatMessage msg = new ChatMessage();

            // Resolves the uid key to a member from userChattingList; a uid not found there leaves
            // the author unset.
            for (UserSimple userSimple :
                    userChattingList) {
                if (userSimple.uid.equals(dataSnapshot.getKey())) {
                    msg.author = userSimple;
                    msg.createdAt = System.currentTimeMillis();
                }
            }

            // Any dots already shown for this author are removed first so one user has only one
            // indicator.
            JumpingDotsView jumpingDotsView = getUserIndicatorTest(msg.author);
            if (jumpingDotsView != null) {
                removeIndicatorTest(jumpingDotsView);
            }

            addIndicatorTest(msg.author);

            if (isScrolledToBottom) {
                scrollToVeryBottom();
            }
        }

        // The old indicator is removed before the flag is checked, so a change to false hides the
        // dots and a change to true replaces them with a new view.
        @Override
        public void onChildChanged(DataSnapshot dataSnapshot, String s) {
            Log.d(TAG, "onChildChanged: ");
            if (dataSnapshot == null || dataSnapshot.getKey() == null
                    || dataSnapshot.getKey().equals(YawnApplication.firebaseCurrentUserId)) {
                return;
            }

            Boolean isTyping = dataSnapshot.getValue(Boolean.class);

            if (mMessageItems == null || userChattingList == null) {
                return;
            }

            boolean isScrolledToBottom = false;
            if (recyclerViewMessages != null) {
                isScrolledToBottom = !recyclerViewMessages.canScrollVertically(1);
            }

            ChatMessage msg = new ChatMessage();

            for (UserSimple userSimple :
                    userChattingList) {
                if (userSimple.uid.equals(dataSnapshot.getKey())) {
                    msg.author = userSimple;
                    msg.createdAt = System.currentTimeMillis();
                }
            }

            JumpingDotsView jumpingDotsView = getUserIndicatorTest(msg.author);
            if (jumpingDotsView != null) {
                removeIndicatorTest(jumpingDotsView);
            }

            if (isTyping == null || !isTyping) {
                return;
            }

            addIndicatorTest(msg.author);

            if (isScrolledToBottom) {
                scrollToVeryBottom();
            }

        }

        // A deleted flag hides that member's dots; the loop looks the uid up in the member list to
        // find the user the view was created for.
        @Override
        public void onChildRemoved(DataSnapshot dataSnapshot) {
            Log.d(TAG, "onChildRemoved: ");
            if (dataSnapshot == null || dataSnapshot.getKey() == null
                    || dataSnapshot.getKey().equals(YawnApplication.firebaseCurrentUserId)
                    || mMessageItems == null || userChattingList == null) {
                return;
            }

            for (UserSimple userSimple :
                    userChattingList) {
                if (userSimple.uid.equals(dataSnapshot.getKey())) {

                    JumpingDotsView jumpingDotsView = getUserIndicatorTest(userSimple);
                    if (jumpingDotsView != null) {
                        removeIndicatorTest(jumpingDotsView);
                    }
                }
            }
        }

        @Override
        public void onChildMoved(DataSnapshot dataSnapshot, String s) {

        }

        @Override
        public void onCancelled(DatabaseError databaseError) {
            Log.d(TAG, "onCancelled: ");
        }
    };

    /**
     * Response of the push-notification request made in sendNotifToServer; both outcomes are only
     * logged.
     */
    retrofit2.Callback<Void> callbackNotifyPushServer = new retrofit2.Callback<Void>() {
        @Override
        public void onResponse(Call<Void> call, Response<Void> response) {
            Log.d(TAG, "onResponse: ");
        }

        @Override
        public void onFailure(Call<Void> call, Throwable t) {
            Log.d(TAG, "onFailure: ");
        }
    };

    /**
     * Wraps the base context with Calligraphy so the custom fonts it configures apply to this
     * activity's views.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    /**
     * Adds a new dots view at the bottom of the footer and records it in mIndicatorsList so it can
     * be found by user later.
     */
    private void addIndicatorTest(UserSimple user) {
        JumpingDotsView jumpingDotsView = new JumpingDotsView(this, user);

        footerLayout.addView(jumpingDotsView);

        mIndicatorsList.add(jumpingDotsView);
    }

    /**
     * Removes the view from both the footer and the tracking list, keeping the two in step.
     */
    private void removeIndicatorTest(JumpingDotsView jumpingDotsView) {
        footerLayout.removeView(jumpingDotsView);

        mIndicatorsList.remove(jumpingDotsView);
    }

    /**
     * Shown when a message arrives from someone else while the user has scrolled away from the
     * bottom; its VIEW action smooth-scrolls to the adapter's last position.
     */
    private void showSnackbar() {
        Snackbar snackbar = Snackbar
                .make(recyclerViewMessages, "New message!", Snackbar.LENGTH_SHORT)
                .setAction("VIEW", view -> recyclerViewMessages.smoothScrollToPosition(messageRecyclerAdapter.getItemCount() - 1))
                .setActionTextColor(Color.WHITE);

        // Every TextView inside the snackbar is recolored white so the text stays readable on the
        // primary-color background set below.
        ViewGroup group = (ViewGroup) snackbar.getView();
        for (int i = 0; i < group.getChildCount(); i++) {
            View view = group.getChildAt(i);
            if (view instanceof TextView) {
                ((TextView) view).setTextColor(Color.WHITE);
            }
        }

        snackbar.getView().setBackgroundColor(ContextCompat.getColor(this, R.color.colorPrimary));

        snackbar.show();
    }
}
