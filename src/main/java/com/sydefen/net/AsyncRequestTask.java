package com.sydefen.net;

import android.os.AsyncTask;

final class AsyncRequestTask extends AsyncTask {
	private HttpClient client;

	AsyncRequestTask(HttpClient httpClient) {
		this.client = httpClient;
	}

	@Override
	protected final Object doInBackground(Object... params) {
		String[] stringArray = (String[]) params;
		return this.client.sendRequest(stringArray[0], stringArray[1], stringArray[2], stringArray[3]);
	}

	@Override
	protected final void onPostExecute(Object result) {
		String str = (String) result;
		if (this.client.pendingCallbacks != null && this.client.pendingCallbacks.size() > 0) {
			this.client.pendingCallbacks.getFirst().onResult(str == null ? "" : str);
			this.client.pendingCallbacks.removeFirst();
		}
		super.onPostExecute(str);
	}
}
