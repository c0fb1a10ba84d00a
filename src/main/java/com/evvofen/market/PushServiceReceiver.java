/*
 * Handles incoming GCM messages by reading the "msg" extra and handing it to a static
 * showNotification method found by reflection, with a fixed notification id and an empty string as
 * the third argument.
 */
package com.evvofen.market;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.gcm.GcmListenerService;

import java.lang.reflect.Method;

public class PushServiceReceiver extends GcmListenerService {

	private static final String TAG = "dagor.google.push.receiver";
	private static final int NOTIFICATION_ID = 100;
	
	@Override
	public void onMessageReceived(String from, Bundle data){
		Log.d(TAG, "Message received...");
		String message = data.getString("msg");

		Log.d(TAG, "From: " + from);
		Log.d(TAG, "Message: " + message);

		// Reflection avoids a compile-time link to the notification class; if the class or method
		// is missing or the call throws, the stack trace is printed and the message is dropped.
		try {
			Class <?> clazz = Class.forName("com.evvofen.wtconflicts.MainNotification");
			Class<?>[] parameterTypes = new Class[]{Context.class, int.class, String.class, String.class };
			Method showNotification = clazz.getDeclaredMethod("showNotification", parameterTypes);
			Object[] args = new Object[]{getBaseContext(), NOTIFICATION_ID, "", message};
			showNotification.invoke(null, args);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
