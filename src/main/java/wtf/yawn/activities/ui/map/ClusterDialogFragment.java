/*
 * Dialog listing every yawn of a map cluster: newInstance wraps the list with Parceler into the
 * arguments under "yawnRoots", and onCreateView binds views, unwraps the list, then builds the
 * rows and the place title. Tapping a row opens the sender's profile when the yawn has a sender.
 */
package wtf.yawn.activities.ui.map;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import java.util.List;

import org.parceler.Parcels;

import wtf.yawn.R;
import wtf.yawn.activities.ProfileActivity;
import wtf.yawn.activities.ui.ItemClickSupport;
import wtf.yawn.api.retro.Yawn;

public class ClusterDialogFragment extends DialogFragment {
    private static final String TAG = ClusterDialogFragment.class.getCanonicalName();
    @BindView(R.id.list)
    public RecyclerView mUiRecyclerView;
    @BindView(R.id.address)
    public TextView mUiAddress;
    /**
     * The same list instance is handed to the adapter, so the positions the click listener
     * receives index this list.
     */
    private List<Yawn> mYawns;
    private Context mContext;

    /**
     * The only path here that sets the arguments getExtras reads, so the fragment must be created
     * through it.
     */
    public static ClusterDialogFragment newInstance(List<Yawn> yawnsInCluster) {
        ClusterDialogFragment fragment = new ClusterDialogFragment();
        Bundle args = new Bundle();
        args.putParcelable("yawnRoots", Parcels.wrap(yawnsInCluster));
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_cluster_dialog, container, false);

        ButterKnife.bind(this, view);
        // The list must be unwrapped before setupRecycler and initPlaceName, which both read
        // mYawns, and the context must be set before setupRecycler builds its layout manager.
        getExtras();
        mContext = view.getContext();

        setupRecycler();

        initPlaceName();

        return view;
    }

    public void initPlaceName() {
        // An empty list, as from a cluster of only the user's own yawns, leaves the place unnamed.
        Yawn yawn = mYawns.isEmpty() ? null : mYawns.get(0);
        if (yawn != null) {
            // The first yawn must have a location, or this throws.
            String name = yawn.location.name;
            String address = yawn.location.address;

            // The name wins over the address. With neither, the coordinates are shown.
            if (name != null) {
                mUiAddress.setText(name);
            } else if (address != null) {
                mUiAddress.setText(address);
            } else {
                // With no name or address a location at 52.1 and 4.3 shows "52.1, 4.3".
                mUiAddress.setText(yawn.location.lat + ", " + yawn.location.lng);
            }
        }

    }

    public void setupRecycler() {
        mUiRecyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        // The adapter receives the fragment's context while the layout manager uses the view's
        // context.
        RecyclerView.Adapter adapter = new ClusterDialogAdapter(mYawns, getContext());
        mUiRecyclerView.setAdapter(adapter);
        ItemClickSupport.addTo(mUiRecyclerView).setOnItemClickListener(
                (recyclerView, position, v) -> {
                    // Rows whose yawn has no sender do nothing when tapped.
                    if (mYawns.get(position).fromUser != null) {
                        mContext.startActivity(ProfileActivity.buildIntent(mContext, mYawns.get(position).fromUser));
                    }
                }
        );
    }

    private void getExtras() {
        // Throws if the fragment was created without the arguments that newInstance sets.
        mYawns = Parcels.unwrap(getArguments().getParcelable("yawnRoots"));
    }

    @Override
    public void onResume() {
        super.onResume();

    }
}
