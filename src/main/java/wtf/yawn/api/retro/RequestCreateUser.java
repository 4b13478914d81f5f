/*
 * Request body for creating a user. Gson names each JSON key, and Parceler makes the object
 * parcelable through RequestCreateUser$$Parcelable.
 */
package wtf.yawn.api.retro;

import com.google.gson.annotations.SerializedName;

import org.parceler.Parcel;

@Parcel
public class RequestCreateUser {
    @SerializedName("deviceType")
    public String deviceType;
    @SerializedName("uid")
    public String uid;
    @SerializedName("accessToken")
    public String accessToken;
    @SerializedName("deviceToken")
    public String deviceToken;

    /**
     * Needed by RequestCreateUser$$Parcelable.read, which builds an empty instance before filling
     * its fields.
     */
    public RequestCreateUser() {

    }

    /**
     * Fills uid, accessToken and deviceToken from the arguments and always sets deviceType to
     * "android".
     */
    public RequestCreateUser(String uid, String accessToken, String deviceToken) {
        this.uid = uid;
        this.accessToken = accessToken;
        this.deviceToken = deviceToken;
        this.deviceType = "android";
    }
}
