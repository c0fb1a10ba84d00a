// Stand-in for the Unity Ads SDK: logs initialize with the game id (tag "UnityAds"), is ready once
// initialized, and every show completes at once.
package com.unity3d.ads;

import android.app.Activity;
import android.util.Log;

public class UnityAds {
	public enum FinishState { ERROR, SKIPPED, COMPLETED }

	public enum UnityAdsError { NOT_INITIALIZED, INITIALIZE_FAILED, INVALID_ARGUMENT, SHOW_ERROR, INTERNAL_ERROR }

	private static final String DEFAULT_PLACEMENT = "video";

	private static IUnityAdsListener s_listener;
	private static boolean s_initialized = false;

	public static void setListener(IUnityAdsListener listener) {
		s_listener = listener;
	}

	public static void initialize(Activity activity, String gameId, IUnityAdsListener listener) {
		Log.i("UnityAds", "initialize " + gameId);
		s_listener = listener;
		s_initialized = true;
		// Ready fires at once, before any ad loads; the real SDK reports it later.
		if (s_listener != null)
			s_listener.onUnityAdsReady(DEFAULT_PLACEMENT);
	}

	public static boolean isReady() {
		return s_initialized;
	}

	public static void show(Activity activity) {
		show(activity, DEFAULT_PLACEMENT);
	}

	public static void show(Activity activity, String placementId) {
		if (s_listener == null)
			return;
		if (!s_initialized) {
			s_listener.onUnityAdsError(UnityAdsError.NOT_INITIALIZED, "UnityAds is not initialized");
			return;
		}
		s_listener.onUnityAdsStart(placementId);
		// No ad plays; every show reports COMPLETED at once.
		s_listener.onUnityAdsFinish(placementId, FinishState.COMPLETED);
	}
}
