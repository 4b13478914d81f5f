/*
 * Shows a bottom sheet whose send location button opens the Play services place picker. When the
 * picker returns OK, the chosen Place goes to the hosting ChatActivity. The sheet closes after
 * every picker result. ButterKnife binds the click handler in onCreateView and releases it in
 * onDestroyView.
 */
package wtf.yawn.activities.ui.chat;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.BottomSheetDialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.google.android.gms.location.places.Place;
import com.google.android.gms.location.places.ui.PlacePicker;

import wtf.yawn.R;
import wtf.yawn.activities.ChatActivity;

/**
 * The chat's attach sheet. Send location picks a place and hands it to ChatActivity, which sends
 * it into the chat.
 */
public class FragmentChatBottomSheetDialog extends BottomSheetDialogFragment {

    /**
     * onActivityResult matches on this request code and ignores results that do not carry it.
     */
    private static final int REQUEST_PLACE_PICKER = 1;

    private Unbinder mUnbinder;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_chat_bottom_sheet, container, false);
        // The Unbinder is kept so onDestroyView can release the binding and it does not outlive
        // the view.
        mUnbinder = ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onDestroyView() {
        mUnbinder.unbind();
        super.onDestroyView();
    }

    @OnClick(R.id.sendLocation)
    void onClickSendLocation() {
        startActivityForResult(new PlacePicker.IntentBuilder().build(getActivity()), REQUEST_PLACE_PICKER);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_PLACE_PICKER) {
            if (resultCode == Activity.RESULT_OK) {
                // The host must be a ChatActivity, since the next line casts getActivity() to it;
                // any other host throws ClassCastException.
                Place place = PlacePicker.getPlace(getActivity(), data);
                ((ChatActivity) getActivity()).sendLocation(place);
            }
            // This also runs when the picker is cancelled, so the sheet closes whether or not a
            // place was chosen.
            dismiss();
        }
    }
}
