/*
 * Carries the error text, status number and success flag that Gson reads from JSON keys of those
 * names.
 */
package wtf.yawn.api.retro;

import com.google.gson.annotations.SerializedName;

public class  WrapperResponse {
    @SerializedName("error")
    public String error;

    @SerializedName("status")
    public Integer status;

    @SerializedName("success")
    public Boolean success;
}
