/*
 * Lists users in a RecyclerView, one row each with a name and a round avatar loaded by Picasso.
 * The list given to the constructor is kept by reference, so sortByLastYawn reorders it in place.
 * The view only shows the new order after the caller sends a notify call, because the method does
 * not call one itself.
 */
package wtf.yawn.activities.ui;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import wtf.yawn.R;
import wtf.yawn.api.retro.UserSimple;

public class AdapterUserYawned extends RecyclerView.Adapter<AdapterUserYawned.ViewHolder> {
    private List<UserSimple> mUsers;
    private Context mContext;

    public AdapterUserYawned(List<UserSimple> users, Context mContext) {
        this.mUsers = users;
        this.mContext = mContext;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_friend_yawned, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        UserSimple friend = mUsers.get(position);
        // Null entries still count in getItemCount but leave their recycled row showing whatever
        // it last held.
        if (friend != null) {
            // A missing name is written as empty text, so a recycled row never keeps the previous
            // user's name.
            holder.mUiName.setText(friend.name != null ? friend.name : "");
            setAvatar(holder, friend);
        }
    }

    /**
     * An empty or null URL shows the silhouette, as do loading and a failed load.
     */
    private void setAvatar(ViewHolder holder, UserSimple friend) {
        if (friend.photoUrl != null && friend.photoUrl.length() > 0)
            Picasso.with(mContext).load(friend.photoUrl).placeholder(R.drawable.facebook_silhouette).error(R.drawable.facebook_silhouette).into(holder.mUiImage);
        else {
            // Cancelling first stops an earlier load on this recycled view from finishing later
            // and replacing the silhouette.
            Picasso.with(mContext).cancelRequest(holder.mUiImage);
            holder.mUiImage.setImageResource(R.drawable.facebook_silhouette);
        }
    }

    /**
     * Orders users newest last yawn first, with users that have no lastYawn date after those that
     * do. Example: a at 100 and b at 200 gives dateB.compareTo(dateA) = 1, so b comes first. If a
     * has no date and b does, the result stays 1; if b has none and a does, it is -1; if neither
     * has one, 0.
     */
    public void sortByLastYawn() {
        Collections.sort(mUsers, new Comparator<Object>() {
            @Override
            public int compare(Object a, Object b) {
                int compare = 1;
                if ((a instanceof UserSimple) && (b instanceof UserSimple)) {
                    UserSimple userB = (UserSimple) b;
                    if (userB.lastYawn != null && userB.lastYawn.createdAt != null) {
                        Date dateB = new Date(userB.lastYawn.createdAt);
                        UserSimple userA = (UserSimple) a;
                        if (userA.lastYawn != null && userA.lastYawn.createdAt != null) {
                            Date dateA = new Date(userA.lastYawn.createdAt);
                            compare = dateB.compareTo(dateA);   // sort by date
                        }
                    } else compare = (((UserSimple) a).lastYawn != null && ((UserSimple) a).lastYawn.createdAt != null) ? -1 : 0;
                }
                return compare;
            }
        });
    }


    @Override
    public int getItemCount() {
        return mUsers.size();
    }

    /**
     * An inner class, so each holder is tied to its adapter instance; Butter Knife fills both
     * fields in the constructor.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.raw_person_name)
        public TextView mUiName;

        @BindView(R.id.raw_person_photo)
        public CircleImageView mUiImage;

        public ViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }

}
