/*
 * Carries a LeaderboardUser through an Android Parcel with Parceler's IdentityCollection, writing
 * each instance once and later occurrences as a key. The static write emits five strings, the
 * nested yawn through LeaderboardYawn$$Parcelable with the same collection, then the name, and
 * read consumes them in exactly that order. writeToParcel and CREATOR.createFromParcel each start
 * a fresh collection and delegate to them.
 */
package wtf.yawn.api.retro;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class LeaderboardUser$$Parcelable
    implements Parcelable, ParcelWrapper<LeaderboardUser>
{

    /**
     * The wrapped user; getParcel returns it and writeToParcel serializes it.
     */
    private LeaderboardUser leaderboardUser$$0;

    public LeaderboardUser$$Parcelable(LeaderboardUser leaderboardUser$$2) {
        leaderboardUser$$0 = leaderboardUser$$2;
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel parcel$$1, int flags) {
        write(leaderboardUser$$0, parcel$$1, flags, new IdentityCollection());
    }

    public static void write(LeaderboardUser leaderboardUser$$3, Parcel parcel$$4, int flags, IdentityCollection identityCollection$$1) {
        Integer integer$$2 = Integer.valueOf(identityCollection$$1.getKey(leaderboardUser$$3));
        // -1 means the instance has not been written yet
        if (integer$$2 != -1) {
            // Repeat occurrence: only the key is written, and read returns the earlier instance.
            parcel$$4.writeInt(integer$$2.intValue());
        } else {
            // Registered before the nested yawn is written, so that write sees this user as
            // already known.
            integer$$2 = Integer.valueOf(identityCollection$$1.put(leaderboardUser$$3));
            parcel$$4.writeInt(integer$$2.intValue());
            parcel$$4.writeString(leaderboardUser$$3.uid);
            parcel$$4.writeString(leaderboardUser$$3.lastName);
            parcel$$4.writeString(leaderboardUser$$3.firstName);
            parcel$$4.writeString(leaderboardUser$$3.photoUrl);
            parcel$$4.writeString(leaderboardUser$$3.facebookId);
            // Shares this parcel's collection, so a yawn already written here goes out as just its
            // key.
            LeaderboardYawn$$Parcelable.write(leaderboardUser$$3.yawn, parcel$$4, flags, identityCollection$$1);
            parcel$$4.writeString(leaderboardUser$$3.name);
        }
    }

    public LeaderboardUser getParcel() {
        return leaderboardUser$$0;
    }

    public static LeaderboardUser read(Parcel parcel$$5, IdentityCollection identityCollection$$2) {
        Integer integer$$3 = Integer.valueOf(parcel$$5.readInt());
        LeaderboardUser leaderboardUser$$1;
        if (identityCollection$$2.containsKey(integer$$3)) {
            if (identityCollection$$2.isReserved(integer$$3)) {
                // A reserved but unfilled slot means the user refers to itself while still being
                // built.
                throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            }
            leaderboardUser$$1 = (LeaderboardUser)identityCollection$$2.get(integer$$3);
        } else {
            int reserve = identityCollection$$2.reserve();
            LeaderboardUser readIntegerleaderboardUser$$4 = new LeaderboardUser();
            // The slot is filled before the fields are read, so a back-reference from the nested
            // yawn resolves to this user.
            identityCollection$$2.put(reserve, readIntegerleaderboardUser$$4);
            readIntegerleaderboardUser$$4.uid = parcel$$5.readString();
            readIntegerleaderboardUser$$4.lastName = parcel$$5.readString();
            readIntegerleaderboardUser$$4.firstName = parcel$$5.readString();
            readIntegerleaderboardUser$$4.photoUrl = parcel$$5.readString();
            readIntegerleaderboardUser$$4.facebookId = parcel$$5.readString();
            // Must come after the five strings and before name, matching the order in write.
            readIntegerleaderboardUser$$4.yawn = LeaderboardYawn$$Parcelable.read(parcel$$5, identityCollection$$2);
            readIntegerleaderboardUser$$4.name = parcel$$5.readString();
            leaderboardUser$$1 = readIntegerleaderboardUser$$4;
        }
        return leaderboardUser$$1;
    }

    public static final Creator<LeaderboardUser$$Parcelable> CREATOR = new Creator<LeaderboardUser$$Parcelable>() {


        public LeaderboardUser$$Parcelable createFromParcel(Parcel parcel$$0) {
            // A fresh IdentityCollection for each top-level unparcel.
            return new LeaderboardUser$$Parcelable(read(parcel$$0, new IdentityCollection()));
        }

        public LeaderboardUser$$Parcelable[] newArray(int size) {
            return new LeaderboardUser$$Parcelable[size];
        }

    };

}
