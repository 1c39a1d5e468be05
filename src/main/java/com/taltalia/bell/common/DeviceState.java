/*
 * Process-wide static state for the device currently shown: its id, channel and play status. It
 * also holds recording and live-view flags, per-gid timestamps checked against a two-second
 * window, and a per-device channel state map.
 */
package com.taltalia.bell.common;

import com.taltalia.core.util.Logger;

import java.util.HashMap;
import java.util.Map;

public class DeviceState {

    public static boolean curIsPlaying = false;
    public static String curDeviceGid = "";
    public static String curDeviceName;
    public static String curDeviceChannel;
    public static String curDeviceSn;
    public static int curDeviceType;
    public static boolean isRecording = false;
    public static boolean isLiveVisible = false;
    /**
     * Taken from AppFlags.isDebug when the class loads; BellApplication later overwrites it with
     * the stored preference.
     */
    public static boolean isDebugMode = AppFlags.isDebug;

    private static final Map<String, Long> lastCallTimes = new HashMap<>();

    public static void markTimestamp(String gid) {
        lastCallTimes.put(gid, System.currentTimeMillis());
    }

    public static boolean isWithinWindow(String gid) {
        Long last = lastCallTimes.get(gid);
        if (last == null) return false;
        // For example, marked at 10000 ms, a check at 11500 returns true and one at 12000 returns
        // false.
        return (System.currentTimeMillis() - last) < 2000;
    }

    public static HashMap<String, Integer> channelStates = new HashMap<>();

    public static int getChannelState(String devId) {
        // Devices with no stored state report 0.
        return channelStates.get(devId) == null ? 0 : channelStates.get(devId);
    }

    public static void setChannelState(String devId, int devState) {
        if (channelStates != null) {
            channelStates.put(devId, devState);
        }
    }

    public static void setCurrentDevice(String gid, int channel, boolean playing){
        curDeviceGid = gid;
        // The channel is stored zero-based as a string, so channel 1 becomes "0".
        curDeviceChannel = channel-1 +"";
        curIsPlaying = playing;
        Logger.info("curDeviceGid: "+curDeviceGid+" curDeviceChannel: "+ curDeviceChannel +"  curIsPlayin: "+curIsPlaying);
    }

}
