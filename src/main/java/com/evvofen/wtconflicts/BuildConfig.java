package com.evvofen.wtconflicts;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
