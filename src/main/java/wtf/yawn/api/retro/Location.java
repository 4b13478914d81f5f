/*
 * Holds a place's coordinates, name, address and photo URL, and compares all five by value, with
 * null equal only to null. equals and hashCode cover the same five fields, so equal Locations hash
 * alike in sets and map keys. toString shows only the name and coordinates.
 */
package wtf.yawn.api.retro;

import org.parceler.Parcel;

/**
 * A yawn's place. Equality is by value, so yawns sent from the same place compare equal.
 */
@Parcel
public class Location {

    public Double lat;

    public Double lng;

    public String name;

    public String address;

    public String photoUrl;

    public Location() { }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Location other = (Location) o;

        // Double.equals compares bit patterns, so 0.0 and -0.0 are unequal and NaN equals NaN.
        if (lat != null ? !lat.equals(other.lat) : other.lat != null) return false;
        if (lng != null ? !lng.equals(other.lng) : other.lng != null) return false;
        if (name != null ? !name.equals(other.name) : other.name != null) return false;
        if (address != null ? !address.equals(other.address) : other.address != null) return false;
        return photoUrl != null ? photoUrl.equals(other.photoUrl) : other.photoUrl == null;
    }

    @Override
    public int hashCode() {
        // This folds the five fields with the usual multiplier of 31, and a null field adds 0.
        int result = lat != null ? lat.hashCode() : 0;
        result = 31 * result + (lng != null ? lng.hashCode() : 0);
        result = 31 * result + (name != null ? name.hashCode() : 0);
        result = 31 * result + (address != null ? address.hashCode() : 0);
        result = 31 * result + (photoUrl != null ? photoUrl.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return "Location{" +
                "name=" + name +
                ", lat=" + lat +
                ", lng=" + lng +
                '}';
    }
}
