/* Stand-in for Google Play services' ConnectionResult: outcome of connecting to the Play services app. */
package com.google.android.gms.common;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.IntentSender;

public class ConnectionResult {
  public static final int SUCCESS = 0;

  private final int errorCode;
  private final PendingIntent resolution;
  private final String errorMessage;

  public ConnectionResult(int errorCode, PendingIntent resolution, String errorMessage) {
    this.errorCode = errorCode;
    this.resolution = resolution;
    this.errorMessage = errorMessage;
  }

  public int getErrorCode() {
    return errorCode;
  }

  public String getErrorMessage() {
    return errorMessage;
  }

  public boolean hasResolution() {
    return resolution != null;
  }

  public void startResolutionForResult(Activity activity, int requestCode)
      throws IntentSender.SendIntentException {
    if (hasResolution()) {
      activity.startIntentSenderForResult(resolution.getIntentSender(), requestCode, null, 0, 0, 0);
    }
  }
}
