/*
 * Connects the game to Google Play Games through one static GoogleApiClient and reports results
 * back through native callbacks. create must run first, because the other paths read the stored
 * activity. resume then checks Play Services and builds the client once. It connects at once if
 * autologin is set or if the last session ended logged in, a state remembered in shared
 * preferences. On connection the gift and quest listeners are registered and onUserLogin is
 * called. A failed connection that has a resolution starts a resolution activity, whose result
 * returns through onActivityResult. Every show, send and query method does nothing unless the
 * client is connected.
 */
package com.evvofen.market;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.GamesActivityResultCodes;
import com.google.android.gms.games.GamesStatusCodes;
import com.google.android.gms.games.achievement.Achievement;
import com.google.android.gms.games.achievement.AchievementBuffer;
import com.google.android.gms.games.achievement.Achievements;
import com.google.android.gms.games.quest.Quest;
import com.google.android.gms.games.quest.QuestUpdateListener;
import com.google.android.gms.games.quest.Quests;
import com.google.android.gms.games.request.GameRequest;
import com.google.android.gms.games.request.OnRequestReceivedListener;
import com.google.android.gms.plus.Plus;

import java.nio.charset.Charset;

public class GameService
{
  static final String TAG = "dagor.google.gms";
  /**
   * Preference key under which the logged-in state is saved; initClient reads it to decide whether
   * to connect on its own.
   */
  static final String LOGIN_FLAG_ID = "GS_LOGIN_FLAG";

  /**
   * Request codes for the activities started here, which onActivityResult tells apart; they must
   * not clash with other request codes the host activity handles.
   */
  public static final int REQUEST_GAME_SERVICE_RESOLUTION = 6000;
  public static final int REQUEST_GAME_SERVICE_GIFT       = REQUEST_GAME_SERVICE_RESOLUTION + 1;
  public static final int REQUEST_GAME_SERVICE_LEADERBOARDS = REQUEST_GAME_SERVICE_RESOLUTION + 2;
  public static final int REQUEST_GAME_SERVICE_ACHIEVEMENTS = REQUEST_GAME_SERVICE_RESOLUTION + 3;
  public static final int REQUEST_GAME_SERVICE_QUESTS       = REQUEST_GAME_SERVICE_RESOLUTION + 4;

  /**
   * Shared by all static methods and listeners. It is null until resume finds Play Services, and
   * null again after destroy or when Play Services are missing.
   */
  private static GoogleApiClient m_client  = null;
  private static Activity        m_app = null;

  /**
   * Decoded by setGiftIcon; sendGift does nothing while this is null.
   */
  private static Bitmap m_giftIcon = null;

  /**
   * When set, initClient connects even if no earlier login was recorded.
   */
  private static boolean m_autologin = false;

  private static GoogleApiClient.ConnectionCallbacks m_connectionListener = new GoogleApiClient.ConnectionCallbacks() {
    @Override
    public void onConnected(Bundle connectionHint)
    {
      Log.i(TAG, "Google Play Services connected");
      Games.Requests.registerRequestListener(m_client, m_requestListener);
      Games.Quests.registerQuestUpdateListener(m_client, m_questUpdateListener);
      // Saving the flag makes the next client build reconnect without waiting for the user.
      setLoginFlag(true);
      onUserLogin();
    }

    @Override
    public void onConnectionSuspended(int cause)
    {
      Log.i(TAG, "Google Play Services disconnected");
      Games.Requests.unregisterRequestListener(m_client);
      // Clearing the flag means a later client build will not connect on its own unless autologin
      // is set.
      setLoginFlag(false);
    }
  };

  private static GoogleApiClient.OnConnectionFailedListener m_connectionFailedListener = new GoogleApiClient.OnConnectionFailedListener() {
    @Override
    public void onConnectionFailed(ConnectionResult result)
    {
      Log.e(TAG, "Google Play Services connection failed: " + result.getErrorCode() + ", " + result.getErrorMessage());
      // Without a resolution, the failure is only logged and the client stays disconnected.
      if (result.hasResolution()) {
        try
        {
          Log.i(TAG, "Google Play Services resolving");
          // The outcome arrives in onActivityResult with code 6000, where RESULT_OK calls login.
          result.startResolutionForResult(m_app, REQUEST_GAME_SERVICE_RESOLUTION);
        }
        catch (IntentSender.SendIntentException e)
        {
          Log.i(TAG, "Google Play Services reconnecting on error");
          // If the resolution intent cannot be sent, a plain connect is tried instead.
          m_client.connect();
        }
      }
    }
  };

  private static OnRequestReceivedListener m_requestListener = new OnRequestReceivedListener() {
    @Override
    public void onRequestReceived(GameRequest request)
    {
      switch (request.getType())
      {
        case GameRequest.TYPE_GIFT:
          String senderId   = request.getSender().getPlayerId();
          String senderName = request.getSender().getDisplayName();
          String curPlayerId = getPlayerId();

          // A gift is passed on only when a current player id exists and differs from the
          // sender's. getPlayerId returns an empty string rather than null when logged out.
          if ((curPlayerId != null) && (!curPlayerId.equals(senderId))) {
            try
            {
              // The payload is decoded as UTF-8 and handed to native code with the sender's
              // display name; an exception drops the gift.
              String stringData = new String(request.getData(), "UTF-8");
              Log.i(TAG, "Gift was received from: " + senderName);
              onGiftReceived(senderName, stringData);
            }
            catch(Exception exception)
            {
              Log.e(TAG, "Gift data load failed! " + exception.toString());
              break;
            }
          } else {
            Log.e(TAG, "Gift is from yourself!");
          }
          break;
      }
    }

    @Override
    public void onRequestRemoved(String request)
    {

    }
  };

  private static QuestUpdateListener m_questUpdateListener = new QuestUpdateListener() {
    @Override
    public void onQuestCompleted(Quest quest)
    {
      // Claims the milestone just reached, then passes its reward data, decoded as UTF-8, to
      // native code together with the quest id.
      Games.Quests.claim(m_client, quest.getQuestId(), quest.getCurrentMilestone().getMilestoneId());
      String reward = new String(quest.getCurrentMilestone().getCompletionRewardData(), Charset.forName("UTF-8"));
      Log.i(TAG, "Quest completed!");

      GameService.onQuestCompleted(quest.getQuestId(), reward);
    }
  };

  /**
   * Must run before resume and setGiftIcon, since they and the preference helpers read the
   * activity stored here.
   */
  public static void create(Activity context) {
    Log.i(TAG, "*** create ***");
    m_app = context;
  }

  public static void setAutologin(boolean autologin) {
    m_autologin = autologin;
  }

  /**
   * Takes a drawable resource id; until a decodable resource is set, sendGift does nothing.
   */
  public static void setGiftIcon(int gift_icon) {
    m_giftIcon = BitmapFactory.decodeResource(m_app.getResources(), gift_icon);
  }

  /**
   * Each resume rechecks Play Services. A client that already exists is kept, so the autologin
   * decision runs only once per client.
   */
  public static void resume() {
    checkServices();
  }

  public static void pause() {
  }

  public static void destroy() {
    logout();
    // The client holds the activity, so a new activity builds its own.
    m_client = null;
  }

  public static void onActivityResult(int requestCode, int resultCode, Intent data) {
    // Only a successful resolution retries the connection. A gift dialog closed with OK is
    // reported to native code as a sent gift.
    if ((requestCode == REQUEST_GAME_SERVICE_RESOLUTION) && (resultCode == Activity.RESULT_OK)) {
      login();
    } else if ((requestCode == REQUEST_GAME_SERVICE_GIFT) && (resultCode == Activity.RESULT_OK)) {
      onGiftSent();
    } else if ((resultCode == GamesActivityResultCodes.RESULT_RECONNECT_REQUIRED)
        && ((requestCode == REQUEST_GAME_SERVICE_LEADERBOARDS)
             || (requestCode == REQUEST_GAME_SERVICE_ACHIEVEMENTS)
             || (requestCode == REQUEST_GAME_SERVICE_QUESTS)
             || (requestCode == REQUEST_GAME_SERVICE_GIFT))
        ) {
      // When one of these screens reports that a reconnect is required, the session is closed and
      // the saved flag is cleared, so the next start will not connect on its own.
      logout();
      setLoginFlag(false);
    }
  }

  private static void checkServices() {
    int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(m_app);
    if (resultCode == ConnectionResult.SUCCESS) {
      initClient();
    } else {
      Log.e(TAG, "Google Play Services is not found");
      // Dropping the client makes isSupported return 0 and turns every guarded call into a no-op.
      m_client = null;
    }
  }

  private static void initClient() {
    // The client is built only while none exists; destroy or missing Play Services reset it to
    // null, so the next resume builds a fresh one.
    if (m_client == null) {
      m_client = new GoogleApiClient.Builder(m_app)
        .addApi(Games.API)
        .addApi(Plus.API)
        .addScope(Games.SCOPE_GAMES)
        .addScope(Plus.SCOPE_PLUS_LOGIN)
        .addConnectionCallbacks(m_connectionListener)
        .addOnConnectionFailedListener(m_connectionFailedListener).build();

      Log.i(TAG, "Google Play Services is available");
      if (m_autologin || getLoginFlag())
        login();
    }
  }

  private static void reconnect() {
    if (m_client != null) {
      // Disconnecting and then connecting forces a new session even if the current one still
      // counts as connected.
      m_client.disconnect();
      m_client.connect();
      Log.i(TAG, "Reconnect");
    }
  }

  private static void setLoginFlag(boolean flag) {
    SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(m_app);
    SharedPreferences.Editor edit = settings.edit();
    edit.putBoolean(LOGIN_FLAG_ID, flag);
    // apply writes to disk in the background, but the in-memory preferences change at once, so
    // getLoginFlag sees the new value immediately.
    edit.apply();
  }

  private static boolean getLoginFlag() {
    SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(m_app);
    return settings.getBoolean(LOGIN_FLAG_ID, false);
  }

  public static void login() {
    // Does nothing without a client or when already connected; the outcome arrives through the
    // connection listeners.
    if ((m_client != null) && (!m_client.isConnected())) {
      Log.i(TAG, "login");
      m_client.connect();
    }
  }

  /**
   * Returned as an int, 1 or 0, like isLoginedInt.
   */
  public static int isSupported() {
    return m_client!=null ? 1 : 0;
  }

  private static boolean isLogined() {
    return (m_client != null) && m_client.isConnected();
  }

  public static int isLoginedInt() {
    return isLogined() ? 1 : 0;
  }


  public static void logout() {
    if (isLogined()) {
      Log.i(TAG, "logout");
      m_client.disconnect();
    }
  }

  public static String getPlayerId() {
    return isLogined() ? Games.Players.getCurrentPlayerId(m_client) : "";
  }

  public static void showAchievements() {
    if (isLogined()) {
      try {
        Log.i(TAG, "Show achievements...");
        Intent intent = Games.Achievements.getAchievementsIntent(m_client);
        m_app.startActivityForResult(intent, REQUEST_GAME_SERVICE_ACHIEVEMENTS);
      } catch(SecurityException e) {
        // A SecurityException leads to a fresh connection attempt; other errors are ignored and
        // nothing is shown.
        reconnect();
      } catch(Exception ex) {
      }
    }
  }

  public static void unlockAchievement(String s_id) {
    if (isLogined()) {
      try {
        Log.i(TAG, "Unlock achievement: "+s_id);
        Games.Achievements.unlock(m_client, s_id);
      } catch (Exception ex) {
      }
    }
  }

  public static void queryCompleteAchievements() {
    if (isLogined()) {
      try {
        Log.i(TAG, "Querying complete achievements...");
        // The false argument asks for no forced reload; the callback runs later, after this method
        // has returned.
        PendingResult<Achievements.LoadAchievementsResult> result = Games.Achievements.load(m_client, false);

        result.setResultCallback(new ResultCallback<Achievements.LoadAchievementsResult>() {
          @Override
          public void onResult(Achievements.LoadAchievementsResult result) {
            if ((result != null)
                && (result.getStatus().getStatusCode() == GamesStatusCodes.STATUS_OK)
                && (result.getAchievements() != null))
            {
              // Collects unlocked ids, each followed by a space. For example, unlocked ids a1 and
              // a2 give "a1 a2 " with the trailing space, and no unlocked ones give an empty
              // string.
              StringBuilder achIds = new StringBuilder();
              AchievementBuffer achievementBuffer = result.getAchievements();
              for (Achievement achievement : achievementBuffer) {
                if (achievement.getState() == Achievement.STATE_UNLOCKED) {
                  achIds.append(achievement.getAchievementId()).append(" ");
                }
              }
              // The buffer is closed before the ids go to native code. A null result, a non-OK
              // status or missing achievements report nothing.
              achievementBuffer.close();
              onCompleteAchievementsReceived(achIds.toString());
            }
          }
        });
      } catch (Exception e) {
      }
    }
  }

  public static void showLeaderboard(String lid) {
    if (isLogined()) {
      try {
        Log.i(TAG, "Show leaderboard...");
        Intent intent = Games.Leaderboards.getLeaderboardIntent(m_client, lid);
        m_app.startActivityForResult(intent, REQUEST_GAME_SERVICE_LEADERBOARDS);
      } catch (SecurityException e) {
        reconnect();
      } catch (Exception ex) {
      }
    }
  }

  public static void sendScore(String lid, int value) {
    if (isLogined()) {
      try
      {
        Log.i(TAG, "Submit score [" + lid + "]: " + value);
        Games.Leaderboards.submitScore(m_client, lid, value);
      }
      catch (Exception ex)
      {
      }
    }
  }

  public static void showQuests() {
    if (isLogined()) {
      try
      {
        Log.i(TAG, "Show quests...");
        Intent intent = Games.Quests.getQuestsIntent(m_client, Quests.SELECT_ALL_QUESTS);
        m_app.startActivityForResult(intent, REQUEST_GAME_SERVICE_QUESTS);
      }
      catch (SecurityException e) {
        reconnect();
      } catch (Exception ex) {
      }
    }
  }

  public static void queryAvailableQuestsCount() {
    if (isLogined()) {
      try {
        Log.i(TAG, "Querying available quests...");
        PendingResult<Quests.LoadQuestsResult> result = Games.Quests.load(m_client,
            new int[] { Quests.SELECT_OPEN }, Quests.SORT_ORDER_ENDING_SOON_FIRST, false);
        result.setResultCallback(new ResultCallback<Quests.LoadQuestsResult>()
        {
          public void onResult(Quests.LoadQuestsResult result)
          {
            if ((result != null)
                && (result.getStatus().getStatusCode() == GamesStatusCodes.STATUS_OK)
                && (result.getQuests() != null))
            {
              Log.i(TAG, "Querying available quests = " + result.getQuests().getCount());
              onAvailableQuestsCount(result.getQuests().getCount());
              result.getQuests().close();
            }
          }
        });
      } catch (Exception e) {
      }
    }
  }

  public static void sendEvent(String eid, int value) {
    if (isLogined()) {
      try
      {
        Log.i(TAG, "Submit event [" + eid + "]: " + value);
        Games.Events.increment(m_client, eid, value);
      }
      catch (Exception ex)
      {
      }
    }
  }

  public static void sendGift(String caption, String sdata) {
    if (isLogined() && (m_giftIcon != null)) {
      try
      {
        Log.i(TAG, "Send gift...");
        // Encoded with the platform default charset, which is UTF-8 on Android, matching how the
        // request listener decodes gift data.
        byte[] data = sdata.getBytes();
        Intent intent = Games.Requests.getSendIntent(m_client,
            GameRequest.TYPE_GIFT, data, 7, m_giftIcon, caption);
        m_app.startActivityForResult(intent, REQUEST_GAME_SERVICE_GIFT);
      }
      catch (SecurityException e) {
        reconnect();
      } catch (Exception ex) {
      }
    }
  }

  /**
   * Implemented in native code and called from the listeners and result callbacks above.
   */
  public static native void onGiftReceived(String senderName, String stringData);

  public static native void onQuestCompleted(String questId, String reward);

  public static native void onAvailableQuestsCount(int questsCount);

  public static native void onGiftSent();

  public static native void onUserLogin();

  public static native void onCompleteAchievementsReceived(String achIds);
}
