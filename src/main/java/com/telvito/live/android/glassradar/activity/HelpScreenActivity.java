package com.telvito.live.android.glassradar.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.telvito.live.android.glassradar.R;
import com.telvito.live.android.glassradar.utils.Header;

/**
 * Static help page reached from the login screen's Help button; the header's Login button closes it.
 */
public class HelpScreenActivity extends Activity {

	private Header header;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_help_screen);
		header = new Header(findViewById(R.id.rlHeader), this);
		header.setHeaderViews(0, getResources().getString(R.string.str_login), View.GONE, null, getResources().getString(R.string.str_headerHelp), View.GONE);
	}

	@Override
	protected void onResume() {
		super.onResume();
		header.onResume(this);
	}
}
