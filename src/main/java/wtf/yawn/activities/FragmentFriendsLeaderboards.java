/*
 * Shows the current user's friends leaderboard in a swipe-to-refresh list. Each query clears the
 * list, requests a span such as "1,weeks" from the Firebase API through Retrofit, and appends the
 * answer. onResponse and onFailure ignore any call other than the one stored in mLeaderboardCall.
 * The span comes from EventChangeLeaderboardTimeSpan bus events, is kept in lastTimeSpan and is
 * reused on pull-to-refresh. Bus registration and view bindings last from onViewCreated to
 * onDestroyView. The list and span are saved as Parcels, so a restore that brings back a non-empty
 * list skips the query.
 */
package wtf.yawn.activities;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.parceler.Parcels;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import wtf.yawn.R;
import wtf.yawn.YawnApplication;
import wtf.yawn.activities.ui.AdapterLeaderboard;
import wtf.yawn.api.retro.LeaderboardUser;
import wtf.yawn.api.retro.ResponseFriendsLeaderboards;
import wtf.yawn.common.SingletonRetrofit;
import wtf.yawn.event.EventChangeLeaderboardTimeSpan;
import wtf.yawn.event.EventFriendsLeaderboards;

public class FragmentFriendsLeaderboards extends Fragment implements Callback<ResponseFriendsLeaderboards> {

  public final static String TAG = FragmentFriendsLeaderboards.class.getCanonicalName();

  @BindView(R.id.swipeRefreshLeaderboards)
  public SwipeRefreshLayout mUiSwipeRefreshLayout;

  @BindView(R.id.leaderboard_recycler_view)
  public RecyclerView mUiRecyclerView;

  @BindView(R.id.text_empty)
  TextView mUiTextEmpty;

  private AdapterLeaderboard mLeaderboardAdapter;
  /**
   * The adapter gets this same list instance at setup, and refreshAndQuery and onResponse change
   * it in place. onEvent and a restore replace it with another list, which is why those paths also
   * call setUsers.
   */
  private List<LeaderboardUser> mLeaderboardUserList = new ArrayList<>();
  private Unbinder mUnbinder;
  /** The latest leaderboard request; answers to earlier ones are dropped. */
  private Call<ResponseFriendsLeaderboards> mLeaderboardCall;
  /**
   * Starts at one week; bus events and a restored bundle replace it.
   */
  public EventChangeLeaderboardTimeSpan lastTimeSpan = new EventChangeLeaderboardTimeSpan(1, TimeUnit.WEEKS);

  public FragmentFriendsLeaderboards() {
  }

  /**
   * unit follows the count in the query parameter, for example (2, MONTHS) gives "2,months".
   */
  public enum TimeUnit {
    DAYS ("days"),
    WEEKS ("weeks"),
    MONTHS ("months");

    public final String unit;

    TimeUnit(String unit) {
      this.unit = unit;
    }
  }

  @Nullable
  @Override
  public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.fragment_friends_leaderboards, container, false);
    // Binding must come first because setUpRecyclerView and the swipe setup below use the bound
    // views.
    mUnbinder = ButterKnife.bind(this, view);
    setUpRecyclerView();

    mUiSwipeRefreshLayout.setColorSchemeColors(
        ContextCompat.getColor(getActivity(), R.color.colorRefreshingOne),
        ContextCompat.getColor(getActivity(), R.color.colorRefreshingTwo),
        ContextCompat.getColor(getActivity(), R.color.colorRefreshingThree)
    );

    mUiSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
      @Override
      public void onRefresh() {
        refreshAndQuery(lastTimeSpan);
      }
    });

    return view;
  }

  @Override
  public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    // The check avoids registering twice, which the EventBus rejects, if the view is created again
    // while still registered.
    if (!EventBus.getDefault().isRegistered(this)) {
      EventBus.getDefault().register(this);
    }

    // Only a bundle written by onSaveInstanceState has this key; otherwise this is treated as the
    // first creation. The restored span is also pushed to the activity's menu, and that cast
    // requires the host activity to be a MainActivity.
    if (savedInstanceState != null && savedInstanceState.containsKey("mLeaderboardUserList")) {
      mLeaderboardUserList = Parcels.unwrap(savedInstanceState.getParcelable("mLeaderboardUserList"));
      lastTimeSpan = Parcels.unwrap(savedInstanceState.getParcelable("lastTimeSpan"));
      ((MainActivity) getActivity()).setLeadeboardMenu(lastTimeSpan);

      // The adapter was built in onCreateView with the old list, so it has to be pointed at the
      // restored one.
      if (mLeaderboardAdapter != null) {
        mLeaderboardAdapter.setUsers(mLeaderboardUserList);
        mLeaderboardAdapter.notifyDataSetChanged();
      }

      // A missing or empty saved list falls back to a fresh query.
      if (mLeaderboardUserList == null || mLeaderboardUserList.size() == 0) {
        getLeaderboardsResults();
      }
    } else if (mUiSwipeRefreshLayout != null) { // first time
      getLeaderboardsResults();
    }
  }

  private void getLeaderboardsResults() {
    // Posting defers the spinner and query until the layout is attached. The inner null check
    // covers the view being unbound before the runnable runs.
    mUiSwipeRefreshLayout.post(new Runnable() {
      @Override
      public void run() {
        if (mUiSwipeRefreshLayout != null) {
          mUiSwipeRefreshLayout.setRefreshing(true);
          refreshAndQuery(lastTimeSpan);
        }
      }
    });
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    if (EventBus.getDefault().isRegistered(this)) {
      EventBus.getDefault().unregister(this);
    }
    // After this the bound views are null, which is why every later callback checks them before
    // use.
    mUnbinder.unbind();
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    outState.putParcelable("mLeaderboardUserList", Parcels.wrap(mLeaderboardUserList));
    outState.putParcelable("lastTimeSpan", Parcels.wrap(lastTimeSpan));
  }

  @Subscribe(sticky = false, threadMode = ThreadMode.MAIN)
  public void onEvent(EventFriendsLeaderboards event) {
    if (mUiSwipeRefreshLayout != null) {
      mUiSwipeRefreshLayout.setRefreshing(false);
    }

    // A null event or result leaves the list untouched, but the spinner still stops.
    if (event != null && event.res != null) {
      mLeaderboardUserList = event.res.data.leaderboard;
      mLeaderboardAdapter.setUsers(mLeaderboardUserList);
      mLeaderboardAdapter.notifyDataSetChanged(); // TODO optimize this
    }
  }

  @Subscribe(sticky = false, threadMode = ThreadMode.MAIN)
  public void onEvent(EventChangeLeaderboardTimeSpan e) {
    if (e != null) {
      // Stored before querying so that pull-to-refresh and saved state use the new span.
      lastTimeSpan = e;
      refreshAndQuery(e);
    }
  }

  private void refreshAndQuery(EventChangeLeaderboardTimeSpan eventChangeLeaderboardTimeSpan) {
    // The empty message is hidden while loading; onResponse or onFailure decide whether to show it
    // again.
    if (mUiTextEmpty != null) {
      mUiTextEmpty.setVisibility(View.GONE);
    }

    if (mUiSwipeRefreshLayout != null) {
      mUiSwipeRefreshLayout.post(new Runnable() {
        @Override
        public void run() {
          if (mUiSwipeRefreshLayout != null) {
            mUiSwipeRefreshLayout.setRefreshing(true);
          }
        }
      });
    }

    // The list is emptied before the request so the answer is appended to an empty list rather
    // than to the previous results.
    mLeaderboardUserList.clear();
    if (mLeaderboardAdapter != null) {
      mLeaderboardAdapter.notifyDataSetChanged();
    }

    // Assigning before enqueue makes this the only call whose answer is applied; an earlier call
    // still in flight fails the call != mLeaderboardCall check. A one-week span sends "1,weeks".
    mLeaderboardCall = SingletonRetrofit.getInstanceApiFirebase()
        .getLeaderboards(
            YawnApplication.firebaseCurrentUserId,
            eventChangeLeaderboardTimeSpan.time + "," + eventChangeLeaderboardTimeSpan.timeUnit.unit
        );
    mLeaderboardCall.enqueue(this);
  }

  private void setUpRecyclerView() {
    // The adapter receives the same list instance that refreshAndQuery and onResponse change in
    // place.
    mLeaderboardAdapter = new AdapterLeaderboard(mLeaderboardUserList, getContext());
    mUiRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
    mUiRecyclerView.setAdapter(mLeaderboardAdapter);
  }

  public static FragmentFriendsLeaderboards newInstance() {
    Bundle args = new Bundle();
    FragmentFriendsLeaderboards fragment = new FragmentFriendsLeaderboards();
    fragment.setArguments(args);
    return fragment;
  }

  /*
  Retrofit callbacks and handling
   */

  @Override
  public void onResponse(Call<ResponseFriendsLeaderboards> call, Response<ResponseFriendsLeaderboards> response) {
    Log.d(TAG, "onResponse: ");
    // Answers to superseded requests are dropped so they cannot append old rows to the new list.
    if (call != mLeaderboardCall) {
      return;
    }
    if (mUiSwipeRefreshLayout != null) {
      mUiSwipeRefreshLayout.setRefreshing(false);
    }
    if (mUiTextEmpty != null) {
      mUiTextEmpty.setVisibility(View.GONE);
    }

    // A missing body or leaderboard counts as an error and shows both the empty message and a
    // toast. An empty leaderboard shows only the message.
    if (response.body() != null && response.body().data.leaderboard != null) {
      mLeaderboardUserList.addAll(response.body().data.leaderboard);
      if (mLeaderboardAdapter != null) {
        mLeaderboardAdapter.setUsers(mLeaderboardUserList);
        mLeaderboardAdapter.notifyDataSetChanged(); // TODO optimize this
      }

      // check size
      if (response.body().data.leaderboard.size() == 0) {
        if (mUiTextEmpty != null) {
          mUiTextEmpty.setVisibility(View.VISIBLE);
        }
      }
    } else {
      if (mUiTextEmpty != null) {
        mUiTextEmpty.setVisibility(View.VISIBLE);
      }
      if (getActivity() != null) {
        Toast.makeText(getActivity(), getString(R.string.error_try), Toast.LENGTH_LONG).show();
      }
    }
  }

  @Override
  public void onFailure(Call<ResponseFriendsLeaderboards> call, Throwable t) {
    Log.d(TAG, "onFailure: ");
    // A superseded request's failure is ignored so it does not show an error over a newer
    // request's state.
    if (call != mLeaderboardCall) {
      return;
    }
    if (mUiTextEmpty != null) {
      mUiTextEmpty.setVisibility(View.VISIBLE);
    }
    if (getActivity() != null) {
      Toast.makeText(getActivity(), getString(R.string.error_try), Toast.LENGTH_SHORT).show();
    }
    if (mUiSwipeRefreshLayout != null) {
      mUiSwipeRefreshLayout.setRefreshing(false);
    }
  }
}// end fragment
