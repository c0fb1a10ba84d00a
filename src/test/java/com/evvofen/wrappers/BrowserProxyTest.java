/*
 * Checks that BrowserProxy shows a WebView over the game screen area, sized by a height fraction.
 * Also checks that it passes links in a custom scheme, and page-finish results, to the engine.
 */
package com.evvofen.wrappers;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import com.evvofen.Started;

import java.util.Collections;

import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

import device.Launcher;

public class BrowserProxyTest extends Started {
  @Test
  public void showsPagesOverTheGameRect() throws Exception {
    start(true);
    // Gives the game screen an 800x480 rect for the web view to be placed in.
    Launcher.renderer(Launcher.gameView(app)).onSurfaceChanged(null, 800, 480);
    WebView web = ReflectionHelpers.getStaticField(BrowserProxy.class, "m_webview");
    BrowserProxy.showUrl("http://a.com/", 0.4f);
    idle();
    assertEquals(View.VISIBLE, web.getVisibility());
    assertEquals("http://a.com/", shadowOf(web).getLastLoadedUrl());
    RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams) web.getLayoutParams();
    // The width is 800 and the height is 480 * 0.4 = 192, placed at the top-left corner.
    assertArrayEquals(new int[] {800, 192, 0, 0}, new int[] {p.width, p.height, p.leftMargin, p.topMargin});
    BrowserProxy.showFile("x", 1);
    idle();
    // showFile loads the named file from the app's assets with an .html suffix.
    assertEquals("file:///android_asset/x.html", shadowOf(web).getLastLoadedUrl());
    BrowserProxy.close();
    idle();
    assertEquals(View.GONE, web.getVisibility());
  }

  @Test
  public void linksAndFinishReachTheEngine() throws Exception {
    start(true);
    BrowserProxy.showUrl("http://a.com/", 1);
    idle();
    WebView web = ReflectionHelpers.getStaticField(BrowserProxy.class, "m_webview");
    WebViewClient client = shadowOf(web).getWebViewClient();
    // Web links load normally. A link in a non-web scheme is kept from loading and sent to the
    // engine.
    assertFalse(client.shouldOverrideUrlLoading(web, "https://b.com/"));
    assertTrue(client.shouldOverrideUrlLoading(web, "game://buy"));
    assertTrue(engine().contains("BrowserProxy.onUrlLink(game://buy)"));
    client.onPageFinished(web, "http://a.com/");
    client.onReceivedError(web, -2, "no host", "http://a.com/");
    client.onPageFinished(web, "http://a.com/");
    // A clean load and a load after onReceivedError each report once, with 0 and 1.
    assertEquals(1, Collections.frequency(engine(), "BrowserProxy.onUrlFinish(0)"));
    assertEquals(1, Collections.frequency(engine(), "BrowserProxy.onUrlFinish(1)"));
  }
}
