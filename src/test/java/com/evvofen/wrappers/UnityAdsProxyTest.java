/*
 * Checks the Unity Ads wrapper. Once initKey has initialised the SDK, show and showEx play the
 * default video and a named zone, and each completed ad sends onReward to the engine. Before init
 * nothing plays, and a skipped ad gives no reward.
 */
package com.evvofen.wrappers;

import static com.evvofen.wrappers.AppsFlyerProxyTest.log;
import static org.junit.Assert.*;

import com.evvofen.Started;
import com.unity3d.ads.IUnityAdsListener;
import com.unity3d.ads.UnityAds;
import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

public class UnityAdsProxyTest extends Started {
  @Test
  public void initKeyInitialisesAndCompletedAdsReward() throws Exception {
    start(true);
    UnityAdsProxy.initKey("K1");
    UnityAdsProxy.show();
    UnityAdsProxy.showEx("zone");
    assertEquals("initialize K1\n", log("UnityAds"));
    assertTrue(log("dagor.unity.ads").contains("ready: video"));
    assertTrue(engine().contains("UnityAdsProxy.onReward(video)"));
    assertTrue(engine().contains("UnityAdsProxy.onReward(zone)"));
  }

  @Test
  public void notReadyShowsNothingAndAnUnfinishedAdGivesNoReward() throws Exception {
    // Resetting the SDK's static initialised flag makes the calls below run before any init.
    ReflectionHelpers.setStaticField(UnityAds.class, "s_initialized", false);
    start(true);
    UnityAdsProxy.show();
    UnityAdsProxy.showEx("zone");
    UnityAdsProxy.initKey("K1");
    IUnityAdsListener sdk = ReflectionHelpers.getStaticField(UnityAds.class, "s_listener");
    // The SDK's registered listener is called directly to report the zone ad as skipped.
    sdk.onUnityAdsFinish("zone", UnityAds.FinishState.SKIPPED);
    assertFalse(log("dagor").contains("UnityAdsProxy.onReward"));
    assertFalse(log("dagor.unity.ads").contains("start: "));
  }
}
