/*
 * Gives out one cached thread pool that is created on first call and then shared by every caller.
 */
package com.sydefen.utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class ExecutorHolder {
	private static ExecutorService executor;

	public static ExecutorService getExecutor() {
		// The check and the assignment are not synchronized.
		if (executor == null) {
			executor = Executors.newCachedThreadPool();
		}
		return executor;
	}

}
