/*
 * Copies text to the system clipboard on the UI thread of the activity saved by init, so init must
 * run before setText. Below Honeycomb it uses the older text clipboard; otherwise it sets a
 * plain-text clip labelled "player ID".
 */
package com.evvofen.wrappers;

import android.app.Activity;
import android.content.ClipData;
import android.content.Context;
import android.os.Build;
import android.text.ClipboardManager;
import android.util.Log;

public class ClipboardProxy {
    private static final String TAG = "dagor.clipboard";
    private static Activity m_app = null;

    public static void init(Activity app) {
        Log.i(TAG, "*** init ***");
        m_app = app;
    }

    /**
     * Logs the text before posting; text is final so the runnable can read it when it runs later
     * on the UI thread.
     */
    public static void setText(final String text) {
        Log.i(TAG, "setText = '" + text + "'");

        m_app.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
                    @SuppressWarnings("deprecation")
                    ClipboardManager clipboard = (ClipboardManager) m_app
                            .getSystemService(Context.CLIPBOARD_SERVICE);
                    clipboard.setText(text);
                } else {
                    android.content.ClipboardManager clipboard = (android.content.ClipboardManager) m_app
                            .getSystemService(Context.CLIPBOARD_SERVICE);
                    ClipData clip = ClipData
                            .newPlainText("player ID", text);
                    clipboard.setPrimaryClip(clip);
                }
            }
        });
    }
}
