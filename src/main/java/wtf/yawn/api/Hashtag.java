package wtf.yawn.api;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

import org.parceler.Parcel;

@Parcel
public class Hashtag {

    @SerializedName("tag")
    String tag;// Hashtag string

    @SerializedName("popularity")
    public Integer popularity;

    /**
     * Selection is UI state only and is left out of equals and hashCode.
     */
    boolean isSelected;// Is selected in UI

    /**
     * Empty constructor
     */
    public Hashtag() {}

    /**
     * Constructor of hashtag object
     *
     * @param tag Hashtag string
     */
    public Hashtag(final String tag) {
        this.tag = tag;
    }

    /**
     * Constructor of hashtag object with selected state
     *
     * @param tag        Hashtag string
     * @param isSelected Tag is selected
     */
    public Hashtag(final String tag, final boolean isSelected) {
        this.tag = tag;
        setSelected(isSelected);
    }

    /**
     * @return Hashtag String
     */
    public String getTag() {
        return tag;
    }

    /**
     * Set hashtag string
     *
     * @param tag Hashtag string
     */
    public void setTag(String tag) {
        this.tag = tag;
    }

    /**
     * @return true if hashtag is selected, false otherwise
     */
    public boolean isSelected() {
        return isSelected;
    }

    /**
     * Set hashtag selected state
     *
     * @param selected true if selected, false otherwise
     */
    public void setSelected(boolean selected) {
        isSelected = selected;
    }

    @Override
    public String toString() {
        return tag;
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) {
            return true;
        }

        if (!(o instanceof Hashtag)) {
            return false;
        }

        final Hashtag hashtag = (Hashtag) o;

        // Equality uses only the tag, case-sensitive, so a selected and an unselected copy are
        // equal in sets. tag must be non-null.
        return tag.equals(hashtag.tag);
    }

    @Override
    public int hashCode() {
        return tag.hashCode();
    }

    /**
     * Create dummy hashtags
     *
     * @param quantity Number of times the set of dummy hashtags is repeated
     * @return List of dummy hashtags
     */
    public static List<Hashtag> getDummyHashtags(int quantity) {
        // A quantity of zero or less gives an empty list. For example, 2 gives 6 items.
        final List<Hashtag> hashtags = new ArrayList<>();
        for (int i = 0; i < quantity; i++) {
            hashtags.add(new Hashtag("Burger"));
            hashtags.add(new Hashtag("YawnHQ"));
            hashtags.add(new Hashtag("Praga"));
        }
        return hashtags;
    }

}
