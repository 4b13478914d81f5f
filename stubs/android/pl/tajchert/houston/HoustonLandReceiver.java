// Stands in for Houston's HoustonLandReceiver (pl.tajchert.houston): forgets the id of a dismissed notification.
package pl.tajchert.houston;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class HoustonLandReceiver extends BroadcastReceiver {
    static final String EXTRA_ID = "houston_id";

    @Override
    public void onReceive(Context context, Intent intent) {
        new Houston(context).forget(intent.getIntExtra(EXTRA_ID, 0));
    }
}
