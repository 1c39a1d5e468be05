package com.taltalia.bell.common;

/**
 * Process-wide mutable switches. When isPushEnabled is set, BellApplication also enables
 * StringUtils debug.
 */
public class AppFlags {

    public static boolean isDebug = false;
    public static boolean isLogEnabled = true;
    public static boolean isPushEnabled = true;

}
