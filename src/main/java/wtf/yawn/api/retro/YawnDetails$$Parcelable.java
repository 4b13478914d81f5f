/*
 * Converts a YawnDetails graph to and from an Android Parcel, so it can travel in Intents and
 * Bundles. writeToParcel and the creator's createFromParcel each start a fresh IdentityCollection.
 * The static write and read then walk the object field by field, recursing into child yawns and
 * passing nested Hashtag, UserSimple and Location values to their own Parcelable helpers with the
 * same collection. An object is written in full once under an identity number, and a repeat
 * reference writes only that number. read must consume fields in exactly the order write emits
 * them.
 */
package wtf.yawn.api.retro;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

import wtf.yawn.api.Hashtag;
import wtf.yawn.api.Hashtag$$Parcelable;

public class YawnDetails$$Parcelable
    implements Parcelable, ParcelWrapper<YawnDetails>
{

  /**
   * Android looks this static field up by name to rebuild the wrapper from a Parcel, so it must
   * stay public static final.
   */
  public static final YawnDetailsCreator CREATOR = new YawnDetailsCreator();

  /**
   * The wrapped object: getParcel returns it and writeToParcel serializes it.
   */
  private YawnDetails yawnDetails;

  public YawnDetails$$Parcelable(YawnDetails yawnDetails) {
      this.yawnDetails = yawnDetails;
  }

  @Override
  public void writeToParcel(Parcel parcel, int flags) {
      // A new collection per top-level write keeps identity numbers local to this parcel, matching
      // the fresh collection createFromParcel reads with.
      write(yawnDetails, parcel, flags, new IdentityCollection());
  }

  public static void write(YawnDetails yawnDetails, Parcel parcel, int flags, IdentityCollection identityCollection) {
    // getKey gives -1 when this object has not yet been written to this parcel; otherwise it gives
    // its earlier identity.
    int identity = identityCollection.getKey(yawnDetails);
    if (identity != -1) {
       // Back-reference: only the identity number is written, and read returns the instance it
       // already built.
       parcel.writeInt(identity);
    } else {
        // The identity is registered before any field is written, so a child that points back here
        // becomes a back-reference instead of endless recursion.
        parcel.writeInt(identityCollection.put(yawnDetails));
        parcel.writeString(yawnDetails.keyRoot);
        if (yawnDetails.childrenYawns == null) {
            // Collections carry a size prefix with -1 for null, so read can tell a null list from
            // an empty one of size 0.
            parcel.writeInt(-1);
        } else {
            parcel.writeInt(yawnDetails.childrenYawns.size());
            for (YawnDetails yawnDetails$$1 : yawnDetails.childrenYawns) {
                // Children share the identity collection, so a child reachable twice is written in
                // full only once.
                write(yawnDetails$$1, parcel, flags, identityCollection);
            }
        }
        parcel.writeString(yawnDetails.parentYawnKey);
        if (yawnDetails.hashtags == null) {
            parcel.writeInt(-1);
        } else {
            parcel.writeInt(yawnDetails.hashtags.size());
            for (Map.Entry<String, Hashtag> entry$$0 : yawnDetails.hashtags.entrySet()) {
                parcel.writeString(entry$$0 .getKey());
                // Each map entry is its key string followed by the value's own encoding.
                Hashtag$$Parcelable.write(entry$$0 .getValue(), parcel, flags, identityCollection);
            }
        }
      // Nullable boxed values carry a presence flag: -1 for null, otherwise 1 followed by the
      // value, so a Boolean true becomes the ints 1, 1.
      if (yawnDetails.isRoot == null) {
        parcel.writeInt(-1);
      } else {
        parcel.writeInt(1);
        parcel.writeInt(yawnDetails.isRoot? 1 : 0 );
      }
    UserSimple$$Parcelable.write(yawnDetails.fromUser, parcel, flags, identityCollection);
      if (yawnDetails.hasUserYawnedBack == null) {
        parcel.writeInt(-1);
      } else {
        parcel.writeInt(1);
        parcel.writeInt(yawnDetails.hasUserYawnedBack? 1 : 0 );
      }
        if (yawnDetails.toUsers == null) {
            parcel.writeInt(-1);
        } else {
            parcel.writeInt(yawnDetails.toUsers.size());
            for (Map.Entry<String, UserSimple> entry$$0 : yawnDetails.toUsers.entrySet()) {
                parcel.writeString(entry$$0 .getKey());
                UserSimple$$Parcelable.write(entry$$0 .getValue(), parcel, flags, identityCollection);
            }
        }
      if (yawnDetails.expirationTimeStamp == null) {
        parcel.writeInt(-1);
      } else {
        parcel.writeInt(1);
        parcel.writeLong(yawnDetails.expirationTimeStamp);
      }
      if (yawnDetails.createdAt == null) {
        parcel.writeInt(-1);
      } else {
        parcel.writeInt(1);
        parcel.writeLong(yawnDetails.createdAt);
      }
      if (yawnDetails.popularity == null) {
        parcel.writeInt(-1);
      } else {
        parcel.writeInt(1);
        parcel.writeLong(yawnDetails.popularity);
      }
    Location$$Parcelable.write(yawnDetails.location, parcel, flags, identityCollection);
      if (yawnDetails.distanceTraveled == null) {
        parcel.writeInt(-1);
      } else {
        parcel.writeInt(1);
        parcel.writeDouble(yawnDetails.distanceTraveled);
      }
    parcel.writeString(yawnDetails.key);
    if (yawnDetails.updatedAt == null) {
        parcel.writeInt(-1);
    } else {
        parcel.writeInt(1);
        parcel.writeLong(yawnDetails.updatedAt);
    }
    }
  }

  @Override
  public int describeContents() {
    // No file descriptors are written, so no content flags are reported.
    return 0;
  }

  @Override
  public YawnDetails getParcel() {
    return yawnDetails;
  }

  public static final class YawnDetailsCreator
      implements Parcelable.Creator<YawnDetails$$Parcelable>
{

  @Override
  public YawnDetails$$Parcelable createFromParcel(Parcel parcel) {
    return new YawnDetails$$Parcelable(read(parcel, new IdentityCollection()));
  }

  @Override
  public YawnDetails$$Parcelable[] newArray(int size) {
    return new YawnDetails$$Parcelable[size];
  }
}

  /**
   * Mirror of write: reads an identity, then either returns a known instance or builds a new one
   * from the following fields in the same order.
   */
  public static YawnDetails read(Parcel parcel, IdentityCollection identityCollection) {
    int identity = parcel.readInt();
    if (identityCollection.containsKey(identity)) {
        // A key that is reserved but has no instance yet cannot be resolved, so reading stops with
        // an exception.
        if (identityCollection.isReserved(identity)) {
             throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
        }
        return (YawnDetails) identityCollection.get(identity);
    } else {
        // The new instance is stored under its reserved key before any field is read, so nested
        // back-references to this object resolve to it.
        int key = identityCollection.reserve();
        YawnDetails yawnDetails = new YawnDetails();
        identityCollection.put(key, yawnDetails);
        yawnDetails.keyRoot = parcel.readString();
        int size$$0 = parcel.readInt();
        // A negative size restores null; for size 0 an empty list is kept and the loop does not
        // run.
        ArrayList<YawnDetails> yawnDetails$$1 = (size$$0 < 0)? null : new ArrayList<YawnDetails>(size$$0);
        for (int i$$0 = 0; i$$0 < size$$0; i$$0++) {
            yawnDetails$$1.add(read(parcel, identityCollection));
        }
        yawnDetails.childrenYawns = yawnDetails$$1;
        yawnDetails.parentYawnKey = parcel.readString();
        int size$$1 = parcel.readInt();
        HashMap<String, Hashtag> stringHashtagHashMap = (size$$1 < 0)? null : new HashMap<String, Hashtag>(size$$1);
        for (int i$$1 = 0; i$$1 < size$$1; i$$1++) {
            String key$$0 = parcel.readString();
            stringHashtagHashMap.put(key$$0, Hashtag$$Parcelable.read(parcel, identityCollection));
        }
        yawnDetails.hashtags = stringHashtagHashMap;
      // The first readInt is the presence flag; only when it is not negative is a second int read
      // as the value, where 1 means true.
      yawnDetails.isRoot = (parcel.readInt() < 0)? null : parcel.readInt() == 1;
      yawnDetails.fromUser = UserSimple$$Parcelable.read(parcel, identityCollection);
      yawnDetails.hasUserYawnedBack = (parcel.readInt() < 0)? null : parcel.readInt() == 1;
        int size$$2 = parcel.readInt();
        HashMap<String, UserSimple> stringUserSimpleHashMap = (size$$2 < 0)? null : new HashMap<String, UserSimple>(size$$2);
        for (int i$$2 = 0; i$$2 < size$$2; i$$2++) {
            String key$$1 = parcel.readString();
            stringUserSimpleHashMap.put(key$$1, UserSimple$$Parcelable.read(parcel, identityCollection));
        }
        yawnDetails.toUsers = stringUserSimpleHashMap;
      // Same flag scheme: the int -1 gives null, while 1 followed by a long gives that long.
      yawnDetails.expirationTimeStamp = (parcel.readInt() < 0)? null : parcel.readLong();
      yawnDetails.createdAt = (parcel.readInt() < 0)? null : parcel.readLong();
      yawnDetails.popularity = (parcel.readInt() < 0)? null : parcel.readLong();
      yawnDetails.location = Location$$Parcelable.read(parcel, identityCollection);
      yawnDetails.distanceTraveled = (parcel.readInt() < 0)? null : parcel.readDouble();
      yawnDetails.key = parcel.readString();
    yawnDetails.updatedAt = (parcel.readInt() < 0)? null : parcel.readLong();
        YawnDetails yawnDetails$$0 = yawnDetails;
        return yawnDetails$$0;
    }
  }
}
