/*
 * Builds every API request as a POST carrying the caller's entity, and lists the action codes
 * whose parsed responses ApiAsyncTask caches.
 */
package com.zenmedor.app_171h5.common;

import com.zenmedor.app_171h5.Constants;
import com.zenmedor.app_171h5.Session;

import java.io.IOException;
import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;

public class ApiRequestFactory {

	/**
	 * Membership alone decides caching; the list is public, static and mutable, so adding to it
	 * anywhere changes caching.
	 */
	public static ArrayList<Integer> S_JSON_REQUESTS = new ArrayList<Integer>();
	static {
		S_JSON_REQUESTS.add(Constants.ACTION_SEARCHWORDS);
		S_JSON_REQUESTS.add(Constants.ACTION_NEWESTGAMES);
	}
	public static HttpUriRequest getRequest(String url, int action, HttpEntity requestEntity, Session mSession)
			throws IOException {
		// The action is not consulted, so every action is sent the same way.
		HttpPost request = new HttpPost(url);
		request.setHeader("charset", "UTF-8");
		request.setHeader("G-Header", mSession.getJavaApiUserAgent());
		request.setEntity(requestEntity);
		return request;
	}
}
