/*
 * Carries a ChatMessage through an Android Parcel, including the date, authorSimple and source
 * fields it inherits. write and read walk the same order: two flagged boxed values, then the
 * author, the three strings, the date, authorSimple and finally the source enum by name. Both
 * users go through UserSimple$$Parcelable with the same IdentityCollection, which lets the nested
 * code recognise instances already written in this parcel. CREATOR and writeToParcel each start a
 * new collection per parcel.
 */
package wtf.yawn.api.retro;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

import wtf.yawn.activities.ui.chat.MessageSource;

public class ChatMessage$$Parcelable
    implements Parcelable, ParcelWrapper<ChatMessage>
{

    /**
     * The wrapped message; getParcel returns it and writeToParcel serializes it.
     */
    private ChatMessage chatMessage$$0;

    public ChatMessage$$Parcelable(ChatMessage chatMessage$$2) {
        chatMessage$$0 = chatMessage$$2;
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel parcel$$1, int flags) {
        write(chatMessage$$0, parcel$$1, flags, new IdentityCollection());
    }

    public static void write(ChatMessage chatMessage$$3, Parcel parcel$$4, int flags, IdentityCollection identityCollection$$1) {
        Integer integer$$2 = Integer.valueOf(identityCollection$$1.getKey(chatMessage$$3));
        // -1 means the instance has not been written yet
        if (integer$$2 != -1) {
            // Repeat occurrence: only the key is written, and read returns the message it already
            // built for it.
            parcel$$4.writeInt(integer$$2.intValue());
        } else {
            // First occurrence: the message is registered before any nested user is written, so
            // those writes see it as already known.
            integer$$2 = Integer.valueOf(identityCollection$$1.put(chatMessage$$3));
            parcel$$4.writeInt(integer$$2.intValue());
            // A null createdAt writes -1 alone; otherwise 1 is followed by the long value.
            if (chatMessage$$3.createdAt == null) {
                parcel$$4.writeInt(-1);
            } else {
                parcel$$4.writeInt(1);
                parcel$$4.writeLong(chatMessage$$3.createdAt.longValue());
            }
            if (chatMessage$$3.isPinned == null) {
                parcel$$4.writeInt(-1);
            } else {
                parcel$$4.writeInt(1);
                // The pinned flag travels as an int: false becomes 0 and true becomes 1.
                parcel$$4.writeInt((!chatMessage$$3.isPinned.booleanValue())?0:1);
            }
            // Shares this parcel's IdentityCollection, so a user object already written here may
            // go out as just its key.
            UserSimple$$Parcelable.write(chatMessage$$3.author, parcel$$4, flags, identityCollection$$1);
            parcel$$4.writeString(chatMessage$$3.message);
            parcel$$4.writeString(chatMessage$$3.type);
            parcel$$4.writeString(chatMessage$$3.key);
            parcel$$4.writeLong(chatMessage$$3.date);
            UserSimple$$Parcelable.write(chatMessage$$3.authorSimple, parcel$$4, flags, identityCollection$$1);
            // Stored by constant name, or null when there is no source; Enum.valueOf in read
            // throws IllegalArgumentException for a name that no longer exists in MessageSource.
            String name = chatMessage$$3.source == null ? null : chatMessage$$3.source.name();
            parcel$$4.writeString(name);
        }
    }

    public ChatMessage getParcel() {
        return chatMessage$$0;
    }

    public static ChatMessage read(Parcel parcel$$5, IdentityCollection identityCollection$$2) {
        Integer integer$$3 = Integer.valueOf(parcel$$5.readInt());
        ChatMessage chatMessage$$1;
        if (identityCollection$$2.containsKey(integer$$3)) {
            // A reserved but unfilled slot means the message refers to itself while it is still
            // being built.
            if (identityCollection$$2.isReserved(integer$$3)) {
                throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            }
            chatMessage$$1 = (ChatMessage)identityCollection$$2.get(integer$$3);
        } else {
            // A slot is reserved and filled before the fields are read, so it lines up with the
            // key order the writer used and any back-reference resolves to this message.
            int reserve = identityCollection$$2.reserve();
            ChatMessage readIntegerchatMessage$$4 = new ChatMessage();
            identityCollection$$2.put(reserve, readIntegerchatMessage$$4);
            integer$$3 = Integer.valueOf(parcel$$5.readInt());
            readIntegerchatMessage$$4.createdAt = integer$$3 >= 0 ? Long.valueOf(parcel$$5.readLong()) : null;
            integer$$3 = Integer.valueOf(parcel$$5.readInt());
            // Only a stored 1 maps back to true; 0 gives false, and a -1 flag gives null.
            readIntegerchatMessage$$4.isPinned = integer$$3 >= 0 ? Boolean.valueOf(parcel$$5.readInt() == 1) : null;
            // Read with the same collection, so a key-only user entry resolves to the object built
            // earlier in this parcel.
            readIntegerchatMessage$$4.author = UserSimple$$Parcelable.read(parcel$$5, identityCollection$$2);
            readIntegerchatMessage$$4.message = parcel$$5.readString();
            readIntegerchatMessage$$4.type = parcel$$5.readString();
            readIntegerchatMessage$$4.key = parcel$$5.readString();
            readIntegerchatMessage$$4.date = parcel$$5.readLong();
            readIntegerchatMessage$$4.authorSimple = UserSimple$$Parcelable.read(parcel$$5, identityCollection$$2);
            String name = parcel$$5.readString();
            // A null name restores a null source.
            readIntegerchatMessage$$4.source = name == null ? null : Enum.valueOf(MessageSource.class, name);
            chatMessage$$1 = readIntegerchatMessage$$4;
        }
        return chatMessage$$1;
    }

    public static final Creator<ChatMessage$$Parcelable> CREATOR = new Creator<ChatMessage$$Parcelable>() {


        public ChatMessage$$Parcelable createFromParcel(Parcel parcel$$0) {
            // A fresh IdentityCollection for each top-level unparcel.
            return new ChatMessage$$Parcelable(read(parcel$$0, new IdentityCollection()));
        }

        public ChatMessage$$Parcelable[] newArray(int size) {
            return new ChatMessage$$Parcelable[size];
        }

    };

}
