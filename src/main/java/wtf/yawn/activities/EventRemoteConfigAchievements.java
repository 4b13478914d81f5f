/*
 * Holds a single isVisible flag, false unless set, and is annotated with @Parcel so that Parceler
 * can wrap it.
 */
package wtf.yawn.activities;

import org.parceler.Parcel;

@Parcel
public class EventRemoteConfigAchievements {

  public boolean isVisible = false;

  public EventRemoteConfigAchievements() {
  }

  public EventRemoteConfigAchievements(boolean isVisible) {
    this.isVisible = isVisible;
  }

}
