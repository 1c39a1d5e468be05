/*
 * Decodes replies to the old-devices request. It logs the raw text, Base64-decodes it, decrypts it
 * with RC4 under the old-devices key string, logs the result and parses it as JSON. A top-level
 * object with a non-null "re" sends that integer and the decrypted JSON to onResponse. Empty
 * input, non-object JSON, a missing "re" or any exception ends in exactly one onFailure call.
 */
package com.sydefen.net;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sydefen.PushLog;
import com.sydefen.utils.Base64Codec;
import com.sydefen.utils.Placeholder;
import com.sydefen.utils.Rc4Cipher;

final class OldDevicesCallback implements StringCallback {
	private NetManager owner;
	private final ResultHandler callback;
	private final Placeholder _stringHolder;

	OldDevicesCallback(NetManager netManager, final ResultHandler responseHandler, final Placeholder stringHolder) {
		this.owner = netManager;
		this.callback = responseHandler;
		this._stringHolder = stringHolder;
	}

	@Override
	public final void onResult(final String result) {
		// The reply must be non-null; AsyncRequestTask turns null into an empty string, which
		// takes the else branch.
		if (result.trim().length() > 0) {
			PushLog.logError("NetRequest", "result ===     " + result);
			String json = new String(Rc4Cipher.crypt(Base64Codec.decode(result.getBytes()), "OLD_DEVICES_KEY_PLACEHOLDER"));
			PushLog.logError("NetRequest", "decoderResult ===     " + json);
			try {
				JsonParser parser = new JsonParser();
				JsonElement jsonElement = parser.parse(json);
				if (jsonElement.isJsonNull() || !jsonElement.isJsonObject()) {
					PushLog.logError("NetRequest", "jsonObj null");
					callback.onFailure();
					return;
				}

				JsonObject jsonObj = jsonElement.getAsJsonObject();

				// Reaching this branch returns at once; every other path ends at the onFailure
				// call at the bottom.
				if (!jsonObj.isJsonNull() && jsonObj.has("re") && !jsonObj.get("re").isJsonNull()) {
					int resultCode = jsonObj.get("re").getAsInt();
					callback.onResponse(resultCode, json);
					return;
				}
				// An object without "re" is logged here and then reported as a failure below.
				PushLog.logError("NetRequest", "jsonObj null");

			} catch (Exception ex) {
				// Exception in response parsing
				ex.printStackTrace();
			}
		} else {
			PushLog.logError("NetRequest", "result lenth <1");
		}
		callback.onFailure();
	}
}
