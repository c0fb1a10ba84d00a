/*
 * Obtains a GCM registration token in a background IntentService and keeps it in private shared
 * preferences so it can be read later. create records the activity, checks that Google Play
 * services are usable and only then starts the service; onHandleIntent fetches the token and
 * commits it under a single key. getPushToken reads that key through the activity saved by create,
 * so create must run first, and it returns an empty string until a token has been stored.
 */
package com.evvofen.market;

import android.app.Activity;
import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.android.gms.iid.InstanceID;

public class PushService extends IntentService {
	public static final String TAG = "dagor.google.push";

	private static final String SENDER_ID = "YOUR_GCM_SENDER_ID";

	private final static int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
	private static final String PROPERTY_REG_ID = "push_token";
	/**
	 * Activity saved by create; getPushToken uses it as the context for opening the preferences.
	 */
	private static Activity m_app = null;
	public PushService() {
		super(TAG);
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		String token = "";
		try {
			InstanceID inst_id = InstanceID.getInstance(this);
			token = inst_id.getToken(SENDER_ID, GoogleCloudMessaging.INSTANCE_ID_SCOPE, null);
			Log.i(TAG, "GCM Registration Token received");
			
			// The token is written only after getToken returns; if any step throws, the catch logs
			// it and any token stored earlier stays in place.
			SharedPreferences prefs = getGcmPreferences(getBaseContext());
			SharedPreferences.Editor editor = prefs.edit();
			editor.putString(PROPERTY_REG_ID, token);
			editor.commit();
		} catch (Exception e) {
			Log.d(TAG, "Failed to complete token refresh", e);
		}
	}


	public static void create(Activity app, Bundle savedInstanceState) {
		Log.i(TAG, "*** create ***");
		m_app = app;
		if (checkPlayServices(app)) {
			Intent intent = new Intent(app, PushService.class);
			app.startService(intent);
		}
	}

	public static void destroy() {
	}

	public static String getPushToken() {
		SharedPreferences prefs = getGcmPreferences(m_app);
		return prefs.getString(PROPERTY_REG_ID, "");
	}

	/**
	 * The writer and the reader both open the file named after this class's simple name, so the
	 * service and getPushToken share one store.
	 */
	private static SharedPreferences getGcmPreferences(Context cont) {
		return cont
				.getSharedPreferences(PushService.class.getSimpleName(), Context.MODE_PRIVATE);
	}

	/**
	 * Returns true only for a non-null activity on which Play services report SUCCESS. A
	 * user-recoverable result shows the library's error dialog with
	 * PLAY_SERVICES_RESOLUTION_REQUEST as its request code, and any other result is only logged.
	 */
	private static boolean checkPlayServices(Activity app) {
		boolean good = false;
		if (app != null) {
			int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(app);
			if (resultCode != ConnectionResult.SUCCESS) {
				if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
					GooglePlayServicesUtil.getErrorDialog(resultCode, app,
														  PLAY_SERVICES_RESOLUTION_REQUEST).show();
				} else {
					Log.e(TAG, "This device is not supported.");
				}
			} else {
				good = true;
			}
		}
		return good;
	}
}
