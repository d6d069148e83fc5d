package com.telvito.live.android.glassradar.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

/**
 * EditText that, when the keyboard is closed with BACK, clears its focus and scrolls the form it
 * sits in back to the top.
 */
public class CustomEdittextView extends EditText {

	private View scrollView;

	public CustomEdittextView(Context context) {
		super(context);
	}

	public CustomEdittextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CustomEdittextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setScrollView(View scrollView) {
		this.scrollView = scrollView;
	}

	@Override
	public boolean onKeyPreIme(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
			clearFocus();
			if (scrollView != null) {
				scrollView.scrollTo(0, 0);
			}
		}
		return super.onKeyPreIme(keyCode, event);
	}
}
