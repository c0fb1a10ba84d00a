/*
 * Stand-in for the native game engine (libdagor): implements every native method the Java side
 * declares, reports each call through android.util.Log (tag "dagor"), and keeps only the screen
 * size and whether Back was pressed.
 */
#include <jni.h>
#include <stdarg.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <strings.h>

static int screen_w, screen_h;
static volatile int back_pressed;

/* Formats the message and passes it to android.util.Log.i("dagor", message). */
static void say(JNIEnv *env, const char *fmt, ...)
{
  va_list ap, ap2;
  va_start(ap, fmt);
  va_copy(ap2, ap);
  int n = vsnprintf(NULL, 0, fmt, ap);
  char *buf = malloc(n + 1);
  vsnprintf(buf, n + 1, fmt, ap2);
  va_end(ap2);
  va_end(ap);

  jclass log = (*env)->FindClass(env, "android/util/Log");
  jmethodID i = (*env)->GetStaticMethodID(env, log, "i", "(Ljava/lang/String;Ljava/lang/String;)I");
  jstring tag = (*env)->NewStringUTF(env, "dagor");
  jstring msg = (*env)->NewStringUTF(env, buf);
  (*env)->CallStaticIntMethod(env, log, i, tag, msg);
  (*env)->DeleteLocalRef(env, msg);
  (*env)->DeleteLocalRef(env, tag);
  (*env)->DeleteLocalRef(env, log);
  free(buf);
}

/* Copy of a Java string for printing; "null" for null. The caller frees it. */
static char *utf(JNIEnv *env, jstring s)
{
  if (s == NULL)
    return strdup("null");
  const char *c = (*env)->GetStringUTFChars(env, s, NULL);
  char *r = strdup(c);
  (*env)->ReleaseStringUTFChars(env, s, c);
  return r;
}

/* com.evvofen.dagor.Engine */

JNIEXPORT void JNICALL Java_com_evvofen_dagor_Engine_queueKeyEvent(JNIEnv *env, jclass cls, jint key, jint state)
{
  say(env, "Engine.queueKeyEvent(%d, %d)", key, state);
  if (key == 27)
    back_pressed = 1;
}

JNIEXPORT void JNICALL Java_com_evvofen_dagor_Engine_queueMotionEvent(JNIEnv *env, jclass cls, jint pointer, jint action, jfloat x, jfloat y)
{
  say(env, "Engine.queueMotionEvent(%d, %d, %.1f, %.1f)", pointer, action, x, y);
}

JNIEXPORT jint JNICALL Java_com_evvofen_dagor_Engine_init(JNIEnv *env, jclass cls, jint w, jint h)
{
  say(env, "Engine.init(%d, %d)", w, h);
  screen_w = w;
  screen_h = h;
  back_pressed = 0;
  return 0;
}

JNIEXPORT jint JNICALL Java_com_evvofen_dagor_Engine_step(JNIEnv *env, jclass cls)
{
  say(env, "Engine.step()");
  return back_pressed ? 1 : 0;
}

JNIEXPORT void JNICALL Java_com_evvofen_dagor_Engine_shutdown(JNIEnv *env, jclass cls)
{
  say(env, "Engine.shutdown()");
  back_pressed = 0;
}

JNIEXPORT void JNICALL Java_com_evvofen_dagor_Engine_updateFrame(JNIEnv *env, jclass cls)
{
  say(env, "Engine.updateFrame()");
}

JNIEXPORT void JNICALL Java_com_evvofen_dagor_Engine_pause(JNIEnv *env, jclass cls)
{
  say(env, "Engine.pause()");
}

JNIEXPORT void JNICALL Java_com_evvofen_dagor_Engine_resume(JNIEnv *env, jclass cls)
{
  say(env, "Engine.resume()");
}

JNIEXPORT void JNICALL Java_com_evvofen_dagor_Engine_restore(JNIEnv *env, jclass cls)
{
  say(env, "Engine.restore()");
}

JNIEXPORT void JNICALL Java_com_evvofen_dagor_Engine_changeScreen(JNIEnv *env, jclass cls, jint w, jint h)
{
  say(env, "Engine.changeScreen(%d, %d)", w, h);
  screen_w = w;
  screen_h = h;
}

JNIEXPORT void JNICALL Java_com_evvofen_dagor_Engine_settings(JNIEnv *env, jclass cls, jstring apk, jstring exe, jstring country, jstring lang)
{
  char *a = utf(env, apk), *e = utf(env, exe), *c = utf(env, country), *l = utf(env, lang);
  say(env, "Engine.settings(%s, %s, %s, %s)", a, e, c, l);
  free(a); free(e); free(c); free(l);
}

JNIEXPORT jint JNICALL Java_com_evvofen_dagor_Engine_getGameScreenSize(JNIEnv *env, jclass cls)
{
  say(env, "Engine.getGameScreenSize()");
  return screen_w | (screen_h << 16);
}

JNIEXPORT jint JNICALL Java_com_evvofen_dagor_Engine_getGameScreenPos(JNIEnv *env, jclass cls)
{
  say(env, "Engine.getGameScreenPos()");
  return 0;
}

/* com.evvofen.market.GameService */

JNIEXPORT void JNICALL Java_com_evvofen_market_GameService_onGiftReceived(JNIEnv *env, jclass cls, jstring sender, jstring data)
{
  char *s = utf(env, sender), *d = utf(env, data);
  say(env, "GameService.onGiftReceived(%s, %s)", s, d);
  free(s); free(d);
}

JNIEXPORT void JNICALL Java_com_evvofen_market_GameService_onQuestCompleted(JNIEnv *env, jclass cls, jstring quest, jstring reward)
{
  char *q = utf(env, quest), *r = utf(env, reward);
  say(env, "GameService.onQuestCompleted(%s, %s)", q, r);
  free(q); free(r);
}

JNIEXPORT void JNICALL Java_com_evvofen_market_GameService_onAvailableQuestsCount(JNIEnv *env, jclass cls, jint count)
{
  say(env, "GameService.onAvailableQuestsCount(%d)", count);
}

JNIEXPORT void JNICALL Java_com_evvofen_market_GameService_onGiftSent(JNIEnv *env, jclass cls)
{
  say(env, "GameService.onGiftSent()");
}

JNIEXPORT void JNICALL Java_com_evvofen_market_GameService_onUserLogin(JNIEnv *env, jclass cls)
{
  say(env, "GameService.onUserLogin()");
}

JNIEXPORT void JNICALL Java_com_evvofen_market_GameService_onCompleteAchievementsReceived(JNIEnv *env, jclass cls, jstring ids)
{
  char *i = utf(env, ids);
  say(env, "GameService.onCompleteAchievementsReceived(%s)", i);
  free(i);
}

/* com.evvofen.market.Billing */

JNIEXPORT void JNICALL Java_com_evvofen_market_Billing_onPurchaseDone(JNIEnv *env, jclass cls, jstring id, jstring data, jstring sig)
{
  char *i = utf(env, id), *d = utf(env, data), *s = utf(env, sig);
  say(env, "Billing.onPurchaseDone(%s, %s, %s)", i, d, s);
  free(i); free(d); free(s);
}

JNIEXPORT void JNICALL Java_com_evvofen_market_Billing_onPurchaseError(JNIEnv *env, jclass cls, jint code)
{
  say(env, "Billing.onPurchaseError(%d)", code);
}

/* com.evvofen.wrappers.BrowserProxy */

JNIEXPORT jint JNICALL Java_com_evvofen_wrappers_BrowserProxy_onUrlLink(JNIEnv *env, jclass cls, jstring url)
{
  char *u = utf(env, url);
  say(env, "BrowserProxy.onUrlLink(%s)", u);
  int web = strncasecmp(u, "http://", 7) == 0 || strncasecmp(u, "https://", 8) == 0 || strncasecmp(u, "file://", 7) == 0;
  free(u);
  return web ? 0 : 1;
}

JNIEXPORT void JNICALL Java_com_evvofen_wrappers_BrowserProxy_onUrlFinish(JNIEnv *env, jclass cls, jint status)
{
  say(env, "BrowserProxy.onUrlFinish(%d)", status);
}

/* com.evvofen.wrappers.FacebookProxy */

JNIEXPORT void JNICALL Java_com_evvofen_wrappers_FacebookProxy_onUserLogin(JNIEnv *env, jclass cls)
{
  say(env, "FacebookProxy.onUserLogin()");
}

JNIEXPORT void JNICALL Java_com_evvofen_wrappers_FacebookProxy_onUserLogout(JNIEnv *env, jclass cls)
{
  say(env, "FacebookProxy.onUserLogout()");
}

JNIEXPORT void JNICALL Java_com_evvofen_wrappers_FacebookProxy_onPageFriendLikes(JNIEnv *env, jclass cls, jint likes)
{
  say(env, "FacebookProxy.onPageFriendLikes(%d)", likes);
}

JNIEXPORT void JNICALL Java_com_evvofen_wrappers_FacebookProxy_onPageMyLike(JNIEnv *env, jclass cls)
{
  say(env, "FacebookProxy.onPageMyLike()");
}

/* com.evvofen.wrappers.HttpProxy */

JNIEXPORT void JNICALL Java_com_evvofen_wrappers_HttpProxy_onError(JNIEnv *env, jclass cls, jint id, jstring text)
{
  char *t = utf(env, text);
  say(env, "HttpProxy.onError(%d, %s)", id, t);
  free(t);
}

JNIEXPORT void JNICALL Java_com_evvofen_wrappers_HttpProxy_onResponce(JNIEnv *env, jclass cls, jint id, jstring info)
{
  char *t = utf(env, info);
  say(env, "HttpProxy.onResponce(%d, %s)", id, t);
  free(t);
}

/* com.evvofen.wrappers.KeyboardProxy */

JNIEXPORT void JNICALL Java_com_evvofen_wrappers_KeyboardProxy_onKbdTextChanged(JNIEnv *env, jclass cls, jstring text)
{
  char *t = utf(env, text);
  say(env, "KeyboardProxy.onKbdTextChanged(%s)", t);
  free(t);
}

/* com.evvofen.wrappers.Rateme2Proxy */

JNIEXPORT void JNICALL Java_com_evvofen_wrappers_Rateme2Proxy_onDialogDone(JNIEnv *env, jclass cls)
{
  say(env, "Rateme2Proxy.onDialogDone()");
}

/* com.evvofen.wrappers.UnityAdsProxy */

JNIEXPORT void JNICALL Java_com_evvofen_wrappers_UnityAdsProxy_onReward(JNIEnv *env, jclass cls, jstring placement)
{
  char *p = utf(env, placement);
  say(env, "UnityAdsProxy.onReward(%s)", p);
  free(p);
}
