/*
 * Keeps the native engine ticking in the background: while the renderer is inited but not active,
 * a timer started by this service calls Engine.updateFrame every 100 ms. The activity toggles the
 * service through startBackService, which treats a live timer as the running state. The service
 * stops itself if the renderer was never inited or a tick throws, and onDestroy cancels the timer.
 */
package com.evvofen.dagor;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import java.util.Timer;
import java.util.TimerTask;

public class BackService extends Service {
  private static final String TAG = "dagor.bservice";

  private static Timer m_timer = null;

  @Override
  public void onCreate() {
    Log.v(TAG, "onCreate");
  }


  @Override
  public int onStartCommand(Intent intent, int flags, int startId) {
    Log.v(TAG, "onStartCommand");
    if (!GameRenderer.isInited()) {
      Log.v(TAG, "not started.");
      stopSelf();
      return START_STICKY;
    }

    // A repeated start command replaces the old timer instead of adding a second one.
    if (m_timer != null)
      m_timer.cancel();
    m_timer = new Timer();
    // First tick after 50 ms, then every 100 ms; a tick only updates while the renderer is
    // inactive, and holds the renderer's lock, so it never runs alongside its own frame step.
    m_timer.schedule(new TimerTask() {
      @Override
      public void run() {
        try {
          synchronized (GameRenderer.class) {
            if (!GameRenderer.isActive())
              Engine.updateFrame();
          }
        } catch (Exception ex) {
          Log.v(TAG, "[back] ERROR in back service update task!");
          // Stopping the service leads to onDestroy, which cancels and clears the timer.
          stopSelf();
        }
      }
    }, 50, 100);

    return START_STICKY;
  }


  @Override
  public IBinder onBind(Intent intent) {
    Log.v(TAG, "onBind");
    return null;
  }


  @Override
  public void onDestroy() {
    Log.v(TAG, "onDestroy");
    if (m_timer != null) {
      m_timer.cancel();
      m_timer = null;
    }
  }


  public static void startBackService(boolean to_start, Activity app) {
    // A non-null timer counts as running, so a request that matches the current state does
    // nothing.
    boolean cur_start = m_timer != null;
    if (to_start == cur_start)
      return;

    if (to_start) {
      Log.v(TAG, "start");
      app.startService(new Intent(app, BackService.class));
    } else {
      Log.v(TAG, "stop");
      app.stopService(new Intent(app, BackService.class));
    }
  }


}
