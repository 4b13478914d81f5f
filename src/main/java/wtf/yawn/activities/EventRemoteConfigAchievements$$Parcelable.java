/*
 * Lets an EventRemoteConfigAchievements travel through an Android Parcel. In the parcel, each
 * instance is written as an int handle. The first time an instance is seen in one
 * IdentityCollection, its isVisible flag follows the handle as 1 or 0; a repeat of the same
 * instance writes only its handle. read() mirrors this: a known handle returns the object already
 * built, and an unknown one creates, registers and fills a new object. CREATOR rebuilds wrappers
 * from a parcel, starting a fresh IdentityCollection for each one.
 */
package wtf.yawn.activities;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class EventRemoteConfigAchievements$$Parcelable
    implements Parcelable, ParcelWrapper<EventRemoteConfigAchievements>
{

  public static final ParcelableCreator CREATOR = new ParcelableCreator();

  private EventRemoteConfigAchievements eventRemoteConfigAchievements$$0;

  public EventRemoteConfigAchievements$$Parcelable(EventRemoteConfigAchievements eventRemoteConfigAchievements$$2) {
    eventRemoteConfigAchievements$$0 = eventRemoteConfigAchievements$$2;
  }

  @Override
  public void writeToParcel(Parcel parcel$$0, int flags) {
    write(eventRemoteConfigAchievements$$0, parcel$$0, flags, new IdentityCollection());
  }

  public static void write(EventRemoteConfigAchievements eventRemoteConfigAchievements$$1, Parcel parcel$$1, int flags, IdentityCollection identity$$0) {
    // A key of -1 means this instance has not been written yet in this pass.
    int handle$$0 = identity$$0.getKey(eventRemoteConfigAchievements$$1);
    if (handle$$0 != -1) {
      parcel$$1.writeInt(handle$$0);
    } else {
      // The flag is written only on this branch, so read() consumes it only when the handle is
      // new. Reading it on both paths would shift every later value in the parcel.
      parcel$$1.writeInt(identity$$0.put(eventRemoteConfigAchievements$$1));
      parcel$$1.writeInt(eventRemoteConfigAchievements$$1.isVisible ? 1 : 0);
    }
  }

  @Override
  public int describeContents() {
    // Zero declares that the parcel holds no special objects such as file descriptors.
    return 0;
  }

  @Override
  public EventRemoteConfigAchievements getParcel() {
    return eventRemoteConfigAchievements$$0;
  }

  public static EventRemoteConfigAchievements read(Parcel parcel$$2, IdentityCollection identity$$1) {
    int handle$$1 = parcel$$2.readInt();
    EventRemoteConfigAchievements eventRemoteConfigAchievements$$5;
    if (identity$$1.containsKey(handle$$1)) {
      // A handle that is reserved but not yet filled means an object is being read while its own
      // construction is still in progress. Returning it would hand out a half-built instance, so
      // reading stops.
      if (identity$$1.isReserved(handle$$1)) {
        throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
      }
      eventRemoteConfigAchievements$$5 = (EventRemoteConfigAchievements) identity$$1.get(handle$$1);
    } else {
      // The new object is registered under its reserved key before its field is read. A later
      // handle in the same parcel that points back to it then resolves to this same object.
      int trackingId$$0 = identity$$1.reserve();
      eventRemoteConfigAchievements$$5 = new EventRemoteConfigAchievements();
      identity$$1.put(trackingId$$0, eventRemoteConfigAchievements$$5);
      // Any value other than 1 reads as false, matching the 1/0 encoding in write().
      eventRemoteConfigAchievements$$5.isVisible = parcel$$2.readInt() == 1;
    }
    return eventRemoteConfigAchievements$$5;
  }

  public final static class ParcelableCreator
      implements Parcelable.Creator<EventRemoteConfigAchievements$$Parcelable>
  {


    @Override
    public EventRemoteConfigAchievements$$Parcelable createFromParcel(Parcel parcel$$3) {
      // Each top-level read gets its own identity map, so handles mean something only within a
      // single parcel.
      return new EventRemoteConfigAchievements$$Parcelable(read(parcel$$3, new IdentityCollection()));
    }

    @Override
    public EventRemoteConfigAchievements$$Parcelable[] newArray(int size) {
      return new EventRemoteConfigAchievements$$Parcelable[size];
    }

  }

}
