/*
 * Chat row view, built in code from a context and a UserSimple, that shows a user's avatar beside
 * animated dots. The constructor stores the user, inflates the row layout, gives the inner root
 * full width and wrapped height, and then binds the user. With a null user the avatar gets no
 * click handler and no photo, and the dots are not started. Otherwise a tap on the avatar opens
 * ProfileActivity for that user.
 */
package wtf.yawn.activities.ui.chat;

import android.content.Context;
import android.content.Intent;
import android.widget.RelativeLayout;

import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import pl.tajchert.sample.DotsTextView;

import wtf.yawn.R;
import wtf.yawn.activities.ProfileActivity;
import wtf.yawn.api.retro.UserSimple;

public class JumpingDotsView extends RelativeLayout {
    private final UserSimple mUser;
    private CircleImageView mAvatar;
    private DotsTextView mDotsTextView;
    private RelativeLayout mRootView;
    private RelativeLayout.LayoutParams mLayoutParamsRoot;

    public JumpingDotsView(Context context, UserSimple user) {
        super(context);
        mUser = user;
        init();
    }

    private void init() {
        inflate(getContext(), R.layout.item_chat_indicator, this);
        mAvatar = (CircleImageView) findViewById(R.id.authorAvatar);
        mDotsTextView = (DotsTextView) findViewById(R.id.dots);
        mRootView = (RelativeLayout) findViewById(R.id.rootViewIndicator);
        initLayoutParams();
        initUser();
    }

    private void initUser() {
        if (mUser != null) {
            mAvatar.setOnClickListener(view -> {
                if (mUser != null) {
                    Intent i = ProfileActivity.buildIntent(getContext(), mUser);
                    getContext().startActivity(i);
                }
            });
            // The Picasso load is skipped when the user has no photo URL.
            if (mUser.photoUrl != null) {
                Picasso.with(getContext()).load(mUser.photoUrl).into(mAvatar);
            }
            mDotsTextView.showAndPlay();
        }
    }

    private void initLayoutParams() {
        mLayoutParamsRoot = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        mRootView.setLayoutParams(mLayoutParamsRoot);
    }

    public UserSimple getUser() {
        return mUser;
    }
}
