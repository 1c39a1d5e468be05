/*
 * Internal reply contract: onResponse receives the "re" code and the decrypted JSON, and onFailure
 * covers every other outcome.
 */
package com.sydefen.net;

public interface ResultHandler {

	// 请求成功,代表成功
	void onResponse(int statusCode, String json);

	// 请求失败,请求变成异常
	void onFailure();
}
