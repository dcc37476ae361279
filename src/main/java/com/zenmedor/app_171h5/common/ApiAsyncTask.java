/*
 * Runs one API call off the main thread and delivers the result to an ApiRequestListener.
 * doInBackground checks connectivity and serves cached responses for actions listed in
 * ApiRequestFactory.S_JSON_REQUESTS. Otherwise it executes the request built by ApiRequestFactory
 * and parses it with ApiResponseFactory, turning failures into Integer codes. onPostExecute runs
 * on the main thread and sends Integers to onError and all other results to onSuccess.
 */
package com.zenmedor.app_171h5.common;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;

import com.zenmedor.app_171h5.Session;
import com.zenmedor.app_171h5.common.util.Utils;

import java.io.IOException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.ParseException;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.StringEntity;
import org.apache.http.util.EntityUtils;

public class ApiAsyncTask extends AsyncTask<Void, Void, Object> {
	private Session mSession;

	private int mAction;

	private AndroidHttpClient mClient;

	private ApiRequestListener mHandler;

	private Context mContext;

	private ResponseCacheManager mResponseCache;

	private ApiResponseFactory mApiResponseFactory;

	private String mUrl;

	private HttpEntity requestEntity;

	private Utils mUtils;

	/**
	 * Returned when no network is available, before any request is attempted.
	 */
	public final int TIMEOUT_ERROR = 600;

	/**
	 * Used when parsing yields null or when any exception is thrown during the call.
	 */
	public final int BUSSINESS_ERROR = 610;

	ApiAsyncTask(Context context, int action, ApiRequestListener handler, HttpEntity entity, String url) {
		super();
		this.mContext = context;
		this.mAction = action;
		this.mHandler = handler;
		this.mUrl = url;
		this.requestEntity = entity;
		this.mSession = Session.get(context);
		mResponseCache = ResponseCacheManager.getInstance();
		mClient = HttpClientFactory.get().getHttpClient();
		mUtils = new Utils();
		mApiResponseFactory = new ApiResponseFactory();
	}

	protected Object doInBackground(Void... v) {
		HttpResponse httpResponse = null;
		HttpUriRequest httpUriRequest = null;
		Object response = null;
		if (!mUtils.isNetworkAvailable(mContext)) {
			return TIMEOUT_ERROR;
		}
		try {
			String key = "";
			// Only cacheable actions compute a key, and the same key is used below to store a
			// fresh response.
			if (ApiRequestFactory.S_JSON_REQUESTS.contains(mAction)) {
				// 缓存键：URL（加上请求体）的MD5
				if (requestEntity == null) {
					key = mUtils.getMD5(mUrl);
				} else {
					if (requestEntity instanceof StringEntity) {
						try {
							key = mUtils.getMD5(mUrl + EntityUtils.toString(requestEntity));
						} catch (ParseException e) {
							e.printStackTrace();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
				Object cachedResponse = mResponseCache.getResponse(key);
				if (cachedResponse != null) {
					return cachedResponse;
				}
			}

			httpUriRequest = ApiRequestFactory.getRequest(mUrl, mAction, requestEntity, mSession);
			httpResponse = mClient.execute(httpUriRequest);

			int httpCode = httpResponse.getStatusLine().getStatusCode();
			// A non-200 status is passed on as its Integer code, e.g. 404 ends up as
			// onError(action, 404).
			if (HttpStatus.SC_OK == httpCode) {
				response = mApiResponseFactory.getResponse(mContext, mAction, httpResponse);
				if (response != null && ApiRequestFactory.S_JSON_REQUESTS.contains(mAction))
					mResponseCache.putResponse(key, response);
			} else {
				response = httpCode;
			}
			// Null here means the parser produced nothing, for example an action with no parser or
			// a list parser that got a non-zero code, and it is reported as 610.
			if (null == response) {
				response = BUSSINESS_ERROR;
			}
		}catch (Exception e) {
			response = BUSSINESS_ERROR;
		} finally {
			// Aborting the request and consuming the entity release the connection whether parsing
			// succeeded or threw.
			if (null != httpUriRequest) {
				httpUriRequest.abort();
			}
			if (null != httpResponse) {
				try {
					HttpEntity entity = httpResponse.getEntity();
					if (null != entity) {
						entity.consumeContent();
					}
				} catch (IOException e) {
				}
			}
		}

		return response;
	}

	protected void onPostExecute(Object response) {
		if (mHandler == null)
			return;

		// Results meant for an Activity that is finishing are dropped, so no callback reaches a
		// closing screen.
		if ((mContext instanceof Activity) && ((Activity) mContext).isFinishing()) {
			return;
		}
		if (response == null) {
			mHandler.onError(mAction, BUSSINESS_ERROR);
		} else {
			// A bare Integer of 200 or 0 counts as success and goes on to onSuccess; any other
			// Integer, including 600 and 610, goes to onError.
			if (response instanceof Integer) {
				if (!handleCommonError((Integer) response)) {
					mHandler.onError(mAction, (Integer) response);
					return;
				}
			}

			mHandler.onSuccess(mAction, response);
		}
	}

	private boolean handleCommonError(int errorCode) {
		if (errorCode == HttpStatus.SC_OK || errorCode == 0) {
			return true;
		} else {
			return false;
		}
	}
}
