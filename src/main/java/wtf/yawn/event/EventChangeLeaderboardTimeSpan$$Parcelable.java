/*
 * Writes an EventChangeLeaderboardTimeSpan to an Android Parcel and reads it back. Parceler's
 * IdentityCollection gives each instance an int id. The first time an instance appears, the id is
 * followed by the int time and the timeUnit name, or null. A repeat writes only the id. read
 * mirrors write field by field, so both must keep the same order.
 */
package wtf.yawn.event;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

import wtf.yawn.activities.FragmentFriendsLeaderboards;

public class EventChangeLeaderboardTimeSpan$$Parcelable implements Parcelable, ParcelWrapper<EventChangeLeaderboardTimeSpan> {
    private EventChangeLeaderboardTimeSpan eventChangeLeaderboardTimeSpan;

    public EventChangeLeaderboardTimeSpan$$Parcelable(EventChangeLeaderboardTimeSpan eventChangeLeaderboardTimeSpan) {
        this.eventChangeLeaderboardTimeSpan = eventChangeLeaderboardTimeSpan;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        write(eventChangeLeaderboardTimeSpan, dest, flags, new IdentityCollection());
    }

    /**
     * Example: writing the same instance twice with one IdentityCollection first emits id, time
     * and name, then only the id. Reading it back returns the same object both times.
     */
    public static void write(EventChangeLeaderboardTimeSpan eventChangeLeaderboardTimeSpan, Parcel dest, int parcelableFlags, IdentityCollection identity) {
        // getKey gives -1 for an instance not yet seen.
        int id = identity.getKey(eventChangeLeaderboardTimeSpan);
        if (id != -1) {
            dest.writeInt(id);
        } else {
            id = identity.put(eventChangeLeaderboardTimeSpan);
            dest.writeInt(id);
            dest.writeInt(eventChangeLeaderboardTimeSpan.time);
            // The enum is stored by constant name, so renaming a TimeUnit constant makes older
            // parcels fail to read.
            dest.writeString((eventChangeLeaderboardTimeSpan).timeUnit == null ? null : (eventChangeLeaderboardTimeSpan).timeUnit.name());
        }
    }

    @Override
    public int describeContents() {
        // No file descriptors are carried, so this is 0.
        return 0;
    }

    /**
     * Android finds this static CREATOR field by name to rebuild the wrapper from a Parcel.
     */
    public static final ParcelableCreator CREATOR = new ParcelableCreator();

    @Override
    public EventChangeLeaderboardTimeSpan getParcel() {
        return eventChangeLeaderboardTimeSpan;
    }

    public static final class ParcelableCreator implements Creator<EventChangeLeaderboardTimeSpan$$Parcelable> {

        @Override
        public EventChangeLeaderboardTimeSpan$$Parcelable createFromParcel(Parcel source) {
            // Each top-level read starts a fresh IdentityCollection, so ids are matched only
            // within one parcel.
            return new EventChangeLeaderboardTimeSpan$$Parcelable(read(source, new IdentityCollection()));
        }

        @Override
        public EventChangeLeaderboardTimeSpan$$Parcelable[] newArray(int i) {
            return new EventChangeLeaderboardTimeSpan$$Parcelable[i];
        }
    }

    public static EventChangeLeaderboardTimeSpan read(Parcel source, IdentityCollection identity) {
        EventChangeLeaderboardTimeSpan eventChangeLeaderboardTimeSpan;
        int id = source.readInt();
        if (identity.containsKey(id)) {
            // A reserved id means the instance is still being built, so a reference back to it
            // cannot be resolved.
            if (identity.isReserved(id)) {
                throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            }
            eventChangeLeaderboardTimeSpan = (EventChangeLeaderboardTimeSpan) identity.get(id);
        } else {
            // The id is reserved and the new instance stored before its fields are read, so later
            // references to the same id resolve to this object.
            id = identity.reserve();
            eventChangeLeaderboardTimeSpan = new EventChangeLeaderboardTimeSpan();
            identity.put(id, eventChangeLeaderboardTimeSpan);
            eventChangeLeaderboardTimeSpan.time = source.readInt();
            String time_timeUnit = source.readString();
            // Enum.valueOf throws IllegalArgumentException if the stored name is not a TimeUnit
            // constant.
            eventChangeLeaderboardTimeSpan.timeUnit = time_timeUnit == null ? null : Enum.valueOf(FragmentFriendsLeaderboards.TimeUnit.class, time_timeUnit);
        }
        return eventChangeLeaderboardTimeSpan;
    }

}
