/*
 * Runs one queued HTTP request on a background thread via HttpClient.sendRequest, then, on the
 * main thread, passes the reply to the oldest pending callback and removes it. Params must be a
 * String array of method, URL, body and content type.
 */
package com.sydefen.net;

import android.os.AsyncTask;

final class AsyncRequestTask extends AsyncTask {
	private HttpClient client;

	AsyncRequestTask(HttpClient httpClient) {
		this.client = httpClient;
	}

	@Override
	protected final Object doInBackground(Object... params) {
		String[] request = (String[]) params;
		return this.client.sendRequest(request[0], request[1], request[2], request[3]);
	}

	@Override
	protected final void onPostExecute(Object result) {
		String response = (String) result;
		if (this.client.pendingCallbacks != null && this.client.pendingCallbacks.size() > 0) {
			// A null reply becomes an empty string, so callbacks can call trim without a null
			// check.
			this.client.pendingCallbacks.getFirst().onResult(response == null ? "" : response);
			this.client.pendingCallbacks.removeFirst();
		}
		super.onPostExecute(response);
	}
}
