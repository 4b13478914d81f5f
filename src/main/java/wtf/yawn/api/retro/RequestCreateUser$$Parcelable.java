/*
 * Converts a RequestCreateUser to and from an Android Parcel with the Parceler library. write
 * emits an identity token and then four strings in a fixed order: deviceType, uid, accessToken,
 * deviceToken. read consumes them in that same order. writeToParcel and the nested creator each
 * start a fresh IdentityCollection, so tokens are resolved within one parcel only.
 */
package wtf.yawn.api.retro;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class RequestCreateUser$$Parcelable
    implements Parcelable, ParcelWrapper<RequestCreateUser>
{

    /**
     * The wrapped request, set by the constructor and returned by getParcel.
     */
    private RequestCreateUser user$$0;

    /**
     * Android finds this creator through the field name CREATOR.
     */
    public final static RequestCreateUser$$Parcelable.RequestCreateUserCreator CREATOR = new RequestCreateUser$$Parcelable.RequestCreateUserCreator();

    public RequestCreateUser$$Parcelable(RequestCreateUser user$$2) {
        super();
        this.user$$0 = user$$2;
    }

    public void writeToParcel(Parcel parcel$$0, int flags) {
        RequestCreateUser$$Parcelable.write(user$$0, parcel$$0, flags, new IdentityCollection());
    }

    /**
     * A known instance is written as its token alone; otherwise a new token is written, followed
     * by the four strings.
     */
    public static void write(RequestCreateUser user$$1, Parcel parcel$$1, int flags$$0, IdentityCollection identityMap$$0) {
        String deviceType$$0;
        String uid$$0;
        String accessToken$$0;
        String deviceToken$$0;
        int mapToken$$0 = identityMap$$0 .getKey(user$$1);
        if (mapToken$$0 != (-1)) {
            parcel$$1 .writeInt(mapToken$$0);
        } else {
            // Strings need no presence marker, because writeString records null itself.
            parcel$$1 .writeInt(identityMap$$0 .put(user$$1));
            deviceType$$0 = user$$1 .deviceType;
            parcel$$1 .writeString(deviceType$$0);
            uid$$0 = user$$1 .uid;
            parcel$$1 .writeString(uid$$0);
            accessToken$$0 = user$$1 .accessToken;
            parcel$$1 .writeString(accessToken$$0);
            deviceToken$$0 = user$$1 .deviceToken;
            parcel$$1 .writeString(deviceToken$$0);
        }
    }

    /**
     * Returns 0 because no file descriptors are written.
     */
    public int describeContents() {
        return  0;
    }

    public RequestCreateUser getParcel() {
        return user$$0;
    }

    /**
     * Returns the same instance for a known token. A new token builds a request and reads the four
     * strings in write's order.
     */
    public static RequestCreateUser read(Parcel parcel$$3, IdentityCollection identityMap$$1) {
        String deviceType$$1;
        String uid$$1;
        String accessToken$$1;
        String deviceToken$$1;
        int mapToken$$1 = parcel$$3 .readInt();
        RequestCreateUser user$$4;
        if (identityMap$$1 .containsKey(mapToken$$1)) {
            // A reserved-only token refers to an instance that is not finished, so reading stops
            // with an exception.
            if (identityMap$$1 .isReserved(mapToken$$1)) {
                throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            }
            return identityMap$$1 .get(mapToken$$1);
        } else {
            // The request is registered before its fields are read, keeping tokens aligned with
            // write's numbering.
            int realToken$$1 = identityMap$$1 .reserve();
            user$$4 = new RequestCreateUser();
            identityMap$$1 .put(realToken$$1, user$$4);
            deviceType$$1 = parcel$$3 .readString();
            user$$4 .deviceType = deviceType$$1;
            uid$$1 = parcel$$3 .readString();
            user$$4 .uid = uid$$1;
            accessToken$$1 = parcel$$3 .readString();
            user$$4 .accessToken = accessToken$$1;
            deviceToken$$1 = parcel$$3 .readString();
            user$$4 .deviceToken = deviceToken$$1;
            RequestCreateUser user$$3 = user$$4;
            return user$$3;
        }
    }

    public final static class RequestCreateUserCreator
        implements Parcelable.Creator<RequestCreateUser$$Parcelable>
    {


        public RequestCreateUserCreator() {
            super();
        }

        public RequestCreateUser$$Parcelable createFromParcel(Parcel parcel$$2) {
            // A fresh identity collection per parcel, matching writeToParcel.
            return new RequestCreateUser$$Parcelable(RequestCreateUser$$Parcelable.read(parcel$$2, new IdentityCollection()));
        }

        public RequestCreateUser$$Parcelable[] newArray(int size) {
            // Returns an array of the requested length with every slot null.
            return new RequestCreateUser$$Parcelable[size] ;
        }

    }

}
