/*
 * Holds the process-wide push SDK state and turns caller requests into push on/off requests sent
 * through NetManager. A PushInit overload must run first: it records the package name, token and
 * language, then init builds the shared AlarmSetBean and saves the two halves of the token in
 * preferences. Every open/close call rewrites that one AlarmSetBean (acttype, dlist, plang) before
 * handing it to NetManager, so all calls share one request object. The setters write static flags
 * in PushLog and PushSettings and return this for chaining. ActionStart, AddNewConnection and
 * DeleteConnection keep the stored url_list set in step with broadcasts that announce added or
 * removed connections.
 */
package com.sydefen;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.sydefen.net.DeviceBean;
import com.sydefen.net.INetResponse;
import com.sydefen.net.NetLog;
import com.sydefen.net.NetManager;
import com.sydefen.platform.PushPlatform;
import com.sydefen.service.LogService;
import com.sydefen.service.PushServices;
import com.sydefen.service.ServiceMarker;
import com.sydefen.utils.AlarmSetBean;
import com.sydefen.utils.OldDevReqBean;
import com.sydefen.utils.PreferencesUtils;
import com.sydefen.utils.Rc4Cipher;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Random;
import java.util.Set;

public class LTPushSevices {
	public static int COUNTRY_URL_TYPE_LTCN = 0;
	public static int COUNTRY_URL_TYPE_TDFR = 1;
	
	// 报警设置业务对象
	private AlarmSetBean alarmSet;
	// 校验状态，false 校验失败，不能使用SDK功能
	boolean sdkValid = true;
	// 推送开关方法的调用次数
	private int callCount;
	
	//報警用戶綜合標識	
	private String token;
	
	//包名
	private String packageName;
	
	/**
	 * Numeric language code kept as a string, either from the caller or from getPushLanguage (for
	 * example "1" for a CN locale); init copies it into alarmSet.plang.
	 */
	private String language;
	
	/**
	 * Set only by ActionStart; AddNewConnection and DeleteConnection return early while it is
	 * still null.
	 */
	private Context context=null;
	
	// SDK单例对象
	private volatile static LTPushSevices instance;

	/**
	 * Private so that getSingleton is the only way to get an instance.
	 */
	private LTPushSevices() {
	}

	/********************************************************
	 * @功能: 获取SDK单例
	 * @参数: 无
	 * @返回: SDK单例
	 ********************************************************/
	public static LTPushSevices getSingleton() {
		// Double-checked locking: because the field is volatile, an instance created inside the
		// synchronized block is fully visible to threads that take the fast path and skip the
		// lock.
		if (instance == null) {
			synchronized (LTPushSevices.class) {
				if (instance == null) {
					instance = new LTPushSevices();
				}
			}
		}
		return instance;
	}

	/********************************************************
	 * @功能: 参数赋初值
	 * @参数: context-调用界面上下文
	 * @返回: 无
	 ********************************************************/
	private void init(Context context) {
		PushLog.logInfo("LTPushSevices","SDK 开始初始化");
		//用户定义模戏使用
		if(PushLog.userDefined)
		{
			// Runs before the AlarmSetBean is built, so the getAuthKey call below already returns
			// the custom key.
			this.setCustomValue(context);
		}
		// 初始化最基本通讯配置
		alarmSet = new AlarmSetBean();
		// 操作类型
		alarmSet.acttype = "1";
		// 鉴权密钥
		alarmSet.authkey = PushLog.getAuthKey();
		// 旧设备标识
		alarmSet.oldtoken = "";
		// 证书文件流
		alarmSet.pem = "";
		// 报警语言
		alarmSet.plang = language;
		alarmSet.ptype = "3";
		// 报警用户综合标识
		alarmSet.token = token;
		// The token must have the form name/id, for example "MyApp/123456" splits into two parts.
		// A value with no slash or with two separating slashes returns here, after alarmSet is
		// already built but without saving the parts. A null token throws NullPointerException on
		// this line.
		String[] tokenParts = token.split("/");
		if(tokenParts.length != 2){//token格式校验
			PushLog.logWarn("LTPushSevices","token error.");
			return;
		}
		// The two halves are saved under app_name and phone_imei, where other preference readers
		// can find them.
		PreferencesUtils.putString(context, "app_name", tokenParts[0]);
		PreferencesUtils.putString(context, "phone_imei", tokenParts[1]);
	}


	/********************************************************
	 * @功能: 用户自定义服务器和密钥
	 * @参数: context-调用界面上下文
	 * @返回: 无
	 ********************************************************/
	private void setCustomValue(Context context)
	{
		ApplicationInfo appInfo = null;
		try {
			// The metadata is fetched only to confirm that the package exists. When it is found,
			// the custom key and host are set to fixed values, and no metadata field is read.
			appInfo = context.getPackageManager().getApplicationInfo(
					context.getPackageName(), PackageManager.GET_META_DATA);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			// On lookup failure the custom values keep what they held before, which by default is
			// the first platform's key and host.
			return;
		}
		if(appInfo!=null){
			PushLog.customKey = "test";
			PushLog.customHost = "test";
		}
		else{
			PushLog.logError("LTPushSevices","user definition data err.");
		}
	}

	/********************************************************
	 * @功能: 鉴权业务
	 * @参数: 无
	 * @返回: 无
	 ********************************************************/
	private void userAuth() {
		// With verifyMode off there is no server check, and sdkValid keeps its current value,
		// which is true by default.
		if (!PushLog.verifyMode) {
			PushLog.verbose("LTPushSevices", "The SDK does not require authentication");
			callCount = 0;
			return;
		} else {
			NetLog netData = new NetLog();
			netData.tagPrefix = packageName;
			netData.sessionKey = "";
			netData.serverUrl = PushLog.getAuthKey();
			netData.deviceNo = "3";

			PushLog.logInfo("LTPushSevices", "userAuth packageName："+packageName);
			// The callback decides sdkValid. A result of -1 (communication error) or 1 leaves the
			// SDK usable. Any other code disables the open/close methods, which then answer -10.
			NetManager.getInstance().authenticate(netData, new INetResponse() {
				@Override
				public void onResult(int result) {
					PushLog.logInfo("LTPushSevices", "userAuth result："+result);
					if (result == -1) {
						PushLog.logWarn("SDK_CODE", "communication error");
						sdkValid = true;
					} else if (result == 1) {
						sdkValid = true;
					} else {
						sdkValid = false;
						// The rejecting result code is logged between two random digit strings.
						PushLog.logWarn("SDK_CODE", getRandom(6) + "-" + result + "-" + getRandom(6));
					}
				}

				@Override
				public void onJsonObject(String jsonStr) {

				}
			});

			// 清空调用次数
			callCount = 0;
		}
	}

	// 生成随机数字串
	final String getRandom(int length)
	{
		// nextLong() % 10000000000 keeps the sign and lies strictly between -10^10 and 10^10, so
		// Math.abs gives 0..9999999999, at most ten digits. Math.abs is never handed
		// Long.MIN_VALUE here.
		long abs = Math.abs(new Random().nextLong()%10000000000l);
		String base = String.valueOf(abs);
		
		// Prepends zeros while the loop condition holds. A number that already has length or more
		// digits is returned unchanged, so getRandom(6) may yield up to ten digits.
		for (int i = 0; i < length - base.length(); i++) {
		   base="0"+base;
		}
		return base;
	}
	
	/********************************************************************************************************
	 * @功能: 开启设备推送
	 * @参数: dlist-设备列表，response-网络回调函数
	 * @返回: 无
	 ********************************************************************************************************/
	public void openPushSever(List<DeviceBean> dlist,	final INetResponse response) {
		boolean sdkReady = PushLog.sdkReady;
		// When sdkValid is false, no request is sent and the callback gets -10 at once on the
		// caller's thread.
		if (sdkValid) {// sdk可用，否则不执行操作
			// Every device in the list is flagged "1"; the close methods use "0" instead.
			for (DeviceBean deviceBean : dlist) {
				deviceBean.setFlag("1");
			}
			// acttype "1" is used by the list methods and "2" by the single-device methods.
			alarmSet.acttype = "1";
			// The caller's own list is stored by reference in the shared alarmSet.
			alarmSet.dlist = dlist;
			if(dlist!=null && dlist.size()>0){
				// A non-empty language on the first device overrides plang and stays in alarmSet
				// for later calls that supply none. For example, a device with language "2" makes
				// plang "2" until another device brings a different value.
				if(dlist.get(0).language != null && !dlist.get(0).language.equals("")){
					alarmSet.plang = dlist.get(0).language;
				}
			}
			NetManager.getInstance().send(alarmSet, response);
		} else {// 分配错误id
			PushLog.logWarn("", "SDK invalid.");
			response.onResult(-10);
		}
		// Counts every call, rejected ones included; PushInit and userAuth reset it to 0.
		callCount++;
	}
	
	/********************************************************
	 * @功能: 开启设备推送
	 * @参数: dlist-设备列表，response-网络回调函数，serverType-服务器类型
	 * @返回: 无
	 ********************************************************/
	public void openPushSever(List<DeviceBean> dlist,final INetResponse response,int serverType) {
		boolean sdkReady = PushLog.sdkReady;
		if (sdkValid) {// sdk可用，否则不执行操作
			for (DeviceBean deviceBean : dlist) {
				deviceBean.setFlag("1");
			}
			alarmSet.acttype = "1";
			alarmSet.dlist = dlist;
			if(dlist!=null && dlist.size()>0){
				if(dlist.get(0).language != null && !dlist.get(0).language.equals("")){
					alarmSet.plang = dlist.get(0).language;
				}
			}
			// Same as the two-argument form, except that serverType is handed to sendByCountry
			// instead of calling send.
			NetManager.getInstance().sendByCountry(alarmSet, response, serverType);
		} else {// 分配错误id
			PushLog.logWarn("", "SDK invalid.");
			response.onResult(-10);
		}
		callCount++;
	}
	
	/********************************************************
	 * @功能: 开启指定设备的推送
	 * @参数: DeviceBean-包含设备ID，设备推送类型，设备推送状态的领域模型，INetResponse-网络回调函数
	 * @返回: 无
	 ********************************************************/
	public void openDevicePushSever(DeviceBean dev,
			final INetResponse response) {
		boolean sdkReady = PushLog.sdkReady;
		if (sdkValid) {// sdk可用，否则不执行操作
			// The single device is wrapped in a fresh list, so here alarmSet never holds a list
			// the caller owns.
			dev.setFlag("1");
			List<DeviceBean> devices = new ArrayList<DeviceBean>();
			devices.add(dev);
			alarmSet.acttype = "2";
			alarmSet.dlist = devices;
			if(dev.language != null && !dev.language.equals("")){
				alarmSet.plang = dev.language;
			}
			// Only this device's non-empty language changes plang; otherwise the previous plang is
			// sent.
			NetManager.getInstance().send(alarmSet, response);
		} else {// 分配错误id
			PushLog.logWarn("", "SDK invalid.");
			response.onResult(-10);
		}
		callCount++;
	}
	
	/********************************************************
	 * @功能: 开启指定设备的推送
	 * @参数: DeviceBean-包含设备ID，设备推送类型，设备推送状态的领域模型，INetResponse-网络回调函数
	 * @返回: 无
	 ********************************************************/
	public void openDevicePushSever(DeviceBean dev,
			final INetResponse response,int serverType) {
		boolean sdkReady = PushLog.sdkReady;
		if (sdkValid) {// sdk可用，否则不执行操作
			dev.setFlag("1");
			List<DeviceBean> devices = new ArrayList<DeviceBean>();
			devices.add(dev);
			alarmSet.acttype = "2";
			alarmSet.dlist = devices;
			if(dev.language != null && !dev.language.equals("")){
				alarmSet.plang = dev.language;
			}
			// Same as the two-argument single-device form, except that serverType goes to
			// sendByCountry.
			NetManager.getInstance().sendByCountry(alarmSet, response, serverType);
		} else {// 分配错误id
			PushLog.logWarn("", "SDK invalid.");
			response.onResult(-10);
		}
		callCount++;
	}

	/********************************************************
	 * @功能: 关闭设备推送
	 * @参数: dlist-设备列表，response-网络回调函数
	 * @返回: 无
	 ********************************************************/
	public void closePushSever(List<DeviceBean> dlist,
			final INetResponse response) {
		boolean sdkReady = PushLog.sdkReady;
		if (sdkValid) {// sdk可用，否则不执行操作
			for (DeviceBean deviceBean : dlist) {
				// Flag "0" switches push off for every device in the list; apart from that, the
				// steps match openPushSever.
				deviceBean.setFlag("0");
			}
			alarmSet.acttype = "1";
			alarmSet.dlist = dlist;
			if(dlist!=null && dlist.size()>0){
				if(dlist.get(0).language != null && !dlist.get(0).language.equals("")){
					alarmSet.plang = dlist.get(0).language;
				}
			}
			NetManager.getInstance().send(alarmSet, response);
		} else {// 分配错误id
			PushLog.logWarn("", "SDK invalid.");
			response.onResult(-10);
		}
		callCount++;
	}
	
	/********************************************************
	 * @功能: 关闭设备推送
	 * @参数: dlist-设备列表，response-网络回调函数，serverType-服务器类型
	 * @返回: 无
	 ********************************************************/
	public void closePushSever(List<DeviceBean> dlist,
			final INetResponse response,int serverType) {
		boolean sdkReady = PushLog.sdkReady;
		if (sdkValid) {// sdk可用，否则不执行操作
			for (DeviceBean deviceBean : dlist) {
				deviceBean.setFlag("0");
			}
			alarmSet.acttype = "1";
			alarmSet.dlist = dlist;
			if(dlist!=null && dlist.size()>0){
				if(dlist.get(0).language != null && !dlist.get(0).language.equals("")){
					alarmSet.plang = dlist.get(0).language;
				}
			}
			// Same steps as the two-argument close, with serverType passed to sendByCountry.
			NetManager.getInstance().sendByCountry(alarmSet, response, serverType);
		} else {// 分配错误id
			PushLog.logWarn("", "SDK invalid.");
			response.onResult(-10);
		}
		callCount++;
	}
	
	/********************************************************
	 * @功能: 关闭指定设备的推送
	 * @参数: DeviceBean-包含设备ID，设备推送类型，设备推送状态的领域模型，INetResponse-网络回调函数
	 * @返回: 无
	 ********************************************************/
	public void closeDevicePushSever(DeviceBean dev,
			final INetResponse response) {
		boolean sdkReady = PushLog.sdkReady;
		if (sdkValid) {// sdk可用，否则不执行操作
			// The device is flagged "0" and wrapped in a new list with acttype "2", mirroring
			// openDevicePushSever.
			dev.setFlag("0");
			List<DeviceBean> devices = new ArrayList<DeviceBean>();
			devices.add(dev);
			alarmSet.acttype = "2";
			alarmSet.dlist = devices;
			if(dev.language != null && !dev.language.equals("")){
				alarmSet.plang = dev.language;
			}
			NetManager.getInstance().send(alarmSet, response);
		} else {// 分配错误id
			PushLog.logWarn("", "SDK invalid.");
			response.onResult(-10);
		}
		callCount++;
	}
	
	/********************************************************
	 * @功能: 关闭指定设备的推送
	 * @参数: DeviceBean-包含设备ID，设备推送类型，设备推送状态的领域模型，INetResponse-网络回调函数
	 * @返回: 无
	 ********************************************************/
	public void closeDevicePushSever(DeviceBean dev,
			final INetResponse response,int serverType) {
		boolean sdkReady = PushLog.sdkReady;
		if (sdkValid) {// sdk可用，否则不执行操作
			dev.setFlag("0");
			List<DeviceBean> devices = new ArrayList<DeviceBean>();
			devices.add(dev);
			alarmSet.acttype = "2";
			alarmSet.dlist = devices;
			if(dev.language != null && !dev.language.equals("")){
				alarmSet.plang = dev.language;
			}
			// Same as the two-argument single-device close, with serverType passed to
			// sendByCountry.
			NetManager.getInstance().sendByCountry(alarmSet, response, serverType);
		} else {// 分配错误id
			PushLog.logWarn("", "SDK invalid.");
			response.onResult(-10);
		}
		callCount++;
	}
	
	/********************************************************
	 * @功能: 获取旧设备列表
	 * @参数: dlist-所要获取旧设备的设备ID列表
	 * @返回: 无
	 ********************************************************/
	public void getTdOldDevList(List<String> dlist,		final INetResponse response) {
		// This request does not check sdkValid and does not use alarmSet or callCount, so it is
		// sent even after authentication was rejected.
		OldDevReqBean oldDevReqBean = new OldDevReqBean();
		oldDevReqBean.list = dlist;
		NetManager.getInstance().getOldDevices(oldDevReqBean, response);
	}

	public LTPushSevices setCompany(PushPlatform pf,String password) {
		// The platform changes only when password equals the fixed string; otherwise the call does
		// nothing. A null password throws NullPointerException.
		if(password.equals("LTSM")){
			// The company decides which entry getAuthKey and getServerAddress read and whether
			// isCustomSdk is true, so set it before PushInit builds alarmSet.
			PushSettings.company = pf;
		}
		return this;
	}

	/**
	 * 设置调试模式
	 */
	public LTPushSevices setDebugMode(boolean debugMode) {
		PushLog.debugMode = debugMode;
		return this;
	}

	/**
	 * 设置是否需要做APP授权验证
	 */
	public LTPushSevices setVerifyMode(boolean verifyMode,String password) {
		// verifyMode changes under the same password check as setCompany.
		if(password.equals("LTSM"))
			PushLog.verifyMode = verifyMode;
		return this;
	}

	/**
	 * 设置Ping测试模式
	 */
	public LTPushSevices setPingMode(boolean pingMode) {
		PushLog.pingMode = pingMode;
		return this;
	}

	/**
	 * 设置是否使用用户自定义模式，如不设置默认为false
	 */
	public LTPushSevices setUserDefinedMode(boolean userDefinedMode) {
		PushLog.userDefined = userDefinedMode;
		return this;
	}
	
	/**
	 * 设置是否加密
	 */
	public LTPushSevices setbEncryptMode(boolean isUseEncrypt) {
		PushLog.encryptMode=isUseEncrypt;
		// PreferencesUtils.init runs after the flag is written, so any read of encryptMode it
		// makes sees the new value.
		PreferencesUtils.init();
		return this;
	}

	public LTPushSevices startLogSave(Context context) {
		// Starts LogService directly, the same service LTBrocastRecieve starts.
		context.startService(new Intent(context, LogService.class));
		return this;
	}

	public LTPushSevices updateLanguage(String language) {
		// Changes only the field. alarmSet.plang keeps its old value until init runs again or a
		// device supplies a language.
		this.language = language;
		return this;
	}
	
	public LTPushSevices updateToken(String token) {
		// Changes only the field. alarmSet.token and the stored app_name and phone_imei keep the
		// old value until init runs again.
		this.token = token;
		return this;
	}
	
	/********************************************************
	 * @功能: 获取SelfToken
	 * @参数: context, phone type
	 * @返回: SelfToken
	 ********************************************************/
	public String getSelfToken(Context context,String phoneType) {
		// The identifier falls back in order: device ID, then the Wi-Fi MAC without colons, then
		// ANDROID_ID. The first non-empty one wins.
		TelephonyManager telephonyManager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
		String mIMEI;
		try {
			mIMEI = telephonyManager.getDeviceId();
		} catch (SecurityException e) { // Android 10 and later refuse the device ID to apps
			mIMEI = null;
		}
		if(mIMEI==null||mIMEI.length()<=0){
			WifiManager wifi = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);        
			WifiInfo info = wifi.getConnectionInfo();
			// since Android 6 the address reads as the same 02:00:00:00:00:00 on every device
			mIMEI = "02:00:00:00:00:00".equals(info.getMacAddress()) ? null : info.getMacAddress().replace(":", "");
		}
		if(mIMEI==null||mIMEI.length()<=0){
			mIMEI = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		}
		
		// Returns null only when all three sources are empty.
		if(mIMEI==null||mIMEI.length()<=0){
			PushLog.logError("LTPushSevices","Failed to initialize");
			return null;
		}
		
		// Names of 8 or more characters are cut to their first 7, so "Thunderbolt" becomes
		// "Thunder" and the token reads like "Thunder/0123456789ab". A 7-character name is kept
		// whole.
		if(phoneType.length()>=8)phoneType=phoneType.substring(0, 7);
		String token = phoneType+"/"+mIMEI.trim();
		//手机标识
		
		return token;
	}

	public void setStatusListener(ServiceMarker marker) {
		PushServices.setStatusListener(marker);
	}

	public void ActionStart(Context context) {
		// Stores the context that AddNewConnection and DeleteConnection need; they refuse to run
		// until this has happened.
		this.context = context;//赋给LTPushSevices的成员context
		if (PushLog.debugMode) {
			PushLog.verbose("LTPushSevices", "action start with: " + PushLog.getServerAddress());
		}
		PushServices.actionStart(context);
		//push_version 不为 2.0 时清空地址列表
		String push_version = PreferencesUtils.getString(this.context, "push_version",null);
		// A stored push_version other than "2.0", including none at all, wipes url_list once and
		// then records "2.0". Later starts therefore keep the list.
		if((push_version == null)
				||!(push_version.equals("2.0"))){
			Set<String> setUrl = PreferencesUtils.getStringSet(this.context, "url_list", new HashSet<String>());  
			setUrl.clear();
			PreferencesUtils.putStringSet(this.context, "url_list", setUrl);
			PreferencesUtils.putString(this.context, "push_version", "2.0");
		}
	}
	
	public void ActionStop(Context context) {
		PushServices.actionStop(context);
	}
	
	/**
	 * add a new push connection
	 * @param ip push server ip address
	 * @param port push server port
	 */
	public void AddNewConnection(String ip, int port) {
		// Connections can be managed only on the JALDEZO_PUSH_V2 platform; every other company
		// returns here.
		if(PushLog.isCustomSdk()){
			PushLog.logWarn("LTPushSevices", "Invalid,This is a custom SDK");
			return;
		}
		if(context==null){
			PushLog.logError("LTPushSevices", "context is null. ");
			return;
		}
		if (PushLog.debugMode) {
			PushLog.verbose("LTPushSevices", "action start : " + ip + ":" + port);
		}
		
		Set<String> setUrl = PreferencesUtils.getStringSet(context, "url_list", new HashSet<String>());
		String connect = ip+":"+port;
		// With encrypted preferences the entry is stored RC4-encrypted, so the duplicate check
		// below compares encrypted forms.
		if(PreferencesUtils.encrypted)
			connect = Rc4Cipher.encrypt(connect, Rc4Cipher.secretKey);
		// 已存在的连接不再添加和广播
		for(String stored : setUrl)
		{
		  // A matching entry ends the call with no save and no broadcast.
		  if(stored.equals(connect))  
		  {
		    return;
		  }
		}  
		if(connect != null)  
		{  
		   setUrl.add(connect);
		}  
		PreferencesUtils.putStringSet(context, "url_list", setUrl);
		
		// The broadcast always carries the plain ip:port, even when the stored entry is encrypted.
		String keyOfPush = ip+":"+port;
	
		Intent intent = new Intent("pushservice.brocast.addnewpush");
		intent.putExtra("addpushkey", keyOfPush);
		context.sendBroadcast(intent);
	} 
	
	/**
	 * delete a existed service
	 * @param ip push server ip address to be deleted
	 * @param port push server port to be deleted
	 */
	public void DeleteConnection(String ip, int port) {
		// A null or empty ip or a port of zero or less is ignored before any other check.
		if(ip==null||ip.equals("")||port<=0){
			return;
		}   

		if(PushLog.isCustomSdk()){
			PushLog.logWarn("LTPushSevices", "Invalid,This is a custom SDK");
			return;
		}
		if(context==null){
			PushLog.logError("LTPushSevices", "context is null. ");
			return;
		}
		if(PushLog.debugMode){
			PushLog.verbose("LTPushSevices", "action delete push ip = " + ip + ",push port = " + port);
		}

		
		Set<String> setUrl = PreferencesUtils.getStringSet(context, "url_list", new HashSet<String>());
		for(Iterator<String> it = setUrl.iterator();it.hasNext();)
		{
			String url = it.next();
			String stored;
			// Stored entries are decrypted before comparison, which reverses what AddNewConnection
			// stored.
			if(PreferencesUtils.encrypted){
				stored = Rc4Cipher.decrypt(url, Rc4Cipher.secretKey);
			}else{
				stored = url;
			}
			String[] ipport = stored.split(":");
			
			if(ipport[0].equals(ip) && Integer.parseInt(ipport[1]) == port)
			{
				String connect = ip+":"+port;
				PushLog.logError("LTPushSevices", "del --" + connect);
				
				Intent intent = new Intent("pushservice.brocast.delpush");
				intent.putExtra("delpushkey", connect);
				context.sendBroadcast(intent);
				// The stored form (the encrypted text when encryption is on) is removed. Removing
				// during iteration works only because the loop breaks right after, and only the
				// first match is removed.
				if(PreferencesUtils.encrypted){
					setUrl.remove(url);
				}else{
					setUrl.remove(stored);
				}
				break;
			}			
		}
		// The set is written back even when nothing matched.
		PreferencesUtils.putStringSet(context, "url_list", setUrl);
		
	}
	/**
	 * gets the connection state
	 * @param state the connects state
	 * @return String the connects state message
	 */
	public String getConnectMessage(Intent state) {
		String message = "";
		// Returns "" when the intent lacks the extra.
		if(state.hasExtra("CONNECT_STATUS"))
			message = state.getStringExtra("CONNECT_STATUS");
		return message;
	}
	/**
	 * gets the log message
	 * @param log the LOG_STATUS
	 * @return String the LOG_STATUS message
	 */
	public String getStatusMessage(Intent log) {
		String message = "";
		// Returns "" when the intent lacks the LOG_STATUS extra.
		if(log.hasExtra("LOG_STATUS"))
			message = log.getStringExtra("LOG_STATUS");
		return message;
	}
	
	/**
	 * The caller supplies both token and language; the token must split into exactly two parts for
	 * init to save them.
	 */
	public void PushInit(Context context,String token,String language) {
		this.packageName = context.getPackageName();
		this.token = token;
		this.language = language;
		this.callCount = 0;
		init(context);
	}
	
	/**
	 * auto init the data,do not need  packageName ,language.
	 * @param context
	 */
	public void PushInit(Context context) {
		// Builds the token the way getSelfToken does, but uses the application label as the
		// prefix. When no identifier is found it returns without init, so alarmSet stays as an
		// earlier init left it, or null.
		String mIMEI;
		try {
			mIMEI = ((TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
		} catch (SecurityException e) { // Android 10 and later refuse the device ID to apps
			mIMEI = null;
		}
		if(mIMEI==null||mIMEI.length()<=0){
			WifiManager wifi = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);        
			WifiInfo info = wifi.getConnectionInfo();
			// since Android 6 the address reads as the same 02:00:00:00:00:00 on every device
			mIMEI = "02:00:00:00:00:00".equals(info.getMacAddress()) ? null : info.getMacAddress().replace(":", "");
		}
		if(mIMEI==null||mIMEI.length()<=0){
			mIMEI = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		}
		
		if(mIMEI==null||mIMEI.length()<=0){
			PushLog.logError("LTPushSevices","Failed to initialize");
			return;
		}

		// The label is cut to 7 characters when it has 8 or more, as in getSelfToken.
		String phoneType=getApplicationName(context);
		if(phoneType.length()>=8)phoneType=phoneType.substring(0, 7);
		String token = phoneType+"/"+mIMEI.trim();
		//手机标识
		
		if(PushLog.debugMode)
		PushLog.logInfo("LTPushSevices","本机的token是："+token);
		
		String packageName = context.getPackageName();
		
		String language =  getPushLanguage(context);
		
		this.packageName = packageName;
		this.token = token;
		this.language = language;
		this.callCount = 0;
		init(context);
	}
	
	/**
	 * @param context 上下文
	 * @param iPushBrandType 品牌
	 */
	public void PushInit2(Context context,String iPushBrandType) {

		// Same as PushInit(Context), except that a non-null iPushBrandType replaces the
		// application label as the token prefix.
		String mIMEI;
		try {
			mIMEI = ((TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
		} catch (SecurityException e) { // Android 10 and later refuse the device ID to apps
			mIMEI = null;
		}
		if(mIMEI==null||mIMEI.length()<=0){
			WifiManager wifi = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);        
			WifiInfo info = wifi.getConnectionInfo();
			// since Android 6 the address reads as the same 02:00:00:00:00:00 on every device
			mIMEI = "02:00:00:00:00:00".equals(info.getMacAddress()) ? null : info.getMacAddress().replace(":", "");
		}
		if(mIMEI==null||mIMEI.length()<=0){
			mIMEI = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		}
		
		if(mIMEI==null||mIMEI.length()<=0){
			PushLog.logError("LTPushSevices","Failed to initialize");
			return;
		}

		String phoneType;
		if(iPushBrandType == null) {
			phoneType = getApplicationName(context);
		} else {
			phoneType = iPushBrandType;
		}
		// The prefix is cut to 7 characters when it has 8 or more, whether it came from
		// iPushBrandType or the label.
		if(phoneType.length()>=8)phoneType=phoneType.substring(0, 7);
		String token = phoneType+"/"+mIMEI.trim();
		//手机标识
		
		if(PushLog.debugMode)
		PushLog.logInfo("LTPushSevices","本机的token是："+token);
		
		String packageName = context.getPackageName();
		
		String language =  getPushLanguage(context);
		
		this.packageName = packageName;
		this.token = token;
		this.language = language;
		this.callCount = 0;
		init(context);
	}
	
	/**
	 * 
	 * @param context 上下文
	 * @param token 报警用户综合标识
	 */
	public void PushInit(Context context, String token) {
		// The language comes from the locale's country through getPushLanguage, not from the
		// caller.
		this.packageName = context.getPackageName();
		this.token = token;
		this.language = getPushLanguage(context);
		this.callCount = 0;
		init(context);
	}
	
	/**
	 * @param context
	 * @return 获取手机应用名
	 */
	private String getApplicationName(Context context) {
		PackageManager packageManager = null;
		ApplicationInfo applicationInfo = null;
		try {
			packageManager = context.getApplicationContext()
					.getPackageManager();
			// Looks up this package's own ApplicationInfo so its label can be read below.
			applicationInfo = packageManager.getApplicationInfo(
					context.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
		}
		return (String) packageManager
				.getApplicationLabel(applicationInfo);
	}
	/**
	 * @param context
	 * @return 获取手机国家
	 */
	private String getPushLanguage(Context context) {
		 Configuration config = context.getResources().getConfiguration(); 
		 // Only the country part of the locale is used, so en_US and es_US both give "2". Any
		 // country not listed gives "0".
		 String country = config.locale.getCountry();
		 int ln=0;
		 if(country.equals("CN")){
			 ln=1;}
		 else if(country.equals("GB")||country.equals("US")){
			 ln=2;}
		 else if(country.equals("TW")){
			 ln=3;}
		 else if(country.equals("RU")){
			 ln=4;}
		 else if(country.equals("PL")){
			 ln=5;}
		 else if(country.equals("IT")){
			 ln=6;}
		 else if(country.equals("NL")){
			 ln=7;}
		 else if(country.equals("HR")){
			 ln=8;}
		 else if(country.equals("PT")){
			 ln=9;}
		 else if(country.equals("JP")){
			 ln=10;}
		 else if(country.equals("EG")){
			 ln=11;}
		 else if(country.equals("GR")){
			 ln=12;}
		 else if(country.equals("VN")){
			 ln=13;}
		 else if(country.equals("KR")){
			 ln=14;}
		 else if(country.equals("ES")){
			 ln=15;}
		 else if(country.equals("DE")){
			 ln=16;}
		 else if(country.equals("FR")){
			 ln=17;}
		 else if(country.equals("TR")){
			 ln=18;}
		 PushLog.logInfo("PushMsgManager", "报警语言值："+ln);
		 return ln+"";
	}
}
