/*
 * Shows the hashtags under the hashtags node in a RecyclerView, ordered by descending popularity.
 * onCreateView binds the views, installs the adapter and registers the fragment itself as a live
 * listener on that node. onDataChange rebuilds the shared mHashtags list on every change and
 * refreshes the adapter, which reads that list by position. onDestroyView removes the listener
 * before unbinding, so updates stop reaching views that are gone.
 */
package wtf.yawn.activities;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import wtf.yawn.R;
import wtf.yawn.YawnApplication;
import wtf.yawn.api.Hashtag;
import wtf.yawn.api.retro.HashtagFirebase;

/**
 * Lists the popular hashtags, most popular first. The backend counts them under
 * hashtags/<tag> as {tag, popularity}; the list follows that node live. Tapping a row
 * opens the hashtag's page.
 */
public class FragmentHot extends Fragment implements ValueEventListener {

  public static final String TAG = FragmentHot.class.getCanonicalName();

  @BindView(R.id.recyclerHot)
  RecyclerView mUiRecyclerHot;

  /**
   * Owned by the fragment and read by AdapterHot. It is refilled in place and never reassigned, so
   * the adapter sees each rebuild.
   */
  private List<HashtagFirebase> mHashtags = new ArrayList<>();
  private AdapterHot mAdapter;
  private Unbinder mUnbinder;

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.fragment_hot, container, false);
    mUnbinder = ButterKnife.bind(this, view);

    mAdapter = new AdapterHot();
    mUiRecyclerHot.setLayoutManager(new LinearLayoutManager(getContext()));
    mUiRecyclerHot.setAdapter(mAdapter);

    // The listener delivers the current data right away and again on each later change.
    getHashtagsReference().addValueEventListener(this);
    return view;
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    // This is a reference to the same path used in onCreateView, so the listener added there is
    // removed before the views are unbound.
    getHashtagsReference().removeEventListener(this);
    mUnbinder.unbind();
  }

  private static DatabaseReference getHashtagsReference() {
    return YawnApplication.firebaseDatabase.getReference("hashtags");
  }

  /**
   * A missing popularity counts as 0.
   */
  private static int popularity(HashtagFirebase hashtag) {
    return hashtag.popularity != null ? hashtag.popularity : 0;
  }

  @Override
  public void onDataChange(DataSnapshot dataSnapshot) {
    // Cleared first so that each snapshot replaces the list instead of appending to it. Entries
    // without a tag are dropped because each row shows "#" + tag.
    mHashtags.clear();
    for (DataSnapshot child : dataSnapshot.getChildren()) {
      HashtagFirebase hashtag = child.getValue(HashtagFirebase.class);
      if (hashtag != null && hashtag.tag != null) {
        mHashtags.add(hashtag);
      }
    }
    // The arguments are swapped (h2 before h1) to sort in descending order; for example,
    // popularities 3, null and 7 come out as 7, 3 and then the null one, which counts as 0.
    Collections.sort(mHashtags, (h1, h2) -> Integer.compare(popularity(h2), popularity(h1)));
    mAdapter.notifyDataSetChanged();
  }

  @Override
  public void onCancelled(DatabaseError databaseError) {
    Log.e(TAG, "onCancelled: Database error on retrieving hashtags.", databaseError.toException());
  }

  public class AdapterHot extends RecyclerView.Adapter<AdapterHot.ViewHolder> {

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
      View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_hot_hashtag, parent, false);
      return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
      final HashtagFirebase hashtag = mHashtags.get(position);
      holder.mUiTag.setText("#" + hashtag.tag);
      holder.mUiPopularity.setText(String.valueOf(popularity(hashtag)));
      holder.itemView.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          // The hashtag bound to this row is captured, so the tap opens the tag that the row
          // shows.
          startActivity(HashtagActivity.buildIntent(getActivity(), new Hashtag(hashtag.tag)));
        }
      });
    }

    @Override
    public int getItemCount() {
      return mHashtags.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
      public TextView mUiTag;
      public TextView mUiPopularity;

      public ViewHolder(View v) {
        super(v);
        mUiTag = (TextView) v.findViewById(R.id.hot_tag);
        mUiPopularity = (TextView) v.findViewById(R.id.hot_popularity);
      }
    }
  }
}
