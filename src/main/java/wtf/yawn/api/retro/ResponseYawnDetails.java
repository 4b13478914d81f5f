/*
 * Gson target for a response whose data object wraps one YawnDetails under yawn.
 */
package wtf.yawn.api.retro;

import com.google.gson.annotations.SerializedName;

public class ResponseYawnDetails extends WrapperResponse {
    @SerializedName("data")
    public Data data;

    public static class Data {
        @SerializedName("yawn")
        public YawnDetails yawn;
    }
}
