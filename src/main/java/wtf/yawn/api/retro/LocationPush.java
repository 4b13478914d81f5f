package wtf.yawn.api.retro;

import org.parceler.Parcel;

/**
 * The place of a yawn as a push message carries it.
 */
@Parcel
public class LocationPush {

    public String name;

    public String address;

    public LocationPush() { }
}
