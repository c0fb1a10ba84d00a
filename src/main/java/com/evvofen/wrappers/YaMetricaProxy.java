/*
 * Wraps Yandex Metrica event reporting. init(Activity) only stores the activity, and init(String)
 * activates the SDK with the given id. onResume and onPause always record the lifecycle state in
 * m_started, but forward it to the SDK only after activation. If activation happens while the
 * activity is resumed, init(String) replays onResume so the current session is reported.
 */
package com.evvofen.wrappers;

import android.app.Activity;
import android.util.Log;

import com.yandex.metrica.YandexMetrica;

import java.util.HashMap;
import java.util.Map;

public class YaMetricaProxy {
	private static final String TAG = "dagor.yametrica";
	
	private static Activity    m_app;
	private static boolean m_inited  = false;
	/**
	 * Tracks whether the activity is currently resumed, and is updated even before activation.
	 */
	private static boolean m_started = false;
	
	public static void init(Activity app){
		Log.i(TAG, "Init YandexMetrica..." );
		
		m_app = app;
	}
	
	public static void onResume(Activity app) {
		m_started = true;
		if (m_inited)
			YandexMetrica.onResumeActivity(app);
	}
	
	public static void onPause(Activity app) {
		m_started = false;
		if (m_inited)
			YandexMetrica.onPauseActivity(app);
	}	
		
	public static void init(String id) {
		Log.i( TAG, "Starting YandexMetrica..." );
		
		YandexMetrica.activate(m_app, id);
		m_inited = true;
		if (m_started) {
			// Example: onResume runs first, so m_started is true but nothing is forwarded; this
			// call then forwards the resume.
			onResume(m_app);
		}	
	}

	public static void logEvent(String ename) {
		YandexMetrica.reportEvent(ename);
	}
	
	public static void logEventParam(String ename, String param_name, int param_val) {
		Map<String, Object> eventAttributes = new HashMap<>();
		// The int is autoboxed to an Integer, and the event carries this single attribute.
		eventAttributes.put(param_name, param_val);
		YandexMetrica.reportEvent(ename, eventAttributes);
	}
	
	public static void logEventStr(String ename, String param_name, String param_val) {
		Map<String, Object> eventAttributes = new HashMap<>();
		eventAttributes.put(param_name, param_val);
		YandexMetrica.reportEvent(ename, eventAttributes);
	}
}
