/*
 * Hosts the engine's OpenGL surface and feeds it input. Key and touch events are turned into small
 * integer codes and handed to the engine through queueEvent, which runs them on the GL thread that
 * also drives GameRenderer. Pause and resume go first to the surface view and then to the
 * renderer. The view also keeps the navigation bar hidden in immersive mode and hides it again
 * whenever the system brings it back.
 */
package com.evvofen.dagor;

import android.app.Activity;
import android.opengl.GLSurfaceView;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

public class GameView extends GLSurfaceView {
  public static final String TAG = "dagor.view";
  /**
   * Character codes sent instead of the Android key codes for back, delete and enter.
   */
  public static final int CODE_BACKSPACE = 8;
  public static final int CODE_ENTER     = 13;
  public static final int CODE_ESCAPE    = 27;

  private Activity      m_app      = null;
  private GameRenderer  m_renderer = null;

  public GameView(Activity app) {
    super(app);

    m_app = app;
    m_renderer = new GameRenderer(app);
    setRenderer(m_renderer);

    setFocusable(true);
    setFocusableInTouchMode(true);

    hideNavigationBar();
  }

  @Override
  public void onPause() {
    Log.i(TAG, "onPause");
    super.onPause();
    m_renderer.onPause();
  }

  @Override
  public void onResume() {
    Log.i(TAG, "onResume");
    super.onResume();
    m_renderer.onResume();
  }

  private void hideNavigationBar() {
    Log.i(TAG, "Hiding navigation bar...");

    m_app.getWindow().getDecorView().setSystemUiVisibility(
        View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);

    m_app.getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(
      new View.OnSystemUiVisibilityChangeListener() {
        @Override
        public void onSystemUiVisibilityChange(int visibility)
        {
          // A cleared fullscreen flag means the system bars came back, so the same hide flags are
          // applied again.
          if ((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0)
            m_app.getWindow().getDecorView().setSystemUiVisibility(
              View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
              | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        }
      });
  }

  /**
   * Returns an engine character code, not an Android key code. Back, delete and enter map to the
   * constants above, and other keys map to their Unicode character. Any character at 0x7f or
   * above, such as é, becomes 0.
   */
  private int androidTranslateKeyCode(int aKeyCode, KeyEvent event) {
    int uchar = 0;

    switch(aKeyCode) {
      case KeyEvent.KEYCODE_BACK:
        uchar = CODE_ESCAPE;
        break;

      case KeyEvent.KEYCODE_DEL:
        uchar = CODE_BACKSPACE;
        break;

      case KeyEvent.KEYCODE_ENTER:
        uchar = CODE_ENTER;
        break;

      default:
        uchar = event.getUnicodeChar();
        if (uchar >= 0x7f)
          uchar = 0;
        break;
     }

    return uchar;
  }

  public boolean queueKeyEvent(final int keyCode, final int state) {
    // A zero code means the key has no engine counterpart, so nothing is queued.
    if (keyCode != 0) {
      queueEvent(new Runnable() {
        @Override
        public void run() {
          Engine.queueKeyEvent(keyCode, state);
        }
      });
    }
    return true;
  }


  private boolean queueMotionEvent(final int index, final int action,
      final float x, final float y) {
    queueEvent(new Runnable() {
      @Override
      public void run() {
        Engine.queueMotionEvent(index, action, x, y);
      }
    });
    return true;
  }

  @Override
  public boolean onKeyDown(final int keyCode, KeyEvent event) {
    int qKeyCode = androidTranslateKeyCode(keyCode, event);
    boolean result;

    // Back is consumed here, so the system never handles it, and it sends state 1 on press. Other
    // keys that have a code send state 2 on press and still go on to the default handling.
    if (keyCode == KeyEvent.KEYCODE_BACK) {
      queueKeyEvent(qKeyCode, 1);
      result = true;
    }
    else {
      if (qKeyCode != 0)
        queueKeyEvent(qKeyCode, 2);
      result = super.onKeyDown(keyCode, event);
    }

    return result;
  }


  @Override
  public boolean onKeyUp(final int keyCode, KeyEvent event) {
    int qKeyCode = androidTranslateKeyCode(keyCode, event);
    boolean result = true;

    // Only back sends a release, with state 0; releases of other keys are not queued.
    if (keyCode == KeyEvent.KEYCODE_BACK) {
      queueKeyEvent(qKeyCode, 0);
      result = true;
    }
    else
      result = super.onKeyUp(keyCode, event);

    return result;
  }


  @Override
  public boolean onTouchEvent(final MotionEvent event) {
    int index = 0;

    // Down and up queue only the pointer at the action index, once; a move queues each pointer's
    // own position.
    for (int i = 0; i < event.getPointerCount(); i++) {
      int action = event.getAction() & MotionEvent.ACTION_MASK;
      switch (action) {
        case MotionEvent.ACTION_DOWN:
        case MotionEvent.ACTION_POINTER_DOWN:
          // Reads which pointer the action applies to. For example, a second finger touching down
          // gives index 1, so only the pass with i equal to 1 queues it, with action 0 (or 1 for
          // up).
          index = (event.getAction() & MotionEvent.ACTION_POINTER_ID_MASK) >> MotionEvent.ACTION_POINTER_ID_SHIFT;
          if (i == index)
            queueMotionEvent(event.getPointerId(index), 0, event.getX(index), event.getY(index));
          break;

        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_POINTER_UP:
          index = (event.getAction() & MotionEvent.ACTION_POINTER_ID_MASK) >> MotionEvent.ACTION_POINTER_ID_SHIFT;
          if (i == index)
            queueMotionEvent(event.getPointerId(index), 1, event.getX(index), event.getY(index));
          break;

        case MotionEvent.ACTION_MOVE:
          index = i;
          // A move carries no action index, so every pointer is sent with action 2.
          queueMotionEvent(event.getPointerId(index), 2, event.getX(index), event.getY(index));
          break;
      }
    }
    return true;
  }
}
