/*
 * Schedules local notifications with AlarmManager and shows them when the alarm fires. sendNotif
 * sets an alarm whose broadcast comes back to this receiver with the id, title and text, and
 * onReceive passes them to MainNotification unless showing is disabled. The notification id also
 * serves as the PendingIntent request code, which is how cancelNotif and cancelAllNotifs find the
 * same alarm. init must run before scheduling or cancelling, since both use the stored activity.
 */
package com.evvofen.wrappers;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.evvofen.wtconflicts.MainNotification;

public class NotifsProxy extends BroadcastReceiver
{
  private static final String TAG = "dagor.notifs";

  private static Activity m_app;
  /**
   * Static, so it affects only the current process; it defaults to true.
   */
  private static boolean m_enabledShow = true;

  public static void init(Activity app)
  {
    m_app = app;
  }

  public static void enableShowingNotifications(boolean enable)
  {
    m_enabledShow = enable;
  }

  public void onReceive(Context context, Intent intent)
  {
    Log.i(TAG, "onReceive");
    // When showing is disabled, a fired alarm is dropped, not deferred.
    if(m_enabledShow)
    {
      try{
        Bundle bundle = intent.getExtras();
        MainNotification.showNotification(context, bundle.getInt("nId"), 
        bundle.getString("nTitle"), bundle.getString("nText"));
      } catch(Exception e) {
        Log.e(TAG, "onReceive ERROR: " + e);
      }

    }
  }

  public static void sendNotif(int nid, int fired_after, String title, String text)
  {
    // Clears any earlier alarm and any shown notification with the same id before scheduling
    // again.
    cancelNotif(nid);

    AlarmManager alarmMgr = (AlarmManager)m_app.getSystemService(m_app.ALARM_SERVICE);

    Intent intent = new Intent(m_app, NotifsProxy.class);
    intent.putExtra("nId", nid);
    intent.putExtra("nTitle", title);
    intent.putExtra("nText", text);
    // FLAG_UPDATE_CURRENT replaces the extras of a matching existing PendingIntent, so the latest
    // title and text win.
    PendingIntent pendingIntent = PendingIntent.getBroadcast(m_app, nid, intent, PendingIntent.FLAG_UPDATE_CURRENT);

    // fired_after is in seconds, and 1000L makes the product a long: 3600 gives 3,600,000 ms, and
    // large values do not overflow int.
    alarmMgr.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + fired_after*1000L, pendingIntent);
  }

  public static void cancelNotif(int nid)
  {

    AlarmManager alarmMgr = (AlarmManager)m_app.getSystemService(m_app.ALARM_SERVICE);
    Intent intent = new Intent(m_app, NotifsProxy.class);
    // PendingIntent matching ignores extras, so this extras-free intent with request code nid
    // matches the one sendNotif made.
    PendingIntent pendingIntent = PendingIntent.getBroadcast(m_app, nid, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    alarmMgr.cancel(pendingIntent);
    NotificationManager nm = (NotificationManager)m_app.getSystemService(m_app.NOTIFICATION_SERVICE);
    nm.cancel(nid);
  }

  public static void cancelAllNotifs()
  {
    AlarmManager alarmMgr = (AlarmManager)m_app.getSystemService(m_app.ALARM_SERVICE);
    Intent intent = new Intent(m_app, NotifsProxy.class);
    // Only request codes 0 to 6 are cancelled, so alarms scheduled with other ids stay set,
    // although every shown notification is cleared below.
    for(int i = 0; i < 7 ; i++)
    {
      PendingIntent pendingIntent = PendingIntent.getBroadcast(m_app, i, intent, PendingIntent.FLAG_UPDATE_CURRENT);
      alarmMgr.cancel(pendingIntent);
    }
    NotificationManager nm = (NotificationManager)m_app.getSystemService(m_app.NOTIFICATION_SERVICE);
    nm.cancelAll();
  }
}
