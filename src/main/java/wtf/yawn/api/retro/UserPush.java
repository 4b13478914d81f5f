package wtf.yawn.api.retro;

import org.parceler.Parcel;

/**
 * The user named in a push message (the sender of a yawn or a chat message).
 */
@Parcel
public class UserPush {

    public String uid;

    public String firstName;

    public String lastName;

    public String name;

    public UserPush() { }
}
