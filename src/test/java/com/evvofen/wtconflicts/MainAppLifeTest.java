/*
 * Checks that MainApp's lifecycle and result callbacks reach each subsystem. Pause and stop pause
 * the engine, drop the billing receiver, stop metrics and Flurry, and enable notification display.
 * Start and resume reverse each of these, set up the game service and scan for cheat processes.
 * Activity results are routed by request code to the game service, Facebook and billing, and
 * destroy stops the rest before the process exits. last reads the newest message under a log tag,
 * and flag reads a static boolean field.
 */
package com.evvofen.wtconflicts;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.content.Intent;

import com.evvofen.Started;
import com.evvofen.dagor.BackService;
import com.evvofen.market.Billing;
import com.evvofen.market.GameService;
import com.evvofen.wrappers.FlurryProxy;
import com.evvofen.wrappers.NotifsProxy;
import com.evvofen.wrappers.YaMetricaProxy;
import com.facebook.internal.CallbackManagerImpl;

import java.security.Permission;
import java.util.Collections;
import java.util.List;
import java.util.Timer;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

public class MainAppLifeTest extends Started {
  static String last(String tag) {
    List<ShadowLog.LogItem> l = ShadowLog.getLogsForTag(tag);
    // Throws an index error if nothing has been logged under the tag.
    return l.get(l.size() - 1).msg;
  }

  static boolean flag(Class<?> c, String f) {
    return ReflectionHelpers.getStaticField(c, f);
  }

  @Test
  public void lifeCycleReachesEachPart() throws Exception {
    start(true);
    ShadowApplication device = shadowOf(app.getApplication());
    Intent purchases = new Intent("com.android.vending.billing.PURCHASES_UPDATED");
    FlurryProxy.start("KEY");
    controller.pause().stop();
    assertEquals("Engine.pause()", last("dagor"));
    assertFalse(device.hasReceiverForIntent(purchases));
    assertFalse(flag(YaMetricaProxy.class, "m_started"));
    assertTrue(flag(NotifsProxy.class, "m_enabledShow"));
    assertEquals("onEndSession", last("FlurryAgent"));

    // The client is cleared so that isSupported returning 1 after resume shows resume set it up
    // again.
    ReflectionHelpers.setStaticField(GameService.class, "m_client", null);
    RunningAppProcessInfo cheat = new RunningAppProcessInfo("net.gameguardian", 9, null);
    shadowOf(app.getSystemService(android.app.ActivityManager.class)).setProcesses(Collections.singletonList(cheat));
    controller.start().resume();
    assertEquals("onStartSession", last("FlurryAgent"));
    assertEquals("Engine.resume()", last("dagor"));
    assertTrue(device.hasReceiverForIntent(purchases));
    assertTrue(flag(YaMetricaProxy.class, "m_started"));
    assertFalse(flag(NotifsProxy.class, "m_enabledShow"));
    assertEquals(1, GameService.isSupported());
    // The cheat dialog appears only after the posted work runs.
    idle();
    assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().startsWith("Memory hack"));

    app.onBackPressed();
    // Back reaches the engine as a queued key event, which arrives later and so is awaited.
    awaitEngine("Engine.queueKeyEvent(27, 0)");
  }

  @Test
  public void activityResultsReachGameServiceFacebookAndBilling() throws Exception {
    start(true);
    assertEquals(1, GameService.isLoginedInt());
    // This result code on the leaderboard request is expected to leave the player logged out.
    app.onActivityResult(GameService.REQUEST_GAME_SERVICE_LEADERBOARDS, 10001, null);
    assertEquals(0, GameService.isLoginedInt());
    app.onActivityResult(CallbackManagerImpl.RequestCodeOffset.Login.toRequestCode(), Activity.RESULT_CANCELED, null);
    assertEquals("[Facebook] Login cancelled.", last("dagor.facebook"));
    // Request 1005 goes to billing, where a cancelled result is reported to the engine as purchase
    // error 20.
    app.onActivityResult(1005, Activity.RESULT_CANCELED, null);
    assertEquals("Billing.onPurchaseError(20)", last("dagor"));
  }

  @Test
  public void destroyStopsEachPartThenEndsTheProcess() throws Exception {
    start(true);
    // With a timer in place, destroy is expected to stop the background service, checked below.
    ReflectionHelpers.setStaticField(BackService.class, "m_timer", new Timer(true));
    Object billing = ReflectionHelpers.getStaticField(Billing.class, "m_serviceConn");
    // The security manager allows everything except System.exit, which it turns into an exception,
    // so the exit at destroy lands in the catch instead of ending the test JVM.
    System.setSecurityManager(new SecurityManager() {
      @Override
      public void checkPermission(Permission p) {
      }

      @Override
      public void checkExit(int status) {
        throw new SecurityException("exit");
      }
    });
    try {
      controller.pause().stop().destroy();
      fail();
    } catch (SecurityException e) {
    } finally {
      // Removed in finally so later tests run without it.
      System.setSecurityManager(null);
    }
    assertEquals(0, GameService.isLoginedInt());
    assertNotNull(shadowOf(app).getNextStoppedService());
    // The billing connection captured before destroy must be among the unbound ones.
    assertTrue(shadowOf(app.getApplication()).getUnboundServiceConnections().contains(billing));
  }
}
