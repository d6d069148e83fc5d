/*
 * Shows the splash layout for three seconds, then sends the user on based on the saved login. A
 * background thread sleeps, then compares the day part of the saved login date with today's. A
 * login from today opens the summary screen if a summary was saved today, or the search screen
 * otherwise. A missing or older login clears the login status and opens the login screen. Each
 * route finishes the splash.
 */
package com.telvito.live.android.glassradar.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.telvito.live.android.glassradar.R;
import com.telvito.live.android.glassradar.db.GlassDBHelper;
import com.telvito.live.android.glassradar.utils.Preferences;
import com.telvito.live.android.glassradar.utils.Utils;
import com.valnerix.AndroidLog;

import java.util.Date;

public class SplashScreenActivity extends Activity {
	GlassDBHelper db;
	private final String TAG = SplashScreenActivity.class.getSimpleName();

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_splash_screen);

		try{
			// The helper is built with the application context; any exception is printed and
			// startup carries on.
			new GlassDBHelper(
					getApplicationContext());
		}catch(Exception e){
			e.printStackTrace();
		}

		final Thread thread = new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					// The wait runs on this worker thread, so the UI thread stays free while the
					// splash shows.
					Thread.sleep(3000);
				} catch (Exception e) {
					AndroidLog.v(TAG,
							"Thread Spleep Exception ==> "
									+ e.getMessage());
				}
				
				// If the activity is already finishing, or was recreated (e.g. on rotation) so that
				// the new instance routes instead, no navigation happens.
				if(!isFinishing() && !isChangingConfigurations()){
					if (Preferences.getLoginDate() != null) {
						String prefDate = Preferences.getLoginDate();
						String CurDate = Utils.getCurrentDate();

						// Each date is read from the part before the first space and split on "-"
						// into year, month and day. java.util.Date takes the year minus 1900 and a
						// zero-based month, so a month field of 3 becomes 2. Comparing the two
						// built dates ignores the time of day.
						Date todayDate = new Date(Integer.parseInt(CurDate
								.split(" ")[0].split("-")[0]) - 1900,
								Integer.parseInt(CurDate.split(" ")[0]
										.split("-")[1]) - 1, Integer
										.parseInt(CurDate.split(" ")[0].split("-")[2]));
						Date loginDate = new Date(Integer.parseInt(prefDate
								.split(" ")[0].split("-")[0]) - 1900,
								Integer.parseInt(prefDate
										.split(" ")[0].split("-")[1]) - 1,
								Integer.parseInt(prefDate.split(" ")[0]
										.split("-")[2]));

						// A login is only kept for the day it was made
						if (Preferences.getLoginStatus()
								&& loginDate.compareTo(todayDate) == 0) {
							// The summary screen opens only when a summary exists and its saved
							// date has the same day part as today.
							if(Preferences.getSummaryStatus() && Preferences.getSummaryDate().split(" ")[0].equals(Utils.getCurrentDate().split(" ")[0])){
								Intent summaryActivity = new Intent(SplashScreenActivity.this, VRMSummeryScreen.class);
								SplashScreenActivity.this.startActivity(summaryActivity);
								SplashScreenActivity.this.overridePendingTransition(R.anim.swipe_right_new_activity, R.anim.swipe_right_current_activity);
								SplashScreenActivity.this.finish();
							} else{
								Intent vrmSearchActivity = new Intent(SplashScreenActivity.this, VRMSearchScreenActivity.class );
								SplashScreenActivity.this.startActivity(vrmSearchActivity);
								SplashScreenActivity.this.overridePendingTransition(R.anim.swipe_right_new_activity, R.anim.swipe_right_current_activity);
								SplashScreenActivity.this.finish();
							}

						} else {
							// With a login from another day, or no login status, the status is
							// cleared before the login screen opens.
							Preferences.setLoginStatus(false);
							Intent i = new Intent(SplashScreenActivity.this,
									LoginActivity.class);
							SplashScreenActivity.this.startActivity(i);
							SplashScreenActivity.this.overridePendingTransition(R.anim.swipe_right_new_activity, R.anim.swipe_right_current_activity);
							SplashScreenActivity.this.finish();
						}
					} else {
						Preferences.setLoginStatus(false);
						Intent i = new Intent(SplashScreenActivity.this,
								LoginActivity.class);
						SplashScreenActivity.this.startActivity(i);
						SplashScreenActivity.this.overridePendingTransition(R.anim.swipe_right_new_activity, R.anim.swipe_right_current_activity);
						SplashScreenActivity.this.finish();
					}
					
				}
			}

		});
		thread.start();

	}

	@Override
	protected void onPause() {
		super.onPause();
		// Leaving the splash plays the left-swipe pair of animations.
		overridePendingTransition(R.anim.swipe_left_new_activity, R.anim.swipe_left_current_activity);
	}
	
	
}
