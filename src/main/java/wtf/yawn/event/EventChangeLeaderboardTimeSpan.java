/*
 * Event holding a leaderboard time span as an amount plus a TimeUnit. @Parcel marks it for
 * Parceler, whose generated reader needs the public no-argument constructor.
 */
package wtf.yawn.event;

import org.parceler.Parcel;

import wtf.yawn.activities.FragmentFriendsLeaderboards;

@Parcel
public class EventChangeLeaderboardTimeSpan {
    public int time;
    public FragmentFriendsLeaderboards.TimeUnit timeUnit;

    public EventChangeLeaderboardTimeSpan() {
    }

    public EventChangeLeaderboardTimeSpan(int time, FragmentFriendsLeaderboards.TimeUnit timeUnit) {
        this.time = time;
        this.timeUnit = timeUnit;
    }
}
