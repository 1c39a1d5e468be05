// Stand-in for the camera scanner's settings (com.google.zxing.client.android.ScannerConfig):
// whether a decoded code vibrates and beeps.
package com.google.zxing.client.android;

public class ScannerConfig {
    public static boolean IS_VIBRATE;
    public static boolean IS_PLAY_BEEP;
}
