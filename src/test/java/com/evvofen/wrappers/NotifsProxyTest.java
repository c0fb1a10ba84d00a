/*
 * Checks the local-notification wrapper. sendNotif schedules an alarm whose pending intent carries
 * the id, title and text. The NotifsProxy receiver shows the notification only after the activity
 * has paused, and the cancel calls remove alarms and shown notifications.
 */
package com.evvofen.wrappers;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;

import com.evvofen.Started;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.util.ReflectionHelpers;

public class NotifsProxyTest extends Started {
  @Test
  public void alarmShowsTheNotificationInTheBackground() throws Exception {
    start(true);
    ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
    ShadowNotificationManager shown = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
    NotifsProxy.sendNotif(3, 60, "T", "Hi");
    ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
    // The delay is in seconds: 60 gives a trigger about 60000 ms from now, with a second of slack.
    assertEquals(System.currentTimeMillis() + 60000, alarm.triggerAtTime, 1000);
    Intent intent = shadowOf(alarm.operation).getSavedIntent();
    assertEquals("3 T Hi", intent.getIntExtra("nId", 0) + " " + intent.getStringExtra("nTitle") + " " + intent.getStringExtra("nText"));
    // While the activity is resumed the receiver shows nothing; after the pause the same intent
    // posts notification 3.
    new NotifsProxy().onReceive(app, intent);
    assertEquals(0, shown.size());
    controller.pause();
    new NotifsProxy().onReceive(app, intent);
    assertEquals("T", shadowOf(shown.getNotification(3)).getContentTitle());
  }

  @Test
  public void cancelRemovesAlarmsAndNotifications() throws Exception {
    start(true);
    ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
    NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    for (int id : new int[] {0, 2, 6, 7})
      NotifsProxy.sendNotif(id, 60, "T", "Hi");
    nm.notify(2, new Notification());
    nm.notify(7, new Notification());
    NotifsProxy.cancelNotif(2);
    // Four alarms were set, so cancelling id 2 leaves three and also removes shown notification 2.
    assertEquals(3, alarms.getScheduledAlarms().size());
    assertNull(shadowOf(nm).getNotification(2));
    NotifsProxy.cancelAllNotifs();
    assertEquals(7, shadowOf(alarms.getNextScheduledAlarm().operation).getRequestCode());
    assertEquals(0, alarms.getScheduledAlarms().size());
    // The notification manager must end empty as well.
    assertEquals(0, shadowOf(nm).size());
  }
}
