/*
 * Gson target for a response whose data object carries a single chatKey string.
 */
package wtf.yawn.api.retro;

import com.google.gson.annotations.SerializedName;

public class ResponseChats extends WrapperResponse {
    @SerializedName("data")
    public Data data;

    public static class Data {
        @SerializedName("chatKey")
        public String chatKey;
    }
}
