/*
 * Payload of a chat push notification, filled by Gson, where the JSON key sendingUser maps to
 * fromUser, and made parcelable by Parceler.
 */
package wtf.yawn.api.retro;

import com.google.gson.annotations.SerializedName;

import org.parceler.Parcel;

@Parcel
public class PushNotificationChat {
    @SerializedName("sendingUser")
    public UserPush fromUser;
    @SerializedName("chatKey")
    public String chatKey;

    public PushNotificationChat() {

    }
}
