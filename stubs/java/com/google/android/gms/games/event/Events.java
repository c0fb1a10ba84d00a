/* Stand-in for Google Play services' Events: event counts are kept in memory. */
package com.google.android.gms.games.event;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.HashMap;
import java.util.Map;

public class Events {
  public final Map<String, Integer> counts = new HashMap<String, Integer>();

  public void increment(GoogleApiClient client, String eventId, int incrementAmount) {
    Integer count = counts.get(eventId);
    counts.put(eventId, (count == null ? 0 : count) + incrementAmount);
  }
}
