package wtf.yawn.activities.ui;

import android.app.Dialog;
import android.content.Context;

import butterknife.ButterKnife;
import butterknife.OnClick;

import wtf.yawn.R;

/**
 * Told to the user when the device has no location yet, or one too coarse to pick a place from
 * (see YawnSendingTools.LOCATION_MINIMAL_ACCURACY). The OK button closes it.
 */
public class DialogSlothFar extends Dialog {

    public DialogSlothFar(Context context) {
        super(context);
        setContentView(R.layout.dialog_sloth_far);
        ButterKnife.bind(this);
    }

    @OnClick(R.id.slothFarOk)
    void onClickOk() {
        dismiss();
    }
}
