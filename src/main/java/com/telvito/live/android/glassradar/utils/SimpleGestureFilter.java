/*
 * The host passes each touch to onTouchEvent, which feeds a GestureDetector that calls back
 * onFling and onDoubleTap here; these become the listener's onSwipe and onDoubleTap.
 * setEnabled(false) keeps events from reaching the detector.
 */
package com.telvito.live.android.glassradar.utils;

import android.app.Activity;
import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * Turns horizontal swipes into onSwipe(SWIPE_LEFT) (finger right to left, "forward") or
 * onSwipe(SWIPE_RIGHT) ("back"). It only watches the events: every event is still passed on by the
 * caller's dispatchTouchEvent.
 */
public class SimpleGestureFilter extends GestureDetector.SimpleOnGestureListener {

	public static final int SWIPE_LEFT = 3;
	public static final int SWIPE_RIGHT = 4;

	/**
	 * Raw pixels and pixels per second, not scaled for screen density.
	 */
	private static final int SWIPE_MIN_DISTANCE = 100;
	private static final int SWIPE_MIN_VELOCITY = 100;

	public interface SimpleGestureListener {
		void onSwipe(int direction);

		void onDoubleTap();
	}

	private final GestureDetector detector;
	private final SimpleGestureListener listener;
	private boolean enabled = true;

	public SimpleGestureFilter(Activity activity, SimpleGestureListener listener) {
		this.detector = new GestureDetector(activity, this);
		this.listener = listener;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public boolean onTouchEvent(MotionEvent event) {
		if (!enabled) {
			return false;
		}
		return detector.onTouchEvent(event);
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		if (e1 == null || e2 == null) {
			return false;
		}
		float xDistance = e2.getX() - e1.getX();
		float yDistance = e2.getY() - e1.getY();
		// A swipe needs at least 100 px of horizontal travel, more horizontal than vertical
		// travel, and at least 100 px/s of horizontal speed. Example: down at x 300 and up at x 20
		// on the same y gives -280, so SWIPE_LEFT.
		if (Math.abs(xDistance) < SWIPE_MIN_DISTANCE || Math.abs(xDistance) < Math.abs(yDistance) || Math.abs(velocityX) < SWIPE_MIN_VELOCITY) {
			return false;
		}
		listener.onSwipe(xDistance < 0 ? SWIPE_LEFT : SWIPE_RIGHT);
		return true;
	}

	@Override
	public boolean onDoubleTap(MotionEvent e) {
		listener.onDoubleTap();
		return true;
	}
}
