/*
 * Shows a list of yawns in a RecyclerView, fed live by a Firebase Realtime Database child
 * listener. Each snapshot becomes a Yawn and is added to or removed from a SortedList. Its
 * callback orders rows by Yawn.compareTo, matches them by key and reports item changes to this
 * adapter. Binding goes through YawnRootViewHolder.set, which fills the title, popularity badge,
 * direction icon, yawn-back indicator and a row of avatars: the author first, then each recipient
 * with a photo URL. The optional progress bar is hidden when the first child arrives or the
 * listener is cancelled.
 */
package wtf.yawn.activities.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v4.util.ObjectsCompat;
import android.support.v7.util.SortedList;
import android.support.v7.widget.AppCompatDrawableManager;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.util.SortedListAdapterCallback;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.Map;

import wtf.yawn.R;
import wtf.yawn.YawnApplication;
import wtf.yawn.activities.YawnDetailsActivity;
import wtf.yawn.api.retro.UserSimple;
import wtf.yawn.api.retro.Yawn;

public class AdapterSortedUserYawns extends RecyclerView.Adapter<AdapterSortedUserYawns.YawnRootViewHolder> implements ChildEventListener {

    private static final String TAG = AdapterSortedUserYawns.class.getCanonicalName();
    /**
     * Rows live here in sorted order. Its callback already tells this adapter about inserts,
     * removals and moves, so outside edits should also go through this list.
     */
    public SortedList<Yawn> mYawns;
    private Context mContext;
    /**
     * May be null; every use checks before hiding it.
     */
    private ProgressBar progressBar;


    public AdapterSortedUserYawns(Context context, ProgressBar progressBar) {
        this.progressBar = progressBar;

        // SortedListAdapterCallback forwards the list's insert, remove, move and change events to
        // this adapter as item-level notifications.
        mYawns = new SortedList<>(Yawn.class, new SortedListAdapterCallback<Yawn>(this) {
            @Override
            public int compare(Yawn o1, Yawn o2) {
                return o1.compareTo(o2);
            }

            @Override
            public boolean areContentsTheSame(Yawn oldItem, Yawn newItem) {
                // contents are always reported as changed, so every update rebinds the item
                if (ObjectsCompat.equals(oldItem.popularity, newItem.popularity) || ObjectsCompat.equals(oldItem.distanceTraveled, newItem.distanceTraveled)
                        || oldItem.hasUserYawnedBack != newItem.hasUserYawnedBack || ObjectsCompat.equals(oldItem.createdAt, newItem.createdAt)
                        || !ObjectsCompat.equals(oldItem.expirationTimeStamp, newItem.expirationTimeStamp)) {
                    return false;
                }
                return false;
            }

            // Two snapshots are the same row when their keys match; item1.key must be non-null or
            // equals throws.
            @Override
            public boolean areItemsTheSame(Yawn item1, Yawn item2) {
                return item1.key.equals(item2.key);
            }
        });
        this.mContext = context;
    }

    @Override
    public YawnRootViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated with attachToRoot false because the RecyclerView attaches the item view itself.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_yawn_root, parent, false);
        return new YawnRootViewHolder(v);
    }

    @Override
    public int getItemCount() {
        return mYawns.size();
    }

    @Override
    public void onBindViewHolder(YawnRootViewHolder holder, int i) {
        Yawn yawn = mYawns.get(i);
        holder.set(yawn, mContext);
        // The listener is set again on every bind and captures this row's yawn, so a recycled card
        // opens the yawn it now shows.
        holder.mCard.setOnClickListener(v -> {
            Intent intent = YawnDetailsActivity.buildIntent(mContext, yawn);
            mContext.startActivity(intent);
        });
        // Glide.clear cancels any load still pending on a recycled ImageView and empties it before
        // the new place photo, if any, is requested.
        if (holder.mImagePlacePhoto != null) {
            Glide.clear(holder.mImagePlacePhoto);
            if (yawn.location != null) {
                if (yawn.location.photoUrl != null) {
                    Glide.with(holder.mImagePlacePhoto.getContext()).load(yawn.location.photoUrl).into(holder.mImagePlacePhoto);
                }
            }
        }
    }

    /**
     * True only when the last row is fully on screen; the cast needs a LinearLayoutManager.
     * Example: with 5 items and last fully visible position 4, it returns true. With no items, or
     * with position NO_POSITION, it returns false.
     */
    public boolean isLastItemDisplaying(RecyclerView recyclerView) {
        if (recyclerView.getAdapter().getItemCount() != 0) {
            int lastVisibleItemPosition = ((LinearLayoutManager) recyclerView.getLayoutManager()).findLastCompletelyVisibleItemPosition();
            if (lastVisibleItemPosition != RecyclerView.NO_POSITION && lastVisibleItemPosition == recyclerView.getAdapter().getItemCount() - 1)
                return true;
        }
        return false;
    }

    @Override
    public void onChildAdded(final DataSnapshot dataSnapshot, String s) {
        Log.d(TAG, "onChildAdded: ");
        // The spinner goes away on the first child, even if that snapshot turns out not to hold a
        // Yawn.
        if (progressBar != null) progressBar.setVisibility(View.GONE);

        // A snapshot that deserializes to null is skipped, so no row is added.
        Yawn yawn = dataSnapshot.getValue(Yawn.class);
        if (yawn != null) {
            mYawns.add(yawn);
            this.notifyDataSetChanged();
        }
    }

    @Override
    public void onChildChanged(DataSnapshot dataSnapshot, String s) {
        Log.d(TAG, "onChildChanged: ");
        Yawn yawn = dataSnapshot.getValue(Yawn.class);
        if (yawn != null) {
            // The changed snapshot is passed to add rather than updateItemAt. SortedList replaces
            // an existing row only when the position found by compare holds an item with the same
            // key; otherwise the snapshot goes in as a new row.
            mYawns.add(yawn);
            this.notifyDataSetChanged();
        }
    }

    @Override
    public void onChildRemoved(DataSnapshot dataSnapshot) {
        Log.d(TAG, "onChildRemoved: ");
        Yawn yawn = dataSnapshot.getValue(Yawn.class);
        if (yawn != null) {
            // SortedList finds the row to remove by compare first, then by key through
            // areItemsTheSame.
            mYawns.remove(yawn);
            this.notifyDataSetChanged();
        }
    }

    @Override
    public void onChildMoved(DataSnapshot dataSnapshot, String s) {
        // Only logs: row order comes from Yawn.compareTo, not from the database's ordering.
        Log.d(TAG, "onChildMoved: ");
    }

    @Override
    public void onCancelled(DatabaseError databaseError) {
        Log.d(TAG, "onCancelled: ");
        // Hides the spinner so it does not keep spinning after the query fails or is revoked.
        if (progressBar != null) progressBar.setVisibility(View.GONE);
    }

    @NonNull
    private static CircleImageWithNameView setUserAvatar(Yawn yawn, Context context, UserSimple user) {
        CircleImageWithNameView.Builder builder = new CircleImageWithNameView.Builder()
                .context(context)
                .picassoPhotoUrl(user.photoUrl)
                .borderWidth(1)
                .borderColor(Color.WHITE)
                .photoSize(R.dimen.size_small_avatar_small)
                .leftMargin(4);

        if (yawn.toUsers != null) {
            UserSimple localUser = YawnDetailsActivity.getLocalUser(yawn.toUsers);
            if (user.hasYawnedBack != null && user.hasYawnedBack && yawn.fromUser != null && YawnApplication.firebaseCurrentUserId.equals(yawn.fromUser.uid))
                builder.borderColor(ContextCompat.getColor(context, R.color.colorAccent));
            else if (localUser != null && localUser.hasYawnedBack != null && localUser.hasYawnedBack && user.hasYawnedBack != null && user.hasYawnedBack)
                builder.borderColor(ContextCompat.getColor(context, R.color.colorAccent));
            else if (user.canYawnBack != null && !user.canYawnBack)
                builder.borderColor(ContextCompat.getColor(context, R.color.colorAccent));
        }
        return builder.build();
    }

    @NonNull
    public static String getYawnTitle(Yawn yawn) {
        // Produces an abbreviated relative time such as five minutes ago, then appends " @ " and a
        // place. The place is the location name, else the address, else the coordinates. With no
        // createdAt the time part is empty, so a yawn at a place named Park gives " @ Park". With
        // no location the place part is left off, and with neither the result is "".
        String timeSpanString = yawn.createdAt != null ? DateUtils.getRelativeTimeSpanString(yawn.createdAt, System.currentTimeMillis(), DateUtils.SECOND_IN_MILLIS, DateUtils.FORMAT_ABBREV_RELATIVE).toString() : "";
        if (yawn.location != null) {
            if (yawn.location.name != null && yawn.location.name.length() > 0) {
                timeSpanString += " @ " + yawn.location.name;
            } else if (yawn.location.address != null && yawn.location.address.length() > 0) {
                timeSpanString += " @ " + yawn.location.address;
            } else timeSpanString += " @ " + yawn.location.lat + ", " + yawn.location.lng;
        }
        return timeSpanString;
    }

    /**
     * Holds one row's views; they are bound in the constructor, and set rebinds them fully for
     * each yawn, since holders are reused across rows.
     */
    public static class YawnRootViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.card)
        CardView mCard;

        @BindView(R.id.imagePlace)
        ImageView mImagePlacePhoto;

        @BindView(R.id.dateAgo)
        TextView mDateAgo;

        @BindView(R.id.popularity)
        TextView mPopularity;

        @BindView(R.id.backgroundPopularity)
        LinearLayout mBackgroundPopularity;

        @BindView(R.id.lineVertical)
        View mLineVertical;

        @BindView(R.id.imageToFromIcon)
        ImageView mImageToFromIcon;

        @BindView(R.id.layoutBottomAvatars)
        LinearLayout layoutBottomAvatars;

        @BindView(R.id.yawnBackAction)
        CircleImageView mImageYawnIndicator;

        /**
         * Keeps the row's root view alongside the bound children.
         */
        View v;

        public YawnRootViewHolder(View v) {
            super(v);
            this.v = v;
            ButterKnife.bind(this, v);
        }

        public void set(Yawn yawn, Context context) {

            initTitle(yawn);
            initPopularity(yawn);
            initIconInbound(yawn, context);

            // Recycled rows still hold the previous yawn's avatars, so they are removed before any
            // are added; otherwise avatars would pile up across binds.
            if (layoutBottomAvatars != null) layoutBottomAvatars.removeAllViews();

            if (yawn.fromUser != null) {
                // The author's large avatar is added first, so it sits before the recipients in
                // the row.
                setAuthor(context, yawn);
            }

            if (yawn.toUsers != null) {
                for (Map.Entry<String, UserSimple> entry : yawn.toUsers.entrySet()) {
                    if (entry != null) {
                        UserSimple user = entry.getValue();

                        // Recipients without a usable photo URL get no avatar at all.
                        if (user != null && user.photoUrl != null && user.photoUrl.length() > 0) {
                            if (layoutBottomAvatars != null) {
                                layoutBottomAvatars.addView(setUserAvatar(yawn, context, user));
                            }

                        }
                    }
                }
            }
        }


        private void initIconInbound(Yawn yawn, Context context) {
            if (yawn.fromUser != null) {
                // When the current user sent the yawn, the row shows the outbound icon and hides
                // the yawn-back indicator. Otherwise it shows the inbound icon and lets
                // setYawnIndicator pick the indicator.
                if (YawnApplication.firebaseCurrentUserId.equals(yawn.fromUser.uid)) {
                    if (mImageToFromIcon != null)
                        mImageToFromIcon.setImageDrawable(getDrawable(context, R.drawable.ic_outbound_white_24dp));
                    if (mImageYawnIndicator != null)
                        mImageYawnIndicator.setVisibility(View.GONE);
                } else {
                    if (mImageToFromIcon != null)
                        mImageToFromIcon.setImageDrawable(getDrawable(context, R.drawable.ic_inbound_white_24dp));
                    if (mImageYawnIndicator != null) {
                        // Made visible before setYawnIndicator runs, because a recycled row may
                        // have hidden it and setYawnIndicator can hide it again.
                        mImageYawnIndicator.setVisibility(View.VISIBLE);
                        setYawnIndicator(yawn, context);
                    }
                }
            } else {
                if (mImageToFromIcon != null)
                    mImageToFromIcon.setImageDrawable(getDrawable(context, R.drawable.ic_inbound_white_24dp));
                if (mImageYawnIndicator != null) {
                    mImageYawnIndicator.setVisibility(View.VISIBLE);
                    setYawnIndicator(yawn, context);
                }
            }
        }

        private Drawable getDrawable(Context context, int resId) {
            // Loads through AppCompat's drawable manager, whereas setYawnIndicator uses
            // ContextCompat for its images.
            return AppCompatDrawableManager.get().getDrawable(context, resId);
        }

        private void setYawnIndicator(Yawn yawn, Context context) {
            // The first matching case wins, and expiry is checked first. For example, a yawn whose
            // expirationTimeStamp is already past shows the off image, even if the current user
            // could still yawn back.
            if (yawn.expirationTimeStamp != null && (System.currentTimeMillis() > yawn.expirationTimeStamp)) {
                mImageYawnIndicator.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.yawn_back_indicator_off));
            } else if (yawn.hasUserYawnedBack != null && yawn.hasUserYawnedBack) {
                mImageYawnIndicator.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.yawn_back_indicator_off));
            } else if ((yawn.toUsers != null) && yawn.toUsers.containsKey(YawnApplication.firebaseCurrentUserId)) {
                UserSimple user = yawn.toUsers.get(YawnApplication.firebaseCurrentUserId);
                // Recipient state decides the result: canYawnBack true shows the on image, false
                // hides the indicator, and null shows the off image.
                if (user.canYawnBack != null && user.canYawnBack)
                    mImageYawnIndicator.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.yawn_back_indicator_on));
                else if (user.canYawnBack != null)
                    mImageYawnIndicator.setVisibility(View.GONE);
                else
                    mImageYawnIndicator.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.yawn_back_indicator_off));
            } else
                mImageYawnIndicator.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.yawn_back_indicator_off));
        }

        private void initTitle(Yawn yawn) {
            String title = getYawnTitle(yawn);
            mDateAgo.setText(title);
        }

        private void initPopularity(Yawn yawn) {
            // A popularity of 3 shows the badge with "3"; 0, a negative value or null hides it and
            // clears the text so a recycled row shows no old count.
            if (yawn.popularity != null && yawn.popularity > 0) {
                mBackgroundPopularity.setVisibility(View.VISIBLE);
                mPopularity.setText(String.valueOf(yawn.popularity));
            } else {
                mBackgroundPopularity.setVisibility(View.GONE);
                mPopularity.setText("");
            }
        }

        private void setAuthor(Context context, Yawn yawn) {
            if (yawn != null) {
                // Writes false into the shared Yawn when the flag is missing, so the boolean
                // parameter below can be unboxed.
                if (yawn.hasUserYawnedBack == null) yawn.hasUserYawnedBack = false;
                if (yawn.fromUser != null) {
                    UserSimple localUser = YawnDetailsActivity.getLocalUser(yawn.toUsers);
                    boolean canLocalYawnBack = false;
                    // canLocalYawnBack stays false when the local user is not among the recipients
                    // or has no flag.
                    if (localUser != null && localUser.canYawnBack != null)
                        canLocalYawnBack = localUser.canYawnBack;

                    setAuthor(context,
                            yawn.fromUser.photoUrl,
                            YawnDetailsActivity.isLocalOnList(yawn.toUsers),
                            yawn.hasUserYawnedBack,
                            canLocalYawnBack,
                            yawn.isRoot,
                            yawn.fromUser);
                } else
                    setAuthor(context, "", YawnDetailsActivity.isLocalOnList(yawn.toUsers), yawn.hasUserYawnedBack, false, false, null);
            }
        }

        private void setAuthor(Context context, String photoUrl, boolean isLocalOnToConversation, boolean isYawnedBackToAuthor, boolean canILike, boolean isRoot, UserSimple fromUser) {
            CircleImageWithNameView view = new CircleImageWithNameView(context);
            view.setBorderWidth(1);
            view.setChatIndicatorVisibility(false);
            view.setBorderColor(Color.WHITE);
            view.setPhotoSizeFromResources(R.dimen.size_small_avatar_big);

            // When the local user is a recipient, the author's border becomes accent-coloured if
            // the local user cannot yawn back or the author has already been yawned back. For a
            // non-root yawn sent by the current user, the border becomes accent-coloured only when
            // canILike is false.
            if (isLocalOnToConversation) {
                if (!canILike || isYawnedBackToAuthor)
                    view.setBorderColor(ContextCompat.getColor(context, R.color.colorAccent));
            } else if (!isRoot && fromUser != null && YawnApplication.firebaseCurrentUserId.equals(fromUser.uid)) {
                if (!canILike) view.setBorderColor(ContextCompat.getColor(context, R.color.colorAccent));
            }

            // The view is added before its photo starts loading; an empty or null URL leaves the
            // avatar without a photo.
            if (layoutBottomAvatars != null) layoutBottomAvatars.addView(view);
            if (!TextUtils.isEmpty(photoUrl)) view.setPhotoUrlGlide(photoUrl);
        }
    }
}
