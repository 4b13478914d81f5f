/*
 * Writes a LocationPush's two strings to an Android Parcel and reads them back. Parceler's
 * IdentityCollection is used so a LocationPush written twice in one pass is stored once and later
 * referred to by its key. writeToParcel and createFromParcel each start a new collection. The
 * static write and read can also be called directly with a shared collection.
 */
package wtf.yawn.api.retro;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

/**
 * Wraps a LocationPush for Android parceling. Order: address, name; write and read must agree on it.
 */
public class LocationPush$$Parcelable implements Parcelable, ParcelWrapper<wtf.yawn.api.retro.LocationPush> {

    /**
     * This is the wrapped LocationPush, and getParcel returns it as is.
     */
    private wtf.yawn.api.retro.LocationPush locationPush$$3;
    /**
     * Android finds this field by the name CREATOR to rebuild the wrapper.
     */
    public static final Creator CREATOR = new Creator();

    public LocationPush$$Parcelable(wtf.yawn.api.retro.LocationPush locationPush$$2) {
        locationPush$$3 = locationPush$$2;
    }

    @Override
    public void writeToParcel(Parcel parcel$$0, int flags) {
        write(locationPush$$3, parcel$$0, flags, new IdentityCollection());
    }

    public static void write(wtf.yawn.api.retro.LocationPush locationPush$$1, Parcel parcel$$0, int flags, IdentityCollection identityMap$$0) {
        // -1 means the object has not yet been written in this pass.
        int identity$$0 = identityMap$$0.getKey(locationPush$$1);
        if (identity$$0 != -1) {
            // Only the key is written for a repeat, and read maps it back to the object it already
            // built.
            parcel$$0.writeInt(identity$$0);
        } else {
            // The new key comes first so read can tell a new record from a repeat; after it come
            // address and then name.
            parcel$$0.writeInt(identityMap$$0.put(locationPush$$1));
            parcel$$0.writeString(locationPush$$1.address);
            parcel$$0.writeString(locationPush$$1.name);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public LocationPush getParcel() {
        return locationPush$$3;
    }

    public static wtf.yawn.api.retro.LocationPush read(Parcel parcel$$1, IdentityCollection identityMap$$1) {
        wtf.yawn.api.retro.LocationPush locationPush$$0;
        int identity$$1 = parcel$$1.readInt();
        if (identityMap$$1.containsKey(identity$$1)) {
            // The key exists but is still reserved, which means a record refers back to an object
            // that is not finished yet, so reading stops with an exception.
            if (identityMap$$1.isReserved(identity$$1)) {
                throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            }
            locationPush$$0 = identityMap$$1.get(identity$$1);
        } else {
            // The object is registered under its reserved key before its strings are read, so
            // repeats later in the parcel resolve to it.
            identity$$1 = identityMap$$1.reserve();
            locationPush$$0 = new LocationPush();
            identityMap$$1.put(identity$$1, locationPush$$0);
            // These reads must stay in write's order; swapping them would put the name into
            // address and the address into name.
            locationPush$$0.address = parcel$$1.readString();
            locationPush$$0.name = parcel$$1.readString();
        }
        return locationPush$$0;
    }

    public static final class Creator implements android.os.Parcelable.Creator<wtf.yawn.api.retro.LocationPush$$Parcelable> {

        @Override
        public LocationPush$$Parcelable createFromParcel(Parcel parcel$$2) {
            // A fresh identity map per parcel keeps keys from different parcels apart.
            return new LocationPush$$Parcelable(read(parcel$$2, new IdentityCollection()));
        }

        @Override
        public LocationPush$$Parcelable[] newArray(int size) {
            return new LocationPush$$Parcelable[size];
        }
    }

}
