/*
 * Leaderboard entry for a user with a nested yawn; the Gson key names equal the field names, and
 * Parceler makes it parcelable.
 */
package wtf.yawn.api.retro;

import com.google.gson.annotations.SerializedName;

import org.parceler.Parcel;

@Parcel
public class LeaderboardUser {

    @SerializedName("uid")
    public String uid;

    @SerializedName("lastName")
    public String lastName;

    @SerializedName("firstName")
    public String firstName;

    @SerializedName("photoUrl")
    public String photoUrl;

    @SerializedName("facebookId")
    public String facebookId;

    @SerializedName("yawn")
    public LeaderboardYawn yawn;

    @SerializedName("name")
    public String name;

    /**
     * The Parcelable wrapper's read uses this no-arg constructor before it assigns the fields.
     */
    public LeaderboardUser() { }

}
