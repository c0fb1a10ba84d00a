// Stand-in for the GameAnalytics SDK's platform setup; only logs the call.
package com.gameanalytics.sdk;

import android.app.Activity;
import android.util.Log;

public class GAPlatform
{
  public static void initializeWithActivity(Activity activity)
  {
    Log.i("GameAnalytics", "initializeWithActivity");
  }
}
