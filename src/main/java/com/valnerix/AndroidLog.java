package com.valnerix;

import android.util.Log;

/**
 * Logging helper: forwards to android.util.Log, tolerating null tags and messages.
 */
public class AndroidLog {

	public static void e(String tag, String msg) {
		Log.e(String.valueOf(tag), String.valueOf(msg));
	}

	public static void v(String tag, String msg) {
		Log.v(String.valueOf(tag), String.valueOf(msg));
	}

	public static void printStackTrace(String tag, Throwable e) {
		Log.e(String.valueOf(tag), String.valueOf(e), e);
	}
}
