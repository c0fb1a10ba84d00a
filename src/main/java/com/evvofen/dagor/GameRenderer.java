package com.evvofen.dagor;

import android.app.Activity;
import android.opengl.GLSurfaceView;
import android.util.Log;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Drives the native engine from the GL thread; inited and active are static so other classes can
 * read them.
 */
class GameRenderer implements GLSurfaceView.Renderer {

  public static final String TAG = "dagor.render";

  private Activity m_app;

  private int m_width  = 0;
  private int m_height = 0;

  private static boolean m_inited = false;
  private static volatile boolean m_active = false;

  public static boolean isActive() {
    return m_active;
  }

  public static boolean isInited() {
    return m_inited;
  }

  public GameRenderer(Activity app) {
    m_app = app;
  }

  public void onPause() {
    Engine.pause();
    // Cleared after the engine pauses so onDrawFrame stops stepping and the back service takes
    // over updates.
    m_active = false;
  }

  public void onResume() {
    Engine.resume();
  }

  public void onDrawFrame(GL10 gl) {
    if (m_active) {
      int res = Engine.step();
      // A nonzero step result means the game wants to end: shut down, stop stepping and close the
      // activity.
      if (res != 0) {
        Engine.shutdown();
        m_inited = false;
        m_active = false;
        m_app.finish();
      }
    }
  }

  public void onSurfaceChanged(GL10 gl, int width, int height) {
    Log.v(TAG, "Surface changed! (" + width + " x " + height + ")");

    // The first surface, or the first after a shutdown, initialises the engine; later ones only
    // pass on a size change.
    if (!m_inited) {
      Log.v(TAG, "game init");

      Engine.init(width, height);
      m_inited = true;
      m_active = true;
    }
    else if (m_width != width || m_height != height) {
      Engine.changeScreen(width, height);
    }

    m_width  = width;
    m_height = height;

    // After a pause the surface comes back inactive, so the engine restores and drawing resumes.
    if (!m_active) {
      Log.v(TAG, "game restore");
      // Taken under the lock that the back service's tick holds, so no tick runs past this point.
      synchronized (GameRenderer.class) {
        m_active = true;
      }
      Engine.restore();
    }
  }

  public void onSurfaceCreated(GL10 gl, EGLConfig config) {
    Log.v(TAG, "Surface created!");
  }
}
