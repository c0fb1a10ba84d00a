/*
 * Responds to an Instance ID token refresh by starting PushService, which fetches the new token
 * and overwrites the one stored in shared preferences.
 */
package com.evvofen.market;

import android.content.Intent;
import android.util.Log;

import com.google.android.gms.iid.InstanceIDListenerService;

public class PushServiceListener extends InstanceIDListenerService {
	private static final String TAG = "dagor.google.push.listener";

	@Override
	public void onTokenRefresh() {
		Log.d(TAG, "Token refresh...");
		// Fetch updated Instance ID token.
		Intent intent = new Intent(this, PushService.class);
		startService(intent);
	}
}
