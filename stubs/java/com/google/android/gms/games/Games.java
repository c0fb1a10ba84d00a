/* Stand-in for Google Play services' Games: entry points to game services, keeping this run's data in memory. */
package com.google.android.gms.games;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.games.achievement.Achievements;
import com.google.android.gms.games.event.Events;
import com.google.android.gms.games.leaderboard.Leaderboards;
import com.google.android.gms.games.quest.Quests;
import com.google.android.gms.games.request.Requests;

public final class Games {
  public static final Api API = new Api("Games.API");
  public static final Scope SCOPE_GAMES = new Scope("https://www.googleapis.com/auth/games");

  /**
   * Shared by every client in the process; Play games services keep this data per signed-in
   * player.
   */
  public static final Achievements Achievements = new Achievements();
  public static final Leaderboards Leaderboards = new Leaderboards();
  public static final Events Events = new Events();
  public static final Quests Quests = new Quests();
  public static final Requests Requests = new Requests();
  public static final Players Players = new Players();
}
