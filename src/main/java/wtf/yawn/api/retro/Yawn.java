/*
 * Models one yawn, with its sender, recipients, hashtags, location and timestamps, as Gson reads
 * it from JSON and Parceler moves it through a Parcel. As a ClusterItem it gives map clustering a
 * LatLng taken from its location. Equality and hashing use key alone, and sorting puts the newest
 * createdAt first. isFromMe and isFromFriend test the sender's uid against
 * YawnApplication.firebaseCurrentUserId or against a contact list.
 */
package wtf.yawn.api.retro;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.annotations.SerializedName;
import com.google.maps.android.clustering.ClusterItem;

import java.util.HashMap;
import java.util.List;

import org.parceler.Parcel;

import wtf.yawn.YawnApplication;
import wtf.yawn.api.Hashtag;

@Parcel
public class Yawn implements ClusterItem, Comparable<Yawn> {

    @SerializedName("key")
    public String key;

    @SerializedName("location")
    public Location location;

    @SerializedName("fromUser")
    public UserSimple fromUser;

    @SerializedName("createdAt")
    public Long createdAt;

    @SerializedName("parentYawnKey")
    public String parentYawnKey;

    @SerializedName("hashtags")
    public HashMap<String, Hashtag> hashtags;

    @SerializedName("updatedAt")
    public Long updatedAt;

    @SerializedName("expirationTimeStamp")
    public Long expirationTimeStamp;

    @SerializedName("isRoot")
    public Boolean isRoot;

    @SerializedName("distanceTraveled")
    public Double distanceTraveled;

    @SerializedName("hasUserYawnedBack")
    public Boolean hasUserYawnedBack;

    /**
     * Parceled like hashtags, with each UserSimple value sharing the identity collection with
     * fromUser.
     */
    @SerializedName("toUsers")
    public HashMap<String, UserSimple> toUsers;

    @SerializedName("popularity")
    public Long popularity;

    public void setKey(String key) {
        this.key = key;
    }

    public void setPopularity(Long popularity) {
        this.popularity = popularity;
    }

    public void setToUsers(HashMap<String, UserSimple> toUsers) {
        this.toUsers = toUsers;
    }

    public void setFromUser(UserSimple fromUser) {
        this.fromUser = fromUser;
    }

    public void setLocation(Location location) {
        this.location = location;
    }

    public void setCreatedAt(Long createdAt) {
        this.createdAt = createdAt;
    }

    public void setUpdatedAt(Long updatedAt) {
        this.updatedAt = updatedAt;
    }

    public void setExpirationTimeStamp(Long expirationTimeStamp) {
        this.expirationTimeStamp = expirationTimeStamp;
    }

    public void setRoot(Boolean root) {
        isRoot = root;
    }

    public void setHasUserYawnedBack(Boolean hasUserYawnedBack) {
        this.hasUserYawnedBack = hasUserYawnedBack;
    }

    public boolean isFromMe() {
        // A null fromUser or uid gives false; otherwise the uid is compared with whatever the
        // static YawnApplication.firebaseCurrentUserId holds at call time.
        return fromUser != null && fromUser.uid != null && fromUser.uid.equals(YawnApplication.firebaseCurrentUserId);
    }

    /**
     * A null list, or no fromUser or uid, gives false. Entries that are not UserSimple are skipped,
     * and a match is by uid against fromUser.
     */
    public boolean isFromFriend(List<Object> contacts) {
        if (contacts != null) {
            for (Object user : contacts) {
                if (user instanceof UserSimple) {
                    if (fromUser != null && fromUser.uid != null && fromUser.uid.equals(((UserSimple) user).uid)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Yawn other = (Yawn) o;

        // Two yawns whose key is null count as equal.
        return key != null ? key.equals(other.key) : other.key == null;

    }

    @Override
    public int hashCode() {
        // Returning 0 for a null key keeps hashCode in line with equals.
        return key != null ? key.hashCode() : 0;
    }

    @Override
    public LatLng getPosition() {
        // Both coordinates must be present; otherwise the position is null, which callers of
        // getPosition have to accept.
        if (location != null && location.lat != null && location.lng != null) {
            return new LatLng(location.lat, location.lng);
        }

        return null;
    }

    @Override
    public String toString() {
        return "Yawn{" +
                "location=" + location +
                ", fromUser=" + fromUser +
                ", createdAt=" + createdAt +
                '}';
    }

    @Override
    public int compareTo(Yawn other) {
        // Newer createdAt sorts first, so 200 comes before 100; a null other or a missing
        // createdAt on either side yields 0, so such yawns tie with every other yawn.
        return other != null && createdAt != null && other.createdAt != null ? other.createdAt.compareTo(createdAt) : 0;
    }
}
