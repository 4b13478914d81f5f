/*
 * Carries a HashtagFirebase through an Android Parcel with Parceler's IdentityCollection, writing
 * each instance once and later occurrences as a key. The static write and read mirror each other
 * field by field: a flagged popularity followed by the tag string. writeToParcel and
 * CREATOR.createFromParcel each start a fresh collection and delegate to them.
 */
package wtf.yawn.api.retro;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class HashtagFirebase$$Parcelable
    implements Parcelable, ParcelWrapper<HashtagFirebase>
{

    private HashtagFirebase hashtagFirebase$$0;

    public HashtagFirebase$$Parcelable(HashtagFirebase hashtagFirebase$$2) {
        hashtagFirebase$$0 = hashtagFirebase$$2;
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel parcel$$1, int flags) {
        write(hashtagFirebase$$0, parcel$$1, flags, new IdentityCollection());
    }

    public static void write(HashtagFirebase hashtagFirebase$$3, Parcel parcel$$4, int flags, IdentityCollection identityCollection$$1) {
        Integer integer$$2 = Integer.valueOf(identityCollection$$1.getKey(hashtagFirebase$$3));
        // -1 means the instance has not been written yet
        if (integer$$2 != -1) {
            // Repeat occurrence: only the key is written.
            parcel$$4.writeInt(integer$$2.intValue());
        } else {
            // First occurrence: registered, then the key and fields follow.
            integer$$2 = Integer.valueOf(identityCollection$$1.put(hashtagFirebase$$3));
            parcel$$4.writeInt(integer$$2.intValue());
            // Null popularity writes -1 alone; 12 writes 1 then 12.
            if (hashtagFirebase$$3.popularity == null) {
                parcel$$4.writeInt(-1);
            } else {
                parcel$$4.writeInt(1);
                parcel$$4.writeInt(hashtagFirebase$$3.popularity.intValue());
            }
            parcel$$4.writeString(hashtagFirebase$$3.tag);
        }
    }

    public HashtagFirebase getParcel() {
        return hashtagFirebase$$0;
    }

    public static HashtagFirebase read(Parcel parcel$$5, IdentityCollection identityCollection$$2) {
        Integer integer$$3 = Integer.valueOf(parcel$$5.readInt());
        HashtagFirebase hashtagFirebase$$1;
        if (identityCollection$$2.containsKey(integer$$3)) {
            if (identityCollection$$2.isReserved(integer$$3)) {
                // A reserved but unfilled slot means an instance loop, which cannot be rebuilt.
                throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            }
            hashtagFirebase$$1 = (HashtagFirebase)identityCollection$$2.get(integer$$3);
        } else {
            // A fresh slot is reserved and filled before the fields are read, following the
            // writer's key order.
            int reserve = identityCollection$$2.reserve();
            HashtagFirebase readIntegerhashtagFirebase$$4 = new HashtagFirebase();
            identityCollection$$2.put(reserve, readIntegerhashtagFirebase$$4);
            integer$$3 = Integer.valueOf(parcel$$5.readInt());
            // A non-negative flag means a value follows, and -1 restores null.
            readIntegerhashtagFirebase$$4.popularity = integer$$3 >= 0 ? Integer.valueOf(parcel$$5.readInt()) : null;
            readIntegerhashtagFirebase$$4.tag = parcel$$5.readString();
            hashtagFirebase$$1 = readIntegerhashtagFirebase$$4;
        }
        return hashtagFirebase$$1;
    }

    public static final Creator<HashtagFirebase$$Parcelable> CREATOR = new Creator<HashtagFirebase$$Parcelable>() {


        public HashtagFirebase$$Parcelable createFromParcel(Parcel parcel$$0) {
            // A fresh IdentityCollection for each top-level unparcel.
            return new HashtagFirebase$$Parcelable(read(parcel$$0, new IdentityCollection()));
        }

        public HashtagFirebase$$Parcelable[] newArray(int size) {
            return new HashtagFirebase$$Parcelable[size];
        }

    };

}
