/*
 * Moves a UserSimple through an Android Parcel by writing its fields in one fixed order and
 * reading them back in that same order. writeToParcel and Creator.createFromParcel each start a
 * fresh IdentityCollection and pass it to the static write and read. Those pass it on to
 * Yawn$$Parcelable for lastYawn, so an object met a second time in one parcel is stored as just
 * its id. Boxed numbers and booleans are written as a marker int, -1 for null or 1 before the
 * value, while strings go straight to writeString. Any change to the field order in write must be
 * made in read too, or every later field is misread.
 */
package wtf.yawn.api.retro;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

/**
 * Wraps one UserSimple so it can be handed to Android APIs that take a Parcelable; getParcel hands
 * it back.
 */
public class UserSimple$$Parcelable implements Parcelable, ParcelWrapper<wtf.yawn.api.retro.UserSimple> {

    /**
     * The wrapped instance, written by writeToParcel and returned by getParcel.
     */
    private wtf.yawn.api.retro.UserSimple userSimple$$3;
    /**
     * Android unmarshals a Parcelable through a public static field with exactly this name, so it
     * must not be renamed.
     */
    public static final Creator CREATOR = new Creator();

    public UserSimple$$Parcelable(wtf.yawn.api.retro.UserSimple userSimple$$2) {
        userSimple$$3 = userSimple$$2;
    }

    @Override
    public void writeToParcel(Parcel parcel$$0, int flags) {
        // A new collection per call means ids are shared only among objects reached from this one
        // user.
        write(userSimple$$3, parcel$$0, flags, new IdentityCollection());
    }

    public static void write(wtf.yawn.api.retro.UserSimple userSimple$$1, Parcel parcel$$0, int flags, IdentityCollection identityMap$$0) {
        // getKey gives -1 for an object not yet written into this parcel.
        int identity$$0 = identityMap$$0.getKey(userSimple$$1);
        if (identity$$0 != -1) {
            // The user was already written earlier in this parcel, for example as the fromUser of
            // its own lastYawn, so only its id goes out and the reader resolves that id to the
            // instance it already built.
            parcel$$0.writeInt(identity$$0);
        } else {
            // put registers the user before any field is written, so the recursion into lastYawn,
            // which can lead back to this user, emits only its id instead of looping.
            parcel$$0.writeInt(identityMap$$0.put(userSimple$$1));
            parcel$$0.writeString(userSimple$$1.lastName);
            // Null marker: -1 alone for null, or 1 followed by the value, so a count of 7 becomes
            // the ints 1 and 7.
            if (userSimple$$1.yawnBacksCount == null) {
                parcel$$0.writeInt(-1);
            } else {
                parcel$$0.writeInt(1);
                parcel$$0.writeInt(userSimple$$1.yawnBacksCount.intValue());
            }
            parcel$$0.writeString(userSimple$$1.gender);
            if (userSimple$$1.yawnsCount == null) {
                parcel$$0.writeInt(-1);
            } else {
                parcel$$0.writeInt(1);
                parcel$$0.writeInt(userSimple$$1.yawnsCount.intValue());
            }
            if (userSimple$$1.canYawnBack == null) {
                parcel$$0.writeInt(-1);
            } else {
                parcel$$0.writeInt(1);
                // Booleans travel as an int, 1 for true and 0 for false.
                parcel$$0.writeInt(userSimple$$1.canYawnBack ? 1 : 0);
            }
            if (userSimple$$1.disconnectTime == null) {
                parcel$$0.writeInt(-1);
            } else {
                parcel$$0.writeInt(1);
                // disconnectTime is a long, so after the marker it takes writeLong, and read must
                // use readLong at the same point.
                parcel$$0.writeLong(userSimple$$1.disconnectTime.longValue());
            }
            parcel$$0.writeString(userSimple$$1.facebookId);
            if (userSimple$$1.isOnline == null) {
                parcel$$0.writeInt(-1);
            } else {
                parcel$$0.writeInt(1);
                parcel$$0.writeInt(userSimple$$1.isOnline ? 1 : 0);
            }
            if (userSimple$$1.hasYawnedBack == null) {
                parcel$$0.writeInt(-1);
            } else {
                parcel$$0.writeInt(1);
                parcel$$0.writeInt(userSimple$$1.hasYawnedBack ? 1 : 0);
            }
            // lastYawn is written here, between hasYawnedBack and firstName, with the same
            // identity collection; read calls Yawn$$Parcelable.read at this same point.
            wtf.yawn.api.retro.Yawn$$Parcelable.write(userSimple$$1.lastYawn, parcel$$0, flags, identityMap$$0);
            parcel$$0.writeString(userSimple$$1.firstName);
            parcel$$0.writeString(userSimple$$1.photoUrl);
            parcel$$0.writeString(userSimple$$1.uid);
            parcel$$0.writeString(userSimple$$1.name);
            if (userSimple$$1.privateProfile == null) {
                parcel$$0.writeInt(-1);
            } else {
                parcel$$0.writeInt(1);
                parcel$$0.writeInt(userSimple$$1.privateProfile ? 1 : 0);
            }
            if (userSimple$$1.isFake == null) {
                parcel$$0.writeInt(-1);
            } else {
                parcel$$0.writeInt(1);
                parcel$$0.writeInt(userSimple$$1.isFake ? 1 : 0);
            }
            if (userSimple$$1.distanceTravelOfYawns == null) {
                parcel$$0.writeInt(-1);
            } else {
                parcel$$0.writeInt(1);
                // distanceTravelOfYawns is the last value written, and read also ends with it.
                parcel$$0.writeDouble(userSimple$$1.distanceTravelOfYawns.doubleValue());
            }
        }
    }

    @Override
    public int describeContents() {
        // Returns 0, declaring no special contents such as file descriptors.
        return 0;
    }

    @Override
    public UserSimple getParcel() {
        return userSimple$$3;
    }

    public static wtf.yawn.api.retro.UserSimple read(Parcel parcel$$1, IdentityCollection identityMap$$1) {
        wtf.yawn.api.retro.UserSimple userSimple$$0;
        Integer yawnBacksCount$$1;
        Integer yawnsCount$$1;
        Boolean canYawnBack$$1;
        Long disconnectTime$$1;
        Boolean isOnline$$1;
        Boolean hasYawnedBack$$1;
        wtf.yawn.api.retro.Yawn lastYawn$$2;
        String firstName$$2;
        String photoUrl$$1;
        String uid$$1;
        String name$$1;
        Boolean privateProfile$$0;
        Boolean isFake$$0;
        // The first int is either the id of an object already built in this read or the id of a
        // new object whose fields follow.
        int identity$$1 = parcel$$1.readInt();
        if (identityMap$$1.containsKey(identity$$1)) {
            // A reserved id with no finished object means the reader is still inside building that
            // object, and the code throws ParcelerRuntimeException rather than return it.
            if (identityMap$$1.isReserved(identity$$1)) {
                throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            }
            // Back-reference: the instance built earlier is returned, so an object shared while
            // writing comes back shared.
            userSimple$$0 = identityMap$$1.get(identity$$1);
        } else {
            // The id read is replaced by the one reserve hands out; later back-references depend
            // on reserve numbering objects in the same sequence that put did while writing.
            identity$$1 = identityMap$$1.reserve();
            userSimple$$0 = new UserSimple();
            // Registering the empty user before reading its fields lets a nested read through
            // lastYawn resolve a reference back to this user.
            identityMap$$1.put(identity$$1, userSimple$$0);
            userSimple$$0.lastName = parcel$$1.readString();
            // A negative marker means null and no value follows; reading a value anyway would
            // shift every later field.
            if (parcel$$1.readInt() < 0) {
                yawnBacksCount$$1 = null;
            } else {
                yawnBacksCount$$1 = parcel$$1.readInt();
            }
            userSimple$$0.yawnBacksCount = yawnBacksCount$$1;
            userSimple$$0.gender = parcel$$1.readString();
            if (parcel$$1.readInt() < 0) {
                yawnsCount$$1 = null;
            } else {
                yawnsCount$$1 = parcel$$1.readInt();
            }
            userSimple$$0.yawnsCount = yawnsCount$$1;
            if (parcel$$1.readInt() < 0) {
                canYawnBack$$1 = null;
            } else {
                // Only 1 reads as true; any other value after the marker gives false.
                canYawnBack$$1 = parcel$$1.readInt() == 1;
            }
            userSimple$$0.canYawnBack = canYawnBack$$1;
            if (parcel$$1.readInt() < 0) {
                disconnectTime$$1 = null;
            } else {
                disconnectTime$$1 = parcel$$1.readLong();
            }
            // A null written for a field replaces the UserSimple defaults, so a null
            // disconnectTime reads back as null rather than the constructor's 0, and a null
            // isOnline stays null rather than false.
            userSimple$$0.disconnectTime = disconnectTime$$1;
            userSimple$$0.facebookId = parcel$$1.readString();
            if (parcel$$1.readInt() < 0) {
                isOnline$$1 = null;
            } else {
                isOnline$$1 = parcel$$1.readInt() == 1;
            }
            userSimple$$0.isOnline = isOnline$$1;
            if (parcel$$1.readInt() < 0) {
                hasYawnedBack$$1 = null;
            } else {
                hasYawnedBack$$1 = parcel$$1.readInt() == 1;
            }
            userSimple$$0.hasYawnedBack = hasYawnedBack$$1;
            // Nested read with the shared collection; it must follow hasYawnedBack and precede
            // firstName to match write.
            lastYawn$$2 = wtf.yawn.api.retro.Yawn$$Parcelable.read(parcel$$1, identityMap$$1);
            userSimple$$0.lastYawn = lastYawn$$2;
            firstName$$2 = parcel$$1.readString();
            userSimple$$0.firstName = firstName$$2;
            photoUrl$$1 = parcel$$1.readString();
            userSimple$$0.photoUrl = photoUrl$$1;
            uid$$1 = parcel$$1.readString();
            userSimple$$0.uid = uid$$1;
            name$$1 = parcel$$1.readString();
            userSimple$$0.name = name$$1;
            if (parcel$$1.readInt() < 0) {
                privateProfile$$0 = null;
            } else {
                privateProfile$$0 = parcel$$1.readInt() == 1;
            }
            userSimple$$0.privateProfile = privateProfile$$0;
            if (parcel$$1.readInt() < 0) {
                isFake$$0 = null;
            } else {
                isFake$$0 = parcel$$1.readInt() == 1;
            }
            userSimple$$0.isFake = isFake$$0;
            Double distanceTravelOfYawns$$0;
            if (parcel$$1.readInt() < 0) {
                distanceTravelOfYawns$$0 = null;
            } else {
                distanceTravelOfYawns$$0 = parcel$$1.readDouble();
            }
            userSimple$$0.distanceTravelOfYawns = distanceTravelOfYawns$$0;
        }
        return userSimple$$0;
    }

    public static final class Creator implements android.os.Parcelable.Creator<wtf.yawn.api.retro.UserSimple$$Parcelable> {


        @Override
        public UserSimple$$Parcelable createFromParcel(Parcel parcel$$2) {
            // A fresh collection per top-level read, matching writeToParcel, so ids from one
            // parcel never resolve against another.
            return new UserSimple$$Parcelable(read(parcel$$2, new IdentityCollection()));
        }

        @Override
        public UserSimple$$Parcelable[] newArray(int size) {
            // Returns an array of null slots of the requested size, as Parcelable.Creator
            // requires.
            return new UserSimple$$Parcelable[size];
        }
    }

}
