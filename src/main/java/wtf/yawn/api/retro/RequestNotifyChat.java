package wtf.yawn.api.retro;

import com.google.gson.annotations.SerializedName;

/**
 * Asks the backend to notify the other users of a chat about a new message.
 */
public class RequestNotifyChat {
    @SerializedName("uid")
    public String uid;
    @SerializedName("chatKey")
    public String chatKey;

    public RequestNotifyChat(String senderUid, String chatKey) {
        this.uid = senderUid;
        this.chatKey = chatKey;
    }
}
