/* Stand-in for Google Play services' Achievements: unlocked achievement ids are kept in memory. */
package com.google.android.gms.games.achievement;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.games.GamesStatusCodes;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class Achievements {
  public interface LoadAchievementsResult extends Result {
    AchievementBuffer getAchievements();
  }

  public final Set<String> unlocked = new LinkedHashSet<String>();

  public Intent getAchievementsIntent(GoogleApiClient client) {
    return new Intent("com.google.android.gms.games.SHOW_ACHIEVEMENTS");
  }

  public void unlock(GoogleApiClient client, String id) {
    unlocked.add(id);
  }

  /**
   * Only unlocked ids come back, each as STATE_UNLOCKED, whereas Play games services list every
   * achievement of the game with its own state.
   */
  public PendingResult<LoadAchievementsResult> load(GoogleApiClient client, boolean forceReload) {
    final List<Achievement> list = new ArrayList<Achievement>();
    for (String id : unlocked) {
      list.add(new Achievement(id, Achievement.STATE_UNLOCKED));
    }
    return new PendingResult<LoadAchievementsResult>(new LoadAchievementsResult() {
      @Override
      public Status getStatus() {
        return new Status(GamesStatusCodes.STATUS_OK);
      }

      @Override
      public AchievementBuffer getAchievements() {
        return new AchievementBuffer(list);
      }
    });
  }
}
