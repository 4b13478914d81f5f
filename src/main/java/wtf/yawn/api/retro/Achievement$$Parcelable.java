/*
 * Wraps an Achievement so it can travel in an Android Parcel, using Parceler's IdentityCollection
 * so each instance is written once and later occurrences are sent as a key. writeToParcel and
 * CREATOR.createFromParcel are the platform entry points. Each starts a fresh IdentityCollection
 * and hands off to the static write and read, which other wrappers can also call to nest an
 * Achievement inside their own parcel with a shared collection. The parcel holds no field names,
 * so the field order in read must mirror write exactly.
 */
package wtf.yawn.api.retro;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class Achievement$$Parcelable
    implements Parcelable, ParcelWrapper<Achievement>
{

    /**
     * The wrapped instance; getParcel returns it and writeToParcel serializes it.
     */
    private Achievement achievement$$0;

    public Achievement$$Parcelable(Achievement achievement$$2) {
        achievement$$0 = achievement$$2;
    }

    public int describeContents() {
        // Zero means the parcel carries no file descriptors.
        return 0;
    }

    public void writeToParcel(Parcel parcel$$1, int flags) {
        write(achievement$$0, parcel$$1, flags, new IdentityCollection());
    }

    public static void write(Achievement achievement$$3, Parcel parcel$$4, int flags, IdentityCollection identityCollection$$1) {
        Integer integer$$2 = Integer.valueOf(identityCollection$$1.getKey(achievement$$3));
        // -1 means the instance has not been written yet
        if (integer$$2 != -1) {
            // Already written into this parcel, so only its key goes out, and read hands back the
            // instance it built earlier for that key.
            parcel$$4.writeInt(integer$$2.intValue());
        } else {
            // First sighting: registering it here lets any later reference write just the key; the
            // key is then followed by every field.
            integer$$2 = Integer.valueOf(identityCollection$$1.put(achievement$$3));
            parcel$$4.writeInt(integer$$2.intValue());
            parcel$$4.writeString(achievement$$3.pictureUrl);
            parcel$$4.writeString(achievement$$3.name);
            parcel$$4.writeString(achievement$$3.description);
            parcel$$4.writeString(achievement$$3.niceName);
            // The boxed counter gets a presence flag so read knows whether a value follows: null
            // writes -1 alone, and 7 writes 1 then 7.
            if (achievement$$3.counter == null) {
                parcel$$4.writeInt(-1);
            } else {
                parcel$$4.writeInt(1);
                parcel$$4.writeInt(achievement$$3.counter.intValue());
            }
            parcel$$4.writeString(achievement$$3.category);
            parcel$$4.writeString(achievement$$3.key);
        }
    }

    public Achievement getParcel() {
        return achievement$$0;
    }

    public static Achievement read(Parcel parcel$$5, IdentityCollection identityCollection$$2) {
        Integer integer$$3 = Integer.valueOf(parcel$$5.readInt());
        Achievement achievement$$1;
        // A known key is a back-reference; a slot that is reserved but not yet filled means the
        // instance refers to itself before it finished building.
        if (identityCollection$$2.containsKey(integer$$3)) {
            if (identityCollection$$2.isReserved(integer$$3)) {
                throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            }
            achievement$$1 = (Achievement)identityCollection$$2.get(integer$$3);
        } else {
            // The key read above is not reused; a slot is reserved here, in the same sequence in
            // which the writer assigned keys.
            int reserve = identityCollection$$2.reserve();
            Achievement readIntegerachievement$$4 = new Achievement();
            // Registered before its fields are read, so that any nested back-reference to this
            // instance resolves to this object.
            identityCollection$$2.put(reserve, readIntegerachievement$$4);
            readIntegerachievement$$4.pictureUrl = parcel$$5.readString();
            readIntegerachievement$$4.name = parcel$$5.readString();
            readIntegerachievement$$4.description = parcel$$5.readString();
            readIntegerachievement$$4.niceName = parcel$$5.readString();
            integer$$3 = Integer.valueOf(parcel$$5.readInt());
            // Any non-negative flag counts as present, so the value is read next; a flag of -1
            // restores null.
            readIntegerachievement$$4.counter = integer$$3 >= 0 ? Integer.valueOf(parcel$$5.readInt()) : null;
            readIntegerachievement$$4.category = parcel$$5.readString();
            readIntegerachievement$$4.key = parcel$$5.readString();
            achievement$$1 = readIntegerachievement$$4;
        }
        return achievement$$1;
    }

    public static final Creator<Achievement$$Parcelable> CREATOR = new Creator<Achievement$$Parcelable>() {


        public Achievement$$Parcelable createFromParcel(Parcel parcel$$0) {
            // Each top-level unparcel gets its own IdentityCollection, so keys only refer to
            // instances within one parcel.
            return new Achievement$$Parcelable(read(parcel$$0, new IdentityCollection()));
        }

        public Achievement$$Parcelable[] newArray(int size) {
            return new Achievement$$Parcelable[size];
        }

    };

}
