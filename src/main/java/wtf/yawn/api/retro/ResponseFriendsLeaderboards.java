/*
 * Gson target for a response whose data object holds a leaderboard list of LeaderboardUser
 * entries.
 */
package wtf.yawn.api.retro;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ResponseFriendsLeaderboards extends WrapperResponse {
    @SerializedName("data")
    public Data data;

    public static class Data {
        @SerializedName("leaderboard")
        public List<LeaderboardUser> leaderboard;
    }
}
