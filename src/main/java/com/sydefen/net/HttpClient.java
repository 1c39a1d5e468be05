/*
 * Process-wide singleton that makes blocking HTTP calls and pairs each one with a callback. get
 * and post add the callback to the end of pendingCallbacks and start an AsyncRequestTask. That
 * task calls sendRequest off the main thread and then hands the reply to the head of the queue, so
 * callbacks are matched to requests only by order. sendRequest never throws: any failure returns a
 * fixed JSON error string.
 */
package com.sydefen.net;

import java.io.DataOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.LinkedList;

import com.sydefen.PushLog;

public final class HttpClient {

	/**
	 * Created lazily on the first getInstance call; the constructor is private.
	 */
	private static HttpClient instance;

	private  final String contentForm = "form";
	private  final String contentJson = "json";
	private  final String methodPost = "POST";
	private  final String methodGet = "GET";

	/**
	 * Used as both the connect timeout and the read timeout, 25 s each.
	 */
	private int timeoutMillis = 25000;

	/**
	 * FIFO of callbacks waiting for replies; package-private so AsyncRequestTask can take the head
	 * when its request finishes.
	 */
	LinkedList<StringCallback> pendingCallbacks;

	private HttpClient() {
		pendingCallbacks = new LinkedList<StringCallback>();
	}

	public static HttpClient getInstance() {
		if (instance == null)
			instance = new HttpClient();
		return instance;
	}

	final String sendRequest(String methodText, String urlText, String dataText, String contentType) {
		HttpURLConnection conn = null;
		String response = null;
		try {
			URL url = new URL(urlText);
			conn = (HttpURLConnection) url.openConnection();
			conn.setDoInput(true);

			// Output is enabled only for POST, the only method that writes a body after connect.
			if (methodText.equalsIgnoreCase(methodPost)) {
				conn.setDoOutput(true);
			}

			conn.setRequestMethod(methodText);
			conn.setRequestProperty("Accept-Charset", "utf-8");

			// Only "json" adds the JSON headers; the "form" type used by get and post sets no
			// Content-Type here.
			if (contentType.equalsIgnoreCase(contentJson)) {
				conn.setRequestProperty("Accept", "application/json");
				conn.setRequestProperty("Content-Type", "application/json");
			}

			conn.setConnectTimeout(timeoutMillis);
			conn.setReadTimeout(timeoutMillis);
			conn.setInstanceFollowRedirects(true);

			conn.connect();
			// writeBytes keeps only the low byte of each char, so the body should be ASCII text
			// such as the Base64 payloads NetManager builds.
			if (methodText.equalsIgnoreCase(methodPost)) {
				DataOutputStream outStream = new DataOutputStream(conn.getOutputStream());
				outStream.writeBytes(dataText);
				outStream.flush();
				outStream.close();
			}

			int responseCode = conn.getResponseCode();
			if (PushLog.debugMode) {
				System.out.println("responseCode:" + String.valueOf(responseCode));
			}
			
			InputStream ins;
			// 200, 201 and 202 read the normal stream; any other code reads the error stream, and
			// any exception there falls to the catch below.
			if (responseCode == HttpURLConnection.HTTP_OK || responseCode == HttpURLConnection.HTTP_ACCEPTED
					|| responseCode == HttpURLConnection.HTTP_CREATED) {
				ins = conn.getInputStream();
			} else {
				ins = conn.getErrorStream();
			}
			byte[] buffer = new byte[4096];

			StringBuffer text = new StringBuffer();
			while (true) {
				int len = ins.read(buffer);
				// read returns -1 at end of stream; a zero-length read also ends the loop.
				if (len <= 0) {
					break;
				}
				text.append(new String(buffer, 0, len, "utf-8"));
			}
			ins.close();

			response = text.toString();
		} catch (Exception e) {
			if (PushLog.debugMode) {
				e.printStackTrace();
			}
			// Any exception produces this fixed JSON, with "re" set to "-7" and a message, so the
			// caller always gets a non-null string.
			response = "{\"re\":\"-7\",\"msg\":\"\u8bf7\u6c42\u8d85\u65f6,\u8bf7\u68c0\u67e5\u7f51\u7edc\"}";
		} finally {
			if (conn != null) {
				conn.disconnect();
			}

		}
		return response;
	}

	public final void get(String urlString, StringCallback callback) {
		this.pendingCallbacks.addLast(callback);
		// GET sends an empty body with the "form" type; execute returns at once, and the callback
		// fires later on the main thread.
		new AsyncRequestTask(this).execute(new String[] { methodGet, urlString, "", contentForm });
	}

	public final void post(String urlString, String data, StringCallback callback) {
		this.pendingCallbacks.addLast(callback);
		// data must be non-null, because new String(data) throws otherwise.
		new AsyncRequestTask(this).execute(new String[] { methodPost, urlString, new String(data), contentForm });
	}
}
