/*
 * Picks a row type for each position by the item's class: a UserSimple gets the user layout, and
 * any other object gets the text layout. onCreateViewHolder inflates by that type and
 * onBindViewHolder branches on the holder's class. The two stay in step as long as the item at a
 * position keeps the class that getItemViewType saw. User rows show the name, the relative time of
 * the last yawn and a photo loaded by Picasso.
 */
package wtf.yawn.activities.ui;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

import wtf.yawn.R;
import wtf.yawn.api.retro.UserSimple;

/**
 * The map's friends list: a row per UserSimple (photo, name, time of the last yawn) and a plain
 * row for a String entry such as the invite text. The list is kept by reference, so the caller's
 * list is the one shown.
 */
public class AdapterUser extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final int TYPE_USER = 0;
    private static final int TYPE_TEXT = 1;

    private List<Object> mItems;
    private Context mContext;

    public AdapterUser(List<Object> items, Context context) {
        this.mItems = items;
        this.mContext = context;
    }

    @Override
    public int getItemViewType(int position) {
        // Any item that is not a UserSimple, null included, becomes a text row.
        return mItems.get(position) instanceof UserSimple ? TYPE_USER : TYPE_TEXT;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflates with the parent's context. The adapter's mContext is used only for Picasso.
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        if (viewType == TYPE_USER) {
            return new UserViewHolder(inflater.inflate(R.layout.item_adapter_user, parent, false));
        }
        return new TextViewHolder(inflater.inflate(R.layout.item_adapter_user_text, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Object item = mItems.get(position);
        // The cast relies on the item at this position having the type its holder was made for. A
        // text row shows String.valueOf(item), so a null item prints as "null".
        if (holder instanceof UserViewHolder) {
            ((UserViewHolder) holder).bind((UserSimple) item);
        } else {
            ((TextViewHolder) holder).mUiText.setText(String.valueOf(item));
        }
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }

    public class UserViewHolder extends RecyclerView.ViewHolder {
        public CircleImageView mUiPhoto;
        public TextView mUiName;
        public TextView mUiTime;

        public UserViewHolder(View itemView) {
            super(itemView);
            mUiPhoto = (CircleImageView) itemView.findViewById(R.id.user_photo);
            mUiName = (TextView) itemView.findViewById(R.id.user_name);
            mUiTime = (TextView) itemView.findViewById(R.id.user_last_yawn_time);
        }

        public void bind(UserSimple user) {
            mUiName.setText(user.name);
            // Rebound every 15 s by the map, so "5 minutes ago" keeps up with the clock.
            if (user.lastYawn != null && user.lastYawn.createdAt != null) {
                // Shown relative to now at minute resolution, so a createdAt two hours back reads
                // as "2 hours ago".
                mUiTime.setText(DateUtils.getRelativeTimeSpanString(user.lastYawn.createdAt, System.currentTimeMillis(), DateUtils.MINUTE_IN_MILLIS));
            } else {
                // Cleared rather than left alone, because a recycled holder may still show the
                // time of an earlier user.
                mUiTime.setText("");
            }
            // A null or empty URL shows the silhouette directly. Otherwise the silhouette stands
            // in while the photo loads and stays if the load fails.
            if (user.photoUrl != null && user.photoUrl.length() > 0) {
                Picasso.with(mContext).load(user.photoUrl).placeholder(R.drawable.facebook_silhouette).error(R.drawable.facebook_silhouette).into(mUiPhoto);
            } else {
                mUiPhoto.setImageResource(R.drawable.facebook_silhouette);
            }
        }
    }

    public class TextViewHolder extends RecyclerView.ViewHolder {
        public TextView mUiText;

        public TextViewHolder(View itemView) {
            super(itemView);
            mUiText = (TextView) itemView.findViewById(R.id.user_text);
        }
    }
}
