/*
 * Hashtag record holding a tag and a nullable popularity count, read by Gson and parcelable
 * through Parceler.
 */
package wtf.yawn.api.retro;

import com.google.gson.annotations.SerializedName;

import org.parceler.Parcel;

@Parcel
public class HashtagFirebase{

    @SerializedName("popularity")
    public Integer popularity;

    @SerializedName("tag")
    public String tag;

    public HashtagFirebase() { }

}
