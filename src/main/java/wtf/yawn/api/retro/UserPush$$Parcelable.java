/*
 * Writes a UserPush's four strings to an Android Parcel and reads them back. Parceler's
 * IdentityCollection is used so that an instance appearing twice in one pass is written once and
 * then referred to by its key. writeToParcel and createFromParcel each start a new collection. The
 * static write and read can also share one across several objects.
 */
package wtf.yawn.api.retro;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

/**
 * Wraps a UserPush for Android parceling. Order: firstName, lastName, name, uid; write and read must agree on it.
 */
public class UserPush$$Parcelable implements Parcelable, ParcelWrapper<wtf.yawn.api.retro.UserPush> {

    /**
     * This is the wrapped UserPush, and getParcel returns it as is.
     */
    private wtf.yawn.api.retro.UserPush userPush$$3;
    /**
     * Android finds this field by the name CREATOR to rebuild the wrapper from a Parcel.
     */
    public static final Creator CREATOR = new Creator();

    public UserPush$$Parcelable(wtf.yawn.api.retro.UserPush userPush$$2) {
        userPush$$3 = userPush$$2;
    }

    @Override
    public void writeToParcel(Parcel parcel$$0, int flags) {
        write(userPush$$3, parcel$$0, flags, new IdentityCollection());
    }

    public static void write(wtf.yawn.api.retro.UserPush userPush$$1, Parcel parcel$$0, int flags, IdentityCollection identityMap$$0) {
        // -1 means this UserPush has not yet been written in this pass.
        int identity$$0 = identityMap$$0.getKey(userPush$$1);
        if (identity$$0 != -1) {
            // For a repeat only the key is written, and read returns the object it built for that
            // key earlier.
            parcel$$0.writeInt(identity$$0);
        } else {
            // The key is written before the four strings so read can tell a new record from a
            // reference.
            parcel$$0.writeInt(identityMap$$0.put(userPush$$1));
            parcel$$0.writeString(userPush$$1.firstName);
            parcel$$0.writeString(userPush$$1.lastName);
            parcel$$0.writeString(userPush$$1.name);
            parcel$$0.writeString(userPush$$1.uid);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public UserPush getParcel() {
        return userPush$$3;
    }

    public static wtf.yawn.api.retro.UserPush read(Parcel parcel$$1, IdentityCollection identityMap$$1) {
        wtf.yawn.api.retro.UserPush userPush$$0;
        int identity$$1 = parcel$$1.readInt();
        if (identityMap$$1.containsKey(identity$$1)) {
            // A reserved key with no finished object means a record points back to a UserPush
            // still being built, so reading stops here with an exception.
            if (identityMap$$1.isReserved(identity$$1)) {
                throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            }
            userPush$$0 = identityMap$$1.get(identity$$1);
        } else {
            // The new object is registered under its reserved key before its fields are read, so
            // any later reference resolves to it.
            identity$$1 = identityMap$$1.reserve();
            userPush$$0 = new UserPush();
            identityMap$$1.put(identity$$1, userPush$$0);
            // These four reads must follow write's order exactly; since all four are strings, a
            // mismatch would silently swap values instead of failing.
            userPush$$0.firstName = parcel$$1.readString();
            userPush$$0.lastName = parcel$$1.readString();
            userPush$$0.name = parcel$$1.readString();
            userPush$$0.uid = parcel$$1.readString();
        }
        return userPush$$0;
    }

    public static final class Creator implements android.os.Parcelable.Creator<wtf.yawn.api.retro.UserPush$$Parcelable> {

        @Override
        public UserPush$$Parcelable createFromParcel(Parcel parcel$$2) {
            // Each parcel read starts its own identity map, so keys never carry over between
            // parcels.
            return new UserPush$$Parcelable(read(parcel$$2, new IdentityCollection()));
        }

        @Override
        public UserPush$$Parcelable[] newArray(int size) {
            return new UserPush$$Parcelable[size];
        }
    }

}
