/*
 * Checks that the app starts PushService, which fetches a push token ending in the configured
 * sender id and shares it with SystemProxy. Also checks that a token refresh starts PushService
 * again and that an incoming push message becomes notification 100.
 */
package com.evvofen.market;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;

import com.evvofen.Started;
import com.evvofen.wrappers.SystemProxy;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class PushServiceTest extends Started {
  /**
   * Consumes the next service start recorded by the application and asserts that it targets
   * PushService.
   */
  static Intent started() {
    Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
    assertEquals(PushService.class.getName(), intent.getComponent().getClassName());
    return intent;
  }

  @Test
  public void startFetchesThePushTokenAndSavesIt() throws Exception {
    start(true);
    Intent intent = started();
    assertEquals("", SystemProxy.getPushToken());
    Robolectric.buildService(PushService.class, intent).create().startCommand(0, 1);
    // The token arrives asynchronously, so the main looper is run up to 200 times until it is set.
    for (int i = 0; i < 200 && PushService.getPushToken().isEmpty(); i++)
      idle();
    assertTrue(PushService.getPushToken().endsWith(":YOUR_GCM_SENDER_ID"));
    assertEquals(PushService.getPushToken(), SystemProxy.getPushToken());
  }

  @Test
  public void tokenRefreshStartsPushServiceAgain() throws Exception {
    start(true);
    // Clearing earlier starts makes started() see only the one the listener causes.
    shadowOf(RuntimeEnvironment.getApplication()).clearStartedServices();
    Robolectric.buildService(PushServiceListener.class).create().startCommand(0, 1);
    started();
  }

  @Test
  public void incomingMessageIsShownAsANotification() {
    Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("from", "s").putExtra("msg", "hi");
    Robolectric.buildService(PushServiceReceiver.class, push).create().startCommand(0, 1);
    Application app = RuntimeEnvironment.getApplication();
    Notification n = shadowOf((NotificationManager) app.getSystemService("notification")).getNotification(100);
    // The msg extra becomes the notification text.
    assertEquals("War Conflict", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
    assertEquals("hi", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
  }
}
