/*
 * Event passing a friends-leaderboard response to its subscribers.
 */
package wtf.yawn.event;

import wtf.yawn.api.retro.ResponseFriendsLeaderboards;

public class EventFriendsLeaderboards {

    public ResponseFriendsLeaderboards res;

    public EventFriendsLeaderboards(ResponseFriendsLeaderboards res) {
        this.res = res;
    }

}
