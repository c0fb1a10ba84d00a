/* Stand-in for Google Play services' InstanceID: push tokens made from an install id kept in preferences. */
package com.google.android.gms.iid;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import java.io.IOException;
import java.util.UUID;

public class InstanceID {
  private final Context context;

  private InstanceID(Context context) {
    this.context = context;
  }

  public static InstanceID getInstance(Context context) {
    return new InstanceID(context);
  }

  public String getToken(String authorizedEntity, String scope, Bundle options) throws IOException {
    SharedPreferences prefs = context.getSharedPreferences("InstanceID", Context.MODE_PRIVATE);
    String installId = prefs.getString("installId", null);
    if (installId == null) {
      installId = UUID.randomUUID().toString();
      prefs.edit().putString("installId", installId).commit();
    }
    // Scope and options are ignored and no server is contacted, unlike Play services.
    return installId + ":" + authorizedEntity;
  }
}
