/*
 * Receives a result code, -1 on failure, and, for send-style requests, the decrypted reply JSON
 * after it.
 */
package com.sydefen.net;

public interface INetResponse {

	void onResult(int result);

	void onJsonObject(String object);
}
