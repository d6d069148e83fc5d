package com.telvito.live.android.glassradar.utils;

/**
 * Error reported to the analytics service with FlurryAgent.onError.
 */
public class FlurryException extends Exception {

	private static final long serialVersionUID = 1L;

	public FlurryException(String message) {
		super(message);
	}
}
