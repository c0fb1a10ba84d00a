/*
 * Checks the two-step rating dialog. Like opens the rating URL. Dislike leads to a feedback dialog
 * whose Email button starts a mail intent. Each finished path reports onDialogDone to the engine
 * once. show resets the once-per-process flag and the recorded dialogs, sets every text and shows
 * the dialog; click presses a button, runs the posted work and returns whichever dialog is now
 * latest.
 */
package com.evvofen.wrappers;

import static android.content.DialogInterface.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;

import com.evvofen.Started;

import java.util.Collections;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

public class Rateme2ProxyTest extends Started {
  static final String DONE = "Rateme2Proxy.onDialogDone()";

  private AlertDialog click(int button) throws Exception {
    ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
    idle();
    return ShadowAlertDialog.getLatestAlertDialog();
  }

  private AlertDialog show(String url) {
    // m_shown is cleared so each call can show the dialog again despite the once-per-process rule.
    ReflectionHelpers.setStaticField(Rateme2Proxy.class, "m_shown", false);
    ShadowAlertDialog.reset();
    Rateme2Proxy.initUrl(url);
    Rateme2Proxy.initDialog("T", "M", "Like", "Dislike", "Later");
    Rateme2Proxy.initFeedback("FT", "FM", "Email", "Later", "Never");
    Rateme2Proxy.initMail("a@b.c", "c@d.e", "Subj");
    Rateme2Proxy.showDialog();
    return ShadowAlertDialog.getLatestAlertDialog();
  }

  @Test
  public void likeOpensTheUrl() throws Exception {
    start(true);
    shadowOf(app).clearNextStartedActivities();
    show("http://r/");
    click(BUTTON_POSITIVE);
    assertEquals("http://r/", shadowOf(app).getNextStartedActivity().getDataString());
    assertTrue(engine().contains(DONE));
  }

  @Test
  public void dislikeLeadsToTheFeedbackMail() throws Exception {
    start(true);
    show("http://r/");
    // Neutral on the first dialog is Dislike, and the dialog that follows carries the feedback
    // message.
    assertEquals("FM", shadowOf(click(BUTTON_NEUTRAL)).getMessage());
    shadowOf(app).clearNextStartedActivities();
    click(BUTTON_POSITIVE);
    // The started activity wraps the mail intent, which is read back from its EXTRA_INTENT.
    Intent mail = shadowOf(app).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
    assertEquals("a@b.c c@d.e Subj", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0] + " "
        + mail.getStringArrayExtra(Intent.EXTRA_CC)[0] + " " + mail.getStringExtra(Intent.EXTRA_SUBJECT));
    assertEquals(1, Collections.frequency(engine(), DONE));
    show("http://r/");
    click(BUTTON_NEUTRAL);
    // The feedback dialog's negative button also ends the flow, so done is counted a second time.
    click(BUTTON_NEGATIVE);
    assertEquals(2, Collections.frequency(engine(), DONE));
  }

  @Test
  public void laterOncePerProcessAndNoUrl() throws Exception {
    start(true);
    show("http://r/");
    click(BUTTON_NEGATIVE);
    // Later closes the dialog without done, and a further showDialog in the same process shows
    // nothing.
    Rateme2Proxy.showDialog();
    assertEquals(1, ShadowAlertDialog.getShownDialogs().size());
    // With an empty URL no dialog appears at all.
    assertNull(show(""));
    assertFalse(engine().contains(DONE));
  }
}
