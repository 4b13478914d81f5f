/*
 * Shows leaderboard users in a RecyclerView, one row per user with rank, popularity badge, photo,
 * name and place. The rank comes from list order. Once setUsers has been called, rows bound for
 * the first time play a staggered slide-up and fade-in. Before the first setUsers, rows appear
 * without animation. Tapping a row opens the yawn's details screen, and tapping the photo opens
 * the profile of the yawn's sender. Both taps look the user up again by the current adapter
 * position.
 */
package wtf.yawn.activities.ui;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

import wtf.yawn.R;
import wtf.yawn.activities.ProfileActivity;
import wtf.yawn.activities.YawnDetailsActivity;
import wtf.yawn.api.retro.LeaderboardUser;
import wtf.yawn.api.retro.LeaderboardYawn;

public class AdapterLeaderboard extends RecyclerView.Adapter<AdapterLeaderboard.UserLeaderboardViewHolder> {

    private static final String TAG = AdapterUser.class.getCanonicalName();

    private Context mContext;
    private List<LeaderboardUser> mUsers;
    /**
     * Highest position animated since the last setUsers; rows at or below it are not animated
     * again when they are rebound during scrolling.
     */
    private int lastPosition = -1;
    /**
     * Stays false until setUsers is first called, so the list passed to the constructor shows
     * without animation.
     */
    private boolean shouldAnimate = false;

    public AdapterLeaderboard(List<LeaderboardUser> mUsers, Context mContext) {
        this.mUsers = mUsers;
        this.mContext = mContext;
    }

    @Override
    public UserLeaderboardViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_leaderboard_user, parent, false);
        return new UserLeaderboardViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return mUsers.size();
    }

    @Override
    public void onBindViewHolder(UserLeaderboardViewHolder holder, int position) {
        // Ranks are one-based: position 0 shows rank 1.
        holder.bind(mUsers.get(position), position + 1);
        setAnimation(holder.mUiContainer, position);
    }


    private void setAnimation(View viewToAnimate, int position)
    {
        // If the bound view wasn't previously displayed on screen, it's animated
        if (position > lastPosition && shouldAnimate)
        {
            AnimationSet animationSet = new AnimationSet(true);
            Animation animation = AnimationUtils.loadAnimation(mContext, R.anim.slide_up);
            Animation fadeAnimation = AnimationUtils.loadAnimation(mContext, android.R.anim.fade_in);
            animationSet.addAnimation(animation);
            animationSet.addAnimation(fadeAnimation);
            // Each row waits 50 ms per position, so position 4 starts 200 ms late and the rows
            // cascade in.
            animationSet.setStartOffset(position * 50);
            viewToAnimate.setAnimation(animationSet);
            // Moving the mark means that scrolling back to this row, or binding it again, does not
            // replay the animation.
            lastPosition = position;
        }
    }


    public List<LeaderboardUser> getUsers() {
        return mUsers;
    }

    /**
     * Resets the mark so every row of the new list animates once; it does not call a notify
     * method, so the list on screen changes only after the caller notifies the adapter.
     */
    public void setUsers(List<LeaderboardUser> users) {
        this.mUsers = users;
        lastPosition = -1;
        shouldAnimate = true;
    }

    public class UserLeaderboardViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        @BindView(R.id.container)
        public RelativeLayout mUiContainer;

        @BindView(R.id.popularity_rank)
        public TextView mUiPopularityRank;

        @BindView(R.id.raw_person_photo)
        public CircleImageView mUiPersonPhoto;

        @BindView(R.id.popularity_badge)
        public TextView mUiPopularityBadge;

        @BindView(R.id.raw_person_name)
        public TextView mUiPersonName;

        @BindView(R.id.raw_localization)
        public TextView mUiLocation;

        public UserLeaderboardViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
            itemView.setOnClickListener(this);
        }

        public void bind(LeaderboardUser user, int rank) {
            String rawPopularity = user.yawn.popularity.toString();
            // A one-character value is padded with a space on each side, so "7" becomes " 7 "
            // while "12" is shown unchanged.
            String popularity = rawPopularity.length() == 1 ? " " + rawPopularity + " " : rawPopularity;
            mUiPopularityBadge.setText(popularity);

            mUiPopularityRank.setText(String.valueOf(rank));

            // fit() scales the image to the view's size, and the silhouette shows while the image
            // loads and when loading fails.
            Picasso.with(mContext).load(user.photoUrl).fit()
                    .placeholder(R.drawable.facebook_silhouette)
                    .error(R.drawable.facebook_silhouette).into(mUiPersonPhoto);
            // The photo has its own listener, so a tap on it opens the profile instead of running
            // the row's click handler.
            mUiPersonPhoto.setOnClickListener(onClickListener);

            mUiPersonName.setText(user.name);

            // Uses the address when the place name is null or empty.
            String localization = TextUtils.isEmpty(user.yawn.location.name) ? user.yawn.location.address : user.yawn.location.name;
            mUiLocation.setText(localization);

        }

        /**
         * Reads the position when the tap happens rather than when the row is bound, so it stays
         * correct after items move.
         */
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int position = getAdapterPosition();
                // Nothing opens while the list is being updated (no position), or when the yawn or
                // its sender is missing.
                if (position == RecyclerView.NO_POSITION) return;
                LeaderboardYawn item = getUsers().get(position).yawn;
                if (item == null || item.fromUser == null) return;
                mContext.startActivity(ProfileActivity.buildIntent(mContext, item.fromUser));
            }
        };

        @Override
        public void onClick(View view) {
            int position = getAdapterPosition();
            // A row tapped while the list is being updated (no position), or without a yawn, does
            // not open the details screen.
            if (position == RecyclerView.NO_POSITION) return;
            LeaderboardYawn item = getUsers().get(position).yawn;
            if (item == null) return;
            // toYawnRoot converts the leaderboard's yawn into the form that
            // YawnDetailsActivity.buildIntent accepts.
            Intent intent = YawnDetailsActivity.buildIntent(mContext, item.toYawnRoot());
            mContext.startActivity(intent);
        }
    }
}
