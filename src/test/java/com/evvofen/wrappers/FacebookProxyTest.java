/*
 * Checks the Facebook wrapper in both login states. Each test first sets or clears the SDK's
 * current access token through loggedIn. It then calls the static FacebookProxy methods and checks
 * three things: the activity they start, the lines logged under the dagor.facebook tag, and the
 * calls that reach the engine. loginActivity is the shared check that the next activity started
 * for a result is the SDK's login screen asking for friends and likes.
 */
package com.evvofen.wrappers;

import static com.evvofen.wrappers.AppsFlyerProxyTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import com.evvofen.Started;
import com.facebook.AccessToken;
import com.facebook.FacebookActivity;
import com.facebook.FacebookSdk;
import java.util.Arrays;
import java.util.HashSet;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.util.ReflectionHelpers;

public class FacebookProxyTest extends Started {
  /**
   * Starts the app, then drops the activity launches recorded so far, so later checks see only
   * what the wrapper starts; with in set, the token belongs to user u5 under the SDK's application
   * id.
   */
  void loggedIn(boolean in) throws Exception {
    start(true);
    shadowOf(app).clearNextStartedActivities();
    AccessToken.setCurrentAccessToken(in ? new AccessToken("t", FacebookSdk.getApplicationId(), "u5", null, null, null, null, null) : null);
  }

  IntentForResult loginActivity() {
    IntentForResult r = shadowOf(app).getNextStartedActivityForResult();
    // Checks the request code, the target activity and the requested permissions of the launch.
    assertEquals(64206, r.requestCode);
    assertEquals(FacebookActivity.class.getName(), r.intent.getComponent().getClassName());
    Object request = r.intent.getBundleExtra("com.facebook.LoginFragment:Request").get("request");
    // The request object is read by reflection, and its permissions field must equal exactly this
    // two-element set.
    assertEquals(new HashSet<>(Arrays.asList("user_friends", "user_likes")), ReflectionHelpers.getField(request, "permissions"));
    return r;
  }

  @Test
  public void loginStartsFacebooksActivityWhoseResultReachesTheSdk() throws Exception {
    loggedIn(false);
    FacebookProxy.fbLogin();
    // Handing back a cancelled result lets the SDK's login callback log the cancel line awaited
    // next.
    shadowOf(app).receiveResult(loginActivity().intent, Activity.RESULT_CANCELED, null);
    await(() -> log("dagor.facebook"), "[Facebook] Login cancelled.");
  }

  @Test
  public void notLoggedInQueriesDoNothingAndLikeLogsIn() throws Exception {
    loggedIn(false);
    assertEquals(0, FacebookProxy.fbIsLogined());
    assertEquals("", FacebookProxy.fbGetUserId());
    FacebookProxy.fbQueryFriendsList("p");
    FacebookProxy.fbQueryFriendLikes("p");
    FacebookProxy.fbQueryMyLike("p");
    FacebookProxy.fbLogout();
    FacebookProxy.fbLike("p");
    // With no token, fbLike is expected to start the login screen instead of opening the page.
    loginActivity();
    // Idling the main looper many times gives any work the queries posted a chance to log a
    // failure, which must not happen while logged out.
    for (int i = 0; i < 100; i++)
      idle();
    assertFalse(log("dagor.facebook").contains("Failed"));
    assertFalse(engine().contains("FacebookProxy.onUserLogout()"));
  }

  @Test
  public void loggedInLikeOpensThePageQueriesAskGraphAndLogoutTellsTheEngine() throws Exception {
    loggedIn(true);
    assertEquals(1, FacebookProxy.fbIsLogined());
    assertEquals("u5", FacebookProxy.fbGetUserId());
    FacebookProxy.fbLogin();
    FacebookProxy.fbLike("p");
    assertEquals("http://facebook.com/p/", shadowOf(app).getNextStartedActivity().getDataString());
    // Only the page view is started, so fbLogin with a token already set starts no login screen.
    assertNull(shadowOf(app).getNextStartedActivity());
    FacebookProxy.fbQueryFriendsList("p");
    FacebookProxy.fbQueryFriendLikes("p");
    FacebookProxy.fbQueryMyLike("p");
    // Each of the three queries is expected to end in its own error line.
    for (String what : new String[] {"friends list", "friends likes", "my like"})
      await(() -> log("dagor.facebook"), "[Facebook] ERROR: Failed to get " + what + "!");
    FacebookProxy.fbLogout();
    assertNull(AccessToken.getCurrentAccessToken());
    assertTrue(engine().contains("FacebookProxy.onUserLogout()"));
  }
}
