/*
 * Moves a Yawn through an Android Parcel, writing its fields in one fixed order and reading them
 * back in the same order. Nested values go to their own wrappers: hashtags to Hashtag$$Parcelable,
 * fromUser and each toUsers value to UserSimple$$Parcelable, and location to Location$$Parcelable.
 * All of them share one IdentityCollection, so a UserSimple object that is both fromUser and in
 * toUsers is written in full once and afterwards only as an id. Boxed values carry a marker int,
 * -1 for null or 1 before the value, and maps carry their size or -1. Write and read must change
 * together.
 */
package wtf.yawn.api.retro;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;
import java.util.Map;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

import wtf.yawn.api.Hashtag;

/**
 * Wraps one Yawn for Android APIs that take a Parcelable; getParcel returns it.
 */
public class Yawn$$Parcelable implements Parcelable, ParcelWrapper<wtf.yawn.api.retro.Yawn> {

    private wtf.yawn.api.retro.Yawn yawn$$3;
    /**
     * Android unmarshals a Parcelable through a public static field with this exact name.
     */
    public static final Creator CREATOR = new Creator();

    public Yawn$$Parcelable(wtf.yawn.api.retro.Yawn yawn$$2) {
        yawn$$3 = yawn$$2;
    }

    @Override
    public void writeToParcel(Parcel parcel$$0, int flags) {
        // Each top-level write starts its own identity collection.
        write(yawn$$3, parcel$$0, flags, new IdentityCollection());
    }

    public static void write(wtf.yawn.api.retro.Yawn yawn$$1, Parcel parcel$$0, int flags, IdentityCollection identityMap$$0) {
        int identity$$0 = identityMap$$0.getKey(yawn$$1);
        // An id other than -1 means this yawn was already written in this parcel, for instance
        // when reached again through a user's lastYawn, so only that id is emitted.
        if (identity$$0 != -1) {
            parcel$$0.writeInt(identity$$0);
        } else {
            // The yawn is registered before its fields go out, so nested writes that lead back to
            // it emit only its id.
            parcel$$0.writeInt(identityMap$$0.put(yawn$$1));
            parcel$$0.writeString(yawn$$1.parentYawnKey);
            // For maps the size slot doubles as the null marker: -1 for null, otherwise the entry
            // count followed by that many key and value pairs, so an empty map writes just 0.
            if (yawn$$1.hashtags == null) {
                parcel$$0.writeInt(-1);
            } else {
                parcel$$0.writeInt(yawn$$1.hashtags.size());
                // Entries go out in the map's iteration order; read puts them into a new HashMap,
                // so that order does not carry over.
                for (Map.Entry<String, wtf.yawn.api.Hashtag> entry$$1 : yawn$$1.hashtags.entrySet()) {
                    parcel$$0.writeString((String) entry$$1.getKey());
                    wtf.yawn.api.Hashtag$$Parcelable.write((wtf.yawn.api.Hashtag) entry$$1.getValue(), parcel$$0, flags, identityMap$$0);
                }
            }
            if (yawn$$1.isRoot == null) {
                parcel$$0.writeInt(-1);
            } else {
                parcel$$0.writeInt(1);
                parcel$$0.writeInt(yawn$$1.isRoot ? 1 : 0);
            }
            // fromUser sits between isRoot and hasUserYawnedBack; read must call
            // UserSimple$$Parcelable.read at the same point.
            wtf.yawn.api.retro.UserSimple$$Parcelable.write(yawn$$1.fromUser, parcel$$0, flags, identityMap$$0);
            if (yawn$$1.hasUserYawnedBack == null) {
                parcel$$0.writeInt(-1);
            } else {
                parcel$$0.writeInt(1);
                parcel$$0.writeInt(yawn$$1.hasUserYawnedBack ? 1 : 0);
            }
            if (yawn$$1.toUsers == null) {
                parcel$$0.writeInt(-1);
            } else {
                parcel$$0.writeInt(yawn$$1.toUsers.size());
                for (Map.Entry<String, wtf.yawn.api.retro.UserSimple> entry$$1 : yawn$$1.toUsers.entrySet()) {
                    parcel$$0.writeString((String) entry$$1.getKey());
                    // Each value shares the identity collection, so a user object already written
                    // as fromUser costs only an id here.
                    wtf.yawn.api.retro.UserSimple$$Parcelable.write((wtf.yawn.api.retro.UserSimple) entry$$1.getValue(), parcel$$0, flags, identityMap$$0);
                }
            }
            if (yawn$$1.expirationTimeStamp == null) {
                parcel$$0.writeInt(-1);
            } else {
                parcel$$0.writeInt(1);
                // Timestamps and popularity are longs and use writeLong after the marker.
                parcel$$0.writeLong(yawn$$1.expirationTimeStamp.longValue());
            }
            if (yawn$$1.createdAt == null) {
                parcel$$0.writeInt(-1);
            } else {
                parcel$$0.writeInt(1);
                parcel$$0.writeLong(yawn$$1.createdAt.longValue());
            }
            if (yawn$$1.popularity == null) {
                parcel$$0.writeInt(-1);
            } else {
                parcel$$0.writeInt(1);
                parcel$$0.writeLong(yawn$$1.popularity.longValue());
            }
            // location is written through its own wrapper, between popularity and
            // distanceTraveled, with the same collection.
            wtf.yawn.api.retro.Location$$Parcelable.write(yawn$$1.location, parcel$$0, flags, identityMap$$0);
            if (yawn$$1.distanceTraveled == null) {
                parcel$$0.writeInt(-1);
            } else {
                parcel$$0.writeInt(1);
                parcel$$0.writeDouble(yawn$$1.distanceTraveled.doubleValue());
            }
            // key goes through writeString, which carries null without a separate marker.
            parcel$$0.writeString(yawn$$1.key);
            if (yawn$$1.updatedAt == null) {
                parcel$$0.writeInt(-1);
            } else {
                parcel$$0.writeInt(1);
                // updatedAt is the last value written, and read also ends on it.
                parcel$$0.writeLong(yawn$$1.updatedAt.longValue());
            }
        }
    }

    @Override
    public int describeContents() {
        // Returns 0, declaring no special contents such as file descriptors.
        return 0;
    }

    @Override
    public Yawn getParcel() {
        return yawn$$3;
    }

    public static wtf.yawn.api.retro.Yawn read(Parcel parcel$$1, IdentityCollection identityMap$$1) {
        Double distanceTraveled$$0;
        Long popularity$$0;
        wtf.yawn.api.retro.Location location$$2;
        Boolean hasUserYawnedBack$$0;
        HashMap<String, wtf.yawn.api.retro.UserSimple> toUsers$$0;
        String key$$1;
        String parentYawnKey$$0;
        Long expirationTimeStamp$$1;
        wtf.yawn.api.retro.Yawn yawn$$0;
        HashMap<String, Hashtag> hashtags$$0;
        Boolean isRoot$$0;
        Long createdAt$$1;
        Long updatedAt$$0;
        int identity$$1 = parcel$$1.readInt();
        // An id already in the collection is a back-reference to an object built earlier in this
        // read.
        if (identityMap$$1.containsKey(identity$$1)) {
            // Reserved but not yet filled means the object is still being built, and the read
            // throws ParcelerRuntimeException.
            if (identityMap$$1.isReserved(identity$$1)) {
                throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            }
            yawn$$0 = identityMap$$1.get(identity$$1);
        } else {
            // The id read is replaced by one from reserve; later back-references rely on reserve
            // numbering objects in the same sequence put used while writing.
            identity$$1 = identityMap$$1.reserve();
            yawn$$0 = new Yawn();
            // Putting the empty yawn in the collection first lets a fromUser or toUsers entry
            // whose lastYawn is this yawn resolve to it.
            identityMap$$1.put(identity$$1, yawn$$0);
            parentYawnKey$$0 = parcel$$1.readString();
            yawn$$0.parentYawnKey = parentYawnKey$$0;
            int size$$0 = parcel$$1.readInt();
            // A negative size means the map was null, while 0 yields an empty map.
            if (size$$0 < 0) {
                hashtags$$0 = null;
            } else {
                // Sized from the count read, so for 3 entries the loop reads a key string and then
                // a Hashtag three times.
                hashtags$$0 = new HashMap<String, Hashtag>(size$$0);
                for (int count$$0 = 0; count$$0 < size$$0; count$$0++) {
                    String key$$0 = parcel$$1.readString();
                    Hashtag value$$0 = wtf.yawn.api.Hashtag$$Parcelable.read(parcel$$1, identityMap$$1);
                    hashtags$$0.put(key$$0, value$$0);
                }
            }
            yawn$$0.hashtags = hashtags$$0;
            if (parcel$$1.readInt() < 0) {
                isRoot$$0 = null;
            } else {
                isRoot$$0 = parcel$$1.readInt() == 1;
            }
            yawn$$0.isRoot = isRoot$$0;
            // fromUser comes through the shared collection, so a user built earlier in this read
            // is returned as that same instance.
            wtf.yawn.api.retro.UserSimple fromUser$$0 = wtf.yawn.api.retro.UserSimple$$Parcelable.read(parcel$$1, identityMap$$1);
            yawn$$0.fromUser = fromUser$$0;
            if (parcel$$1.readInt() < 0) {
                hasUserYawnedBack$$0 = null;
            } else {
                hasUserYawnedBack$$0 = parcel$$1.readInt() == 1;
            }
            yawn$$0.hasUserYawnedBack = hasUserYawnedBack$$0;
            int size$$1 = parcel$$1.readInt();
            if (size$$1 < 0) {
                toUsers$$0 = null;
            } else {
                // A user that appears both as fromUser and in toUsers reads back as one shared
                // instance.
                toUsers$$0 = new HashMap<String, UserSimple>(size$$1);
                for (int count$$1 = 0; count$$1 < size$$1; count$$1++) {
                    String key$$2 = parcel$$1.readString();
                    wtf.yawn.api.retro.UserSimple value$$1 = wtf.yawn.api.retro.UserSimple$$Parcelable.read(parcel$$1, identityMap$$1);
                    toUsers$$0.put(key$$2, value$$1);
                }
            }
            yawn$$0.toUsers = toUsers$$0;
            if (parcel$$1.readInt() < 0) {
                expirationTimeStamp$$1 = null;
            } else {
                expirationTimeStamp$$1 = parcel$$1.readLong();
            }
            yawn$$0.expirationTimeStamp = expirationTimeStamp$$1;
            if (parcel$$1.readInt() < 0) {
                createdAt$$1 = null;
            } else {
                createdAt$$1 = parcel$$1.readLong();
            }
            yawn$$0.createdAt = createdAt$$1;
            if (parcel$$1.readInt() < 0) {
                popularity$$0 = null;
            } else {
                popularity$$0 = parcel$$1.readLong();
            }
            yawn$$0.popularity = popularity$$0;
            // Location must be read after popularity and before distanceTraveled, matching write.
            location$$2 = wtf.yawn.api.retro.Location$$Parcelable.read(parcel$$1, identityMap$$1);
            yawn$$0.location = location$$2;
            if (parcel$$1.readInt() < 0) {
                distanceTraveled$$0 = null;
            } else {
                distanceTraveled$$0 = parcel$$1.readDouble();
            }
            yawn$$0.distanceTraveled = distanceTraveled$$0;
            key$$1 = parcel$$1.readString();
            yawn$$0.key = key$$1;
            if (parcel$$1.readInt() < 0) {
                updatedAt$$0 = null;
            } else {
                updatedAt$$0 = parcel$$1.readLong();
            }
            yawn$$0.updatedAt = updatedAt$$0;
        }
        return yawn$$0;
    }

    public static final class Creator implements android.os.Parcelable.Creator<wtf.yawn.api.retro.Yawn$$Parcelable> {


        @Override
        public Yawn$$Parcelable createFromParcel(Parcel parcel$$2) {
            // A new collection per top-level read, so ids never resolve across parcels.
            return new Yawn$$Parcelable(read(parcel$$2, new IdentityCollection()));
        }

        @Override
        public Yawn$$Parcelable[] newArray(int size) {
            // Returns an array of null slots, as Parcelable.Creator requires.
            return new Yawn$$Parcelable[size];
        }
    }

}
