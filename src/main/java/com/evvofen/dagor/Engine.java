/*
 * Java bindings to the native dagor library, which is loaded once when the class is first used;
 * every method except getGameScreenRect is implemented natively.
 */
package com.evvofen.dagor;

import android.graphics.Rect;

public class Engine {
  static {
    System.loadLibrary("dagor");
  }

  public static native void queueKeyEvent(int key_code, int state);

  public static native void queueMotionEvent(int pointer, int action, float x, float y);

  public static native int init(int width, int height);

  public static native int step();

  public static native void shutdown();

  public static native void updateFrame();

  public static native void pause();

  public static native void resume();

  public static native void restore();

  public static native void changeScreen(int width, int height);

  public static native void settings(String apk, String exe, String country, String lang);

  public static native int getGameScreenSize();

  public static native int getGameScreenPos();

  /**
   * Each int is unpacked the same way: the low 16 bits hold x or width, and the bits above hold y
   * or height. For example, pos 0x0014000A gives x 10 and y 20, and size 0x00C80140 gives 320 by
   * 200, so the rect runs from (10,20) to (330,220).
   */
  public static Rect getGameScreenRect() {
    int pos  = getGameScreenPos();
    int posX = pos & 0x0000FFFF;
    int posY = pos >> 16;

    int size = getGameScreenSize();
    int w = size & 0x0000FFFF;
    int h = size >> 16;

    return new Rect(posX, posY, posX + w, posY + h);
  }
}
