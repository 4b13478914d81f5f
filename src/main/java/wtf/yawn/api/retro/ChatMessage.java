/*
 * Chat message model built on Message, parcelable through Parceler, that picks its list item type
 * by the message's source and is compared by key.
 */
package wtf.yawn.api.retro;

import android.content.Context;

import org.parceler.Parcel;

import wtf.yawn.activities.ui.chat.Message;
import wtf.yawn.activities.ui.chat.MessageExternalUserTextItem;
import wtf.yawn.activities.ui.chat.MessageInternalUserTextItem;
import wtf.yawn.activities.ui.chat.MessageItem;
import wtf.yawn.activities.ui.chat.MessageSource;

@Parcel
public class ChatMessage extends Message {

    public Long createdAt;
    public Boolean isPinned;
    public UserSimple author;
    public String message;
    public String type;
    public String key;

    /**
     * The Parcelable wrapper's read uses this no-arg constructor before it assigns the fields.
     */
    public ChatMessage() { }

    @Override
    public MessageItem toMessageItem(Context context) {
        // EXTERNAL_USER gets the external text item; any other source, null included, gets the
        // internal text item.
        return this.getSource() == MessageSource.EXTERNAL_USER ?
                new MessageExternalUserTextItem(this, context) :
                new MessageInternalUserTextItem(this, context);
    }

    /**
     * Equality uses key only, so two messages with the same key are equal even if their text or
     * pin state differ; two null keys are also equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        ChatMessage message = (ChatMessage) o;
        if (key != null ? !key.equals(message.key) : message.key != null) return false;
        return true;
    }

    @Override
    public int hashCode() {
        // Keeps the same basis as equals, and a null key hashes to 0.
        return key != null ? key.hashCode() : 0;
    }

}
