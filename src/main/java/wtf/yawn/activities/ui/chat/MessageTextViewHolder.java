/*
 * Holder for a chat text row with public bubble, text and carrot view fields. The constructor only
 * passes the row view to MessageViewHolder and assigns none of the three fields.
 */
package wtf.yawn.activities.ui.chat;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

public class MessageTextViewHolder extends MessageViewHolder {

    public FrameLayout bubble;
    public TextView text;
    public ImageView carrot;

    public MessageTextViewHolder(View itemView) {
        super(itemView);
    }
}
