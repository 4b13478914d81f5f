/*
 * Supplies the map info window for a clicked marker cluster by refilling one inflated layout with
 * a horizontal RecyclerView of up to three sender avatars and a plural "more" count. getInfoWindow
 * reads the cluster from the renderer's clickedCluster field, so that field must be set before the
 * marker's info window is shown. The map draws an info window as a static snapshot, so avatars
 * that Picasso loads later trigger a delayed showInfoWindow through InfoWindowRefresher. The
 * shared markerSet, keyed by yawn key, records which avatars already had a load started, so the
 * redraw loads them without another refresh. setupLinearLayout is a second path that fills a
 * LinearLayout with avatar views instead.
 */
package wtf.yawn.activities.ui.map;

import android.content.Context;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.google.maps.android.clustering.Cluster;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.Hashtable;

import wtf.yawn.R;
import wtf.yawn.activities.ui.CircleImageWithNameView;
import wtf.yawn.api.retro.Yawn;

public class AdapterClusterClick implements GoogleMap.InfoWindowAdapter {
    /**
     * The single layout reused for every info window; it is inflated without a parent, so each
     * call rewrites its children rather than building a new view.
     */
    private final View view;
    private Context context;
    private static final String TAG = AdapterClusterClick.class.getCanonicalName();
    private LinearLayout mUiLinearLayout;
    private MapRenderCustom mapRenderCustom;
    /**
     * Maps a yawn key to whether an avatar load with a refresh callback was already started; the
     * three-argument constructor replaces the empty table with one shared by the caller.
     */
    private Hashtable<String, Boolean> markerSet;
    /**
     * Created on the constructing thread, so the delayed refresh runnables run on that thread's
     * looper.
     */
    private Handler handler = new Handler();
    /**
     * One decoration instance, so it can be removed and re-added on each setup instead of being
     * stacked.
     */
    private OverlapDecoration mDecorator;

    public AdapterClusterClick(Context context) {
        this.context = context;
        view = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.map_infowindow_cluster, null);
        mDecorator = new OverlapDecoration();
        markerSet = new Hashtable();
    }

    /**
     * Without this constructor mapRenderCustom stays null and getInfoWindow always returns null.
     */
    public AdapterClusterClick(Context context, MapRenderCustom mapRenderCustom, Hashtable<String, Boolean> markerSet) {
        this(context);
        this.mapRenderCustom = mapRenderCustom;
        this.markerSet = markerSet;
    }

    @Override
    public View getInfoWindow(Marker marker) {
        // Null is returned when there is no marker or no clicked cluster with items, which makes
        // the map fall back to getInfoContents and then its default window.
        View view = null;
        if (marker != null && mapRenderCustom != null && mapRenderCustom.clickedCluster != null && mapRenderCustom.clickedCluster.getItems() != null) {
            Cluster<Yawn> clusterSelected = mapRenderCustom.clickedCluster;
            setupRecyclerView(clusterSelected, marker);
            view = this.view;
        }

        return view;
    }

    @Override
    public View getInfoContents(Marker marker) {
        // Use default InfoWindow frame
        return null;
    }

    /**
     * Picasso callback that re-shows one marker's info window after an avatar finishes loading, so
     * the snapshot picks up the image.
     */
    public class InfoWindowRefresher implements Callback {
        private Marker markerToRefresh;

        public InfoWindowRefresher(Marker markerToRefresh) {
            this.markerToRefresh = markerToRefresh;
        }

        @Override
        public void onSuccess() {
            Runnable refreshRunnable = new Runnable() {
                @Override
                public void run() {
                    // Clearing the marker after the first run makes each refresher redraw at most
                    // once, even if several images succeed.
                    if (markerToRefresh != null) {
                        markerToRefresh.showInfoWindow();
                        markerToRefresh = null;
                    }
                }
            };

            // The redraw is delayed by 80 ms instead of being run inside the Picasso callback.
            handler.postDelayed(refreshRunnable, 80);
        }

        @Override
        public void onError() {

        }
    }

    /**
     * Rebuilds the recycler in the shared view for this cluster and binds a new adapter whose
     * refresher targets the given marker.
     */
    public void setupRecyclerView(Cluster<Yawn> cluster, Marker marker) {
        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.recyclerUsersMarkers);
        TextView moreText = (TextView) view.findViewById(R.id.textMore);

        recyclerView.setHasFixedSize(true);

        // Removing before adding keeps exactly one copy of the decoration across repeated calls;
        // failures are only logged.
        try {
            recyclerView.removeItemDecoration(mDecorator);
        } catch (Exception e) {
            Log.d(TAG, "setupRecyclerView: " + e.getMessage());
        }
        try {
            recyclerView.addItemDecoration(mDecorator);
        } catch (Exception e) {
            Log.d(TAG, "setupRecyclerView: " + e.getMessage());
        }

        recyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));

        ArrayList<Yawn> shownYawns = new ArrayList<>();

        // The cast requires the cluster's item collection to be an ArrayList.
        ArrayList<Yawn> yawnListAll = (ArrayList<Yawn>) cluster.getItems();
        // With 5 items the first 3 are shown and amount is 2, so the plural text shows; with
        // exactly 3 amount is 0 and the text is hidden; with 2 all are shown and the text is
        // hidden.
        if (yawnListAll.size() >= 3) {
            shownYawns.addAll(yawnListAll.subList(0, 3));
            int amount = yawnListAll.size() - shownYawns.size();

            if (amount != 0) {

                moreText.setText(context.getResources().getQuantityString(R.plurals.numberYawnsCluster, amount, amount));
                moreText.setVisibility(View.VISIBLE);
            } else {
                moreText.setVisibility(View.GONE);
            }
        } else {
            shownYawns.addAll(yawnListAll);
            moreText.setVisibility(View.GONE);
        }

        InfoWindowRefresher refresher = new InfoWindowRefresher(marker);
        ClusterUserAdapter clusterUserAdapter = new ClusterUserAdapter(shownYawns, refresher);

        recyclerView.setAdapter(clusterUserAdapter);
        try {
            // Notifying while RecyclerView is computing a layout throws, so the call is skipped
            // then and any other exception is printed.
            if (!recyclerView.isComputingLayout()) {
                clusterUserAdapter.notifyDataSetChanged();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * The cast requires the cluster's items to be an ArrayList; the layout field is looked up
     * again on each call.
     */
    public void setupLinearLayout(Cluster<Yawn> clickedCluster) {

        mUiLinearLayout = (LinearLayout) view.findViewById(R.id.linearLayout);

        addPeopleToLinearLayout((ArrayList<Yawn>) clickedCluster.getItems());

    }

    /**
     * Clears the layout, then adds one avatar view per yawn, all sharing one square LayoutParams
     * whose side is the spacing_larger_big dimension.
     */
    private void addPeopleToLinearLayout(ArrayList<Yawn> yawns) {
        // Return if we are missing one of the required data sets
        if (mUiLinearLayout == null || yawns == null) {
            return;
        }

        mUiLinearLayout.removeAllViews();


        int pixelSize = (int) context.getResources().getDimension(R.dimen.spacing_larger_big);
        // add the new ones
        android.widget.LinearLayout.LayoutParams lp = new android.widget.LinearLayout.LayoutParams(
                pixelSize, pixelSize);
        lp.setMargins(0, 0, 0, 0);

        for (Yawn yawn : yawns) {
            CircleImageWithNameView imageWithText = new CircleImageWithNameView(context);
            imageWithText.setLayoutParams(lp);

            mUiLinearLayout.addView(imageWithText);
            imageWithText.setPhotoUrlPicasso(yawn.fromUser.photoUrl);
        }
    }


    /**
     * Adapter for the avatars shown in the cluster window; images whose keys were not yet started
     * get the refresher so the window redraws when they arrive.
     */
    public class ClusterUserAdapter extends RecyclerView.Adapter<ClusterUserAdapter.ViewHolder> {
        private ArrayList<Yawn> yawns;
        private InfoWindowRefresher infoWindowRefresher;

        public ClusterUserAdapter(ArrayList<Yawn> yawns, InfoWindowRefresher infoWindowRefresher) {
            this.yawns = yawns;
            this.infoWindowRefresher = infoWindowRefresher;
        }

        @Override
        public void onViewDetachedFromWindow(ViewHolder holder) {
            if (infoWindowRefresher != null) {
                infoWindowRefresher.markerToRefresh = null;
                infoWindowRefresher = null;
            }

            super.onViewDetachedFromWindow(holder);
        }

        public class ViewHolder extends RecyclerView.ViewHolder {
            public CircleImageView mCircleImageView;

            public ViewHolder(View v) {
                super(v);
                mCircleImageView = (CircleImageView) v.findViewById(R.id.author_photo);
            }
        }

        @Override
        public ClusterUserAdapter.ViewHolder onCreateViewHolder(ViewGroup parent,
                                                                int viewType) {
            // create a new view
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_map_cluster, parent, false);
            ViewHolder vh = new ViewHolder(v);
            return vh;
        }


        @Override
        public void onBindViewHolder(ClusterUserAdapter.ViewHolder holder, int position) {
            final Yawn yawn = yawns.get(position);


            boolean started;
            // A key missing from the table yields null, and unboxing it throws, so the catch
            // stores false for that key.
            try {
                started = markerSet.get(yawn.key);
            }catch (Exception e){
                started = false;
                markerSet.put(yawn.key, started);
            }

            // A started key loads without a callback; otherwise the key is marked true before
            // loading with the refresher, so the redraw it causes rebinds through the plain branch
            // instead of refreshing again.
            if (started) {
                Picasso.with(holder.mCircleImageView.getContext())
                        .load(yawn.fromUser.photoUrl)
                        .into(holder.mCircleImageView);
            } else {
                markerSet.put(yawn.key, true);
                Picasso.with(holder.mCircleImageView.getContext())
                        .load(yawn.fromUser.photoUrl)
                        .into(holder.mCircleImageView, infoWindowRefresher);

            }

        }

        @Override
        public int getItemCount() {
            return yawns.size();
        }
    }

}
