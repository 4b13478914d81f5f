package wtf.yawn.activities.ui.chat;

import java.util.List;

public class MessageUtils {

    /**
     * Marks the item at index as first and/or last of a run of messages from the same source.
     * Indexes outside the list (-1 for a list that was empty) are ignored.
     */
    public static void markMessageItemAtIndexIfFirstOrLastFromSource(int index, List<MessageItem> messageItems) {
        if (index < 0 || index >= messageItems.size()) {
            return;
        }
        MessageItem item = messageItems.get(index);
        MessageSource source = item.getMessage().getSource();
        item.setFirstFromSource(index == 0
                || messageItems.get(index - 1).getMessage().getSource() != source);
        item.setLastFromSource(index == messageItems.size() - 1
                || messageItems.get(index + 1).getMessage().getSource() != source);
    }
}
