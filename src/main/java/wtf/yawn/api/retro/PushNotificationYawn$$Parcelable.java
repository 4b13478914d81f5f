/*
 * Converts a PushNotificationYawn to and from an Android Parcel with the Parceler library.
 * writeToParcel and the nested creator each start with a fresh IdentityCollection, which the
 * static write and read pass on to the UserPush and LocationPush converters. Both methods follow
 * one fixed order: identity token, hashtags, fromUser, canYawnBack, location, type,
 * expirationTimeStamp, key. Changing the order on one side only would misalign every later value.
 */
package wtf.yawn.api.retro;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Iterator;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class PushNotificationYawn$$Parcelable
    implements Parcelable, ParcelWrapper<PushNotificationYawn>
{

    /**
     * The wrapped notification, set by the constructor and returned by getParcel.
     */
    private PushNotificationYawn yawn$$0;

    /**
     * Android finds this creator through the field name CREATOR.
     */
    public final static PushNotificationYawn$$Parcelable.PushNotificationYawnCreator CREATOR = new PushNotificationYawn$$Parcelable.PushNotificationYawnCreator();

    public PushNotificationYawn$$Parcelable(PushNotificationYawn yawn$$2) {
        super();
        this.yawn$$0 = yawn$$2;
    }

    public void writeToParcel(Parcel parcel$$0, int flags) {
        PushNotificationYawn$$Parcelable.write(yawn$$0, parcel$$0, flags, new IdentityCollection());
    }

    /**
     * A known instance is written as its token alone. Otherwise a new token is written and the
     * fields follow.
     */
    public static void write(PushNotificationYawn yawn$$1, Parcel parcel$$1, int flags$$0, IdentityCollection identityMap$$0) {
        ArrayList<String> hashtags$$0;
        UserPush fromUser$$0;
        Boolean canYawnBack$$0;
        LocationPush location$$0;
        String type$$0;
        Long expirationTimeStamp$$0;
        String key$$0;
        int mapToken$$0 = identityMap$$0 .getKey(yawn$$1);
        if (mapToken$$0 != (-1)) {
            parcel$$1 .writeInt(mapToken$$0);
        } else {
            // Registering before the fields are written turns any nested reference back to this
            // instance into a token.
            parcel$$1 .writeInt(identityMap$$0 .put(yawn$$1));
            hashtags$$0 = yawn$$1 .hashtags;
            // A null list writes -1. Otherwise the size comes first, then each string. For
            // example, ["a","b"] writes 2, "a", "b", and an empty list writes only 0.
            if (hashtags$$0 == null) {
                parcel$$1 .writeInt(-1);
            } else {
                parcel$$1 .writeInt(hashtags$$0 .size());
                Iterator<String> iterator$$0 = hashtags$$0 .iterator();
                while (iterator$$0 .hasNext()) {
                    String hashtags$$1 = iterator$$0 .next();
                    parcel$$1 .writeString(hashtags$$1);
                }
            }
            fromUser$$0 = yawn$$1 .fromUser;
            UserPush$$Parcelable.write(fromUser$$0, parcel$$1, flags$$0, identityMap$$0);
            canYawnBack$$0 = yawn$$1 .canYawnBack;
            // Presence marker -1 for null, else 1 followed by 1 or 0 for the boolean value.
            if (canYawnBack$$0 == null) {
                parcel$$1 .writeInt(-1);
            } else {
                parcel$$1 .writeInt(1);
                parcel$$1 .writeInt((yawn$$1 .canYawnBack? 1 : 0));
            }
            location$$0 = yawn$$1 .location;
            LocationPush$$Parcelable.write(location$$0, parcel$$1, flags$$0, identityMap$$0);
            type$$0 = yawn$$1 .type;
            // type and key are plain strings, and writeString keeps null without a marker.
            parcel$$1 .writeString(type$$0);
            expirationTimeStamp$$0 = yawn$$1 .expirationTimeStamp;
            // -1 for null, else 1 followed by the long value.
            if (expirationTimeStamp$$0 == null) {
                parcel$$1 .writeInt(-1);
            } else {
                parcel$$1 .writeInt(1);
                parcel$$1 .writeLong(yawn$$1 .expirationTimeStamp);
            }
            key$$0 = yawn$$1 .key;
            parcel$$1 .writeString(key$$0);
        }
    }

    /**
     * Returns 0 because no file descriptors are written.
     */
    public int describeContents() {
        return  0;
    }

    public PushNotificationYawn getParcel() {
        return yawn$$0;
    }

    /**
     * A token already in the collection returns the same instance; a new token rebuilds the fields
     * in write's order.
     */
    public static PushNotificationYawn read(Parcel parcel$$3, IdentityCollection identityMap$$1) {
        ArrayList<String> hashtags$$1;
        UserPush fromUser$$1;
        Boolean canYawnBack$$1;
        LocationPush location$$1;
        String type$$1;
        int mapToken$$1 = parcel$$3 .readInt();
        PushNotificationYawn yawn$$4;
        Long expirationTimeStamp$$1;
        String key$$1;
        if (identityMap$$1 .containsKey(mapToken$$1)) {
            // A reserved-only token refers to an instance still being built, so reading stops with
            // an exception.
            if (identityMap$$1 .isReserved(mapToken$$1)) {
                throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            }
            return identityMap$$1 .get(mapToken$$1);
        } else {
            // The instance is registered before its fields are read, so nested back-references
            // resolve to it.
            int realToken$$1 = identityMap$$1 .reserve();
            yawn$$4 = new PushNotificationYawn();
            identityMap$$1 .put(realToken$$1, yawn$$4);
            int count$$0 = parcel$$3 .readInt();
            // A negative count restores a null list. The count also sets the ArrayList's initial
            // capacity, and zero gives an empty list.
            if (count$$0 < 0) {
                hashtags$$1 = null;
            } else {
                hashtags$$1 = new ArrayList<String>(count$$0);
                for (int i$$0 = 0; i$$0 < count$$0; i$$0++) {
                    hashtags$$1 .add(parcel$$3 .readString());
                }
            }
            yawn$$4 .hashtags = hashtags$$1;
            fromUser$$1 = UserPush$$Parcelable.read(parcel$$3, identityMap$$1);
            yawn$$4 .fromUser = fromUser$$1;
            if (parcel$$3 .readInt() < 0) {
                canYawnBack$$1 = null;
            } else {
                // Only a stored 1 reads as true; any other int gives false.
                canYawnBack$$1 = (parcel$$3 .readInt() == 1);
            }
            yawn$$4 .canYawnBack = canYawnBack$$1;
            location$$1 = LocationPush$$Parcelable.read(parcel$$3, identityMap$$1);
            yawn$$4 .location = location$$1;
            type$$1 = parcel$$3 .readString();
            yawn$$4 .type = type$$1;
            // Any negative marker means null.
            if (parcel$$3 .readInt() < 0) {
                expirationTimeStamp$$1 = null;
            } else {
                expirationTimeStamp$$1 = parcel$$3 .readLong();
            }
            yawn$$4 .expirationTimeStamp = expirationTimeStamp$$1;
            key$$1 = parcel$$3 .readString();
            yawn$$4 .key = key$$1;
            PushNotificationYawn yawn$$3 = yawn$$4;
            return yawn$$3;
        }
    }

    public final static class PushNotificationYawnCreator
        implements Parcelable.Creator<PushNotificationYawn$$Parcelable>
    {


        public PushNotificationYawnCreator() {
            super();
        }

        public PushNotificationYawn$$Parcelable createFromParcel(Parcel parcel$$2) {
            // A fresh identity collection per parcel, matching writeToParcel.
            return new PushNotificationYawn$$Parcelable(PushNotificationYawn$$Parcelable.read(parcel$$2, new IdentityCollection()));
        }

        public PushNotificationYawn$$Parcelable[] newArray(int size) {
            // Returns an array of the requested length with every slot null.
            return new PushNotificationYawn$$Parcelable[size] ;
        }

    }

}
