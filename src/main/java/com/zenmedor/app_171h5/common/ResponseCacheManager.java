package com.zenmedor.app_171h5.common;

import java.util.HashMap;

/**
 * Parsed answers of cached actions, kept in memory for the life of the process under the key
 * ApiAsyncTask makes (the MD5 of the URL and body).
 */
public class ResponseCacheManager {
	private static ResponseCacheManager mInstance;

	private final HashMap<String, Object> mResponses = new HashMap<String, Object>();

	public static synchronized ResponseCacheManager getInstance() {
		if (mInstance == null) {
			mInstance = new ResponseCacheManager();
		}
		return mInstance;
	}

	public synchronized Object getResponse(String key) {
		return mResponses.get(key);
	}

	public synchronized void putResponse(String key, Object response) {
		mResponses.put(key, response);
	}
}
