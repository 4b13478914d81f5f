/*
 * Writes a Location to an Android Parcel and reads it back. Parceler's IdentityCollection is used
 * so that an instance already written in the same pass is stored as just its integer key.
 * writeToParcel and Creator.createFromParcel each start a fresh IdentityCollection. The static
 * write and read can also be called directly with a shared one. Each record is an identity int
 * followed by the fields.
 */
package wtf.yawn.api.retro;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

/**
 * Wraps a Location for Android parceling. Order: address, lat, lng, name, photoUrl; write and
 * read must agree on it.
 */
public class Location$$Parcelable implements Parcelable, ParcelWrapper<wtf.yawn.api.retro.Location> {

    /**
     * This is the wrapped Location, and getParcel returns it unchanged.
     */
    private wtf.yawn.api.retro.Location location$$3;
    /**
     * Android looks up this field by the name CREATOR to rebuild the wrapper from a Parcel.
     */
    public static final Creator CREATOR = new Creator();

    public Location$$Parcelable(wtf.yawn.api.retro.Location location$$2) {
        location$$3 = location$$2;
    }

    @Override
    public void writeToParcel(Parcel parcel$$0, int flags) {
        write(location$$3, parcel$$0, flags, new IdentityCollection());
    }

    public static void write(wtf.yawn.api.retro.Location location$$1, Parcel parcel$$0, int flags, IdentityCollection identityMap$$0) {
        // A key of -1 means this Location has not yet been written in this pass.
        int identity$$0 = identityMap$$0.getKey(location$$1);
        if (identity$$0 != -1) {
            // A repeat writes only its key; read later finds that key in its map and returns the
            // same object.
            parcel$$0.writeInt(identity$$0);
        } else {
            // put assigns a new key, and the fields follow it, which lets read tell a first
            // occurrence from a repeat.
            parcel$$0.writeInt(identityMap$$0.put(location$$1));
            parcel$$0.writeString(location$$1.address);
            // Doubles carry a marker int: -1 for null, or 1 followed by the value.
            if (location$$1.lat == null) {
                parcel$$0.writeInt(-1);
            } else {
                parcel$$0.writeInt(1);
                parcel$$0.writeDouble(location$$1.lat.doubleValue());
            }
            if (location$$1.lng == null) {
                parcel$$0.writeInt(-1);
            } else {
                parcel$$0.writeInt(1);
                parcel$$0.writeDouble(location$$1.lng.doubleValue());
            }
            parcel$$0.writeString(location$$1.name);
            parcel$$0.writeString(location$$1.photoUrl);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public Location getParcel() {
        return location$$3;
    }

    public static wtf.yawn.api.retro.Location read(Parcel parcel$$1, IdentityCollection identityMap$$1) {
        wtf.yawn.api.retro.Location location$$0;
        int identity$$1 = parcel$$1.readInt();
        // A known key means this Location was already read earlier in the same pass.
        if (identityMap$$1.containsKey(identity$$1)) {
            // A key that is reserved but has no object yet points back to a Location still being
            // built. In that case the method throws instead of returning an unfinished object.
            if (identityMap$$1.isReserved(identity$$1)) {
                throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            }
            location$$0 = identityMap$$1.get(identity$$1);
        } else {
            // The empty Location is stored under its reserved key before its fields are read, so
            // later repeats resolve to this same object.
            identity$$1 = identityMap$$1.reserve();
            location$$0 = new Location();
            identityMap$$1.put(identity$$1, location$$0);
            location$$0.address = parcel$$1.readString();
            // A negative marker means null and no double follows; otherwise the double is read.
            // For example, -1 gives lat null, while 1 followed by 48.85 gives lat 48.85.
            location$$0.lat = parcel$$1.readInt() < 0 ? null : parcel$$1.readDouble();
            location$$0.lng = parcel$$1.readInt() < 0 ? null : parcel$$1.readDouble();
            location$$0.name = parcel$$1.readString();
            location$$0.photoUrl = parcel$$1.readString();
        }
        return location$$0;
    }

    public static final class Creator implements android.os.Parcelable.Creator<wtf.yawn.api.retro.Location$$Parcelable> {

        @Override
        public Location$$Parcelable createFromParcel(Parcel parcel$$2) {
            // Each parcel read gets its own identity map, so keys from one parcel never resolve
            // against another.
            return new Location$$Parcelable(read(parcel$$2, new IdentityCollection()));
        }

        @Override
        public Location$$Parcelable[] newArray(int size) {
            return new Location$$Parcelable[size];
        }
    }

}
