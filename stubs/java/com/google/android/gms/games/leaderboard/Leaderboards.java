/* Stand-in for Google Play services' Leaderboards: submitted scores are kept in memory per leaderboard. */
package com.google.android.gms.games.leaderboard;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Leaderboards {
  public final Map<String, List<Long>> scores = new HashMap<String, List<Long>>();

  public Intent getLeaderboardIntent(GoogleApiClient client, String leaderboardId) {
    return new Intent("com.google.android.gms.games.SHOW_LEADERBOARD")
      .putExtra("leaderboardId", leaderboardId);
  }

  /**
   * Every score is kept, not only the player's best as Play games services keep.
   */
  public void submitScore(GoogleApiClient client, String leaderboardId, long score) {
    if (!scores.containsKey(leaderboardId)) {
      scores.put(leaderboardId, new ArrayList<Long>());
    }
    scores.get(leaderboardId).add(score);
  }
}
