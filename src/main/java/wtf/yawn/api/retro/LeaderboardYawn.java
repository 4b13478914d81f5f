/*
 * Holds the public fields of a yawn as shown on a leaderboard. The Parceler annotation makes it
 * parcelable through LeaderboardYawn$$Parcelable, which reads and writes these fields directly,
 * and toYawnRoot maps it onto a Yawn.
 */
package wtf.yawn.api.retro;

import java.util.HashMap;

import org.parceler.Parcel;

@Parcel
public class LeaderboardYawn {
    public Long createdAt;
    public Double distanceTraveled;
    public Long expirationTimeStamp;
    public UserSimple fromUser;
    public Boolean isRoot;
    public String key;
    public Location location;
    public Long popularity;
    public HashMap<String, UserSimple> toUsers;
    public Long updatedAt;

    /**
     * Copies eight fields into a new Yawn. fromUser, location and the toUsers map are shared by
     * reference with this object, and distanceTraveled and updatedAt are not copied.
     */
    public Yawn toYawnRoot() {

        Yawn yawnRoot = new Yawn();
        yawnRoot.createdAt = this.createdAt;
        yawnRoot.fromUser = this.fromUser;
        yawnRoot.location = this.location;
        yawnRoot.isRoot = this.isRoot;
        yawnRoot.expirationTimeStamp = this.expirationTimeStamp;
        yawnRoot.key = this.key;
        yawnRoot.popularity = this.popularity;
        yawnRoot.toUsers = this.toUsers;

        return yawnRoot;
    }
}
