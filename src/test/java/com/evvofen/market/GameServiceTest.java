/*
 * Tests GameService against the Games classes on the test classpath, whose static collections
 * record what was sent. It covers auto-login on start, the screens opened with their request
 * codes, queries answered to the engine, quests, events, gifts, and logging out and back in
 * through activity results. login() waits for the engine's onUserLogin and then takes the
 * connected client from GameService's static, so the tests can call its listeners directly. The
 * login flag is kept in default shared preferences under GS_LOGIN_FLAG.
 */
package com.evvofen.market;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.preference.PreferenceManager;

import com.evvofen.Started;
import com.evvofen.wtconflicts.R;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.Player;
import com.google.android.gms.games.quest.Milestone;
import com.google.android.gms.games.quest.Quest;
import com.google.android.gms.games.request.GameRequest;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

public class GameServiceTest extends Started {
  GoogleApiClient client;

  void login() throws Exception {
    start(true);
    awaitEngine("GameService.onUserLogin()");
    client = ReflectionHelpers.getStaticField(GameService.class, "m_client");
  }

  boolean flag() {
    return PreferenceManager.getDefaultSharedPreferences(app).getBoolean("GS_LOGIN_FLAG", false);
  }

  /**
   * Takes the next activity started for a result and describes it as its request code and action.
   */
  String shown() {
    ShadowActivity.IntentForResult r = shadowOf(app).getNextStartedActivityForResult();
    return r.requestCode + " " + r.intent.getAction();
  }

  String last() {
    return engine().get(engine().size() - 1);
  }

  @Test
  public void autoLoginOnResumeConnectsAndTellsTheEngine() throws Exception {
    login();
    assertTrue(client.requestListener != null && client.questListener != null);
    assertTrue(flag());
    assertEquals("player-com.evvofen.wtconflicts", GameService.getPlayerId());
  }

  @Test
  public void achievementsAndLeaderboards() throws Exception {
    login();
    Games.Achievements.unlocked.clear();
    GameService.showAchievements();
    assertEquals("6003 com.google.android.gms.games.SHOW_ACHIEVEMENTS", shown());
    GameService.unlockAchievement("x");
    GameService.unlockAchievement("y");
    GameService.queryCompleteAchievements();
    // Completed achievement ids come back joined, each followed by a space.
    awaitEngine("GameService.onCompleteAchievementsReceived(x y )");
    GameService.showLeaderboard("l");
    assertEquals("6002 com.google.android.gms.games.SHOW_LEADERBOARD", shown());
    Games.Leaderboards.scores.remove("l");
    GameService.sendScore("l", 5);
    assertEquals(Arrays.asList(5L), Games.Leaderboards.scores.get("l"));
  }

  @Test
  public void questsAndEvents() throws Exception {
    login();
    GameService.showQuests();
    assertEquals("6004 com.google.android.gms.games.SHOW_QUESTS", shown());
    Games.Quests.quests.clear();
    Games.Quests.quests.add(new Quest("q", null));
    Games.Quests.quests.add(new Quest("r", null));
    GameService.queryAvailableQuestsCount();
    awaitEngine("GameService.onAvailableQuestsCount(2)");
    // Completing a quest claims its milestone and hands the engine the quest id along with the
    // milestone's data read as UTF-8 text.
    client.questListener.onQuestCompleted(new Quest("q", new Milestone("m", "gold".getBytes("UTF-8"))));
    assertEquals("m", Games.Quests.claims.get("q"));
    assertEquals("GameService.onQuestCompleted(q, gold)", last());
    Games.Events.counts.remove("e");
    GameService.sendEvent("e", 2);
    GameService.sendEvent("e", 3);
    // Event increments add up: 2 + 3 = 5.
    assertEquals(5, (int) Games.Events.counts.get("e"));
  }

  @Test
  public void giftsNeedAnIconAndGiftsFromYourselfAreDropped() throws Exception {
    login();
    // With no gift icon set, sendGift opens no request screen.
    ReflectionHelpers.setStaticField(GameService.class, "m_giftIcon", null);
    GameService.sendGift("c", "d");
    assertFalse(shown().startsWith("6001"));
    GameService.setGiftIcon(R.drawable.notification);
    GameService.sendGift("c", "d");
    assertEquals("6001 com.google.android.gms.games.SEND_REQUEST", shown());
    shadowOf(app).callOnActivityResult(6001, Activity.RESULT_OK, null);
    assertEquals("GameService.onGiftSent()", last());
    client.requestListener.onRequestReceived(new GameRequest(GameRequest.TYPE_GIFT, new Player("p", "Bob"), "d".getBytes("UTF-8")));
    assertEquals("GameService.onGiftReceived(Bob, d)", last());
    // A gift whose sender has the player's own id is dropped.
    client.requestListener.onRequestReceived(new GameRequest(GameRequest.TYPE_GIFT,
        new Player(GameService.getPlayerId(), "Me"), "d".getBytes("UTF-8")));
    assertFalse(engine().contains("GameService.onGiftReceived(Me, d)"));
  }

  @Test
  public void screenResultsLogOutOrInAndDestroyLogsOut() throws Exception {
    login();
    // Result code 10001 on a Games screen logs out: the player id empties and the flag clears. A
    // RESULT_OK on 6000 logs back in.
    shadowOf(app).callOnActivityResult(6003, 10001, null);
    assertEquals(0, GameService.isLoginedInt());
    assertEquals("", GameService.getPlayerId());
    assertFalse(flag());
    shadowOf(app).callOnActivityResult(6000, Activity.RESULT_OK, null);
    idle();
    assertEquals(1, GameService.isLoginedInt());
    assertTrue(flag());
    // checkExit throws, so any System.exit during destroy surfaces as a SecurityException that the
    // catch swallows, instead of ending the test JVM. Every other permission check is allowed.
    SecurityManager sm = new SecurityManager() {
      @Override
      public void checkPermission(java.security.Permission p) {
      }

      @Override
      public void checkExit(int status) {
        throw new SecurityException();
      }
    };
    System.setSecurityManager(sm);
    try {
      controller.pause().stop().destroy();
    } catch (RuntimeException e) {
    } finally {
      // Removed in finally so later tests run without it.
      System.setSecurityManager(null);
    }
    assertEquals(0, GameService.isLoginedInt());
  }
}
