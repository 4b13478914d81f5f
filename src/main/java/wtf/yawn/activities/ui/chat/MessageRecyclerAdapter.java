/*
 * Adapts MessageItem rows to a RecyclerView. Each row's MessageItemType ordinal becomes its view
 * type, and the view type picks the incoming or outgoing text layout. Binding is delegated to the
 * item's own buildMessageItem.
 */
package wtf.yawn.activities.ui.chat;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import de.hdodenhof.circleimageview.CircleImageView;

import wtf.yawn.R;

/**
 * Shows the list of message items it is given; the owner changes that same list and then notifies.
 */
public class MessageRecyclerAdapter extends RecyclerView.Adapter<MessageViewHolder> {

    /**
     * The list is read on every adapter call, so its size and order must match what was last
     * notified.
     */
    private final List<MessageItem> mMessageItems;

    public MessageRecyclerAdapter(List<MessageItem> messageItems) {
        mMessageItems = messageItems;
    }

    @Override
    public int getItemViewType(int position) {
        // This is the type's ordinal, and onCreateViewHolder turns it back by indexing
        // MessageItemType.values.
        return mMessageItems.get(position).getMessageItemType().ordinal();
    }

    @Override
    public MessageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Only INCOMING_TEXT gets the external layout; every other type, OUTGOING_TEXT included,
        // uses the user layout. Both layouts must hold the five view ids looked up below.
        int layout = MessageItemType.values[viewType] == MessageItemType.INCOMING_TEXT ?
                R.layout.item_message_external_text : R.layout.item_message_user_text;
        View view = LayoutInflater.from(parent.getContext()).inflate(layout, parent, false);
        // Every row gets a MessageTextViewHolder, because MessageTextItem.buildMessageItem casts
        // the holder to this type.
        MessageTextViewHolder holder = new MessageTextViewHolder(view);
        holder.avatar = (CircleImageView) view.findViewById(R.id.messageAvatar);
        holder.timestamp = (TextView) view.findViewById(R.id.messageTimestamp);
        holder.bubble = (FrameLayout) view.findViewById(R.id.messageBubble);
        holder.text = (TextView) view.findViewById(R.id.messageText);
        holder.carrot = (ImageView) view.findViewById(R.id.messageCarrot);
        return holder;
    }

    @Override
    public void onBindViewHolder(MessageViewHolder holder, int position) {
        mMessageItems.get(position).buildMessageItem(holder);
    }

    @Override
    public int getItemCount() {
        return mMessageItems.size();
    }
}
