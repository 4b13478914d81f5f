/*
 * Payload of a yawn push notification, filled by Gson from the listed JSON keys and made
 * parcelable by Parceler through PushNotificationYawn$$Parcelable. canYawnBack and
 * expirationTimeStamp are boxed, so a key absent from the JSON stays null.
 */
package wtf.yawn.api.retro;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import org.parceler.Parcel;

@Parcel
public class PushNotificationYawn {
    @SerializedName("fromUser")
    public UserPush fromUser;
    @SerializedName("hashtags")
    public ArrayList<String> hashtags;
    @SerializedName("canYawnBack")
    public Boolean canYawnBack;
    @SerializedName("location")
    public LocationPush location;
    @SerializedName("type")
    public String type;

    @SerializedName("expirationTimeStamp")
    public Long expirationTimeStamp;
    @SerializedName("key")
    public String key;



    public PushNotificationYawn() {

    }
}
