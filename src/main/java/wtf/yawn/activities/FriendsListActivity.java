/*
 * Collects the three inputs for a new yawn: one friend from a single-choice list, a place from the
 * Play Services place picker, and the checked hashtag boxes. It then hands them to
 * YawnDetailsActivity. The friend list comes from an intent extra or from a backend call, and each
 * picked place triggers a second call whose suggested tags are added as unchecked boxes. Location
 * updates run only between onResume and onPause and feed the accuracy check made before the picker
 * opens. The friends list and its adapter stay parallel, so the checked row index selects the
 * UserSimple to send to.
 */
package wtf.yawn.activities;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.facebook.AccessToken;
import com.google.android.gms.location.places.Place;
import com.google.android.gms.location.places.ui.PlacePicker;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.parceler.Parcels;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import wtf.yawn.R;
import wtf.yawn.YawnApplication;
import wtf.yawn.activities.ui.DialogSlothFar;
import wtf.yawn.api.retro.HashtagFirebase;
import wtf.yawn.api.retro.ResponseFriendList;
import wtf.yawn.api.retro.ResponseHashtagsSuggestions;
import wtf.yawn.api.retro.UserSimple;
import wtf.yawn.api.retro.Yawn;
import wtf.yawn.common.GoogleApiHelper;
import wtf.yawn.common.SharedPreferencesTools;
import wtf.yawn.common.SingletonRetrofit;
import wtf.yawn.common.YawnSendingTools;

/**
 * Create flow: the user picks the friend to yawn at, the place (place picker) and hashtags; then
 * YawnDetailsActivity creates the yawn and this screen finishes. A user or a yawn handed over
 * presets the friend (a yawn also makes it a yawn back); a hashtag handed over is preselected.
 * Without a list of friends, the friends are fetched from the backend.
 */
public class FriendsListActivity extends BestCompatActivity {

    private static final String TAG = FriendsListActivity.class.getSimpleName();
    /**
     * Each buildIntent sets some of these extras. onCreate checks the user extra first, then the
     * friends extra, and otherwise loads friends from the backend.
     */
    private static final String EXTRAS_FRIENDS = "FriendsListActivity.EXTRAS_FRIENDS";
    private static final String EXTRAS_USER = "FriendsListActivity.EXTRAS_USER";
    private static final String EXTRAS_YAWN_KEY = "FriendsListActivity.EXTRAS_YAWN_KEY";
    private static final String EXTRAS_HASHTAG = "FriendsListActivity.EXTRAS_HASHTAG";
    /**
     * Matched in onActivityResult to recognise the place picker's result.
     */
    private static final int REQUEST_PLACE_PICKER = 1;

    /**
     * Kept index-aligned with friendsAdapter, so the nth name shown is friends.get(n).
     */
    private final List<UserSimple> friends = new ArrayList<>();
    /**
     * Each box's tag holds the raw hashtag without "#", and onClickSend reads it back from there.
     */
    private final List<CheckBox> hashtagBoxes = new ArrayList<>();
    private ArrayAdapter<String> friendsAdapter;
    private ListView mUiFriendsList;
    private Button mUiPlaceButton;
    private LinearLayout mUiHashtags;
    private Place place;
    /**
     * Null unless this screen was opened as a yawn back; it is forwarded to YawnDetailsActivity
     * unchanged.
     */
    private String yawnRootKey;
    /** Follows the device's location while this screen is resumed, into lastKnownLocation. */
    private GoogleApiHelper mGoogleApiHelper;

    /**
     * Only the UserSimple rows of the list are kept (the invite row is skipped), fake friends
     * included.
     */
    public static Intent buildIntent(Context context, List<Object> friendsList) {
        // Non-UserSimple items are filtered out. A null or empty input gives an empty list, which
        // onCreate treats as no friends, so it loads them instead.
        ArrayList<UserSimple> users = new ArrayList<>();
        if (friendsList != null) {
            for (Object item : friendsList) {
                if (item instanceof UserSimple) users.add((UserSimple) item);
            }
        }
        return new Intent(context, FriendsListActivity.class)
                .putExtra(EXTRAS_FRIENDS, Parcels.wrap(users));
    }

    public static Intent buildIntent(Context context, UserSimple user) {
        return new Intent(context, FriendsListActivity.class)
                .putExtra(EXTRAS_USER, Parcels.wrap(user));
    }

    /**
     * Yawn back: the yawn's sender is the friend and the yawn's key the yawned-back key.
     */
    public static Intent buildIntent(Context context, Yawn yawn) {
        Intent intent = new Intent(context, FriendsListActivity.class);
        // A null yawn gives an intent with no extras, so onCreate falls back to loading friends.
        if (yawn != null) {
            intent.putExtra(EXTRAS_USER, Parcels.wrap(yawn.fromUser))
                    .putExtra(EXTRAS_YAWN_KEY, yawn.key);
        }
        return intent;
    }

    public static Intent buildIntent(Context context, String hashtag) {
        return new Intent(context, FriendsListActivity.class)
                .putExtra(EXTRAS_HASHTAG, hashtag);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_friends_list);
        mUiFriendsList = (ListView) findViewById(R.id.friendsList);
        mUiPlaceButton = (Button) findViewById(R.id.buttonPlace);
        mUiHashtags = (LinearLayout) findViewById(R.id.hashtagsLayout);
        mUiPlaceButton.setOnClickListener(v -> onClickPlace());
        findViewById(R.id.buttonSend).setOnClickListener(v -> onClickSend());
        mGoogleApiHelper = new GoogleApiHelper(getApplicationContext());

        friendsAdapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_single_choice);
        mUiFriendsList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        mUiFriendsList.setAdapter(friendsAdapter);

        yawnRootKey = getIntent().getStringExtra(EXTRAS_YAWN_KEY);
        String hashtag = getIntent().getStringExtra(EXTRAS_HASHTAG);
        // The handed-over tag is added checked before any suggestions, so a later suggestion with
        // the same tag is skipped.
        if (!TextUtils.isEmpty(hashtag)) {
            addHashtag(hashtag, true);
        }

        // A single user takes precedence over a handed-over list. It is listed alone and already
        // checked, so sending works without a tap.
        UserSimple user = Parcels.unwrap(getIntent().getParcelableExtra(EXTRAS_USER));
        List<UserSimple> friendsHandedOver = Parcels.unwrap(getIntent().getParcelableExtra(EXTRAS_FRIENDS));
        if (user != null) {
            setFriends(Collections.singletonList(user));
            mUiFriendsList.setItemChecked(0, true);
        } else if (friendsHandedOver != null && friendsHandedOver.size() > 0) {
            setFriends(friendsHandedOver);
        } else {
            loadFriends();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Connects and starts updates on each resume; onPause stops them in the reverse order.
        mGoogleApiHelper.connect();
        mGoogleApiHelper.startLocationUpdates();
    }

    @Override
    protected void onPause() {
        mGoogleApiHelper.removeLocationListener();
        mGoogleApiHelper.disconnect();
        super.onPause();
    }

    private void setFriends(List<UserSimple> users) {
        // Both are cleared together so that the list and the adapter stay aligned; null users are
        // skipped in both.
        friends.clear();
        friendsAdapter.clear();
        for (UserSimple user : users) {
            if (user == null) continue;
            friends.add(user);
            // Shows name, or firstName when name is null.
            friendsAdapter.add(user.name != null ? user.name : user.firstName);
        }
        friendsAdapter.notifyDataSetChanged();
    }

    private void loadFriends() {
        // With no Facebook token, null is sent in its place.
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        SingletonRetrofit.getInstanceApiFirebase().getUserFriends(YawnApplication.firebaseCurrentUserId,
                accessToken != null ? accessToken.getToken() : null).enqueue(new Callback<ResponseFriendList>() {
            @Override
            public void onResponse(Call<ResponseFriendList> call, Response<ResponseFriendList> response) {
                ResponseFriendList body = response.body();
                // A failed status, a missing body or a missing friends array shows the generic
                // error toast and leaves the list unchanged.
                if (response.isSuccessful() && body != null && body.data != null && body.data.friends != null) {
                    setFriends(body.data.friends);
                } else {
                    Toast.makeText(FriendsListActivity.this, R.string.error, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<ResponseFriendList> call, Throwable t) {
                Log.d(TAG, "loadFriends onFailure: " + t.getMessage());
                Toast.makeText(FriendsListActivity.this, R.string.error, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * A place is only picked around a known location: without one, or with one less accurate
     * than LOCATION_MINIMAL_ACCURACY metres, the sloth dialog says so instead.
     */
    private void onClickPlace() {
        Location location = YawnApplication.lastKnownLocation;
        // Accuracy is a radius in metres, so a larger value is worse; a value exactly equal to the
        // limit still passes.
        if (location == null || location.getAccuracy() > YawnSendingTools.LOCATION_MINIMAL_ACCURACY) {
            new DialogSlothFar(this).show();
            return;
        }
        // Building the picker intent can throw, for example when Play Services is unavailable; the
        // error is logged and a toast is shown.
        try {
            startActivityForResult(new PlacePicker.IntentBuilder().build(this), REQUEST_PLACE_PICKER);
        } catch (Exception e) {
            Log.e(TAG, "onClickPlace: ", e);
            Toast.makeText(this, R.string.error, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick keeps the earlier place.
        if (requestCode == REQUEST_PLACE_PICKER && resultCode == RESULT_OK) {
            Place picked = PlacePicker.getPlace(this, data);
            if (picked != null) {
                place = picked;
                mUiPlaceButton.setText(getPlaceName());
                // Each new place fetches suggestions. Boxes are never removed, so suggestions from
                // an earlier place stay on screen.
                loadSuggestedHashtags(place.getId());
            }
        }
    }

    /**
     * The place's name, or its address when it has no name.
     */
    private String getPlaceName() {
        // The name is used unless it is empty, with the address as the fallback; the result is
        // null only when the chosen value is null.
        CharSequence name = TextUtils.isEmpty(place.getName()) ? place.getAddress() : place.getName();
        return name != null ? name.toString() : null;
    }

    private void loadSuggestedHashtags(String placeId) {
        SingletonRetrofit.getInstanceApiFirebase().getSuggestedHashtags(YawnApplication.firebaseCurrentUserId, placeId)
                .enqueue(new Callback<ResponseHashtagsSuggestions>() {
                    @Override
                    public void onResponse(Call<ResponseHashtagsSuggestions> call, Response<ResponseHashtagsSuggestions> response) {
                        ResponseHashtagsSuggestions body = response.body();
                        if (body != null && body.data != null && body.data.hashtags != null) {
                            for (HashtagFirebase hashtag : body.data.hashtags) {
                                // Empty or null tags are skipped, and each remaining tag becomes
                                // an unchecked box.
                                if (hashtag != null && !TextUtils.isEmpty(hashtag.tag)) addHashtag(hashtag.tag, false);
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseHashtagsSuggestions> call, Throwable t) {
                        // Suggestions are optional: the yawn can be sent without them.
                        Log.d(TAG, "loadSuggestedHashtags onFailure: " + t.getMessage());
                    }
                });
    }

    /**
     * One checkbox per tag, shown as "#tag"; a tag already shown is not added twice.
     */
    private void addHashtag(String tag, boolean checked) {
        // The raw tag is compared exactly, so "Cat" and "cat" give two separate boxes.
        for (CheckBox box : hashtagBoxes) {
            if (tag.equals(box.getTag())) return;
        }
        CheckBox box = new CheckBox(this);
        box.setText("#" + tag);
        box.setTag(tag);
        box.setChecked(checked);
        hashtagBoxes.add(box);
        mUiHashtags.addView(box);
    }

    /**
     * Nothing is sent without a friend and a place. A fake friend (offered to users without
     * friends) makes YawnDetailsActivity post to /yawns/fake.
     */
    private void onClickSend() {
        int position = mUiFriendsList.getCheckedItemPosition();
        // INVALID_POSITION means nothing is checked; the size check also rejects a checked
        // position beyond the current list.
        if (position == ListView.INVALID_POSITION || position >= friends.size()) {
            Toast.makeText(this, R.string.create_no_friend_picked, Toast.LENGTH_SHORT).show();
            return;
        }
        if (place == null) {
            Toast.makeText(this, R.string.create_no_place_picked, Toast.LENGTH_SHORT).show();
            return;
        }
        UserSimple friend = friends.get(position);
        ArrayList<String> hashtags = new ArrayList<>();
        for (CheckBox box : hashtagBoxes) {
            // Collects the checked tags in display order: the handed-over tag first, then the
            // suggestions.
            if (box.isChecked()) hashtags.add((String) box.getTag());
        }
        // Passed through preferences rather than the intent; a null isFake counts as a real
        // friend.
        SharedPreferencesTools.setYawnCreateIsFake(friend.isFake != null && friend.isFake);
        // The place is known to be non-null here, but getPlaceName may still return null.
        startActivity(YawnDetailsActivity.buildIntent(this, place.getId(), place.getLatLng().latitude,
                place.getLatLng().longitude, getPlaceName(), friend.uid, hashtags, yawnRootKey));
        // Finished so that Back from the details screen does not return here.
        finish();
    }
}
