/*
 * Six chat item kinds. The values field holds values() once, because each values() call returns a
 * new array copy.
 */
package wtf.yawn.activities.ui.chat;

public enum MessageItemType {

    INCOMING_MEDIA,
    INCOMING_TEXT,
    OUTGOING_MEDIA,
    OUTGOING_TEXT,
    WRITING_INDICATOR,
    SPINNER;

    public static final MessageItemType[] values = values();

}
