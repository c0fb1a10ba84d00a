/*
 * Checks that the Flurry wrapper holds session events back until start is called and then applies
 * the activity's state at that moment; startApp clears the static init flag so each test begins
 * uninitialised.
 */
package com.evvofen.wrappers;

import static com.evvofen.wrappers.AppsFlyerProxyTest.log;
import static org.junit.Assert.assertEquals;

import com.evvofen.Started;
import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

public class FlurryProxyTest extends Started {
  void startApp() throws Exception {
    ReflectionHelpers.setStaticField(FlurryProxy.class, "m_inited", false);
    start(true);
  }

  @Test
  public void sessionStartedBeforeStartOpensThenEventsReachFlurry() throws Exception {
    startApp();
    assertEquals("", log("FlurryAgent"));
    FlurryProxy.start("KEY");
    FlurryProxy.logEvent("a");
    FlurryProxy.logEventInt1("b", "x", 1);
    FlurryProxy.logEventInt2("c", "x", 1, "y", 2);
    assertEquals("init KEY\nonStartSession\nlogEvent a\nlogEvent b {x=1}\nlogEvent c {x=1, y=2}\n", log("FlurryAgent"));
  }

  @Test
  public void sessionEndedBeforeStartStaysClosedAndLaterSessionsGoStraightThrough() throws Exception {
    startApp();
    // The activity stops before start, so start only initialises; the restart then opens one
    // session and the stop ends it, giving exactly one start and one end.
    controller.pause().stop();
    FlurryProxy.start("KEY");
    controller.restart().resume().pause().stop();
    assertEquals("init KEY\nonStartSession\nonEndSession\n", log("FlurryAgent"));
  }
}
