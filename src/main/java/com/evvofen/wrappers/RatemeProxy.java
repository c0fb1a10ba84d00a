/*
 * Shows a one-dialog rating prompt and stores the user's answer in the default SharedPreferences,
 * so the prompt stays answered across launches. init and initDialog only store the activity and
 * texts, and showDialog moves display to the UI thread. The dialog is shown only if the stored
 * flag is unset, it has not yet been shown in this process and the URL is non-empty. Yes and No
 * set the flag; Later and cancel leave it unset, so a later launch can ask again.
 */
package com.evvofen.wrappers;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.util.Log;

public class RatemeProxy {
	public static final String TAG = "dagor.rateme";
	/**
	 * Preference key for the answered flag; once set to true nothing here clears it.
	 */
	static final String RATEME_FLAG_ID = "DAGOR_RATEME";

	private static Activity m_app;
	private static Context 	m_context;
	
	private static boolean		m_shown = false;
	
	private static String		m_urlToGo;
	
	private static String		m_title;
	private static String		m_message;
	private static String		m_textYes;
	private static String		m_textNo;
	private static String		m_textLater;
	
	public static void init(Activity app) {
		Log.i( TAG, "*** init ***" );
		
		m_context = app;
		m_app = app;
	}
	
	public static void initDialog(String url_to_go, String title, String message, String yes_text, String no_text, String later_text) {
		Log.i( TAG, "initDialog" );
		
		m_urlToGo=url_to_go;
		m_title=title;
		m_message=message;
		m_textYes=yes_text;
		m_textNo=no_text;
		m_textLater=later_text;
	}
	
	/**
	 * Needs init first, because m_context supplies the preferences; it returns false until
	 * dialogSetDone has run.
	 */
	public static boolean dialogIsDone() {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(m_context);
		return prefs.getBoolean(RATEME_FLAG_ID, false);
	}
	
	public static void dialogSetDone() {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(m_context);
		SharedPreferences.Editor editor=prefs.edit();
		editor.putBoolean(RATEME_FLAG_ID, true);
		// apply updates the in-memory preferences at once and writes to disk in the background, so
		// dialogIsDone sees true immediately.
		editor.apply();
	}
	
	/**
	 * Reports the stored answer, not m_shown, so it becomes true only after Yes or No, not merely
	 * after display.
	 */
	public static boolean isDialogShown() {
		return dialogIsDone();
	}
	
	public static void showDialog() {
		m_app.runOnUiThread(new Runnable() {
			public void run() {
				showDialogProc();
			}
		});
	}
	
	private static void showDialogProc() {
		Log.i( TAG, "trying show dialog..." );
		// Example: a user who taps Later leaves the flag false but m_shown true, so no dialog
		// appears until the app restarts.
		if(	!dialogIsDone() && !m_shown && !m_urlToGo.isEmpty() && m_context != null) {
			AlertDialog.Builder builder = new AlertDialog.Builder(m_context);
			
			Log.i( TAG, "show" );
			m_shown = true;

            builder.setTitle(m_title);
            builder.setMessage(m_message);
            builder.setPositiveButton(m_textYes,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// A missing URL handler is caught, so the answer is still saved.
							try {
								m_context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(m_urlToGo)));
							} catch (Exception x) {
							}
							dialogSetDone();
						}
					});
            builder.setNeutralButton(m_textLater,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
						}
					});
            // No stores the flag without opening the URL, so the user is never asked again.
            builder.setNegativeButton(m_textNo,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialogSetDone();
						}
					});
            builder.setOnCancelListener(
					new DialogInterface.OnCancelListener() {
						@Override
						public void onCancel(DialogInterface arg0) {						
						}
					});
            AlertDialog alert = builder.create();
            alert.show();            
        }
	}	
}
