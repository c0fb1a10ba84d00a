/*
 * Checks the system queries and actions the engine calls: URL opening, locale, account, market
 * type, model and stored push token. It also covers starting the background service, the
 * clipboard, SIM data gated on SIM state, and the running-process scan that shows a fatal error
 * dialog.
 */
package com.evvofen.wrappers;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.*;
import android.app.*;
import android.content.*;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.evvofen.Started;
import com.evvofen.dagor.BackService;

import java.util.*;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowTelephonyManager;
import org.robolectric.util.ReflectionHelpers;

public class SystemProxyTest extends Started {
  @Test
  public void answersTheEngine() throws Exception {
    start(true);
    shadowOf(app).clearNextStartedActivities();
    SystemProxy.openURL("http://x/");
    assertEquals("http://x/", shadowOf(app).getNextStartedActivity().getDataString());
    // The Google-type account added here is what getAccount is expected to return.
    shadowOf(AccountManager.get(app)).addAccount(new Account("p@g.com", "com.google"));
    // The push token is read from the PushService shared preferences under push_token.
    app.getSharedPreferences("PushService", 0).edit().putString("push_token", "tok").commit();
    assertEquals(Arrays.asList("en", "", "p@g.com", 1, Build.MODEL, "tok"),
        Arrays.asList(SystemProxy.getLocale(), SystemProxy.getUID(), SystemProxy.getAccount(), SystemProxy.getMarketType(),
            SystemProxy.getDeviceModel(), SystemProxy.getPushToken()));
    ReflectionHelpers.setStaticField(BackService.class, "m_timer", null);
    shadowOf(app).clearStartedServices();
    SystemProxy.startService(1);
    assertEquals(BackService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    ClipboardProxy.setText("id42");
    assertEquals("id42", ((ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip().getItemAt(0).getText());
  }

  @Test
  public void simOperatorOnlyWhenReady() throws Exception {
    start(true);
    ShadowTelephonyManager tm = shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE));
    tm.setSimOperator("25001");
    tm.setSimOperatorName("MTS");
    tm.setSimState(TelephonyManager.SIM_STATE_READY);
    // With the SIM ready both operator values come through; once it is absent both must be empty
    // strings.
    assertEquals("25001 MTS", SystemProxy.getSimOperator() + " " + SystemProxy.getSimOperatorName());
    tm.setSimState(TelephonyManager.SIM_STATE_ABSENT);
    assertEquals("", SystemProxy.getSimOperator() + SystemProxy.getSimOperatorName());
  }

  @Test
  public void cheatAppShowsTheErrorOnce() throws Exception {
    start(true);
    ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo("com.example", 1, null);
    ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
    shadowOf(am).setProcesses(Collections.singletonList(process));
    SystemProxy.checkCheatApps();
    assertNull(ShadowAlertDialog.getLatestAlertDialog());
    // Renaming the same process object is enough for the next scan to show the error.
    process.processName = "org.aqua.gg:hack";
    SystemProxy.checkCheatApps();
    AlertDialog error = ShadowAlertDialog.getLatestAlertDialog();
    assertEquals("Memory hack application detected! \nShutdown it and try again.", shadowOf(error).getMessage());
    // A second error while the first is showing must not replace it.
    SystemProxy.showError("other");
    assertSame(error, ShadowAlertDialog.getLatestAlertDialog());
    // Confirming the error finishes the activity.
    error.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    idle();
    assertTrue(app.isFinishing());
  }
}
