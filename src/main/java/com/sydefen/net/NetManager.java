/*
 * Builds and sends the SDK's encrypted JSON requests. Each call serializes the task object with
 * Gson, encrypts it with RC4 under a fixed key string, Base64-encodes it and hands it to the
 * shared HttpClient. The matching StringCallback reverses those steps on the reply and reports
 * through a ResultHandler, which each public method adapts to INetResponse. send and sendByCountry
 * pick the plain or encrypted endpoint and post through IdoResponseCallback; getOldDevices posts
 * with its own key through OldDevicesCallback; authenticate sends a GET with the payload in the
 * query string.
 */
package com.sydefen.net;

import com.google.gson.Gson;
import com.sydefen.LTPushSevices;
import com.sydefen.PushLog;
import com.sydefen.utils.Base64Codec;
import com.sydefen.utils.Placeholder;
import com.sydefen.utils.Rc4Cipher;

public class NetManager<T> {

	/**
	 * Volatile, together with the double check in getInstance, so other threads see a fully built
	 * instance.
	 */
	private static volatile NetManager instance;
	private HttpClient httpClient;

	/**
	 * httpClient is always null here, so the shared HttpClient singleton is always taken.
	 */
	private NetManager() {
		if (httpClient == null)
			httpClient = HttpClient.getInstance();
	}

	public static NetManager<Object> getInstance() {
		if (instance == null)
			synchronized (NetManager.class) {
				if (instance == null)
					instance = new NetManager<Object>();
			}
		return instance;
	}

	public final void send(T task, final INetResponse resultAdapter) {
		String url;
		String logText;
		// encryptMode chooses only the endpoint; synchWithJson encrypts the body either way.
		if (!PushLog.encryptMode) {
			url = normalUrl;
			logText = gotoNoEnc;
		} else {
			url = EncUrl;
			logText = gotoEnc;
		}
		PushLog.logError(netTag, logText + url);
		synchWithJson(task, url, new ResultHandler() {
			@Override
			public void onFailure() {
				resultAdapter.onResult(-1);
			}

			@Override
			public void onResponse(int resultcode, String json) {
				// The code is reported before the JSON; a failure reports -1 and no JSON.
				resultAdapter.onResult(resultcode);
				resultAdapter.onJsonObject(json);
			}

		});

	}

	public final void sendByCountry(T task, final INetResponse resultAdapter, int country_type) {
		String url;
		String logText;
		if (!PushLog.encryptMode) {
			// Only COUNTRY_URL_TYPE_LTCN selects the regional host; any other value falls back to
			// the primary host.
			if (LTPushSevices.COUNTRY_URL_TYPE_LTCN == country_type) {
				url = normalUrl_ltcn;
				logText = gotoNoEnc_ltcn;
			} else {
				url = normalUrl;
				logText = gotoNoEnc_fr;
			}
			// Only the unencrypted branch appends the URL to the log text; the encrypted branch
			// logs just its label.
			logText = logText + url;
		} else {
			if (LTPushSevices.COUNTRY_URL_TYPE_LTCN == country_type) {
				url = EncUrl_ltcn;
				logText = gotoEnc_ltcn;
			} else {
				url = EncUrl;
				logText = gotoEnc_fr;
			}

		}
		PushLog.logError(netTag, logText);
		synchWithJson(task, url, new ResultHandler() {
			@Override
			public void onFailure() {
				resultAdapter.onResult(-1);
			}

			@Override
			public void onResponse(int resultcode, String json) {
				resultAdapter.onResult(resultcode);
				resultAdapter.onJsonObject(json);
			}

		});

	}

	public final void getOldDevices(T task, final INetResponse resultAdapter) {

		// Uses the four-argument overload, so the body is encrypted with the old-devices key and
		// the reply is decoded by OldDevicesCallback with the same key.
		synchWithJson(task, oldDevicesUrl, new ResultHandler() {
			@Override
			public void onFailure() {
				resultAdapter.onResult(-1);
			}

			@Override
			public void onResponse(int resultcode, String json) {
				resultAdapter.onResult(resultcode);
				resultAdapter.onJsonObject(json);
			}

		}, "OLD_DEVICES_KEY_PLACEHOLDER");
	}

	/**
	 * Unlike send, this never calls onJsonObject; only the "re" code or -1 reaches resultAdapter.
	 */
	public final void authenticate(final T task, final INetResponse resultAdapter) {

		String json = new Gson().toJson(task);
		NetLog.logInfo(null, nettag, "src json =" + json);
		Placeholder stringHolder = new Placeholder();

		String encoded = new String(Base64Codec.encode(Rc4Cipher.crypt(json.getBytes(), "AUTH_KEY_PLACEHOLDER")));
		// The encoded payload travels as the c query parameter of a GET, and AuthResponseCallback
		// decrypts the reply with the same auth key string.
		httpClient.get(authURL + "?c=" + encoded, new AuthResponseCallback(this, new ResultHandler() {
			@Override
			public void onResponse(int statusCode, String json) {
				resultAdapter.onResult(statusCode);

			}

			@Override
			public void onFailure() {
				resultAdapter.onResult(-1);

			}

		}, stringHolder));
	}

	/******************************************
	 * 网络静态属性
	 *********************************************/
	private final static String normalUrl = "https://primary.example/pda_mao_api.php";
	private final static String normalUrl_ltcn = "https://regional.example/pda_mao_api.php";

	private final static String EncUrl = "https://primary.example/pda_mao_enc_api.php";
	private final static String EncUrl_ltcn = "https://regional.example/pda_mao_enc_api.php";

	private final static String oldDevicesUrl = "https://legacy.example/get_old_devices_list.php";
	private final static String authURL = "https://license.example/g_sdkauth.php";
	private final static String netTag = "NetRequest";
	private final static String nettag = "HTTP_REQUST";
	private final static String gotoEnc = "goto enc url = ";
	private final static String gotoEnc_ltcn = "goto country_type cn ,enc";
	private final static String gotoEnc_fr = "goto country_type fr ,enc";
	private final static String gotoNoEnc = "goto no enc url = ";
	private final static String gotoNoEnc_ltcn = "goto country_type cn ,no enc,url = ";
	private final static String gotoNoEnc_fr = "goto country_type fr ,no enc,url = ";

	/**
	 * 对象转成json,加密后以POST发送
	 * 
	 * @param objectToSend
	 * @param urlString
	 * @param responseHandler
	 */

	private void synchWithJson(T objectToSend, String urlString, final ResultHandler responseHandler) {

		// getBytes uses the platform default charset, which is UTF-8 on Android.
		String json = new Gson().toJson(objectToSend);
		NetLog.logInfo(null, nettag, "URL =" + urlString);
		NetLog.logInfo(null, nettag, "src json =" + json);

		Placeholder stringHolder = new Placeholder();

		// The payload is encrypted, then Base64-encoded; IdoResponseCallback undoes these in
		// reverse order with the same key string, so the two must stay in step.
		String encoded = new String(Base64Codec.encode(Rc4Cipher.crypt(json.getBytes(), "PUSH_KEY_PLACEHOLDER")));
		httpClient.post(urlString, encoded,
				new IdoResponseCallback(this, responseHandler, stringHolder));

	}

	/**
	 * 旧设备列表请求,用指定密钥加密后以POST发送
	 * 
	 * @param objectToSend
	 * @param urlString
	 * @param responseHandler
	 * @param key
	 */

	private void synchWithJson(T objectToSend, String urlString, final ResultHandler responseHandler, String key) {
		String json = new Gson().toJson(objectToSend);
		NetLog.logInfo(null, nettag, "URL =" + urlString);
		NetLog.logInfo(null, nettag, "src json =" + json);
		// Unlike the three-argument overload, this one also logs the plain JSON through
		// PushLog.logError.
		PushLog.logError(netTag, "src json =" + json);

		Placeholder stringHolder = new Placeholder();

		// The key comes from the caller; getOldDevices passes the same string that
		// OldDevicesCallback decrypts with.
		String encoded = new String(Base64Codec.encode(Rc4Cipher.crypt(json.getBytes(), key)));
		httpClient.post(urlString, encoded,
				new OldDevicesCallback(this, responseHandler, stringHolder));
	}

}
