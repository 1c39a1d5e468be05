package com.taltalia.bell.common;

/**
 * Process-wide mutable switches. isEncryptionEnabled keeps device and call-log names, GIDs and
 * logins encrypted in the database; when it is set, BellApplication also enables StringUtils name
 * encryption, which encrypts the names of device folders.
 */
public class AppFlags {

    public static boolean isDebug = false;
    public static boolean isLogEnabled = true;
    public static boolean isEncryptionEnabled = true;

}
