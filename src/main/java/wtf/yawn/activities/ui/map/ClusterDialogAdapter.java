/*
 * Lists a cluster's yawns in a RecyclerView, one row per yawn with sender first name, abbreviated
 * relative time and photo. The constructor keeps the caller's list reference and passes it to
 * CommonTools.sortYawnsByTime before any row is bound. Each ViewHolder binds its fields with
 * Butter Knife and listens for clicks on the whole row.
 */
package wtf.yawn.activities.ui.map;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import java.util.List;

import wtf.yawn.R;
import wtf.yawn.activities.ui.CircleImageWithNameView;
import wtf.yawn.api.retro.Yawn;
import wtf.yawn.common.CommonTools;

public class ClusterDialogAdapter extends RecyclerView.Adapter<ClusterDialogAdapter.ViewHolder> {

    private static final String TAG = ClusterDialogAdapter.class.getCanonicalName();
    /**
     * The caller's list itself, not a copy, so row positions index the same list the caller holds.
     */
    private final List<Yawn> mValues;
    private final Context mContext;

    public ClusterDialogAdapter(List<Yawn> items, Context context) {
        mValues = items;
        mContext = context;

        CommonTools.sortYawnsByTime(items);

    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_fragment_cluster_dialog, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        Yawn yawn = mValues.get(position);

        // Every yawn must have a sender, or binding throws.
        holder.mUiName.setText(yawn.fromUser.firstName);
        // FORMAT_ABBREV_ALL shortens units, giving text such as "5 min. ago" instead of "5 minutes
        // ago".
        CharSequence time = DateUtils.getRelativeTimeSpanString(yawn.createdAt, System.currentTimeMillis(), DateUtils.SECOND_IN_MILLIS, DateUtils.FORMAT_ABBREV_ALL);
        holder.mUiTime.setText(time);
        holder.mUiImageWithName.setPhotoUrlGlide(yawn.fromUser.photoUrl);
    }

    @Override
    public int getItemCount() {
        return mValues.size();
    }

    /**
     * Fields are assigned by the generated Butter Knife binding, and the row view uses this holder
     * as its click listener.
     */
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        @BindView(R.id.image)
        public CircleImageWithNameView mUiImageWithName;
        @BindView(R.id.name)
        public TextView mUiName;
        @BindView(R.id.time)
        public TextView mUiTime;

        public ViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // The click only logs the sender's first name for the item at the holder's current
            // adapter position.
            int position = getAdapterPosition(); // gets item position
            Yawn yawn = mValues.get(position);
            Log.d(TAG, "onClick: " + yawn.fromUser.firstName);
        }

    }
}
