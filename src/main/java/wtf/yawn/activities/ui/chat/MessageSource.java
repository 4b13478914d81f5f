/*
 * Two constants that tell whether a message comes from the local user or an external one.
 */
package wtf.yawn.activities.ui.chat;

public enum MessageSource {
    LOCAL_USER, EXTERNAL_USER;
}
