/*
 * Static lookup tables for device setup and display: default password, preset code strings, device
 * type codes, setup illustration drawables, and channel numbers with their icon sets.
 */
package com.taltalia.bell.common;

import com.extel.extelconnect.R;

public class AppConstants {

    public static final String[] defaultPasswords = {"123456", "123456"};
    /**
     * Always the first entry of defaultPasswords.
     */
    public static final String defaultPassword = defaultPasswords[0];

    public static final String[] presetCodes = {"14,26","2","14,2,26","26,2,14"};

    public static final String[] deviceTypes = {"7410", "9440"};
    public static final int[] deviceSetupImages = {R.drawable.device9440_setup1, R.drawable.device9440_setup2,R.drawable.device9440_setup3, R.drawable.device9440_setup4};
    public static final int[] deviceSetupImage = {R.drawable.device9440_setup1};
    public static final String[] channelNumbers = {"1","2"};
    public static final int[] channelIcons = {R.drawable.icon_channel1, R.drawable.icon_channel2};
    /**
     * Index i holds the icon for channel i+1.
     */
    public static final int[] channelIconsActive = {R.drawable.icon_channel1, R.drawable.icon_channel2,R.drawable.icon_channel3, R.drawable.icon_channel4};
    /**
     * The first two entries match channelIconsActive; only channels 3 and 4 have separate disabled
     * drawables.
     */
    public static final int[] channelIconsDisabled = {R.drawable.icon_channel1, R.drawable.icon_channel2,R.drawable.icon_channel3_dis, R.drawable.icon_channel4_dis};
}
