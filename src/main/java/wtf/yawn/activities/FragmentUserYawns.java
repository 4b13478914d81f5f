/*
 * Shows the current user's yawns from the Firebase "users-yawns" node under that user's id in a
 * RecyclerView, in pages that grow threefold when the user scrolls to the end. onCreateView binds
 * the views and calls initRecycler, which creates the adapter, attaches it as child listener to a
 * query for the newest yawnsLimit entries and starts a 30-second refresh loop. onViewCreated adds
 * a one-shot value listener (this) that only stops the spinner and chooses between the list and
 * the empty text. queryYawns, yawnsLimit and the adapter are shared by the scroll listener and
 * setFirebaseQuery. onDestroyView detaches the adapter and unbinds the views.
 */
package wtf.yawn.activities;

import android.os.Bundle;
import android.os.Handler;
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
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import org.parceler.Parcels;

import wtf.yawn.R;
import wtf.yawn.YawnApplication;
import wtf.yawn.activities.ui.AdapterSortedUserYawns;

public class FragmentUserYawns extends Fragment implements ValueEventListener {

  public static final String TAG = FragmentUserYawns.class.getCanonicalName();

  /**
   * Receives child events from queryYawns and supplies the rows; its mYawns list is also what
   * onSaveInstanceState saves.
   */
  private AdapterSortedUserYawns firebaseRecyclerAdapter;

  @BindView(R.id.recyclerUserYawns)
  RecyclerView mUiRecyclerUserYawns;
  @BindView(R.id.text_empty)
  TextView mUiTextEmpty;
  @BindView(R.id.swipeRefreshLayout)
  SwipeRefreshLayout swipeRefreshLayout;
  @BindView(R.id.loadingBottom)
  ProgressBar mUiLoadingBottom;

  private LinearLayoutManager mUiRecyclerLayoutManager;

  private Unbinder mUnbinder;

  /**
   * Highest completely visible position seen so far; starts at -1 and is only ever raised.
   */
  private int mLastCompletelyVisibleItemPosition = -1;

  private Query queryYawns;
  /**
   * Page size for the query, multiplied by 3 each time the end is reached: 20, then 60, then 180.
   */
  private int yawnsLimit = 20;

  // Refreshes the list every 30 seconds so relative times stay current
  private Handler handlerUpdateTimeYawns = new Handler();
  /**
   * Re-posting itself makes the loop; removeCallbacks first leaves at most one pending copy, even
   * when initRecycler or onResume has posted it too.
   */
  Runnable runUpdateTimeAgo = new Runnable() {
    @Override
    public void run() {
      if(firebaseRecyclerAdapter != null) {
        firebaseRecyclerAdapter.notifyDataSetChanged();
      }
      handlerUpdateTimeYawns.removeCallbacks(this);
      handlerUpdateTimeYawns.postDelayed(this, TimeUnit.SECONDS.toMillis(30));
    }
  };

  /**
   * The arguments bundle is empty; the fragment takes no parameters.
   */
  public static FragmentUserYawns newInstance() {
    FragmentUserYawns fragment = new FragmentUserYawns();
    Bundle args = new Bundle();
    fragment.setArguments(args);
    return fragment;
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.fragment_user_yawns, container, false);
    // Binding must come before initRecycler, which uses mUiRecyclerUserYawns and mUiLoadingBottom.
    mUnbinder = ButterKnife.bind(this, view);

    initRecycler();

    return view;
  }

  @Override public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);

    swipeRefreshLayout.setColorSchemeColors(
        ContextCompat.getColor(getActivity(), R.color.colorRefreshingOne),
        ContextCompat.getColor(getActivity(), R.color.colorRefreshingTwo),
        ContextCompat.getColor(getActivity(), R.color.colorRefreshingThree));
    // The pull gesture is turned off; the layout is used only to show the loading indicator.
    swipeRefreshLayout.setEnabled(false);

    // Rows saved under "yawnsOnList" are put back into the adapter and the spinner is stopped;
    // without saved rows the spinner is started instead.
    if(savedInstanceState != null && savedInstanceState.containsKey("yawnsOnList")) {
      if(firebaseRecyclerAdapter != null) {
        ArrayList yawns = Parcels.unwrap(savedInstanceState.getParcelable("yawnsOnList"));
        firebaseRecyclerAdapter.mYawns.addAll(yawns);
        firebaseRecyclerAdapter.notifyDataSetChanged();
        swipeRefreshLayout.setRefreshing(false);
      }
    } else {
      // Posted to the view's queue so it runs after the view is attached.
      swipeRefreshLayout.post(new Runnable() {
        @Override public void run() {
          swipeRefreshLayout.setRefreshing(true);
        }
      });
    }

    // A single read of the whole user node, not limited by yawnsLimit; its result reaches
    // onDataChange or onCancelled.
    YawnApplication.firebaseDatabase.getReference("users-yawns")
        .child(YawnApplication.firebaseCurrentUserId).addListenerForSingleValueEvent(this);
  }

  @Override
  public void onResume() {
    super.onResume();
    // The loop restarts only when rows exist, since an empty list has no times to redraw.
    if(firebaseRecyclerAdapter != null && firebaseRecyclerAdapter.getItemCount() > 0) {
      handlerUpdateTimeYawns.post(runUpdateTimeAgo);
    }
  }

  @Override public void onPause() {
    super.onPause();
    // Stops the loop while the fragment is paused; otherwise the runnable would keep re-posting
    // itself.
    if(handlerUpdateTimeYawns != null) {
      handlerUpdateTimeYawns.removeCallbacks(runUpdateTimeAgo);
    }
  }

  @Override public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    // Rows are copied into a plain ArrayList for Parcels.wrap; an empty list saves nothing, so a
    // restore with no rows takes the spinner path.
    if(firebaseRecyclerAdapter != null && firebaseRecyclerAdapter.mYawns != null) {
      ArrayList yawns = new ArrayList<>();
      if(firebaseRecyclerAdapter.mYawns.size() > 0) {
        for(int i = 0; i < firebaseRecyclerAdapter.mYawns.size(); i++) {
          yawns.add(firebaseRecyclerAdapter.mYawns.get(i));
        }
        outState.putParcelable("yawnsOnList", Parcels.wrap(yawns));
      }
    }
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();

    // Detaching the adapter stops child events for this query; the unbind that follows nulls the
    // bound views, hence the null checks in the Firebase callbacks.
    if(firebaseRecyclerAdapter != null && queryYawns != null) {
      queryYawns.removeEventListener(firebaseRecyclerAdapter);
    }
    mUnbinder.unbind();
  }

  /**
   * The adapter is created and attached to the query before it is set on the recycler.
   */
  private void initRecycler() {
    firebaseRecyclerAdapter =
        new AdapterSortedUserYawns(getActivity(), mUiLoadingBottom);

    firebaseRecyclerAdapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
      @Override
      public void onItemRangeInserted(int positionStart, int itemCount) {
        super.onItemRangeInserted(positionStart, itemCount);
      }
    });

    setFirebaseQuery();

    // Remove, then post, so only one copy of the loop is pending.
    handlerUpdateTimeYawns.removeCallbacks(runUpdateTimeAgo);
    handlerUpdateTimeYawns.post(runUpdateTimeAgo);

    mUiRecyclerLayoutManager =
        new LinearLayoutManager(getActivity());

    // Tells the RecyclerView that adapter changes do not change its own size, so it need not
    // re-measure itself on each update.
    mUiRecyclerUserYawns.setHasFixedSize(true);
    mUiRecyclerUserYawns.setLayoutManager(mUiRecyclerLayoutManager);
    mUiRecyclerUserYawns.setAdapter(firebaseRecyclerAdapter);
    setRecyclerScrollList();
  }

  private void setFirebaseQuery() {
     // Ordering by createdAt and taking the last yawnsLimit gives the newest page. Each call
     // builds a new query and moves the adapter's child listener from the previous one to it.
     if (queryYawns != null) {
       queryYawns.removeEventListener(firebaseRecyclerAdapter);
     }
     queryYawns =
        YawnApplication.firebaseDatabase
            .getReference()
            .child("users-yawns")
            .child(YawnApplication.firebaseCurrentUserId)
            .orderByChild("createdAt")
            .limitToLast(this.yawnsLimit);

    queryYawns.addChildEventListener(firebaseRecyclerAdapter);
  }

  public void setRecyclerScrollList() {
    mUiRecyclerUserYawns.addOnScrollListener(new RecyclerView.OnScrollListener() {
      @Override public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        super.onScrollStateChanged(recyclerView, newState);

        // Returns -1 when no row is fully visible.
        int lastVisiblePosition = mUiRecyclerLayoutManager.findLastCompletelyVisibleItemPosition();
        if(lastVisiblePosition > mLastCompletelyVisibleItemPosition) {
          mLastCompletelyVisibleItemPosition = lastVisiblePosition;
        }
        if(firebaseRecyclerAdapter != null) {
          // Turns a position into a count: with 20 loaded, last position 19 becomes 20, which
          // equals yawnsLimit and asks for the next page.
          lastVisiblePosition++;
          // Reached the end of the loaded page: load a larger one
          if (lastVisiblePosition == yawnsLimit) {
            if(mUiLoadingBottom != null) {
              mUiLoadingBottom.setVisibility(View.VISIBLE);
            }
            // After 20 comes 60, so the next trigger is at position 59; setFirebaseQuery swaps the
            // adapter onto the larger query.
            yawnsLimit = yawnsLimit * 3;
            setFirebaseQuery();
          }
        }
      }

    });
  }

  /**
   * Runs once for the single read; the null checks cover a callback that arrives after the views
   * were unbound.
   */
  @Override public void onDataChange(DataSnapshot dataSnapshot) {
    Log.d(TAG, "onDataChange: ");

    if(swipeRefreshLayout != null) {
      swipeRefreshLayout.setRefreshing(false);
    }

    // A count of zero shows the empty text in place of the list.
    if(dataSnapshot.getChildrenCount() <= 0) {
      if(mUiRecyclerUserYawns != null) {
        mUiRecyclerUserYawns.setVisibility(View.GONE);
        mUiTextEmpty.setVisibility(View.VISIBLE);
      }
    } else {
      if(mUiRecyclerUserYawns != null) {
        mUiRecyclerUserYawns.setVisibility(View.VISIBLE);
        mUiTextEmpty.setVisibility(View.GONE);
      }
    }
  }

  /**
   * A failed read only stops the spinner; list and empty text keep their current visibility.
   */
  @Override public void onCancelled(DatabaseError databaseError) {
    Log.d(TAG, "onCancelled: ");
    if(swipeRefreshLayout != null) {
      swipeRefreshLayout.setRefreshing(false);
    }
  }
}
