/*
 * Wraps FlurryAgent analytics so session calls and initialization can arrive in either order.
 * startSession and endSession record the wanted state in m_started and reach the agent only after
 * start has initialized it. start then opens a session if one was asked for earlier. init must run
 * before start, since start initializes the agent with the stored context.
 */
package com.evvofen.wrappers;

import android.content.Context;
import android.util.Log;

import com.flurry.android.FlurryAgent;

import java.util.HashMap;
import java.util.Map;

public class FlurryProxy
{
  private static final String TAG = "dagor.flurry";
  private static Context m_context;
  /**
   * Set once by start; session calls made before then only update m_started.
   */
  private static boolean m_inited = false;
  private static boolean m_started = false;

  public static void init(Context context)
  {
    Log.i(TAG, "Init FLURRY...");
    m_context = context;
  }

  public static void startSession(Context context)
  {
    m_started = true;
    if (m_inited)
      FlurryAgent.onStartSession(context);
  }

  public static void endSession(Context context)
  {
    m_started = false;
    if (m_inited)
      FlurryAgent.onEndSession(context);
  }

  /**
   * Example: startSession, then init, then start(id) opens the session inside this call, using the
   * context from init rather than the one passed to startSession.
   */
  public static void start(String id)
  {
    Log.i(TAG, "Starting FLURRY...");
    FlurryAgent.init(m_context, id);
    m_inited = true;

    if (m_started)
      startSession(m_context);
  }

  public static void logEvent(String id)
  {
    FlurryAgent.logEvent(id);
  }

  /**
   * Integer values are sent as decimal strings, since the params map holds only strings.
   */
  public static void logEventInt1(String id, String pname, int pval)
  {
    logEventParam1(id, pname, Integer.toString(pval));
  }

  public static void logEventInt2(String id, String pname1, int pval1, String pname2, int pval2)
  {
    logEventParam2(id, pname1, Integer.toString(pval1), pname2, Integer.toString(pval2));
  }

  public static void logEventParam1(String id, String param_name, String param_val)
  {
    Map<String, String> params = new HashMap<String, String>();
    params.put(param_name, param_val);
    FlurryAgent.logEvent(id, params);
  }

  public static void logEventParam2(String id, String param1_name, String param1_val,
      String param2_name, String param2_val)
  {
    Map<String, String> params = new HashMap<String, String>();
    params.put(param1_name, param1_val);
    params.put(param2_name, param2_val);
    FlurryAgent.logEvent(id, params);
  }
}
