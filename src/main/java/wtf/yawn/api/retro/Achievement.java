/*
 * Data holder for an achievement, parcelable through Parceler and compared by its key alone.
 */
package wtf.yawn.api.retro;

import org.parceler.Parcel;

@Parcel
public class Achievement {

    public String category;
    public Integer counter;
    public String description;
    public String key;
    public String name;
    public String niceName;
    public String pictureUrl;

    /**
     * The Parcelable wrapper's read uses this no-arg constructor, then assigns the fields
     * directly.
     */
    public Achievement() {}

    /**
     * Two achievements are equal when their keys match, and two null keys also count as equal;
     * every other field is ignored, which keeps this in step with hashCode.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        Achievement that = (Achievement) o;
        if (key != null ? !key.equals(that.key) : that.key != null) return false;
        return true;
    }

    @Override
    public int hashCode() {
        return key != null ? key.hashCode() : 0;
    }

    @Override
    public String toString() {
        // Only name and counter are shown.
        return "Achievement{" +
                "name='" + name + '\'' +
                ", counter=" + counter +
                '}';
    }
}
