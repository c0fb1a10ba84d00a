/*
 * Stand-in for Google Play services' GoogleApiClient: the connection to the Play services app
 * (sign-in, games). connect() always succeeds; listeners registered through Games are kept in the
 * public fields below.
 */
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.games.quest.QuestUpdateListener;
import com.google.android.gms.games.request.OnRequestReceivedListener;

import java.util.ArrayList;
import java.util.List;

public class GoogleApiClient {
  public interface ConnectionCallbacks {
    void onConnected(Bundle connectionHint);

    void onConnectionSuspended(int cause);
  }

  public interface OnConnectionFailedListener {
    void onConnectionFailed(ConnectionResult result);
  }

  public static class Builder {
    private final GoogleApiClient client;

    public Builder(Context context) {
      client = new GoogleApiClient(context);
    }

    /**
     * The api and scope are dropped, and build() accepts a builder with no api, where Play
     * services' Builder.build throws.
     */
    public Builder addApi(Api api) {
      return this;
    }

    public Builder addScope(Scope scope) {
      return this;
    }

    public Builder addConnectionCallbacks(ConnectionCallbacks callbacks) {
      client.connectionCallbacks.add(callbacks);
      return this;
    }

    /**
     * The failure listener is not kept, so it is never called.
     */
    public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
      return this;
    }

    public GoogleApiClient build() {
      return client;
    }
  }

  private final Context context;
  private boolean connected;
  private final List<ConnectionCallbacks> connectionCallbacks = new ArrayList<ConnectionCallbacks>();
  public OnRequestReceivedListener requestListener;
  public QuestUpdateListener questListener;

  private GoogleApiClient(Context context) {
    this.context = context;
  }

  public Context getContext() {
    return context;
  }

  public void connect() {
    connected = true;
    new Handler(Looper.getMainLooper()).post(new Runnable() {
      @Override
      public void run() {
        for (ConnectionCallbacks callbacks : connectionCallbacks) {
          callbacks.onConnected(null);
        }
      }
    });
  }

  public void disconnect() {
    connected = false;
  }

  public boolean isConnected() {
    return connected;
  }
}
