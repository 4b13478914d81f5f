package wtf.yawn.activities.ui.chat;

import android.content.Context;

import wtf.yawn.api.retro.UserSimple;

/**
 * A chat message as the list shows it: when it was sent, by whom, and from which side. Subclasses
 * say which list item shows them.
 */
public abstract class Message {

    public long date;
    public UserSimple authorSimple;
    public MessageSource source;

    public MessageSource getSource() {
        return source;
    }

    public abstract MessageItem toMessageItem(Context context);
}
