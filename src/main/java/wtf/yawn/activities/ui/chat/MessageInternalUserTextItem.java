/*
 * Subclass of MessageTextItem whose constructor only passes the message and context up, giving
 * this message kind a type of its own.
 */
package wtf.yawn.activities.ui.chat;

import android.content.Context;

import wtf.yawn.api.retro.ChatMessage;

public class MessageInternalUserTextItem extends MessageTextItem {
    public MessageInternalUserTextItem(ChatMessage chatMessage, Context context) {
        super(chatMessage, context);
    }
}
