/*
 * Receives the raw response body of one HttpClient request; through AsyncRequestTask it is never
 * null.
 */
package com.sydefen.net;

public interface StringCallback {
	void onResult(String data);
}
