/*
 * Binds one ChatMessage to a text row. It sets the text and formatted time, then uses the first
 * and last flags that MessageUtils sets to show or hide the avatar, carrot and timestamp. Picasso
 * loads the author's photo into the avatar.
 */
package wtf.yawn.activities.ui.chat;

import android.content.Context;
import android.view.View;

import com.squareup.picasso.Picasso;

import wtf.yawn.R;
import wtf.yawn.api.retro.ChatMessage;
import wtf.yawn.common.CommonTools;

/**
 * A text message row: incoming for an external user's message, outgoing otherwise. The avatar and
 * the bubble's carrot show on the first message of a run, the time on the last.
 */
public class MessageTextItem extends MessageItem {

    private final ChatMessage chatMessage;
    /**
     * Kept for the Picasso call in buildMessageItem.
     */
    private final Context context;

    public MessageTextItem(ChatMessage chatMessage, Context context) {
        super(chatMessage);
        this.chatMessage = chatMessage;
        this.context = context;
    }

    @Override
    public MessageItemType getMessageItemType() {
        return chatMessage.getSource() == MessageSource.EXTERNAL_USER ?
                MessageItemType.INCOMING_TEXT : MessageItemType.OUTGOING_TEXT;
    }

    @Override
    public void buildMessageItem(MessageViewHolder messageViewHolder) {
        MessageTextViewHolder holder = (MessageTextViewHolder) messageViewHolder;
        holder.text.setText(chatMessage.message);
        holder.timestamp.setText(CommonTools.getTimestamp(chatMessage.date));
        // GONE removes the timestamp's space, while INVISIBLE below keeps the avatar and carrot
        // space in rows that do not show them.
        holder.timestamp.setVisibility(isLastFromSource ? View.VISIBLE : View.GONE);
        holder.avatar.setVisibility(isFirstFromSource ? View.VISIBLE : View.INVISIBLE);
        holder.carrot.setVisibility(isFirstFromSource ? View.VISIBLE : View.INVISIBLE);
        // A missing author or photo URL uses the silhouette, and Picasso's error image does the
        // same for a failed load. Setting it explicitly also replaces a photo left over in a
        // recycled holder.
        if (chatMessage.authorSimple != null && chatMessage.authorSimple.photoUrl != null) {
            Picasso.with(context)
                    .load(chatMessage.authorSimple.photoUrl)
                    .error(R.drawable.facebook_silhouette)
                    .into(holder.avatar);
        } else {
            holder.avatar.setImageResource(R.drawable.facebook_silhouette);
        }
    }
}
