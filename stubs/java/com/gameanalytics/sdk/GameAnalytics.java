// Stand-in for the GameAnalytics SDK (nothing is sent): logs each call and its arguments.
package com.gameanalytics.sdk;

import android.text.TextUtils;
import android.util.Log;

public class GameAnalytics
{
  private static final String TAG = "GameAnalytics";

  public static void setEnabledInfoLog(boolean flag)
  {
    Log.i(TAG, "setEnabledInfoLog " + flag);
  }

  public static void setEnabledVerboseLog(boolean flag)
  {
    Log.i(TAG, "setEnabledVerboseLog " + flag);
  }

  public static void configureBuild(String build)
  {
    Log.i(TAG, "configureBuild " + build);
  }

  public static void configureAvailableResourceCurrencies(String[] currencies)
  {
    Log.i(TAG, "configureAvailableResourceCurrencies " + TextUtils.join(",", currencies));
  }

  public static void configureAvailableResourceItemTypes(String[] itemTypes)
  {
    Log.i(TAG, "configureAvailableResourceItemTypes " + TextUtils.join(",", itemTypes));
  }

  /**
   * The GameAnalytics SDK rejects keys of the wrong length or characters and drops events before a
   * successful initialize; this stub accepts any keys and logs every call.
   */
  public static void initializeWithGameKey(String gameKey, String secretKey)
  {
    Log.i(TAG, "initializeWithGameKey " + gameKey + " " + secretKey);
  }

  public static void addResourceEventWithFlowType(GAResourceFlowType flowType, String currency, float amount, String itemType, String itemId)
  {
    Log.i(TAG, "addResourceEvent " + flowType + " " + currency + " " + amount + " " + itemType + " " + itemId);
  }

  public static void addDesignEventWithEventId(String eventId)
  {
    Log.i(TAG, "addDesignEvent " + eventId);
  }

  public static void addDesignEventWithEventId(String eventId, double value)
  {
    Log.i(TAG, "addDesignEvent " + eventId + " " + value);
  }

  public static void addErrorEventWithSeverity(GAErrorSeverity severity, String message)
  {
    Log.i(TAG, "addErrorEvent " + severity + " " + message);
  }
}
