/*
 * Gives native code static access to platform services: URL opening, locale and device model, SIM
 * operator data, market and push values, starting a background service, a fatal error dialog and a
 * scan of running processes against a package prefix list. Every method that touches the activity
 * uses m_app, so init must run first. showError displays a non-cancelable dialog whose Ok button
 * finishes the activity, and checkCheatApps posts it to the UI thread on the first match.
 */
package com.evvofen.wrappers;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.evvofen.dagor.BackService;
import com.evvofen.market.Market;
import com.evvofen.market.PushService;

import java.util.List;
import java.util.Locale;

public class SystemProxy  {
	public static final String TAG = "dagor.system";

	/**
	 * Never reset, so only the first showError call per process shows a dialog.
	 */
	private static boolean dialogShown = false;
	private static Activity m_app;
	
	public static void init(Activity app)
    {
		Log.v(TAG, "*** init ***");
		m_app = app;
    }    

	/**
	 * startActivity throws if no app handles the URL; nothing here catches it.
	 */
	public static void openURL(String url) {
		Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		m_app.startActivity(i);
	}

	/**
	 * Returns only the language code, for example "en" for an English US locale.
	 */
	public static String getLocale() {
		return Locale.getDefault().getLanguage();
	}

	public static String getUID() {
		return "";
	}

	public static String getAccount() {
		return Market.getAccount(m_app);
	}
	
	public static int getMarketType() {
		return Market.getMarketType();
	}
	
	public static String getDeviceModel() {
		return Build.MODEL;
	}
	
	public static String getPushToken() {
		Log.v(TAG, "*** getPushToken() ***");		
		return PushService.getPushToken();
	}
	
	public static String getSimOperator() {
        Log.v(TAG, "*** getSimOperator() ***");
		TelephonyManager tm = (TelephonyManager) m_app.getSystemService(Context.TELEPHONY_SERVICE);
		// Returns the operator code only while the SIM is ready, otherwise an empty string.
		return ((tm.getSimState() == TelephonyManager.SIM_STATE_READY)?tm.getSimOperator():"");
    }

	public static String getSimOperatorName() {
        Log.v(TAG, "*** getSimOperatorName() ***");
        TelephonyManager tm = (TelephonyManager) m_app.getSystemService(Context.TELEPHONY_SERVICE);
		return ((tm.getSimState() == TelephonyManager.SIM_STATE_READY)?tm.getSimOperatorName():"");
    }

	/**
	 * Native callers pass an int: any non-zero value means true.
	 */
	public static void startService(int start) {
		BackService.startBackService(start!=0, m_app);
	}
	
	/**
	 * Must run on the UI thread; it builds and shows a dialog directly.
	 */
	public static void showError(String text) {
		if (dialogShown)
			return;
		dialogShown = true;

		AlertDialog msg = new AlertDialog.Builder(m_app).create();
		msg.setCancelable(false);
		msg.setMessage(text);
		msg.setButton(AlertDialog.BUTTON_POSITIVE, "Ok", new DialogInterface.OnClickListener() {			
			@Override
			public void onClick(DialogInterface arg0, int arg1) {
				m_app.finish( );				
			}
		});
		msg.show();
	}
	
	public static void checkCheatApps() {
		String[] cheatApps = {
				"net.gameguardian",
				"com.android.ggjb",
				"org.aqua.gg",
				"net.gg.plus",
				"idv.aqua.bulldog",
				"com.cih.game",
				"cn.mc.sq",
				"cn.mc1.sq",
				"cn.maocai",
				"cn.luomao",
				"com.hexview.android.gamespector",
				"m.h.x",
				"mr.sai.stuff",
				"cc.cz.madkite.freedom",
				"ride.on.shooting.star",
				"org.sbtools.gamehack",
				"org.creeplays.hack"
		};
		
		ActivityManager manager = (ActivityManager)m_app.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> runningAppProcesses = manager.getRunningAppProcesses();
		try {
			for(ActivityManager.RunningAppProcessInfo runningAppProcess : runningAppProcesses){
				for (String s : cheatApps)
					if(runningAppProcess.processName.indexOf(s) == 0) {
						m_app.runOnUiThread(new Runnable() {
							public void run() {
								showError("Memory hack application detected! \nShutdown it and try again.");
							}
						});
						// Returning after the first match posts only one error dialog.
						return;
					}
			}
		}
		catch (NullPointerException e) {
		}
	}
}
