/* Stand-in for Google Play services' OnRequestReceivedListener: told when a game request arrives or goes. */
package com.google.android.gms.games.request;

public interface OnRequestReceivedListener {
  void onRequestReceived(GameRequest request);

  void onRequestRemoved(String requestId);
}
