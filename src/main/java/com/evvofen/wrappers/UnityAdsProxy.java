/*
 * Wraps the Unity Ads SDK: init stores the activity and creates one listener, and initKey
 * registers that listener and initializes the SDK with the given key. show and showEx display the
 * default or a named placement only when the SDK reports it is ready; otherwise they log an error.
 * The listener logs every event, and only a completed ad forwards its placement id to the native
 * onReward.
 */
package com.evvofen.wrappers;

import android.app.Activity;
import android.util.Log;

import com.unity3d.ads.IUnityAdsListener;
import com.unity3d.ads.UnityAds;

public class UnityAdsProxy {
	private static final String TAG = "dagor.unity.ads";

	private static Activity m_app;
	private static UnityAdsListener m_listener;
	
	public static void init(Activity app) {
		Log.i( TAG, "init" );       
		m_app = app;		
		m_listener = new UnityAdsListener();
	}
	
	/**
	 * init must have run first, so that m_app and m_listener are set; the listener is passed both
	 * to setListener and to initialize.
	 */
	public static void initKey(String key) {
		Log.i( TAG, "initKey" );       		
	    UnityAds.setListener(m_listener);
		UnityAds.initialize(m_app, key, m_listener);
	}
	
	public static void show() {
		Log.i( TAG, "show" );       		
		if (UnityAds.isReady()) {
			UnityAds.show(m_app);
		}
		else Log.e( TAG, "show error -> not ready!" );
	}
	
	public static void showEx(String place_id) {
		Log.i( TAG, "show '" + place_id + "'" );       		
		if (UnityAds.isReady()) {
			UnityAds.show(m_app, place_id);
		} 
		else Log.e( TAG, "show error -> not ready!" );
	}
	
	public static native void onReward(String p);
	
	private static class UnityAdsListener implements IUnityAdsListener {
	    
		    @Override
		    public void onUnityAdsReady(final String zoneId) {
		        Log.i(TAG, "ready: " + zoneId);
		    }

		    @Override
		    public void onUnityAdsStart (String zoneId) {
		        Log.i( TAG, "start: " + zoneId);		        
		    }
		    
		    @Override
		    public void onUnityAdsFinish(String zoneId, UnityAds.FinishState result) {
				Log.i( TAG, "finish: " + zoneId + " - " + result);
				// Skipped or failed ads give no reward; only COMPLETED reaches native code.
				if (result == UnityAds.FinishState.COMPLETED) {
					UnityAdsProxy.onReward(zoneId);
				}
		    }

		    @Override
		    public void onUnityAdsError(UnityAds.UnityAdsError error, final String message) {
		    	Log.e( TAG, "ERROR: " + error + " - " + message);
		    }
	}	
}
