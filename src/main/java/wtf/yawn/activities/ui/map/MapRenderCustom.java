/*
 * Draws yawns on a Google map through the maps-utils clustering library and handles taps on them.
 * The library calls the render hooks. A single yawn gets a friend or other icon, a two-line
 * snippet and a place title. A cluster gets a circular badge. After each render, every shown yawn
 * is recorded against the marker that now displays it in mYawnsToMarker. shouldRenderAsCluster
 * decides grouping from the cluster size and whether its items share a location. The click
 * handlers remember the last tapped yawn or cluster, open a list dialog for a cluster's info
 * window, and open the author's profile for a single yawn's info window.
 */
package wtf.yawn.activities.ui.map;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.ViewGroup;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.maps.android.clustering.Cluster;
import com.google.maps.android.clustering.ClusterManager;
import com.google.maps.android.clustering.view.DefaultClusterRenderer;
import com.google.maps.android.ui.IconGenerator;
import com.google.maps.android.ui.SquareTextView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import wtf.yawn.R;
import wtf.yawn.YawnApplication;
import wtf.yawn.activities.ProfileActivity;
import wtf.yawn.api.retro.Location;
import wtf.yawn.api.retro.UserSimple;
import wtf.yawn.api.retro.Yawn;
import wtf.yawn.common.CommonTools;

/**
 * The four listener methods only fire if the ClusterManager is given this instance as each of
 * those listeners.
 */
public class MapRenderCustom extends DefaultClusterRenderer<Yawn>implements ClusterManager.OnClusterClickListener<Yawn>,ClusterManager.OnClusterInfoWindowClickListener<Yawn>,ClusterManager.OnClusterItemClickListener<Yawn>,ClusterManager.OnClusterItemInfoWindowClickListener<Yawn> {

    public static final String TAG = MapRenderCustom.class.getCanonicalName();
    /**
     * Shared by every cluster badge; its background is set again on each cluster render before
     * makeIcon is called.
     */
    private final IconGenerator mIconClusterGenerator;
    /**
     * Screen density, used to turn dp values into pixels for text padding and the outline width.
     */
    private final float mDensity;
    private final Bitmap mIconFriend;
    private final Bitmap mIconOther;
    private final int colorClusterBackground;
    /**
     * Used to start activities and, in showClusterDialog, cast to FragmentActivity.
     */
    private Context context;
    /**
     * Matched against yawn.fromUser with contains, so matching depends on UserSimple.equals; while
     * this is null or empty, only the current user's own yawns get the friend icon.
     */
    public ArrayList<UserSimple> friends = new ArrayList<>();
    //map user to friend and map others

    //last clicked marker
    public Yawn clickedYawn;
    /**
     * Set by onClusterClick and not cleared here, so it holds the most recently tapped cluster.
     */
    public Cluster<Yawn> clickedCluster;
    /**
     * Maps each yawn to the marker it is currently drawn in: its own marker when shown alone, or
     * its cluster's marker when grouped.
     */
    public Map<Yawn, Marker> mYawnsToMarker = new HashMap<>();


    /**
     * mDensity is assigned before the makeSquareTextView calls because they read it to compute
     * padding.
     */
    public MapRenderCustom(Context context, GoogleMap map, ClusterManager<Yawn> clusterManager) {
        super(context, map, clusterManager);

        this.context = context;
        mDensity = context.getResources().getDisplayMetrics().density;

        //Cluster generator
        //set cached view for cluster marker
        mIconClusterGenerator = new CachedIconGenerator(context);
        // 12dp padding on every side of the badge text; at density 3 that is 36px.
        mIconClusterGenerator.setContentView(makeSquareTextView(context, 12));
        mIconClusterGenerator.setTextAppearance(R.style.ClusterIcon_TextAppearance);

        //single markers
        IconGenerator mIconGenerator = new IconGenerator(context);
        mIconGenerator.setContentView(makeSquareTextView(context, 7));
        mIconGenerator.setBackground(makeClusterBackground(ContextCompat.getColor(context, R.color.colorPrimary)));

        //Icons
        mIconFriend = CommonTools.resize(BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_map_friend), 60, 60);
        // Both bitmaps are decoded once, passed to CommonTools.resize with 60 by 60, and reused
        // for every single marker.
        mIconOther = CommonTools.resize(BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_map_other), 60, 60);

        colorClusterBackground = ContextCompat.getColor(context, R.color.colorAccent);

    }


    //Called before a single marker is rendered
    @Override
    protected void onBeforeClusterItemRendered(Yawn yawn, MarkerOptions markerOptions) {
        //single marker icon
        if ( friends != null && friends.size() != 0 && (yawn.fromUser == null || friends.contains(yawn.fromUser)) || yawn.fromUser != null && yawn.fromUser.uid != null && YawnApplication.firebaseCurrentUserId != null && YawnApplication.firebaseCurrentUserId.equals(yawn.fromUser.uid) ) {
            // The condition groups as (friends non-empty and the author is null or in friends) or
            // (the author uid equals the current user's id); so with a non-empty friends list, a
            // yawn with no author also gets the friend icon.
            markerOptions.icon(BitmapDescriptorFactory.fromBitmap(mIconFriend));
        } else {
            markerOptions.icon(BitmapDescriptorFactory.fromBitmap(mIconOther));
        }

        //set marker anchor in the middle and on the bottom
        markerOptions.anchor(0.5f, 1f);
        // Flat markers lie on the map surface and rotate with it instead of facing the camera.
        markerOptions.flat(true);

        //snippet (dialog will show)
        markerOptions.snippet((yawn.fromUser != null ? yawn.fromUser.firstName : "") + "\n" + DateUtils.getRelativeTimeSpanString(yawn.createdAt, System.currentTimeMillis(), DateUtils.MINUTE_IN_MILLIS).toString());

        //set position and title
        markerOptions.position(new LatLng(yawn.location.lat, yawn.location.lng));
        // The snippet above is the first name, a newline, then a relative time such as "5 minutes
        // ago" at minute resolution; an authorless yawn gets an empty first line. The title
        // prefers the place name, falls back to the address, and stays unset when both are null.
        if (yawn.location.name != null) {
            markerOptions.title(yawn.location.name);
        }else if (yawn.location.address != null) {
            markerOptions.title(yawn.location.address);
        }


    }


    //Called after a single marker has been rendered
    @Override
    protected void onClusterItemRendered(Yawn clusterItem, Marker marker) {
        super.onClusterItemRendered(clusterItem, marker);

        // The yawn is stored as the marker's tag, so code holding only a Marker can recover its
        // yawn.
        marker.setTag(clusterItem);


        if (mYawnsToMarker.containsKey(clusterItem)) {
            mYawnsToMarker.remove(clusterItem);
        }
        // A yawn shown alone replaces any earlier entry, such as one that pointed at a cluster
        // marker.
        mYawnsToMarker.put(clusterItem, marker);

    }


    //Called before a cluster marker is rendered
    @Override
    protected void onBeforeClusterRendered(Cluster<Yawn> cluster, MarkerOptions markerOptions) {

        // Setting the badge size
        int bucket = getBucket(cluster);

        //setting background
        mIconClusterGenerator.setBackground(makeClusterBackground(colorClusterBackground));

        //draw badge
        markerOptions.icon(BitmapDescriptorFactory.fromBitmap(mIconClusterGenerator.makeIcon(getClusterText(bucket))));

        //remove current user
        removeCurrentUser(cluster);

    }


    /**
     * Deletes the current user's yawns from the collection returned by cluster.getItems(), through
     * its iterator. It is called after the badge icon is drawn, so the badge text comes from the
     * item count before removal.
     */
    private void removeCurrentUser(Cluster<Yawn> cluster) {

        Iterator<Yawn> it = cluster.getItems().iterator();
        while (it.hasNext()) {
            Yawn yawnInCluster = it.next();
            if (isYawnBelongToCurrentUser(yawnInCluster))
              it.remove();
        }

    }

    /**
     * Delegates to Yawn.isFromMe; cluster pruning and onClusterRendered both use this one rule.
     */
    private boolean isYawnBelongToCurrentUser(Yawn yawnInCluster) {
        // A yawn without an author or its uid, or a null current-user id, counts as not belonging.
        return yawnInCluster.isFromMe();
    }


    //Called after a cluster marker has been rendered
    @Override
    protected void onClusterRendered(Cluster<Yawn> cluster, Marker marker) {
        super.onClusterRendered(cluster, marker);
        // Every remaining item points at the single cluster marker, so looking up any grouped yawn
        // yields that marker.
        for (Yawn y : cluster.getItems()) {
            if (mYawnsToMarker.containsKey(y)) {
                mYawnsToMarker.remove(y);
            }
            // Own yawns get no entry here, and any earlier entry was removed just above, so they
            // end up unmapped.
            if (!isYawnBelongToCurrentUser(y))
                mYawnsToMarker.put(y, marker);


        }
    }


    /**
     * Draws a badge in the shape of a circle with a transparent white outline.
     */
    private LayerDrawable makeClusterBackground(int color) {

        // Two stacked ovals: the outline fills the bounds and the coloured circle is inset over
        // it, leaving a visible ring.
        ShapeDrawable mColoredCircleBackground = new ShapeDrawable(new OvalShape());
        mColoredCircleBackground.getPaint().setColor(color);
        ShapeDrawable outline = new ShapeDrawable(new OvalShape());
        // Alpha 0x80 is about 50% opacity.
        outline.getPaint().setColor(0x80ffffff); // Transparent white.
        LayerDrawable background = new LayerDrawable(new Drawable[]{outline, mColoredCircleBackground});
        // At density 2 this is 6px, so the coloured circle (layer 1) sits 6px inside the outline
        // on each side.
        int strokeWidth = (int) (mDensity * 3);
        background.setLayerInset(1, strokeWidth, strokeWidth, strokeWidth, strokeWidth);

        return background;
    }

    // helper method for the cluster render method
    private SquareTextView makeSquareTextView(Context context, int paddingDp) {
        SquareTextView squareTextView = new SquareTextView(context);
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        squareTextView.setLayoutParams(layoutParams);
        squareTextView.setId(R.id.text);
        // For example, 7dp at density 2.5 gives 17.5, which is truncated to 17px.
        int padding = (int) (paddingDp * mDensity);
        squareTextView.setPadding(padding, padding, padding, padding);
        return squareTextView;
    }

    // overwrite default rendering rule
    @Override
    protected boolean shouldRenderAsCluster(Cluster cluster) {
        // Reference location: it starts at the first non-null location and moves to each one that
        // differs.
        Location equalHost = null;
        boolean sameHost = true;

        for (Object item : cluster.getItems()) {
            if (item instanceof Yawn) {
                if (equalHost == null && ((Yawn)item).location != null)
                    equalHost = ((Yawn)item).location;
                // Any item whose location is not equal to the reference marks the group as mixed;
                // items before the first non-null location are not compared.
                if (equalHost != null && !equalHost.equals(((Yawn)item).location)) {
                    equalHost = ((Yawn)item).location;
                    sameHost = false;
                }
            }
        }

        // && binds tighter than ||. Two or three yawns cluster only if no compared location
        // differs, and four or more always cluster. For example, 3 yawns at two places render
        // separately, while 2 at one place form a cluster.
        return sameHost && cluster.getSize() > 1 || cluster.getSize() > 3;
    }


    @Override
    public boolean onClusterClick(Cluster<Yawn> cluster) {
        //remember clicked cluster, default behaviour continues
        clickedCluster = cluster;
        return false;
    }



    //Called when a cluster's info window has been clicked
    @Override
    public void onClusterInfoWindowClick(Cluster<Yawn> cluster) {
        Log.d(TAG, "onClusterInfoWindowClick() called with: cluster = [" + cluster + "]");


        Collection<Yawn> clusterItems = cluster.getItems();
        // Copied into a List because ClusterDialogFragment.newInstance takes a List, not the
        // cluster's Collection.
        List<Yawn> yawnsInCluster = new ArrayList<Yawn>();

        for (Yawn y : clusterItems) {
            yawnsInCluster.add(y);
            Log.d(TAG, "Yawn added to yawnsInCluster:" + yawnsInCluster.toString() + "\n");
        }

        Log.d(TAG, "onClusterInfoWindowClick: " +  yawnsInCluster.size());

        showClusterDialog(yawnsInCluster);

    }

    /**
     * Requires context to be a FragmentActivity; otherwise the cast throws ClassCastException.
     */
    private void showClusterDialog(List<Yawn> yawnsInCluster) {

        // Fixed tag, so every cluster dialog is shown under the same tag.
        String tag = "tag";

        DialogFragment dialog = ClusterDialogFragment.newInstance(yawnsInCluster);
        dialog.show(((FragmentActivity) context).getSupportFragmentManager(), tag);


    }



    //Called when a cluster item has been clicked
    @Override
    public boolean onClusterItemClick(Yawn yawn) {
        //remember clicked item, default behaviour continues
        clickedYawn = yawn;
        return false;
    }


    //Called when a cluster item's info window has been clicked
    @Override
    public void onClusterItemInfoWindowClick(Yawn yawn) {
        Log.d(TAG, "onClusterItemInfoWindowClick() called with: yawn = [" + yawn + "]");

        // Nothing happens for a yawn without an author, because the profile intent is built from
        // fromUser.
        if (yawn != null && yawn.fromUser != null) {
            context.startActivity(ProfileActivity.buildIntent(context, yawn.fromUser));
        }

    }


}
