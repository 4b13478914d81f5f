/*
 * Converts a PushNotificationChat to and from an Android Parcel with the Parceler library.
 * writeToParcel and the nested creator each start with a fresh IdentityCollection. The static
 * write and read handle an identity token first, then the sending user through
 * UserPush$$Parcelable with the same collection, then chatKey as a string, always in that order.
 */
package wtf.yawn.api.retro;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class PushNotificationChat$$Parcelable
    implements Parcelable, ParcelWrapper<PushNotificationChat>
{

    /**
     * The wrapped chat, set by the constructor and returned by getParcel.
     */
    private PushNotificationChat chat$$0;

    /**
     * Android finds this creator through the field name CREATOR.
     */
    public final static PushNotificationChat$$Parcelable.PushNotificationChatCreator CREATOR = new PushNotificationChat$$Parcelable.PushNotificationChatCreator();

    public PushNotificationChat$$Parcelable(PushNotificationChat chat$$2) {
        super();
        this.chat$$0 = chat$$2;
    }

    public void writeToParcel(Parcel parcel$$0, int flags) {
        PushNotificationChat$$Parcelable.write(chat$$0, parcel$$0, flags, new IdentityCollection());
    }

    /**
     * If the instance already has a token, only that token is written. Otherwise a new token is
     * written, followed by fromUser and chatKey.
     */
    public static void write(PushNotificationChat chat$$1, Parcel parcel$$1, int flags$$0, IdentityCollection identityMap$$0) {
        UserPush fromUser$$0;
        String chatKey$$0;
        int mapToken$$0 = identityMap$$0 .getKey(chat$$1);
        if (mapToken$$0 != (-1)) {
            parcel$$1 .writeInt(mapToken$$0);
        } else {
            // The instance is registered before its fields are written, so a reference back to it
            // from fromUser becomes a token.
            parcel$$1 .writeInt(identityMap$$0 .put(chat$$1));
            fromUser$$0 = chat$$1 .fromUser;
            UserPush$$Parcelable.write(fromUser$$0, parcel$$1, flags$$0, identityMap$$0);
            chatKey$$0 = chat$$1 .chatKey;
            // writeString stores null itself, so no presence marker is needed.
            parcel$$1 .writeString(chatKey$$0);
        }
    }

    /**
     * Returns 0 because no file descriptors are written.
     */
    public int describeContents() {
        return  0;
    }

    public PushNotificationChat getParcel() {
        return chat$$0;
    }

    /**
     * Returns the already-rebuilt instance for a known token. For a new token it builds the chat,
     * reading fields in the order write emitted them.
     */
    public static PushNotificationChat read(Parcel parcel$$3, IdentityCollection identityMap$$1) {
        UserPush fromUser$$1;
        String chatKey$$1;
        int mapToken$$1 = parcel$$3 .readInt();
        PushNotificationChat chat$$4;
        if (identityMap$$1 .containsKey(mapToken$$1)) {
            // A reserved-only token refers to an instance that is not finished yet, so reading
            // stops with an exception.
            if (identityMap$$1 .isReserved(mapToken$$1)) {
                throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            }
            return identityMap$$1 .get(mapToken$$1);
        } else {
            // The chat is registered before fromUser is read, so a back-reference to it resolves
            // to this object.
            int realToken$$1 = identityMap$$1 .reserve();
            chat$$4 = new PushNotificationChat();
            identityMap$$1 .put(realToken$$1, chat$$4);
            fromUser$$1 = UserPush$$Parcelable.read(parcel$$3, identityMap$$1);
            chat$$4 .fromUser = fromUser$$1;
            chatKey$$1 = parcel$$3 .readString();
            chat$$4 .chatKey = chatKey$$1;
            PushNotificationChat chat$$3 = chat$$4;
            return chat$$3;
        }
    }

    public final static class PushNotificationChatCreator
        implements Parcelable.Creator<PushNotificationChat$$Parcelable>
    {


        public PushNotificationChatCreator() {
            super();
        }

        public PushNotificationChat$$Parcelable createFromParcel(Parcel parcel$$2) {
            // A fresh identity collection per parcel matches the one writeToParcel uses.
            return new PushNotificationChat$$Parcelable(PushNotificationChat$$Parcelable.read(parcel$$2, new IdentityCollection()));
        }

        public PushNotificationChat$$Parcelable[] newArray(int size) {
            // Returns an array of the requested length with every slot null.
            return new PushNotificationChat$$Parcelable[size] ;
        }

    }

}
