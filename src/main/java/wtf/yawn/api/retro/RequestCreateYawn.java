package wtf.yawn.api.retro;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Body of a create yawn request. yawnedBackYawnKey is set only when the new yawn answers another.
 */
public class RequestCreateYawn {
    @SerializedName("placeId")
    public String placeId;
    @SerializedName("yawnedBackYawnKey")
    public String yawnedBackYawnKey;
    @SerializedName("hashtags")
    public List<String> hashtags;

    public RequestCreateYawn() {

    }

    public RequestCreateYawn(String placeId, List<String> hashtags) {
        this.placeId = placeId;
        this.hashtags = hashtags;
    }
}
