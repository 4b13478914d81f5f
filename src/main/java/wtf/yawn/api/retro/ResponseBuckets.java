/*
 * Gson target for a response whose data object holds a buckets list of strings.
 */
package wtf.yawn.api.retro;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ResponseBuckets extends WrapperResponse {
    @SerializedName("data")
    public Data data;

    public static class Data {
        @SerializedName("buckets")
        public List<String> buckets;
    }
}
