package com.telvito.live.android.glassradar.listener;

/**
 * Receives the result of a web-service call made through ServiceCallHelper.
 */
public interface AsyncTaskCompleteListener<T> {

	void onTaskComplete(T result, String method);
}
