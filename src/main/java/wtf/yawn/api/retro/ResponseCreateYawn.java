/*
 * Gson target for the create yawn response; its data object holds the new yawn's key and the
 * picked friends as UserSimple entries.
 */
package wtf.yawn.api.retro;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ResponseCreateYawn extends WrapperResponse {
    @SerializedName("data")
    public Data data;

    public static class Data {
        @SerializedName("newYawnKey")
        public String newYawnKey;
        @SerializedName("pickedFriends")
        public List<UserSimple> pickedFriends;
    }
}
