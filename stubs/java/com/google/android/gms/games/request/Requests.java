/* Stand-in for Google Play services' Requests: the send screen intent and the request listener. */
package com.google.android.gms.games.request;

import android.content.Intent;
import android.graphics.Bitmap;

import com.google.android.gms.common.api.GoogleApiClient;

public class Requests {
  public Intent getSendIntent(GoogleApiClient client, int type, byte[] data,
      int requestLifetimeDays, Bitmap icon, String description) {
    // Ignores the client; the real intent opens the Play Games request-sending screen.
    return new Intent("com.google.android.gms.games.SEND_REQUEST")
      .putExtra("type", type)
      .putExtra("data", data)
      .putExtra("lifetimeDays", requestLifetimeDays)
      .putExtra("icon", icon)
      .putExtra("description", description);
  }

  public void registerRequestListener(GoogleApiClient client, OnRequestReceivedListener listener) {
    client.requestListener = listener;
  }

  public void unregisterRequestListener(GoogleApiClient client) {
    client.requestListener = null;
  }
}
