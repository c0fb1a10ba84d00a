package com.evvofen;

import static org.junit.Assert.assertTrue;

import android.os.Looper;
import android.os.SystemClock;

import com.evvofen.wtconflicts.MainApp;

import java.util.ArrayList;
import java.util.List;

import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import device.Launcher;

/** Base of the tests: the app as README's start launches it, and the engine stand-in's calls. */
@RunWith(RobolectricTestRunner.class)
public abstract class Started {
  protected ActivityController<MainApp> controller;
  protected MainApp app;

  /** Starts MainApp on a device with the Play Store, the storage permission granted or refused. */
  protected MainApp start(boolean grantStorage) throws Exception {
    newProcess();
    // true puts the Play Store on the device; BillingTest passes false to launch without the
    // billing service.
    Launcher.setUpDevice(true);
    controller = Launcher.launch(grantStorage);
    return app = controller.get();
  }

  /** Statics carry over between tests of one run; the app's process state starts afresh. */
  protected static void newProcess() throws Exception {
    ReflectionHelpers.setStaticField(com.evvofen.wrappers.SystemProxy.class, "dialogShown", false);
    ReflectionHelpers.setStaticField(Class.forName("com.evvofen.dagor.GameRenderer"), "m_inited", false);
    ReflectionHelpers.setStaticField(com.evvofen.market.Billing.class, "m_receiverRegistered", false);
    ReflectionHelpers.setStaticField(com.evvofen.market.GameService.class, "m_client", null);
  }

  /** What reached the engine stand-in, in order. */
  public static List<String> engine() {
    List<String> calls = new ArrayList<>();
    // Engine calls are the log messages under tag "dagor", in the order they were logged.
    for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("dagor"))
      calls.add(item.msg);
    return calls;
  }

  /** Waits, running the main looper, until the engine has been sent call. */
  public static void awaitEngine(String call) throws InterruptedException {
    // Polls for at most 10000 ms of SystemClock uptime; the assert then fails and lists every
    // engine call so far.
    for (long end = SystemClock.uptimeMillis() + 10000; !engine().contains(call) && SystemClock.uptimeMillis() < end; )
      idle();
    assertTrue(call + " not in " + engine(), engine().contains(call));
  }

  public static void idle() throws InterruptedException {
    ShadowLooper.idleMainLooper();
    // The real sleep gives work on other threads time to log between runs of the looper.
    Thread.sleep(5);
  }
}
