/*
 * Static wrappers that forward game telemetry to the GameAnalytics SDK, keeping no state of their
 * own. setActivity hands the SDK its Android activity, init configures and starts it, and the log
 * methods then record resource flows, design events and error events.
 */
package com.evvofen.wrappers;

import android.app.Activity;
import android.util.Log;

import com.gameanalytics.sdk.GAErrorSeverity;
import com.gameanalytics.sdk.GAPlatform;
import com.gameanalytics.sdk.GAResourceFlowType;
import com.gameanalytics.sdk.GameAnalytics;

public class GameAnaliticsProxy
{
  private static final String TAG = "dagor.gameanalytics";

  public static void setActivity(Activity act)
  {
    GAPlatform.initializeWithActivity(act);
  }

  public static void init(String key, String secret, String build, String currencies, String item_types)
  {
    Log.i(TAG, "Init GameAnalitics...");

    GameAnalytics.setEnabledInfoLog(true);
    GameAnalytics.setEnabledVerboseLog(true);
    
    GameAnalytics.configureBuild(build);
    // Each list arrives as one semicolon-separated string, so "gold;gems" becomes {"gold",
    // "gems"}; a null argument throws NullPointerException here.
    GameAnalytics.configureAvailableResourceCurrencies(currencies.split(";"));
    GameAnalytics.configureAvailableResourceItemTypes(item_types.split(";"));
    
    // Runs after every configure call, so the build, currencies and item types are already set
    // when the SDK starts.
    GameAnalytics.initializeWithGameKey(key, secret);
  }

  public static void logResIn(String currency, int price, String item_type, String item_id)
  {
    // Source marks resources gained; logResOut sends the same fields as a Sink, meaning resources
    // spent.
    GameAnalytics.addResourceEventWithFlowType(GAResourceFlowType.Source, currency, price, item_type, item_id);
  }

  public static void logResOut(String currency, int price, String item_type, String item_id)
  {
    GameAnalytics.addResourceEventWithFlowType(GAResourceFlowType.Sink, currency, price, item_type, item_id);
  }

  public static void logDesign(String id)
  {
    GameAnalytics.addDesignEventWithEventId(id);
  }

  public static void logDesignVal(String id, int val)
  {
    GameAnalytics.addDesignEventWithEventId(id, val);
  }
  
  public static void logError(String err)
  {
    GameAnalytics.addErrorEventWithSeverity(GAErrorSeverity.Error, err);
  }

  public static void logWarning(String err)
  {
    GameAnalytics.addErrorEventWithSeverity(GAErrorSeverity.Warning, err);
  }

}
