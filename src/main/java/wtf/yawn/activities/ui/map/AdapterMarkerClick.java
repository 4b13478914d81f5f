/*
 * Fills one reused pin info-window layout with the marker's title and snippet, then, when the
 * marker's tag is a Yawn, replaces the snippet with the sender's first name and relative time and
 * loads the sender's photo with Picasso. Because the map draws info windows as snapshots, the
 * first photo load per marker id carries an InfoWindowRefresher that calls showInfoWindow on
 * success. That call re-enters getInfoWindow, where the markerSet entry for the marker id sends
 * the load down the plain branch without a callback.
 */
package wtf.yawn.activities.ui.map;

import android.content.Context;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.Hashtable;

import wtf.yawn.R;
import wtf.yawn.api.retro.Yawn;

public class AdapterMarkerClick implements GoogleMap.InfoWindowAdapter {
    private final View view;
    private Context context;
    /**
     * Keyed by marker id, unlike the cluster adapter's table keyed by yawn key; the caller
     * supplies and owns it.
     */
    private final Hashtable<String, Boolean> markerSet;

    public AdapterMarkerClick(Context context, Hashtable<String, Boolean> markerSet) {
        this.context = context;
        this.markerSet = markerSet;
        view = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.map_infowindow_pin, null);
    }

    @Override
    public View getInfoWindow(Marker marker) {
        View view = null;
        // A marker without title or snippet gets null, so the map uses getInfoContents and then
        // its default window.
        if (marker != null && marker.getTitle() != null && marker.getSnippet() != null) {
            TextView uiTitle = (TextView) this.view.findViewById(R.id.title);
            TextView uiSnippet = (TextView) this.view.findViewById(R.id.subtitle);
            CircleImageView uiAuthorAvatar = (CircleImageView) this.view.findViewById(R.id.authorAvatar);
            uiTitle.setText(marker.getTitle());
            uiSnippet.setText(marker.getSnippet());

            // The tag must be a Yawn or null, or the cast throws.
            Yawn yawn = (Yawn) marker.getTag();
            if (yawn != null) {
                // For a sender named Ann created five minutes ago this shows "Ann" on one line and
                // "5 minutes ago" below; a missing sender leaves the first line empty.
                uiSnippet.setText((yawn.fromUser != null ? yawn.fromUser.firstName : "") + "\n" + DateUtils.getRelativeTimeSpanString(yawn.createdAt, System.currentTimeMillis(), DateUtils.SECOND_IN_MILLIS).toString());
            }
            try {
                String photoUrl = yawn != null && yawn.fromUser != null ? yawn.fromUser.photoUrl : null;

                if (photoUrl != null) {
                    boolean started;
                    try {
                        // A missing marker id yields null, whose unboxing throws, so the catch
                        // records false for that marker.
                        started = markerSet.get(marker.getId());
                    } catch (Exception e) {
                        started = false;
                        markerSet.put(marker.getId(), started);
                    }

                    // A photo already started shows the silhouette as placeholder and on error.
                    if (started) {
                        Picasso.with(uiAuthorAvatar.getContext())
                                .load(photoUrl)
                                .placeholder(R.drawable.facebook_silhouette)
                                .error(R.drawable.facebook_silhouette)
                                .fit()
                                .into(uiAuthorAvatar);
                    } else {
                        //mark the imageview empty first
                        Picasso.with(uiAuthorAvatar.getContext()).load(R.drawable.facebook_silhouette).fit().into(uiAuthorAvatar);

                        // Marked true before the load starts, so the showInfoWindow from the
                        // refresher takes the plain branch instead of starting another refreshed
                        // load.
                        markerSet.put(marker.getId(), true);
                        Picasso.with(uiAuthorAvatar.getContext()).load(photoUrl).fit().into(uiAuthorAvatar, new InfoWindowRefresher(marker));
                    }
                } else {
                    // Yawns without a sender photo always show the silhouette.
                    Picasso.with(uiAuthorAvatar.getContext()).load(R.drawable.facebook_silhouette).fit().into(uiAuthorAvatar);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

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
     * Unlike the cluster adapter's refresher, this one redraws with no delay and keeps its marker,
     * so each success re-shows the window.
     */
    public class InfoWindowRefresher implements Callback {
        private Marker markerToRefresh;

        public InfoWindowRefresher(Marker markerToRefresh) {
            this.markerToRefresh = markerToRefresh;
        }

        @Override
        public void onSuccess() {
            if (markerToRefresh != null) {
                markerToRefresh.showInfoWindow();
            }
        }

        @Override
        public void onError() {

        }
    }

}
