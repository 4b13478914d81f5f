/*
 * Subclass of MessageTextItem that adds nothing but its own type; the constructor only passes the
 * message and context up.
 */
package wtf.yawn.activities.ui.chat;

import android.content.Context;

import wtf.yawn.api.retro.ChatMessage;

public class MessageExternalUserTextItem extends MessageTextItem {
    public MessageExternalUserTextItem(ChatMessage chatMessage, Context context) {
        super(chatMessage, context);
    }
}
