/* Stand-in for Google Play services' Players: the current player's id, fixed per app install. */
package com.google.android.gms.games;

import com.google.android.gms.common.api.GoogleApiClient;

public class Players {
  public String getCurrentPlayerId(GoogleApiClient client) {
    return "player-" + client.getContext().getPackageName();
  }
}
