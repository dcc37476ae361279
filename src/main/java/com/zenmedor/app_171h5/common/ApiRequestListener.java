/*
 * Callback pair receiving each task's parsed result or integer error code.
 */
package com.zenmedor.app_171h5.common;

public interface ApiRequestListener {

	public void onSuccess(int action, Object response);

	public void onError(int action, int errorCode);

}
