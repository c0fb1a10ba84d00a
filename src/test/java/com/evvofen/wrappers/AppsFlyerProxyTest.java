/*
 * Checks that purchases and events from the app reach the AppsFlyer SDK, by reading what the SDK
 * logged or wrote to its request cache. Both arrive asynchronously, so await() keeps running the
 * main looper until the wanted text shows up.
 */
package com.evvofen.wrappers;

import static org.junit.Assert.*;

import android.content.Intent;
import com.appsflyer.AppsFlyerLib;
import com.appsflyer.AppsFlyerProperties;
import com.evvofen.Started;
import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.Callable;
import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

public class AppsFlyerProxyTest extends Started {
  static String log(String tag) {
    String s = "";
    for (ShadowLog.LogItem l : ShadowLog.getLogsForTag(tag))
      s += l.msg + "\n";
    return s;
  }

  /**
   * Polls up to 4000 times, with each idle sleeping 5 ms, until part appears. It then asserts with
   * the last text as the message and returns a fresh read.
   */
  static String await(Callable<String> c, String part) throws Exception {
    for (int i = 0; i < 4000 && !c.call().contains(part); i++)
      idle();
    assertTrue(c.call(), c.call().contains(part));
    return c.call();
  }

  String sdk(String part) throws Exception {
    return await(() -> log("AppsFlyer_4.8.13"), part);
  }

  Intent purchase(String... extras) {
    Intent i = new Intent();
    // Extras come as key, value pairs; an odd count throws on the missing value.
    for (int k = 0; k < extras.length; k += 2)
      i.putExtra(extras[k], extras[k + 1]);
    return i;
  }

  @Test
  public void purchaseGoesToAppsFlyerValidation() throws Exception {
    AppsFlyerLib.getInstance().setDebugLog(true); // SDK logs its requests
    start(true);
    app.onPurchaseDone(purchase("P_KEY", "k1", "P_DATA", "d1", "P_SIGNATURE", "s1", "P_PRICE", "1.99", "P_CURRENCY", "USD"));
    assertTrue(sdk("").contains("Validate in app called with parameters: d1 1.99 USD"));
    String sent = sdk("\"currency\":\"USD\"");
    for (String p : new String[] {"\"price\":\"1.99\"", "\"public-key\":\"k1\"", "\"signature\":\"s1\"", "\"sig-data\":\"d1\""})
      assertTrue(sent.contains(p));
    // The test ends once the proxy has logged a validation error.
    await(() -> log("dagor.appsflyer"), "Purchase validation ERROR: ");
  }

  @Test
  public void purchaseWithoutPriceSendsEmptyStringsAndWithoutKeyDataOrSignatureNothing() throws Exception {
    AppsFlyerLib.getInstance().setDebugLog(true);
    start(true);
    app.onPurchaseDone(purchase("P_DATA", "d", "P_SIGNATURE", "s"));
    app.onPurchaseDone(purchase("P_KEY", "k", "P_SIGNATURE", "s"));
    app.onPurchaseDone(purchase("P_KEY", "k", "P_DATA", "d"));
    // A purchase missing any one of key, data and signature is not handed on at all.
    assertFalse(log("dagor.appsflyer").contains("handle_purchase"));
    app.onPurchaseDone(purchase("P_KEY", "k", "P_DATA", "d2", "P_SIGNATURE", "s"));
    // A missing price and currency are sent as empty strings, hence the two spaces after d2.
    assertTrue(sdk("").contains("Validate in app called with parameters: d2  \n"));
    assertTrue(sdk("\"currency\":\"\"").contains("\"price\":\"\""));
  }

  @Test
  public void initStartsTrackingAndEventsReachTheSdk() throws Exception {
    // The SDK's dev key property survives from earlier tests, so it is removed to make start set
    // it again.
    AppsFlyerProperties.getInstance().remove("AppsFlyerKey");
    start(true);
    Callable<String> cache = () -> {
      String s = "";
      File[] files = new File(app.getFilesDir(), "AFRequestCache").listFiles();
      for (int i = 0; files != null && i < files.length; i++)
        s += new String(Files.readAllBytes(files[i].toPath()));
      return s;
    };
    AppsFlyerProxy.setUserId("u7");
    AppsFlyerProxy.logEvent("e1");
    AppsFlyerProxy.logEventParam("e2", "p", 5);
    // e2 is awaited first and then e1, so the returned text holds both.
    String sent = await(cache, "\"eventName\":\"e2\"");
    sent = await(cache, "\"eventName\":\"e1\"");
    // logEventParam sends its one parameter as a JSON map, and logEvent sends an empty one.
    assertTrue(sent.contains("\"eventValue\":\"{\\\"p\\\":5}\""));
    assertTrue(sent.contains("\"eventValue\":\"{}\""));
    assertTrue(sent.contains("\"appsflyerKey\":\"YOUR_APPSFLYER_DEV_KEY\""));
    assertTrue(sent.contains("\"appUserId\":\"u7\""));
  }
}
