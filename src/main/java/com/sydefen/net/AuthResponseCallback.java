/*
 * Decodes an authentication reply. It Base64-decodes the text, decrypts it with RC4 under the auth
 * key string, parses the JSON, and passes the integer "re" field and the decrypted text to
 * ResultHandler.onResponse. Empty input, non-object JSON, a missing or null "re", or any parse
 * exception ends in a single onFailure call.
 */
package com.sydefen.net;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sydefen.utils.Base64Codec;
import com.sydefen.utils.Placeholder;
import com.sydefen.utils.Rc4Cipher;

final class AuthResponseCallback implements StringCallback {
	private NetManager owner;
	private final ResultHandler callback;
	private final Placeholder _stringHolder;

	AuthResponseCallback(NetManager NetManager, final ResultHandler responseHandler, final Placeholder stringHolder) {
		this.owner = NetManager;
		this.callback = responseHandler;
		this._stringHolder = stringHolder;
	}

	@Override
	public final void onResult(final String result) {
		// A blank or whitespace-only reply skips decoding and goes straight to onFailure.
		if (result.trim().length() > 0) {
			String json = new String(Rc4Cipher.crypt(Base64Codec.decode(result.getBytes()), "AUTH_KEY_PLACEHOLDER"));

			try {
				JsonParser parser = new JsonParser();
				JsonElement jsonElement = parser.parse(json);
				if (jsonElement.isJsonNull() || !jsonElement.isJsonObject()) {
					callback.onFailure();
					return;
				}

				JsonObject jsonObj = jsonElement.getAsJsonObject();

				// A non-numeric "re" makes getAsInt throw; the catch below lets control reach
				// onFailure.
				if (!jsonObj.isJsonNull() && jsonObj.has("re") && !jsonObj.get("re").isJsonNull()) {
					int countryResponseCode = jsonObj.get("re").getAsInt();
					callback.onResponse(countryResponseCode, json);
					return;
				}
			} catch (Exception ex) {
				// Exception in response parsing
				ex.printStackTrace();
			}
		}
		callback.onFailure();
	}
}
