package wtf.yawn.activities.ui.chat;

/**
 * One row of the chat list. MessageUtils marks whether the row starts or ends a run of messages
 * from the same source; the row draws itself into its holder.
 */
public abstract class MessageItem {

    protected final Message message;
    protected boolean isFirstFromSource;
    protected boolean isLastFromSource;

    public MessageItem(Message message) {
        this.message = message;
    }

    public Message getMessage() {
        return message;
    }

    public void setFirstFromSource(boolean firstFromSource) {
        isFirstFromSource = firstFromSource;
    }

    public void setLastFromSource(boolean lastFromSource) {
        isLastFromSource = lastFromSource;
    }

    public abstract MessageItemType getMessageItemType();

    public abstract void buildMessageItem(MessageViewHolder messageViewHolder);
}
