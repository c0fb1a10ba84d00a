/*
 * Checks that MainNotification builds an auto-cancelling notification with the app icon that
 * reopens MainApp, and that its sound path lies in the game data folder.
 */
package com.evvofen.wtconflicts;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.evvofen.Started;

import org.junit.Test;
import org.robolectric.shadows.ShadowNotificationManager;

public class MainNotificationTest extends Started {
  @Test
  public void showsTheNotification() throws Exception {
    start(true);
    ShadowNotificationManager nm = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
    // An empty title is replaced by War Conflict, while an empty text posts nothing, so only id 4
    // is shown.
    MainNotification.showNotification(app, 4, "", "Hi");
    MainNotification.showNotification(app, 5, "T", "");
    Notification n = nm.getNotification(4);
    assertEquals("War Conflict Hi", shadowOf(n).getContentTitle() + " " + shadowOf(n).getContentText());
    assertEquals(MainApp.NOTIF_ICON, n.icon);
    assertEquals(Notification.FLAG_AUTO_CANCEL, n.flags & Notification.FLAG_AUTO_CANCEL);
    assertEquals(MainApp.class.getName(), shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
    assertEquals(1, nm.size());
    assertEquals(MainApp.getRootPath() + "sounds/fire_plane.ogg", MainNotification.getSoundUri().toString());
  }
}
