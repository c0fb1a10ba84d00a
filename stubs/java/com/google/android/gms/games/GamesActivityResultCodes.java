/* Stand-in for Google Play services' GamesActivityResultCodes: result codes of the game screens. */
package com.google.android.gms.games;

public final class GamesActivityResultCodes {
  public static final int RESULT_RECONNECT_REQUIRED = 10001;
}
