/*
 * Logs debug messages only when PushLog.debugMode is set, writing to the Android log and, if a
 * session is given, also through its sendLog. The public fields are plain holders.
 */
package com.sydefen.net;

import android.util.Log;

import com.sydefen.PushLog;
import com.sydefen.PushSettings;
import com.sydefen.service.PushServices;

/**
 * 打印网络日志类
 */
public class NetLog {

	public String tagPrefix;

	public String sessionKey;

	public String serverUrl;

	public String deviceNo;


	public static void logInfo(PushServices session, String tag, String msg) {
		if (PushLog.debugMode) {
			// android系统的日志
			Log.i("V-" + PushSettings.appId + "-" + tag, msg);
			// Callers in this package pass null, so their messages go only to the Android log.
			if (session != null) {
				session.sendLog(msg);
			}
		}
	}

}
