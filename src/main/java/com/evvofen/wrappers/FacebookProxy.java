/*
 * Bridges Facebook login and Graph API queries to native code. init creates a callback manager,
 * and the login result reaches it only if the activity forwards onActivityResult here; a
 * successful login calls the native onUserLogin. Login state is read from the SDK's current access
 * token on every check, so each query returns early when nobody is logged in. A query builds a
 * GraphRequest on the caller's thread and posts it to the activity's UI thread, where it runs
 * asynchronously; its callback parses the JSON and reports back through native methods. init must
 * run first, because the stored activity is needed both to log in and to post requests.
 */
package com.evvofen.wrappers;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

import java.util.Arrays;

import org.json.JSONException;

public class FacebookProxy
{
  private static final String TAG = "dagor.facebook";

  /**
   * Activity stored by init; it is used to start login and to post Graph requests to its UI
   * thread, and it stays null until init runs.
   */
  private static Activity m_app;
  /**
   * Routes activity results to the login callback; while it is null, onActivityResult drops them.
   */
  private static CallbackManager m_callbackManager;

  public static native void onUserLogin();
  public static native void onUserLogout();
  public static native void onPageFriendLikes(int friend_likes);
  public static native void onPageMyLike();

  public static void init(Activity app)
  {
    Log.i(TAG, "[Facebook] Init");
    m_app = app;

    m_callbackManager = CallbackManager.Factory.create();

    // Cancel and error only log, so native code is told about a successful login and nothing else.
    LoginManager.getInstance().registerCallback(m_callbackManager,
        new FacebookCallback<LoginResult>() {
          @Override
          public void onSuccess(LoginResult loginResult)
          {
            Log.i(TAG, "[Facebook] Login ok.");
            onUserLogin();
          }

          @Override
          public void onCancel()
          {
            Log.i(TAG, "[Facebook] Login cancelled.");
          }

          @Override
          public void onError(FacebookException e)
          {
            Log.i(TAG, "[Facebook] Failed to login:" + e.getMessage());
          }
        });
  }

  public static void onResume(Activity app)
  {
  }

  public static void onPause(Activity app)
  {
  }

  /**
   * Must be called from the activity's onActivityResult, otherwise the login flow never reaches
   * the callback registered in init.
   */
  public static void onActivityResult(int requestCode, int resultCode, Intent data)
  {
    if (m_callbackManager != null)
      m_callbackManager.onActivityResult(requestCode, resultCode, data);
  }

  public static boolean isLogined()
  {
    return AccessToken.getCurrentAccessToken() != null;
  }

  /**
   * Same check as isLogined, returned as 1 or 0 for native callers.
   */
  public static int fbIsLogined()
  {
    int res = isLogined() ? 1 : 0;
    Log.i(TAG, "[Facebook] CHECK LOGIN (" + res + ")");
    return res;
  }

  /**
   * Gives an empty string rather than null when no token exists.
   */
  public static String fbGetUserId()
  {
    AccessToken token = AccessToken.getCurrentAccessToken();
    if (token == null)
      return "";
    return token.getUserId();
  }

  /***** LOGIN *****/

  public static void fbLogin()
  {
    // Skips login when a token already exists, so repeated calls do not reopen the login flow.
    if (!isLogined())
    {
      Log.i(TAG, "[Facebook] Login");
      LoginManager.getInstance().logInWithReadPermissions(m_app, Arrays.asList("user_friends", "user_likes"));
    }
  }

  /**
   * onUserLogout fires only if a token existed, so calling this twice notifies native code once.
   */
  public static void fbLogout()
  {
    if (isLogined())
    {
      Log.i(TAG, "[Facebook] Logout");
      LoginManager.getInstance().logOut();
      onUserLogout();
    }
  }

  /***** FRIENDS *****/

  public static void fbQueryFriendsList(String page_id)
  {
    if (!isLogined())
      return;
    Log.i(TAG, "[Facebook] Getting friends list...");

    GraphRequest request = new GraphRequest(AccessToken.getCurrentAccessToken(), "me/friends", null, HttpMethod.GET,
        new GraphRequest.Callback() {
          @Override
          public void onCompleted(GraphResponse response) {
          /* handle the result */
            if (response.getError() != null || response.getJSONObject() == null)
            {
              Log.e(TAG, "[Facebook] ERROR: Failed to get friends list!");
              return;
            }
          }
        });

    m_app.runOnUiThread(new RunnableRequest(request));
  }

  public static void fbQueryFriendLikes(String page_id)
  {
    if (!isLogined())
      return;
    Log.i(TAG, "[Facebook] Getting friends likes...");

    Bundle params = new Bundle();
    // Asks the page node for the friends_who_like context; the count is then read from
    // context.friends_who_like.summary.total_count.
    params.putString("fields", "context.fields(friends_who_like)");

    GraphRequest request = new GraphRequest(AccessToken.getCurrentAccessToken(), page_id, params, HttpMethod.GET,
        new GraphRequest.Callback() {
          @Override
          public void onCompleted(GraphResponse response) {
          /* handle the result */
            if (response.getError() != null || response.getJSONObject() == null)
            {
              Log.e(TAG, "[Facebook] ERROR: Failed to get friends likes!");
              return;
            }

            try
            {
              // A missing level anywhere in this path throws JSONException, which is logged below
              // and makes no native call; a total_count of 3 calls onPageFriendLikes(3).
              int friend_likes = response.getJSONObject().getJSONObject("context")
                  .getJSONObject("friends_who_like").getJSONObject("summary").getInt("total_count");

              Log.i(TAG, "[Facebook] friends likes = " + friend_likes);
              onPageFriendLikes(friend_likes);
            } catch (JSONException e)
            {
              Log.e(TAG, "[Facebook] EXCEPTION: Failed to get friends likes: " + e.getMessage());
            }
          }
        });

    m_app.runOnUiThread(new RunnableRequest(request));
  }

  public static void fbQueryMyLike(String page_id)
  {
    if (!isLogined())
      return;
    Log.i(TAG, "[Facebook] Checking my like...");

    // Looks for page_id among the user's likes; the data array holds the match, so its length is 0
    // when the page is not liked.
    GraphRequest request = new GraphRequest(AccessToken.getCurrentAccessToken(), "me/likes/" + page_id, null,
        HttpMethod.GET, new GraphRequest.Callback() {
          @Override
          public void onCompleted(GraphResponse response) {
          /* handle the result */
            if (response.getError() != null || response.getJSONObject() == null)
            {
              Log.e(TAG, "[Facebook] ERROR: Failed to get my like!");
              return;
            }

            try
            {
              int my_likes = response.getJSONObject().getJSONArray("data").length();

              Log.i(TAG, "[Facebook] my like = " + my_likes);
              // Only a positive count is reported, so native code gets no call for a page that is
              // not liked, just as for a failed request.
              if (my_likes > 0)
                onPageMyLike();
            } catch (JSONException e)
            {
              Log.e(TAG, "[Facebook] EXCEPTION: Failed to get my like with json exception: " + e.getMessage());
            }
          }
        });

    m_app.runOnUiThread(new RunnableRequest(request));
  }

  /**
   * Holds a prepared request so it can be posted to the UI thread, where executeAsync starts it.
   */
  private static class RunnableRequest implements Runnable
  {
    private GraphRequest m_request;

    public RunnableRequest(GraphRequest request)
    {
      m_request = request;
    }

    public void run()
    {
      m_request.executeAsync();
    }
  }

  /**
   * When logged out, this only starts login and does not open the page, so the caller has to call
   * again after onUserLogin. When logged in, it opens the page URL through SystemProxy rather than
   * making a Graph call.
   */
  public static void fbLike(String page_id)
  {
    if (!isLogined())
    {
      Log.i(TAG, "[Facebook] LIKE - TRY LOGIN");
      fbLogin();
    }
    else
    {
      Log.i(TAG, "[Facebook] LIKE NOW");
      SystemProxy.openURL("http://facebook.com/" + page_id + "/");
    }
  }
}
