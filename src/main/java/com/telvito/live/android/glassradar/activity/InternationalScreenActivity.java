/*
 * Shows the international settings screen under a shared header and records an analytics session
 * for as long as the screen is visible. When the screen returns to the front, it asks the app to
 * authenticate again if the user is logged in and a login request is pending. When it stops, it
 * sets that pending flag if the whole app has gone to the background. The save button closes the
 * screen.
 */
package com.telvito.live.android.glassradar.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import com.flurry.android.FlurryAgent;
import com.telvito.live.android.glassradar.GlassRadarApp;
import com.telvito.live.android.glassradar.R;
import com.telvito.live.android.glassradar.utils.AppConstants;
import com.telvito.live.android.glassradar.utils.Header;
import com.telvito.live.android.glassradar.utils.Preferences;

public class InternationalScreenActivity extends Activity {
	private RelativeLayout rlHeaderInternational;
	private Header header;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_international_screen);
		// The first animation is applied to the incoming screen and the second to the one being
		// covered, so this screen slides in from the side.
		overridePendingTransition(R.anim.swipe_left_new_activity,
				R.anim.swipe_left_current_activity);
		initialize_Controls();
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (header != null)
			header.onResume(this);
		// Both conditions must hold. The pending flag is set in onStop below when the app leaves
		// the foreground, so coming back from the background triggers a new authentication check.
		if (GlassRadarApp.checkLoginStatus()&&Preferences.getLoginRequestStatus()) {
			GlassRadarApp.chekForAuthentication(this, null);
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		FlurryAgent.onStartSession(this);
		FlurryAgent.logEvent(AppConstants.FLURRY_KEYS.INTERNATIONAL);
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		// The flag is set only when the app as a whole went to the background, not when another
		// screen of the app simply covers this one.
		if(GlassRadarApp.isApplicationBroughtToBackground()){
			Preferences.setLoginRequsetStatus(true);
		}
		FlurryAgent.onEndSession(this);
	}

	@Override
	public void onBackPressed() {
		// Back is routed through the header's menu button, so this screen is not finished by the
		// default back handling.
		if (header.btnMenu != null)
			header.btnMenu.performClick();
	}

	private void initialize_Controls() {
		rlHeaderInternational = (RelativeLayout) findViewById(R.id.rlHeader);
		header = new Header(rlHeaderInternational, this);
		header.setHeaderViews(0, getResources().getString(R.string.str_back),
				View.GONE, getResources().getString(R.string.str_sort),
				getResources().getString(R.string.str_headerInternational),
				View.INVISIBLE);
	}

	/**
	 * Each setting has a row layout and an image button that share one case, so a tap on either is
	 * handled the same way.
	 */
	public void InternationalClickListener(View v) {
		switch (v.getId()) {
		case R.id.llCountry:
		case R.id.ibtnCountry:
			break;

		case R.id.llLanguage:
		case R.id.ibtnLanguage:
			break;

		case R.id.llCurrency:
		case R.id.ibtnCurrency:
			break;

		case R.id.btnSaveInternational:
			
			finish();
			break;

		}
	}
}
