/*
 * Holds one user's profile fields, yawn counters and flags, and is moved through a Parcel field by
 * field by UserSimple$$Parcelable. Two users are equal and hash alike when their uid matches, so
 * sets and maps merge records that share a uid. Sorting puts users with a lastYawn timestamp
 * first, then the rest by name.
 */
package wtf.yawn.api.retro;

import android.support.annotation.NonNull;

import org.parceler.Parcel;

@Parcel
public class UserSimple implements Comparable<UserSimple> {

    public String lastName;

    public Integer yawnBacksCount;

    public String gender;

    public Integer yawnsCount;

    public Boolean canYawnBack;

    public Long disconnectTime;

    public String facebookId;

    /**
     * Starts as false, but a parcel that carries null or an assignment can still leave it null.
     */
    public Boolean isOnline = false;

    public Boolean hasYawnedBack;

    public Yawn lastYawn;

    public String firstName;

    public String photoUrl;

    public String uid;

    public String name;

    public Boolean privateProfile;

    public Boolean isFake;

    public Double distanceTravelOfYawns;

    public UserSimple() {
        // A new user starts with disconnectTime 0 rather than null.
        disconnectTime = 0L;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        UserSimple other = (UserSimple) o;

        // Identity rests on uid alone, so two users whose uid is null count as equal.
        return uid != null ? uid.equals(other.uid) : other.uid == null;

    }

    @Override
    public int hashCode() {
        // Returning 0 for a null uid keeps hashCode in line with equals.
        return uid != null ? uid.hashCode() : 0;
    }

    /**
     * Users with a lastYawn.createdAt sort first, newest first (createdAt 200 before 100). Users
     * without one come after and fall back to name in reverse order, so "Bob" sorts before "Ann",
     * and users without a name come last.
     */
    @Override
    public int compareTo(@NonNull UserSimple other) {

        if (other.lastYawn != null && other.lastYawn.createdAt != null) {
            if (lastYawn != null && lastYawn.createdAt != null) {
                return other.lastYawn.createdAt.compareTo(lastYawn.createdAt);
            }

            return 1;
        }

        if (lastYawn != null && lastYawn.createdAt != null) {
            return -1;
        }

        if (other.name != null && other.name.length() > 0) {
            // A non-empty name on other against an empty name here compares as strings; since ""
            // is below any non-empty name, this user still sorts after.
            return name != null ? other.name.compareTo(name) : 1;
        }

        return name != null && name.length() > 0 ? -1 : 0;
    }

    @Override
    public String toString() {
        return "UserSimple{" +
                "name= " + name +
                ", uid= " + uid +
                "}";
    }

    public UserSimple fromUserPush(UserPush userPush) {
        // Only uid and the three name fields are copied; counters, flags and lastYawn keep their
        // values, and returning this lets calls chain.
        uid = userPush.uid;
        firstName = userPush.firstName;
        lastName = userPush.lastName;
        name = userPush.name;
        return this;
    }
}
