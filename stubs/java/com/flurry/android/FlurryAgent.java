// Stand-in for the Flurry analytics agent: logs sessions and events, sends nothing.
package com.flurry.android;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public class FlurryAgent
{
  private static final String TAG = "FlurryAgent";

  public static void init(Context context, String apiKey)
  {
    Log.i(TAG, "init " + apiKey);
  }

  public static void onStartSession(Context context)
  {
    Log.i(TAG, "onStartSession");
  }

  public static void onEndSession(Context context)
  {
    Log.i(TAG, "onEndSession");
  }

  public static void logEvent(String eventId)
  {
    Log.i(TAG, "logEvent " + eventId);
  }

  public static void logEvent(String eventId, Map<String, String> parameters)
  {
    Log.i(TAG, "logEvent " + eventId + " " + parameters);
  }
}
