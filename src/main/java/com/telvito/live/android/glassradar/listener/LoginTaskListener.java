package com.telvito.live.android.glassradar.listener;

/**
 * Told when the daily automatic sign-in has finished.
 */
public interface LoginTaskListener {

	void onLoginTaskCompelted();
}
