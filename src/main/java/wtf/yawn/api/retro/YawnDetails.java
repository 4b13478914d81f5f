/*
 * A yawn model extended with a root key and a list of nested child yawns, mapped from JSON through
 * Gson field names and parceled through Parceler. It overrides the base class's ownership checks,
 * equality and map position: identity rests on key alone, and position comes from the location
 * coordinates. setFromYawn copies a plain Yawn's fields into an existing instance, after which
 * childrenYawns starts empty.
 */
package wtf.yawn.api.retro;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.parceler.Parcel;

import wtf.yawn.YawnApplication;

@Parcel
public class YawnDetails extends Yawn {
    @SerializedName("rootYawnKey")
    public String keyRoot;

    @SerializedName("childrenYawns")
    public List<YawnDetails> childrenYawns = new ArrayList<>();

    public void setFromYawn(Yawn yawn){
        key = yawn.key;
        parentYawnKey = yawn.parentYawnKey;
        popularity = yawn.popularity;
        toUsers = yawn.toUsers;
        hashtags = yawn.hashtags;
        fromUser = yawn.fromUser;
        location = yawn.location;
        createdAt = yawn.createdAt;
        updatedAt = yawn.updatedAt;
        expirationTimeStamp = yawn.expirationTimeStamp;
        distanceTraveled = yawn.distanceTraveled;
        isRoot = yawn.isRoot;
        hasUserYawnedBack = yawn.hasUserYawnedBack;

        // keyRoot is set from the source's parentYawnKey, not from a root key.
        keyRoot = yawn.parentYawnKey;
        // Children are reset rather than copied, so an instance reused for another yawn drops its
        // old children.
        childrenYawns = new ArrayList<>();
    }

    @Override
    public boolean isFromMe() {
        // True only when the sender's uid matches the signed-in user id held by the application; a
        // missing sender or uid gives false.
        return fromUser != null &&
                fromUser.uid != null &&
                fromUser.uid.equals(YawnApplication.firebaseCurrentUserId);
    }

    @Override
    public boolean isFromFriend(List<Object> friends) {
        if(friends != null) {
            Iterator<Object> iterator = friends.iterator();
            while (iterator.hasNext()) {
                Object friend = iterator.next();
                // Entries that are not UserSimple are skipped; one uid match is enough, and a null
                // list or sender gives false.
                if (friend instanceof UserSimple && fromUser != null && fromUser.uid != null && fromUser.uid.equals(((UserSimple)friend).uid)) {
                    return true;
                }
            }
            return false;
        }
        return false;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        YawnDetails yawn = (YawnDetails) o;

        // Equality uses only key, so two instances with the same key but different contents are
        // equal, and two null keys are equal too; hashCode follows the same rule.
        return key != null ? key.equals(yawn.key) : yawn.key == null;

    }

    @Override
    public int hashCode() {
        return key != null ? key.hashCode() : 0;
    }

    @Override
    public LatLng getPosition(){
        // Returns null unless both coordinates are present, so callers must handle a yawn with no
        // map position.
        return (location != null && location.lat != null && location.lng != null) ?
                new LatLng(location.lat, location.lng) : null;
    }

    @Override
    public String toString() {
        return "Yawn{" +
                "location=" + location +
                ", fromUser=" + fromUser +
                ", createdAt=" + createdAt +
                '}';
    }
}
