/*
 * Checks that each GameAnalytics wrapper call reaches the SDK in order. init turns on both logs,
 * passes the build, and splits the semicolon-separated currency and item lists before the key and
 * secret.
 */
package com.evvofen.wrappers;

import static com.evvofen.wrappers.AppsFlyerProxyTest.log;
import static org.junit.Assert.assertEquals;

import com.evvofen.Started;
import org.junit.Test;

public class GameAnaliticsProxyTest extends Started {
  @Test
  public void launchSetsTheActivityAndInitAndEventsReachGameAnalytics() throws Exception {
    start(true);
    GameAnaliticsProxy.init("key", "secret", "1.0", "gold;gems", "gun;tank");
    GameAnaliticsProxy.logResIn("gold", 5, "gun", "g1");
    GameAnaliticsProxy.logResOut("gems", 2, "tank", "t1");
    GameAnaliticsProxy.logDesign("lvl");
    GameAnaliticsProxy.logDesignVal("lvl", 3);
    GameAnaliticsProxy.logError("e");
    GameAnaliticsProxy.logWarning("w");
    // Amounts arrive as doubles (5 becomes 5.0). logResIn maps to a Source flow and logResOut to a
    // Sink flow.
    assertEquals("initializeWithActivity\nsetEnabledInfoLog true\nsetEnabledVerboseLog true\nconfigureBuild 1.0\n"
        + "configureAvailableResourceCurrencies gold,gems\nconfigureAvailableResourceItemTypes gun,tank\n"
        + "initializeWithGameKey key secret\naddResourceEvent Source gold 5.0 gun g1\naddResourceEvent Sink gems 2.0 tank t1\n"
        + "addDesignEvent lvl\naddDesignEvent lvl 3.0\naddErrorEvent Error e\naddErrorEvent Warning w\n", log("GameAnalytics"));
  }
}
