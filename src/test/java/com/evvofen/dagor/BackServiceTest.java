/*
 * Checks that BackService feeds Engine.updateFrame() only while the game view is paused and only
 * once the renderer has a surface, and that SystemProxy.startService(1) and startService(0) start
 * and stop it without a second start or stop.
 */
package com.evvofen.dagor;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import com.evvofen.Started;
import com.evvofen.wrappers.SystemProxy;

import java.util.Collections;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

import device.Launcher;

public class BackServiceTest extends Started {
  static int updates() {
    return Collections.frequency(engine(), "Engine.updateFrame()");
  }

  @Test
  public void backServiceUpdatesTheEngineWhileTheRendererIsPaused() throws Exception {
    start(true);
    // Statics carry over between tests, so the timer left by an earlier test is cleared first.
    ReflectionHelpers.setStaticField(BackService.class, "m_timer", null);
    ShadowActivity device = shadowOf(app);
    device.clearStartedServices();
    SystemProxy.startService(1);
    assertEquals(BackService.class.getName(), device.getNextStartedService().getComponent().getClassName());
    // Before any onSurfaceChanged, the service stops itself at once.
    BackService early = Robolectric.buildService(BackService.class).create().startCommand(0, 1).get();
    assertTrue(shadowOf(early).isStoppedBySelf());

    Launcher.renderer(Launcher.gameView(app)).onSurfaceChanged(null, 800, 480);
    ServiceController<BackService> service = Robolectric.buildService(BackService.class).create().startCommand(0, 2).startCommand(0, 3);
    SystemProxy.startService(1);
    // With a service already running, a second startService(1) sends no new start.
    assertNull(device.getNextStartedService());
    Thread.sleep(300);
    // While the renderer is running, the service adds no frames.
    assertEquals(0, updates());
    Launcher.gameView(app).onPause();
    awaitEngine("Engine.updateFrame()");

    SystemProxy.startService(0);
    assertNotNull(device.getNextStoppedService());
    service.destroy();
    Thread.sleep(100);
    // After destroy and a short settle, the count must stay the same for another 300 ms.
    int n = updates();
    Thread.sleep(300);
    assertEquals(n, updates());
    SystemProxy.startService(0);
    assertNull(device.getNextStoppedService());
  }
}
