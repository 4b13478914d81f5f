package wtf.yawn.activities.ui.map;

import android.content.Context;
import android.graphics.Bitmap;

import com.google.maps.android.ui.IconGenerator;

import java.util.HashMap;
import java.util.Map;

/**
 * An IconGenerator that draws each text once and then hands back the same Bitmap. Cluster badges
 * have few distinct texts ("4", "10+", ...) and one background, so this saves a draw per cluster.
 */
public class CachedIconGenerator extends IconGenerator {
    private final Map<String, Bitmap> mIcons = new HashMap<>();

    public CachedIconGenerator(Context context) {
        super(context);
    }

    @Override
    public Bitmap makeIcon(CharSequence text) {
        String key = String.valueOf(text);
        Bitmap icon = mIcons.get(key);
        if (icon == null) {
            icon = super.makeIcon(text);
            mIcons.put(key, icon);
        }
        return icon;
    }
}
