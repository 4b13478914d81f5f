/*
 * Converts a LeaderboardYawn to and from an Android Parcel with the Parceler library, so it can be
 * carried in intents and bundles. writeToParcel and the nested creator each start a top-level
 * write or read with a fresh IdentityCollection. The static write and read then walk the object
 * field by field and pass nested UserSimple and Location values to their own converters with that
 * same collection. read must consume values in exactly the order write emits them: createdAt,
 * isRoot, fromUser, popularity, location, distanceTraveled, expirationTimeStamp, toUsers, key,
 * updatedAt.
 */
package wtf.yawn.api.retro;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class LeaderboardYawn$$Parcelable
    implements Parcelable, ParcelWrapper<LeaderboardYawn>
{

    /**
     * The wrapped instance: set by the constructor, written by writeToParcel and returned
     * unchanged by getParcel.
     */
    private LeaderboardYawn yawn$$0;

    /**
     * Android finds the creator through this public static field by its name, so the field must
     * stay named CREATOR.
     */
    public final static LeaderboardYawn$$Parcelable.LeaderboardYawnCreator CREATOR = new LeaderboardYawn$$Parcelable.LeaderboardYawnCreator();

    public LeaderboardYawn$$Parcelable(LeaderboardYawn yawn$$2) {
        super();
        this.yawn$$0 = yawn$$2;
    }

    /**
     * Each call gets its own identity collection, so tokens are numbered from the start of this
     * parcel only.
     */
    public void writeToParcel(Parcel parcel$$0, int flags) {
        LeaderboardYawn$$Parcelable.write(yawn$$0, parcel$$0, flags, new IdentityCollection());
    }

    /**
     * Every object starts with an int token. An instance that is already in the collection is
     * written as its token alone, a back-reference, so an object reached twice is stored only
     * once.
     */
    public static void write(LeaderboardYawn yawn$$1, Parcel parcel$$1, int flags$$0, IdentityCollection identityMap$$0) {
        Long popularity$$0;
        Double distanceTraveled$$0;
        String key$$0;
        Boolean isRoot$$0;
        Location location$$0;
        Long updatedAt$$0;
        HashMap<String, UserSimple> toUsers$$0;
        Long expirationTimeStamp$$0;
        Long createdAt$$0;
        UserSimple fromUser$$0;
        int mapToken$$0 = identityMap$$0 .getKey(yawn$$1);
        if (mapToken$$0 != (-1)) {
            parcel$$1 .writeInt(mapToken$$0);
        } else {
            // put registers the instance before its fields are written, so a nested reference back
            // to it becomes a token instead of endless recursion.
            parcel$$1 .writeInt(identityMap$$0 .put(yawn$$1));
            createdAt$$0 = yawn$$1 .createdAt;
            // Boxed fields use a presence marker: -1 for null, otherwise 1 followed by the value.
            // For example, createdAt = 1500 writes 1 and then 1500L, while null writes only -1.
            if (createdAt$$0 == null) {
                parcel$$1 .writeInt(-1);
            } else {
                parcel$$1 .writeInt(1);
                parcel$$1 .writeLong(yawn$$1 .createdAt);
            }
            isRoot$$0 = yawn$$1 .isRoot;
            if (isRoot$$0 == null) {
                parcel$$1 .writeInt(-1);
            } else {
                parcel$$1 .writeInt(1);
                // The Boolean is stored as an int after its marker: 1 for true and 0 for false.
                parcel$$1 .writeInt((yawn$$1 .isRoot? 1 : 0));
            }
            fromUser$$0 = yawn$$1 .fromUser;
            // Nested objects get this same identity collection, which keeps tokens consistent
            // across the whole object tree.
            UserSimple$$Parcelable.write(fromUser$$0, parcel$$1, flags$$0, identityMap$$0);
            popularity$$0 = yawn$$1 .popularity;
            if (popularity$$0 == null) {
                parcel$$1 .writeInt(-1);
            } else {
                parcel$$1 .writeInt(1);
                parcel$$1 .writeLong(yawn$$1 .popularity);
            }
            location$$0 = yawn$$1 .location;
            Location$$Parcelable.write(location$$0, parcel$$1, flags$$0, identityMap$$0);
            distanceTraveled$$0 = yawn$$1 .distanceTraveled;
            if (distanceTraveled$$0 == null) {
                parcel$$1 .writeInt(-1);
            } else {
                parcel$$1 .writeInt(1);
                parcel$$1 .writeDouble(yawn$$1 .distanceTraveled);
            }
            expirationTimeStamp$$0 = yawn$$1 .expirationTimeStamp;
            if (expirationTimeStamp$$0 == null) {
                parcel$$1 .writeInt(-1);
            } else {
                parcel$$1 .writeInt(1);
                parcel$$1 .writeLong(yawn$$1 .expirationTimeStamp);
            }
            toUsers$$0 = yawn$$1 .toUsers;
            // A null map writes -1. Otherwise the size comes first, then each entry's key string
            // followed by its UserSimple. Two entries write 2, key1, user1, key2, user2, in the
            // HashMap's iteration order.
            if (toUsers$$0 == null) {
                parcel$$1 .writeInt(-1);
            } else {
                parcel$$1 .writeInt(toUsers$$0 .size());
                Iterator<Map.Entry<String, UserSimple>> iterator$$0 = toUsers$$0 .entrySet().iterator();
                while (iterator$$0 .hasNext()) {
                    Map.Entry<String, UserSimple> entry$$0 = iterator$$0 .next();
                    parcel$$1 .writeString(entry$$0 .getKey());
                    UserSimple$$Parcelable.write(entry$$0 .getValue(), parcel$$1, flags$$0, identityMap$$0);
                }
            }
            key$$0 = yawn$$1 .key;
            // writeString records null itself, so strings need no presence marker.
            parcel$$1 .writeString(key$$0);
            updatedAt$$0 = yawn$$1 .updatedAt;
            if (updatedAt$$0 == null) {
                parcel$$1 .writeInt(-1);
            } else {
                parcel$$1 .writeInt(1);
                parcel$$1 .writeLong(yawn$$1 .updatedAt);
            }
        }
    }

    /**
     * Returns 0 because the parcel carries no file descriptors.
     */
    public int describeContents() {
        return  0;
    }

    /**
     * Lets a holder of the wrapper get back the LeaderboardYawn it wraps.
     */
    public LeaderboardYawn getParcel() {
        return yawn$$0;
    }

    /**
     * Reverses write. The leading token either names an instance already rebuilt in this
     * collection, which is returned as that same object, or it is new and the fields that follow
     * are read.
     */
    public static LeaderboardYawn read(Parcel parcel$$3, IdentityCollection identityMap$$1) {
        HashMap<String, UserSimple> toUsers$$1;
        Long popularity$$1;
        Double distanceTraveled$$1;
        String key$$1;
        Boolean isRoot$$1;
        Location location$$1;
        Long updatedAt$$1;
        Long createdAt$$1;
        UserSimple fromUser$$1;
        Long expirationTimeStamp$$1;
        int mapToken$$1 = parcel$$3 .readInt();
        LeaderboardYawn yawn$$4;
        if (identityMap$$1 .containsKey(mapToken$$1)) {
            // A token that is only reserved names an instance still under construction, so a
            // back-reference to it cannot be satisfied and reading stops with an exception.
            if (identityMap$$1 .isReserved(mapToken$$1)) {
                throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            }
            return identityMap$$1 .get(mapToken$$1);
        } else {
            // The new instance is registered under a reserved token before any field is read, so a
            // nested value that refers back to it gets this same object.
            int realToken$$1 = identityMap$$1 .reserve();
            yawn$$4 = new LeaderboardYawn();
            identityMap$$1 .put(realToken$$1, yawn$$4);
            // Any negative marker means null, which matches the -1 that write emits.
            if (parcel$$3 .readInt() < 0) {
                createdAt$$1 = null;
            } else {
                createdAt$$1 = parcel$$3 .readLong();
            }
            yawn$$4 .createdAt = createdAt$$1;
            if (parcel$$3 .readInt() < 0) {
                isRoot$$1 = null;
            } else {
                // Only a stored 1 reads as true; any other int gives false.
                isRoot$$1 = (parcel$$3 .readInt() == 1);
            }
            yawn$$4 .isRoot = isRoot$$1;
            fromUser$$1 = UserSimple$$Parcelable.read(parcel$$3, identityMap$$1);
            yawn$$4 .fromUser = fromUser$$1;
            if (parcel$$3 .readInt() < 0) {
                popularity$$1 = null;
            } else {
                popularity$$1 = parcel$$3 .readLong();
            }
            yawn$$4 .popularity = popularity$$1;
            location$$1 = Location$$Parcelable.read(parcel$$3, identityMap$$1);
            yawn$$4 .location = location$$1;
            if (parcel$$3 .readInt() < 0) {
                distanceTraveled$$1 = null;
            } else {
                distanceTraveled$$1 = parcel$$3 .readDouble();
            }
            yawn$$4 .distanceTraveled = distanceTraveled$$1;
            if (parcel$$3 .readInt() < 0) {
                expirationTimeStamp$$1 = null;
            } else {
                expirationTimeStamp$$1 = parcel$$3 .readLong();
            }
            yawn$$4 .expirationTimeStamp = expirationTimeStamp$$1;
            // A negative count restores a null map, and zero gives an empty one. The count also
            // serves as the HashMap's initial capacity.
            int count$$0 = parcel$$3 .readInt();
            if (count$$0 < 0) {
                toUsers$$1 = null;
            } else {
                toUsers$$1 = new HashMap<String, UserSimple>(count$$0);
                for (int i$$0 = 0; i$$0 < count$$0; i$$0++) {
                    String key$$2 = null;
                    UserSimple value$$0 = null;
                    key$$2 = parcel$$3 .readString();
                    value$$0 = UserSimple$$Parcelable.read(parcel$$3, identityMap$$1);
                    toUsers$$1 .put(key$$2, value$$0);
                }
            }
            yawn$$4 .toUsers = toUsers$$1;
            // Read after toUsers and before updatedAt, the same place write puts key.
            key$$1 = parcel$$3 .readString();
            yawn$$4 .key = key$$1;
            if (parcel$$3 .readInt() < 0) {
                updatedAt$$1 = null;
            } else {
                updatedAt$$1 = parcel$$3 .readLong();
            }
            yawn$$4 .updatedAt = updatedAt$$1;
            LeaderboardYawn yawn$$3 = yawn$$4;
            return yawn$$3;
        }
    }

    /**
     * The creator Android calls to rebuild wrappers from a parcel and to allocate typed arrays of
     * them.
     */
    public final static class LeaderboardYawnCreator
        implements Parcelable.Creator<LeaderboardYawn$$Parcelable>
    {


        public LeaderboardYawnCreator() {
            super();
        }

        public LeaderboardYawn$$Parcelable createFromParcel(Parcel parcel$$2) {
            // Starts a fresh identity collection, as writeToParcel does, so tokens in this parcel
            // resolve only against each other.
            return new LeaderboardYawn$$Parcelable(LeaderboardYawn$$Parcelable.read(parcel$$2, new IdentityCollection()));
        }

        public LeaderboardYawn$$Parcelable[] newArray(int size) {
            // Returns an array of the requested length with every slot null.
            return new LeaderboardYawn$$Parcelable[size] ;
        }

    }

}
