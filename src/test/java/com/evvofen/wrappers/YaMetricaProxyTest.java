/*
 * Checks that a resume seen before init is replayed once the metrics SDK starts, and that later
 * pause, resume and events go straight to it. It does this by reading the reporter's queued
 * reports by reflection.
 */
package com.evvofen.wrappers;

import static com.evvofen.wrappers.AppsFlyerProxyTest.await;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.ReflectionHelpers.*;

import com.evvofen.Started;
import org.junit.Test;

public class YaMetricaProxyTest extends Started {
  @Test
  public void resumeBeforeInitIsReplayedThenLifecycleAndEventsGoStraightToMetrica() throws Exception {
    setStaticField(YaMetricaProxy.class, "m_inited", false);
    start(true);
    // MetricaService is not declared: reports stay queued
    shadowOf(app.getApplication()).declareActionUnbindable("com.yandex.metrica.IMetricaService");
    YaMetricaProxy.init("01234567-89ab-cdef-0123-456789abcdef");
    YaMetricaProxy.logEvent("e1");
    YaMetricaProxy.logEventParam("e2", "n", 5);
    controller.pause().resume();
    YaMetricaProxy.logEventStr("e3", "s", "v");
    // The reporter and its queue are reached through the SDK's internal fields, and the queue is
    // read under the reporter's lock while waiting for e3.
    Object reporter = getField(getField(getStaticField(Class.forName("com.yandex.metrica.impl.bp"), "a"), "e"), "a");
    String queue = await(() -> { synchronized (reporter) { return "" + getField(reporter, "c"); } }, "e3");
    // Expected order: a MainApp record, e1, e2 with its parameter as JSON, two more MainApp
    // records from the pause and resume, then e3 with its string parameter.
    assertTrue(queue, queue.matches(".*MainApp, type: 6400.*e1, type: 1, value: ].*e2, type: 1, value: \\{\"n\":5}"
        + ".*MainApp, type: 3.*MainApp, type: 6400.*e3, type: 1, value: \\{\"s\":\"v\"}]]"));
  }
}
