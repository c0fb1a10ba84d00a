/*
 * Defines the C2D_MESSAGE permission name as a string constant.
 */
package com.evvofen.market;

final public class Manifest {
  final public static class permission {
    public static final String C2D_MESSAGE = "com.evvofen.wtconflicts.permission.C2D_MESSAGE";
  }
}
