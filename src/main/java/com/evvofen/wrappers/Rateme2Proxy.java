/*
 * Shows a two-step rating prompt: the first dialog asks the user to rate the app, and its dislike
 * button opens a second dialog that offers to write a feedback email. Callers run init, then
 * initUrl, initDialog, initFeedback and initMail, which only store strings in static fields;
 * showDialog then moves the work to the activity's UI thread. The first dialog appears at most
 * once per process, because the static m_shown flag is set before display and never cleared.
 * Native code learns the outcome through onDialogDone, called after the store URL or email chooser
 * starts, or when the user picks the never button.
 */
package com.evvofen.wrappers;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

public class Rateme2Proxy {
	public static final String TAG = "dagor.rateme2";

	/**
	 * Used only to post work with runOnUiThread, while m_context builds dialogs and starts
	 * intents; init sets both to the same activity.
	 */
	private static Activity m_app;
	private static Context 	m_context;
	
	/**
	 * Set before the buttons are built, so Later or cancel also count as shown and the first
	 * dialog does not return until the process restarts.
	 */
	private static boolean		m_shown = false;
	
	private static String		m_email;
	private static String		m_emailTitle;
	private static String		m_emailCc;
	private static String		m_urlToGo;
	
	private static String		m_title;
	private static String		m_message;
	private static String		m_btnLike;
	private static String		m_btnDislike;
	private static String		m_btnLater;
	
	private static String		m_fbtitle;
	private static String		m_fbmessage;
	private static String		m_btnEmail;
	private static String		m_btnEmailLater;
	private static String		m_btnNever;
	
	public static void init(Activity app) {
		Log.i( TAG, "*** init ***" );
		
		m_context = app;
		m_app = app;
	}
	
	public static void initUrl(String url_to_go) {
		Log.i( TAG, "initUrl" );
		m_urlToGo = url_to_go;
	}
	
	public static void initDialog(String title, String message, String like_btn, String dislike_btn, String later_btn) {
		Log.i( TAG, "initDialog" );
		
		m_title=title;
		m_message=message;
		m_btnLike=like_btn;
		m_btnDislike=dislike_btn;
		m_btnLater=later_btn;
	}
	
	public static void initFeedback(String title, String message, String email_btn, String later_btn, String never_btn) {
		Log.i( TAG, "initFeedback" );
		
		m_fbtitle=title;
		m_fbmessage=message;
		m_btnEmail=email_btn;
		m_btnEmailLater=later_btn;
		m_btnNever=never_btn;
	}
	
	public static void initMail(String email, String email_cc, String email_title) {
		Log.i( TAG, "initMail" );
		
		m_email=email;
		m_emailCc=email_cc;
		m_emailTitle=email_title;
	}
	
	/**
	 * May be called from any thread, but init must already have run, because m_app is dereferenced
	 * here without a check.
	 */
	public static void showDialog() {
		m_app.runOnUiThread(new Runnable() {
			public void run() {
				showDialogProc();
			}
		});
	}
	
	private static void showDialogProc() {
		Log.i( TAG, "trying show dialog..." );
		// Requires initUrl to have been called first, since the URL is read here; an empty URL
		// suppresses the dialog entirely.
		if(!m_shown && !m_urlToGo.isEmpty() && m_context != null) {
			AlertDialog.Builder builder = new AlertDialog.Builder(m_context);
			
			Log.i( TAG, "show" );
			m_shown = true;

            builder.setTitle(m_title);
            builder.setMessage(m_message);
            builder.setPositiveButton(m_btnLike,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							try {
								// If no app handles the URL, startActivity throws, the exception
								// is swallowed and onDialogDone is skipped because it follows
								// inside the try.
								m_context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(m_urlToGo)));	
								onDialogDone();
							} catch (Exception x) {
							}
						}
					});
            builder.setNegativeButton(m_btnLater,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
						}
					});
            // The dislike text sits on the neutral button and leads to the feedback dialog, which
            // has no shown flag of its own.
            builder.setNeutralButton(m_btnDislike,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							showFeedbackProc();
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
	
	/**
	 * Runs on the UI thread because its only caller is a click handler of the first dialog.
	 */
	private static void showFeedbackProc() {
		Log.i( TAG, "trying show feedback dialog..." );
		if(m_context != null) {
			AlertDialog.Builder builder = new AlertDialog.Builder(m_context);
			Log.i( TAG, "show feedback" );

            builder.setTitle(m_fbtitle);
            builder.setMessage(m_fbmessage);
            builder.setPositiveButton(m_btnEmail,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							Intent i = new Intent(Intent.ACTION_SEND);
							// The message/rfc822 type limits the chooser to apps that accept
							// email, and the recipient and CC extras are single-element arrays.
							i.setType("message/rfc822");
							i.putExtra(Intent.EXTRA_EMAIL, new String[] { m_email });
							i.putExtra(Intent.EXTRA_CC, new String[] { m_emailCc });
							i.putExtra(Intent.EXTRA_SUBJECT, m_emailTitle);
							try {
								m_context.startActivity(Intent.createChooser(i, "Choose an Email client:"));
								onDialogDone();
							} catch (Exception ex) {
							}
						}
					});
            // Later and cancel close the dialog without calling onDialogDone.
            builder.setNeutralButton(m_btnEmailLater,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
						}
					});
            // Never reports the same onDialogDone as a sent email, so native code cannot tell the
            // two apart.
            builder.setNegativeButton(m_btnNever,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							onDialogDone();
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
	
	/**
	 * Implemented in native code; it is invoked from click handlers on the UI thread.
	 */
	public native static void onDialogDone();
}
