/*
 * Creates one HttpClientFactory on first get() and, through it, one AndroidHttpClient on first
 * getHttpClient(). Both methods are synchronized, so threads that race on first use get the same
 * objects.
 */
package com.zenmedor.app_171h5.common;

/**
 * Hands out the one AndroidHttpClient of the process.
 */
public class HttpClientFactory {
	private static HttpClientFactory mInstance;

	private AndroidHttpClient mClient;

	private HttpClientFactory() {
	}

	public static synchronized HttpClientFactory get() {
		if (mInstance == null) {
			mInstance = new HttpClientFactory();
		}
		return mInstance;
	}

	public synchronized AndroidHttpClient getHttpClient() {
		if (mClient == null) {
			mClient = new AndroidHttpClient();
		}
		return mClient;
	}
}
