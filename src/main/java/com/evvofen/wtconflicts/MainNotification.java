/*
 * Posts notifications that reopen MainApp when tapped and builds the URI of a sound file under the
 * game's root path. Empty text posts nothing; an empty title falls back to MainApp.NOTIF_TITLE.
 */
package com.evvofen.wtconflicts;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

public class MainNotification
{
    private static final String TAG = "wtc.notification";

    public static void showNotification(Context context, int nid, String title, String text)
    {
        if (!"".equals(text)) {
            Log.i(TAG, "showNotification nid = "+nid+" text = "+text);
            String contentTitle = !"".equals(title) ? title : MainApp.NOTIF_TITLE;

            try {
                // Setup intent
                Intent intent = new Intent(context, MainApp.class);
                // nid serves as both the pending-intent request code and the notification id, so a
                // repeated nid replaces the earlier notification.
                PendingIntent messagePendingIntent = PendingIntent.getActivity(context, nid, intent, PendingIntent.FLAG_UPDATE_CURRENT);

                // Setup notification
                NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
                builder.setContentTitle(contentTitle);
                builder.setContentText(text);
                builder.setSmallIcon(MainApp.NOTIF_ICON);
                builder.setContentIntent(messagePendingIntent);
                builder.setTicker(text);
                // Pattern waits one second, then vibrates for one second.
                builder.setVibrate(new long[] { 1000, 1000});
                builder.setAutoCancel(true);
                builder.build();

                // Setup notification manager
                NotificationManager objNotificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);

                // Send notification
                objNotificationManager.notify(nid, builder.getNotification());
            }
            catch (Exception e) {
                // Any failure while building or posting is only logged.
                Log.e(TAG, "showNotification ERROR: "+e);
            }
        }
    }

    public static Uri getSoundUri() {
        Uri soundUri = null;
        try {
            // Relies on getRootPath ending with a slash; on a parse error null is returned.
            soundUri = Uri.parse(MainApp.getRootPath()+"sounds/fire_plane.ogg");
        }
        catch (Exception e) {
            Log.e(TAG, "getSound ERROR: "+e);
        }
        return soundUri;
    }
}
