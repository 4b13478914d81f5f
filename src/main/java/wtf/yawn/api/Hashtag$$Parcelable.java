/*
 * Wraps a Hashtag as an Android Parcelable. write flattens it into a Parcel and read rebuilds it.
 * An IdentityCollection gives each instance an id, so an object written twice is stored once.
 * Write and read must keep the same order: identity id, popularity flag and value, selected flag,
 * then tag.
 */
package wtf.yawn.api;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class Hashtag$$Parcelable
    implements Parcelable, ParcelWrapper<wtf.yawn.api.Hashtag>
{

  public static final Hashtag$$Parcelable.ParcelableCreator CREATOR = new Hashtag$$Parcelable.ParcelableCreator();
  private wtf.yawn.api.Hashtag hashtag$$0;

  public Hashtag$$Parcelable(wtf.yawn.api.Hashtag hashtag$$2) {
    hashtag$$0 = hashtag$$2;
  }

  @Override
  public void writeToParcel(android.os.Parcel parcel$$0, int flags) {
    write(hashtag$$0, parcel$$0, flags, new IdentityCollection());
  }

  public static void write(wtf.yawn.api.Hashtag hashtag$$3, android.os.Parcel parcel$$1, int flags$$0, IdentityCollection identityMap$$0) {
    // -1 means not yet written, so a fresh id is stored followed by the fields; otherwise only the
    // existing id is written.
    int identity$$0 = identityMap$$0 .getKey(hashtag$$3);
    if (identity$$0 != -1) {
      parcel$$1 .writeInt(identity$$0);
    } else {
      parcel$$1 .writeInt(identityMap$$0 .put(hashtag$$3));
      // A null popularity is encoded as -1 alone; a set one as 1 followed by the value, so 42
      // writes 1 and then 42.
      if (hashtag$$3 .popularity == null) {
        parcel$$1 .writeInt(-1);
      } else {
        parcel$$1 .writeInt(1);
        parcel$$1 .writeInt(hashtag$$3 .popularity);
      }
      parcel$$1 .writeInt(hashtag$$3 .isSelected ? 1 : 0);
      parcel$$1 .writeString(hashtag$$3 .tag);
    }
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public wtf.yawn.api.Hashtag getParcel() {
    return hashtag$$0;
  }

  public static wtf.yawn.api.Hashtag read(android.os.Parcel parcel$$2, IdentityCollection identityMap$$1) {
    int id$$0 = parcel$$2 .readInt();
    wtf.yawn.api.Hashtag hashtag$$1;
    // A known id returns the instance already built instead of reading its fields again.
    if (identityMap$$1 .containsKey(id$$0)) {
      if (identityMap$$1 .isReserved(id$$0)) {
        // Reserved ids belong to objects still being built, so meeting one means a reference loop.
        throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
      }
      hashtag$$1  = ((wtf.yawn.api.Hashtag) identityMap$$1 .get(id$$0));
    } else {
      // The id is reserved and the new object registered before its fields are read, so later
      // references to the same id resolve to it.
      int key$$0 = identityMap$$1 .reserve();
      hashtag$$1 = new wtf.yawn.api.Hashtag();
      identityMap$$1 .put(key$$0, hashtag$$1);
      int popularity$$1 = parcel$$2 .readInt();
      // Any negative flag reads as null; otherwise the next int is the popularity, mirroring
      // write.
      hashtag$$1 .popularity = popularity$$1 < 0 ? null : parcel$$2 .readInt();
      hashtag$$1 .isSelected = parcel$$2 .readInt() == 1;
      hashtag$$1 .tag = parcel$$2 .readString();
    }
    return hashtag$$1;
  }

  public static final class ParcelableCreator
      implements Parcelable.Creator<Hashtag$$Parcelable>
  {


    @Override
    public Hashtag$$Parcelable createFromParcel(android.os.Parcel parcel$$3) {
      // Each top-level read starts with an empty IdentityCollection, matching writeToParcel.
      return new wtf.yawn.api.Hashtag$$Parcelable(read(parcel$$3, new IdentityCollection()));
    }

    @Override
    public Hashtag$$Parcelable[] newArray(int size) {
      return new Hashtag$$Parcelable[size] ;
    }

  }

}
