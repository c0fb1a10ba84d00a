/*
 * Checks the text box the keyboard wrapper shows. It becomes visible with the given text and
 * reports each change to the engine. It filters typed characters against an allowed set and a
 * length limit, keeps its text out of the log in password mode, and applies size and alignment.
 * The box is read from KeyboardProxy's static field after idle() has run the posted UI work.
 */
package com.evvofen.wrappers;

import static org.junit.Assert.*;

import android.text.InputType;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.evvofen.Started;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

public class KeyboardProxyTest extends Started {
  @Test
  public void showTypeAndHide() throws Exception {
    start(true);
    KeyboardProxy.showKeyboard("ab", 4, "abc");
    idle();
    EditText edit = ReflectionHelpers.getStaticField(KeyboardProxy.class, "m_editBox");
    assertEquals(View.VISIBLE, edit.getVisibility());
    assertTrue(engine().contains("KeyboardProxy.onKbdTextChanged(ab)"));
    edit.getText().append("c");
    // The append must fire the change callback at once, making it the newest engine call.
    assertEquals("KeyboardProxy.onKbdTextChanged(abc)", engine().get(engine().size() - 1));
    assertEquals("abc", KeyboardProxy.getKeyboardText());
    KeyboardProxy.hideKeyboard();
    idle();
    assertEquals(View.GONE, edit.getVisibility());
  }

  @Test
  public void filtersPasswordSizeAndAlign() throws Exception {
    start(true);
    KeyboardProxy.showKeyboard("", 3, "ab");
    idle();
    EditText edit = ReflectionHelpers.getStaticField(KeyboardProxy.class, "m_editBox");
    edit.getText().append("ax");
    edit.getText().append("b");
    edit.getText().append("baa");
    // With only a and b allowed and a limit of 3, typing ax, then b, then baa must leave bba.
    assertEquals("bba", edit.getText().toString());
    KeyboardProxy.setPasswordMode(1);
    assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD, edit.getInputType());
    assertTrue(edit.getTransformationMethod() instanceof PasswordTransformationMethod);
    edit.setText("aa");
    KeyboardProxy.getKeyboardText();
    // In password mode getKeyboardText must not write the text into the wrapper's log tag.
    assertFalse(ShadowLog.getLogsForTag(KeyboardProxy.TAG).toString().contains("aa"));
    KeyboardProxy.setPasswordMode(0);
    assertTrue(edit.getTransformationMethod() instanceof HideReturnsTransformationMethod);
    KeyboardProxy.setEditSize(1, 2, 30, 40);
    KeyboardProxy.setEditAlign(Gravity.RIGHT | Gravity.BOTTOM);
    idle();
    RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams) edit.getLayoutParams();
    // setEditSize gives left, top, width and height, which land in the box's layout margins and
    // size once the posted update runs.
    assertArrayEquals(new int[] {1, 2, 30, 40}, new int[] {p.leftMargin, p.topMargin, p.width, p.height});
    assertEquals(Gravity.RIGHT | Gravity.BOTTOM, edit.getGravity());
  }
}
