package com.telvito.live.android.glassradar.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.telvito.live.android.glassradar.R;
import com.telvito.live.android.glassradar.utils.Header;

/**
 * Shown to a user whose account has no access to this product; the header's Login button closes it.
 */
public class AccessDeniedActivity extends Activity {

	private Header header;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_access_denied_screen);
		header = new Header(findViewById(R.id.rlHeader), this);
		header.setHeaderViews(0, getResources().getString(R.string.str_login), View.GONE, null, getResources().getString(R.string.str_headerAccessDenied), View.GONE);
	}

	@Override
	protected void onResume() {
		super.onResume();
		header.onResume(this);
	}
}
