/*
 * Overlays a WebView on the activity and lets native code show a URL or a packaged HTML asset in
 * it, sized to the game's screen rectangle, and hide it again. showUrl, showFile and close only
 * post messages; the handler applies them to the view, which addWebview must have created first.
 * Link clicks and load results are reported to native code through onUrlLink and onUrlFinish.
 */
package com.evvofen.wrappers;

import android.app.Activity;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.evvofen.dagor.Engine;

public class BrowserProxy
{
    private static final String TAG = "dagor.browser";

    private static WebView m_webview = null;
    /**
     * Set by onReceivedError and cleared each time a new page is requested, so onPageFinished can
     * tell a failed load from a good one.
     */
    private static boolean m_errorLoading = false;

    public static void addWebview(Activity app)
    {
        m_webview = new WebView(app);
        RelativeLayout layout = new RelativeLayout(app);
        layout.addView(m_webview, new RelativeLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        app.addContentView(layout, new LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        m_webview.setVisibility(View.GONE);
        m_webview.setBackgroundColor(0);
        m_webview.setBackgroundDrawable(null);
        m_webview.setWebViewClient(new WebViewClient() {
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // A nonzero reply from native code means it handled the link itself, so the
                // WebView does not load it.
                return BrowserProxy.onUrlLink(url) != 0;
            }
            public void onPageFinished(WebView view, String url) {
                // After an error, onUrlFinish(1) has already been sent, so the page is only
                // cleared and no success status follows.
                if (m_errorLoading)
                    m_webview.clearView();
                else
                    BrowserProxy.onUrlFinish(0);
            }
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                m_errorLoading = true;
                BrowserProxy.onUrlFinish(1);
            }
        });
    }

    /**
     * Built with the no-argument constructor, so it binds to the looper of the thread that
     * initialises this class, and every view change runs there.
     */
    private static Handler webHandler = new Handler() {
         @Override
         public void handleMessage(Message msg) {
             if (msg.what == 1) {
                 m_errorLoading = false;
                 m_webview.clearView();
                 m_webview.setVisibility(View.VISIBLE);
                 m_webview.loadUrl((String)msg.obj);
                 Rect gameRect = Engine.getGameScreenRect();
                 RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)m_webview.getLayoutParams();
                 params.width = gameRect.width();
                 // arg1 holds the height as a percentage; for example, height_part 0.5 gives 50,
                 // and a game rect 1000 pixels high then gives 500 pixels. Width and offsets match
                 // the game rect.
                 params.height = gameRect.height() * msg.arg1 / 100;
                 params.leftMargin = gameRect.left;
                 params.topMargin = gameRect.top;
                 m_webview.setLayoutParams(params);
             }
             else m_webview.setVisibility(View.GONE);
         }
    };

    public static void showUrl(String url, float height_part)
    {
        // what = 1 means show. The float is truncated to a whole percent, so 0.333 becomes 33.
        webHandler.sendMessage(Message.obtain(webHandler, 1, (int)(100.0f*height_part), 0, url));
    }

    public static void showFile(String file_name, float height_part)
    {
        String url = "file:///android_asset/" + file_name + ".html";
        webHandler.sendMessage(Message.obtain(webHandler, 1, (int)(100.0f*height_part), 0, url));
    }

    public static void close()
    {
        // Any what other than 1 makes the handler hide the view.
        webHandler.sendEmptyMessage(0);
    }

    public static native int onUrlLink(String url);
    public static native void onUrlFinish(int status);
}
