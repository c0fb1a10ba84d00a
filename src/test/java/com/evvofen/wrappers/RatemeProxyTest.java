/*
 * Checks the single rating dialog. Yes opens the URL and records completion. No stores a
 * preference that blocks later dialogs. Later only closes it for the rest of the process, and an
 * empty URL shows nothing. show clears the static shown flag and the recorded dialogs before each
 * attempt.
 */
package com.evvofen.wrappers;

import static android.content.DialogInterface.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.preference.PreferenceManager;

import com.evvofen.Started;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

public class RatemeProxyTest extends Started {
  private AlertDialog show(String url) {
    ReflectionHelpers.setStaticField(RatemeProxy.class, "m_shown", false);
    ShadowAlertDialog.reset();
    RatemeProxy.initDialog(url, "T", "M", "Yes", "No", "Later");
    RatemeProxy.showDialog();
    return ShadowAlertDialog.getLatestAlertDialog();
  }

  private static void click(AlertDialog dialog, int button) throws Exception {
    dialog.getButton(button).performClick();
    idle();
  }

  @Test
  public void yesOpensTheUrlAndSavesTheFlag() throws Exception {
    start(true);
    shadowOf(app).clearNextStartedActivities();
    click(show("http://r/"), BUTTON_POSITIVE);
    Intent view = shadowOf(app).getNextStartedActivity();
    assertEquals(Intent.ACTION_VIEW + " http://r/", view.getAction() + " " + view.getData());
    assertTrue(RatemeProxy.dialogIsDone());
    // Clearing the preferences lets the dialog show again. With activity resolution checked, the
    // market link, which may have no handler, must still leave dialogIsDone true.
    PreferenceManager.getDefaultSharedPreferences(app).edit().clear().commit();
    shadowOf(app.getApplication()).checkActivities(true);
    click(show("market://r"), BUTTON_POSITIVE);
    assertTrue(RatemeProxy.dialogIsDone());
  }

  @Test
  public void laterNoAndTheFlag() throws Exception {
    start(true);
    click(show("http://r/"), BUTTON_NEUTRAL);
    RatemeProxy.showDialog();
    assertEquals(1, ShadowAlertDialog.getShownDialogs().size());
    assertFalse(RatemeProxy.dialogIsDone());
    click(show("http://r/"), BUTTON_NEGATIVE);
    // No is stored as DAGOR_RATEME in the default preferences, and after it show finds no dialog.
    assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("DAGOR_RATEME", false));
    assertNull(show("http://r/"));
    PreferenceManager.getDefaultSharedPreferences(app).edit().clear().commit();
    assertNull(show(""));
  }
}
