/*
 * Provides a hidden text field for native code. addKeyboardEdit places an EditText over the
 * activity and forwards every text change to the native onKbdTextChanged; the other methods
 * position it, align it, show it with input limits or hide it. Most changes are posted through one
 * Handler, so they run in order on that handler's thread, while getKeyboardText and
 * setPasswordMode act directly on the caller's thread. addKeyboardEdit must run before any other
 * method, since all of them use the field it creates.
 */
package com.evvofen.wrappers;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class KeyboardProxy
{
  public static final String TAG = "dagor.keyboard";
  /**
   * Created when the class is first used, so it is bound to the looper of that thread, and every
   * posted runnable runs there.
   */
  private static Handler m_handler = new Handler();
  private static EditText m_editBox;
  /**
   * Kept so that setEditAlign's runnable reads the latest value; addKeyboardEdit also applies it
   * to the new field.
   */
  private static int m_align = Gravity.LEFT | Gravity.CENTER_VERTICAL;
  private static Activity m_app;

  public static native void onKbdTextChanged(String text);

  public static void addKeyboardEdit(final Activity app)
  {
    Log.v(TAG, "*** KeyboardProxy init ***");

    m_app = app;
    m_editBox = new EditText(m_app);
    RelativeLayout layout = new RelativeLayout(m_app);
    // A full-size RelativeLayout parent lets setEditSize place the field by margins.
    layout.addView(m_editBox, new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
    m_app.addContentView(layout, new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
    // Stays hidden until showKeyboard makes it visible.
    m_editBox.setVisibility(View.GONE);
    m_editBox.setGravity(m_align);

    //set action when text is changed
    m_editBox.addTextChangedListener(new TextWatcher()
    {
      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count)
      {
      }
      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after)
      {
      }
      @Override
      public void afterTextChanged(Editable s)
      {
        // Also fires for setText in showKeyboard, so native code gets the initial text as a change
        // too.
        // The text itself is not logged: in password mode it is the password.
        Log.v(TAG, "*** afterTextChanged ***");
        onKbdTextChanged(m_editBox.getText().toString());
      }
    });
  }


  public static void setEditSize(final int x, final int y, final int w, final int h)
  {
    m_handler.post(new Runnable()
    {
      @Override
      public void run() 
      {
        // The cast holds because the field was added to a RelativeLayout; x and y become the left
        // and top margins in pixels.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) m_editBox.getLayoutParams();
        params.width = w;
        params.height = h;
        params.leftMargin = x;
        params.topMargin = y;
        m_editBox.setLayoutParams(params);
      }
    });
  }

  public static void setEditAlign(int align)
  {
    m_align = align;
    m_handler.post(new Runnable()
    {
      @Override
      public void run()
      {
        m_editBox.setGravity(m_align);
      }
    });
  }

  public static void showKeyboard(final String text, final int max_len, final String chars)
  {
    Log.v(TAG, "debug showKeyboard '"+text+"' max_len = "+max_len+" chars = '" + chars+"'");
    m_handler.post(new Runnable()
    {
      @Override
      public void run()
      {
        // Old filters are cleared first so that setText below is not cut or rejected by the
        // previous call's limits; the new filters apply only to later edits.
        m_editBox.setFilters(new InputFilter[0]);
        m_editBox.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PERSON_NAME);
        m_editBox.setText(text, TextView.BufferType.EDITABLE);

        // reject any input containing a character outside the allowed set
        InputFilter filterChars = new InputFilter()
        {
          public CharSequence filter(CharSequence src, int start, int end, Spanned dst, int dstart, int dend)
          {
            try
            {
              for (int i = start; i < end; i++)
              {
                char ch = src.charAt(i);
                int idx = chars.indexOf(ch);
                if (idx == -1)
                  return "";
              }
            }
            catch (Exception ex) { return ""; }
            return null;
          }
        };

        // Caps the field at max_len characters.
        InputFilter filterLen = new InputFilter.LengthFilter(max_len);
        m_editBox.setFilters(new InputFilter[] { filterChars, filterLen });

        m_editBox.setVisibility(View.VISIBLE);
        // Focus is requested first so the soft keyboard attaches to this field.
        m_editBox.requestFocus();
        InputMethodManager inputMgr = (InputMethodManager)m_app.getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMgr.showSoftInput(m_editBox, 0);
      }
    });
  }

  public static void hideKeyboard()
  {
    m_handler.post(new Runnable()
    {
      @Override
      public void run()
      {
        m_editBox.setVisibility(View.GONE);
        InputMethodManager inputMgr = (InputMethodManager)m_app.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Uses the field's window token to close the soft keyboard that was opened for it.
        inputMgr.hideSoftInputFromWindow(m_editBox.getWindowToken(), 0);
      }
    });
  }

  public static String getKeyboardText()
  {
    Log.v(TAG, "debug getKeyboardText");
    return m_editBox.getText().toString();
  }

  /**
   * Zero selects plain text; any other value turns on password masking.
   */
  public static void setPasswordMode(int passMode)
  {
    if (passMode == 0) {
      m_editBox.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
      m_editBox.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PERSON_NAME);
    }
    else {
      m_editBox.setTransformationMethod(PasswordTransformationMethod.getInstance());
      m_editBox.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
    }
  }
}
