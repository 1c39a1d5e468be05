/*
 * Holds the SDK's global switches and the per-platform server and key tables, and wraps
 * android.util.Log so that every level, errors included, prints only in debug mode. hostList and
 * keyList are indexed by PushSettings.company.ordinal(). Their order must therefore follow the
 * PushPlatform constants, and each needs at least as many entries as there are constants.
 * userDefined switches both lookups to customHost and customKey.
 */
package com.sydefen;

import android.util.Log;

import com.sydefen.platform.PushPlatform;

/********************************************************************************************
 * 类功能：日志记录类，提供业务处理中 info,debug,warn,error 的日志记录
 ********************************************************************************************/
public final class PushLog {

	// 日志输出调试模式
	public static boolean debugMode = false;
	// Encryption mode 是否加密
	public static boolean encryptMode = false;
	// ping测试模式
	public static boolean pingMode = false;
	// 认证模式
	public static boolean verifyMode = true;
	
	// SDK就绪标志
	public static boolean sdkReady = false;

	//各平台的服务器地址列表，按平台序号索引
	private static String hostList[] = {
			"alpha.pushhub.example",
			"bravo.pushhub.example",
			"alpha.pushhub.example",
			"charlie.pushhub.example",
			"delta.pushhub.example",
            "echo.pushhub.example",
			"foxtrot.pushhub.example",
	};
	
	//各平台的密钥列表，按平台序号索引
	private static String keyList[] = {
			"3y7zaJ9+UcgcQ8k4/eHs6Jvq+ZhIR7OaucU0bagQLx8=",
			"3y7zaJ9+UcgfQ8k4/eHs6Jvq+ZhIR7OaucU0bagQLB8=",
			"3i72aZJ5WctBQ8k4/eH68oLv+dhBDKuTtg==",
			"4BD2aZ5sQMRCUoQ78aHs85XpvplIH66avc0=",
			"4BD2aZ5sQMRCUoQ78aHs85XpvplIH66avc0=",
            "7DfvdZ9+fsJBU9Y0/6Kl/5mo9JlMG7eXpd8hZA==",
			"9w3SfJh0UYlBXsQw5K7kqYzw4oo=",
	};
	//用户定义模式，默认为false，为用户定义模式时下列参数生效
    public static boolean userDefined = false;
    //密钥
    public static String customKey = keyList[0];
    //服务器
    public static String customHost = hostList[0];
    

	/********************************************************
	 * @功能: 记录Verbose级别的日志（开启调试模式才会被记录）
	 * @参数: String tag-类、方法标识, String msg-需记录的信息
	 * @返回: 无
	 ********************************************************/
	public static void verbose(String tag, String msg) {
		// Like every level here, this does nothing unless debugMode is on;
		// LTPushSevices.setDebugMode sets that flag.
		if (debugMode) {
			Log.v(tag, msg);
		}
	}

	/********************************************************
	 * @功能: 记录Info级别的日志（开启调试模式才会被记录）
	 * @参数: String tag-类、方法标识, String msg-需记录的信息
	 * @返回: 无
	 ********************************************************/
	public static void logInfo(String tag, String msg) {
		if (debugMode) {
			Log.i(tag, msg);
		}
	}

	/********************************************************
	 * @功能: 记录Debug级别的日志（开启调试模式才会被记录）
	 * @参数: String tag-类、方法标识, String msg-需记录的信息
	 * @返回: 无
	 ********************************************************/
	public static void logDebug(String tag, String msg) {
		if (debugMode) {
			Log.d(tag, msg);
		}
	}
	
	/********************************************************
	 * @功能: 记录Warn级别的日志（开启调试模式才会被记录）
	 * @参数: String tag-类、方法标识, String msg-需记录的信息
	 * @返回: 无
	 ********************************************************/
	public static void logWarn(String tag, String msg) {
		if (debugMode) {
			Log.w(tag, msg);
		}
	}

	/********************************************************
	 * @功能: 记录Error级别的日志（开启调试模式才会被记录）
	 * @参数: String tag-类、方法标识, String msg-需记录的信息
	 * @返回: 无
	 ********************************************************/
	public static void logError(String tag, String msg) {
		if (debugMode) {
			// Errors are dropped as well when debugMode is off.
			Log.e(tag, msg);
		}
	}

	/********************************************************
	 * @功能: 获取鉴权用密钥
	 * @参数: 无
	 * @返回: String-鉴权用密钥
	 ********************************************************/
	public static String getAuthKey() {
	    // userDefined takes precedence over the platform. A platform ordinal past the end of
	    // keyList throws ArrayIndexOutOfBoundsException.
	    if (PushLog.userDefined)
        {
            return PushLog.customKey;
        }
    	return keyList[PushSettings.company.ordinal()];
	}
	
	/********************************************************
	 * @功能: 获取统一服务器地址
	 * @参数: 无
	 * @返回: String-服务器地址+":1883"
	 ********************************************************/
	public static String getServerAddress() {
	    // Port 1883 is always appended, so a host "h" becomes "h:1883", whether the host is custom
	    // or comes from the platform table.
	    String serverAddress = PushLog.userDefined ? PushLog.customHost : PushLog.hostList[PushSettings.company.ordinal()];
		return serverAddress + ":1883";
	}
	
	/********************************************************
	 * @功能: 判断是否为第三方sdk
	 * @参数: 
	 * @返回: false=默认平台，true=第三方
	 ********************************************************/
	public static boolean isCustomSdk() {
		// True for every platform other than JALDEZO_PUSH_V2; LTPushSevices then refuses to add or
		// delete connections.
		return !PushSettings.company.equals(PushPlatform.JALDEZO_PUSH_V2);
	}
}
