/*
 * Drives the game view and its renderer by hand and checks, through the engine call log, how
 * surface events, pause, the back key, key presses, touches and system bar changes reach the
 * engine. Each test calls begin(), which starts the app and fetches the view and renderer that
 * later steps call directly.
 */
package com.evvofen.dagor;

import static android.view.KeyEvent.*;
import static android.view.View.*;
import static org.junit.Assert.*;

import android.graphics.Rect;
import android.opengl.GLSurfaceView;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.MotionEvent.PointerCoords;
import android.view.View;

import com.evvofen.Started;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;

import device.Launcher;

public class GameViewTest extends Started {
  GameView v;
  GLSurfaceView.Renderer r;

  void begin() throws Exception {
    start(true);
    v = Launcher.gameView(app);
    r = Launcher.renderer(v);
  }

  /**
   * Returns the log from the first occurrence of call to its end; if call never appears, indexOf
   * gives -1 and subList throws.
   */
  List<String> from(String call) {
    List<String> e = engine();
    return e.subList(e.indexOf(call), e.size());
  }

  @Test
  public void renderLoop() throws Exception {
    begin();
    r.onSurfaceCreated(null, null);
    r.onSurfaceChanged(null, 800, 480);
    r.onDrawFrame(null);
    // A surface change to the same size adds no engine call; only the change to 640x480 yields
    // changeScreen.
    r.onSurfaceChanged(null, 800, 480);
    r.onSurfaceChanged(null, 640, 480);
    v.onPause();
    r.onDrawFrame(null);
    r.onSurfaceChanged(null, 640, 480);
    r.onDrawFrame(null);
    // As the expected list shows, the back key goes in as a down and an up event. The two frames
    // after it produce a step and then shutdown, so the next surface change calls init afresh with
    // 640x480.
    Launcher.key(app, KEYCODE_BACK);
    awaitEngine("Engine.queueKeyEvent(27, 0)");
    r.onDrawFrame(null);
    r.onDrawFrame(null);
    r.onSurfaceChanged(null, 640, 480);
    assertEquals(Arrays.asList("Engine.init(800, 480)", "Engine.step()", "Engine.changeScreen(640, 480)",
        "Engine.pause()", "Engine.restore()", "Engine.step()", "Engine.queueKeyEvent(27, 1)",
        "Engine.queueKeyEvent(27, 0)", "Engine.step()", "Engine.shutdown()", "Engine.init(640, 480)"), from("Engine.init(800, 480)"));
    assertTrue(app.isFinishing());
  }

  MotionEvent touch(int action, float... xy) {
    int n = xy.length / 2;
    int[] ids = new int[n];
    PointerCoords[] c = new PointerCoords[n];
    for (int i = 0; i < n; i++) {
      // Pointer ids run 3, 5, 7, so touch(ACTION_MOVE, 11, 21, 30, 40) makes pointer 3 at (11, 21)
      // and pointer 5 at (30, 40).
      ids[i] = 3 + 2 * i;
      c[i] = new PointerCoords();
      c[i].x = xy[2 * i];
      c[i].y = xy[2 * i + 1];
    }
    return MotionEvent.obtain(0, 0, action, n, ids, c, 0, 1, 1, 0, 0, 0, 0);
  }

  @Test
  public void keysAndTouches() throws Exception {
    begin();
    assertTrue(app.dispatchKeyEvent(new KeyEvent(ACTION_DOWN, KEYCODE_BACK)));
    assertTrue(app.dispatchKeyEvent(new KeyEvent(ACTION_UP, KEYCODE_BACK)));
    Launcher.key(app, KEYCODE_DEL);
    Launcher.key(app, KEYCODE_SHIFT_LEFT);
    // Like left shift, a key whose Unicode value is 0x7f adds nothing to the expected list.
    app.dispatchKeyEvent(new KeyEvent(ACTION_DOWN, KEYCODE_E) {
      @Override
      public int getUnicodeChar() {
        return 0x7f;
      }
    });
    Launcher.key(app, KEYCODE_ENTER);
    Launcher.key(app, KEYCODE_A);
    v.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 10, 20));
    // When the second pointer goes down, only that pointer is queued, as id 5 at (29, 39). A move
    // queues every pointer, and the final up queues pointer 3.
    v.dispatchTouchEvent(touch(MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, 10, 20, 29, 39));
    v.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 11, 21, 30, 40));
    v.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 12, 22));
    awaitEngine("Engine.queueMotionEvent(3, 1, 12.0, 22.0)");
    assertEquals(Arrays.asList("Engine.queueKeyEvent(27, 1)", "Engine.queueKeyEvent(27, 0)",
        "Engine.queueKeyEvent(8, 2)", "Engine.queueKeyEvent(13, 2)", "Engine.queueKeyEvent(97, 2)",
        "Engine.queueMotionEvent(3, 0, 10.0, 20.0)", "Engine.queueMotionEvent(5, 0, 29.0, 39.0)",
        "Engine.queueMotionEvent(3, 2, 11.0, 21.0)",
        "Engine.queueMotionEvent(5, 2, 30.0, 40.0)", "Engine.queueMotionEvent(3, 1, 12.0, 22.0)"),
        from("Engine.queueKeyEvent(27, 1)"));
  }

  @Test
  public void immersiveModeIsSetAtStartAndWhenBarsShow() throws Exception {
    begin();
    View d = app.getWindow().getDecorView();
    int immersive = SYSTEM_UI_FLAG_IMMERSIVE_STICKY | SYSTEM_UI_FLAG_HIDE_NAVIGATION;
    assertEquals(immersive, d.getSystemUiVisibility());
    d.setSystemUiVisibility(0);
    // A change that still reports a hidden bar leaves visibility alone. A change to 0, with the
    // bars shown, puts the immersive flags back.
    d.dispatchSystemUiVisibilityChanged(SYSTEM_UI_FLAG_FULLSCREEN);
    assertEquals(0, d.getSystemUiVisibility());
    d.dispatchSystemUiVisibilityChanged(0);
    assertEquals(immersive, d.getSystemUiVisibility());
  }

  @Test
  public void gameScreenRect() throws Exception {
    begin();
    r.onSurfaceChanged(null, 800, 480);
    assertEquals(new Rect(0, 0, 800, 480), Engine.getGameScreenRect());
  }
}
