/*
 * Base for the Robolectric tests. The static block starts StandInServer once per JVM on a free
 * port unless glassradar.port is already set, and publishes the port through that property; before
 * each test, initParams reads it so all service URLs point at that server, and app statics are
 * reset. The helpers fake a signed-in user in preferences, drive the VRM search screen, and pump
 * the main looper while background work finishes.
 */
package com.telvito.live.android.glassradar;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.EditText;

import com.telvito.live.android.glassradar.activity.AdvertActivity;
import com.telvito.live.android.glassradar.activity.HistoryScreenActivity;
import com.telvito.live.android.glassradar.activity.OnSaleActivity;
import com.telvito.live.android.glassradar.activity.OnSoldActivity;
import com.telvito.live.android.glassradar.activity.PriceHistoryActivity;
import com.telvito.live.android.glassradar.activity.SelectVehicleActivity;
import com.telvito.live.android.glassradar.activity.SettingScreenActivity;
import com.telvito.live.android.glassradar.activity.VRMSearchScreenActivity;
import com.telvito.live.android.glassradar.activity.VRMSummeryScreen;
import com.telvito.live.android.glassradar.activity.VehicleSearchTree;
import com.telvito.live.android.glassradar.asynctask.LoginAsyncTask;
import com.telvito.live.android.glassradar.beans.LoginResponseBean;
import com.telvito.live.android.glassradar.utils.AppConstants;
import com.telvito.live.android.glassradar.utils.Header;
import com.telvito.live.android.glassradar.utils.LocationFinder;
import com.telvito.live.android.glassradar.utils.Preferences;
import com.telvito.live.android.glassradar.utils.Utils;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import stubserver.StandInServer;

/**
 * Starts the stand-in server once on a free port, points AppConstants' URLs at it, and waits for
 * the app's background work.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

	static {
		// A preset property skips the start, so a server already listening on that port is used.
		if (System.getProperty(AppConstants.PORT_PROPERTY) == null) {
			try {
				// Port 0 lets the system pick a free port; the port actually bound is read back
				// from the server's address.
				int port = StandInServer.start(0, "stubs/server/standin-data.txt").getAddress().getPort();
				System.setProperty(AppConstants.PORT_PROPERTY, String.valueOf(port));
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		}
	}

	/** Points the app at the server, and clears the app's statics as a new process has them. */
	@Before
	public void pointAtServerAndResetStatics() throws Exception {
		AppConstants.initParams();
		AppConstants.webvwTitle = "";
		Header.preActivity = null;
		Utils.alert = null;
		Utils.isMenuOpen = true;
		VRMSearchScreenActivity.vrmSearchScreenActivity = null;
		VRMSummeryScreen.vrmSummeryScreen = null;
		VehicleSearchTree.vehicleSearchTree = null;
		SelectVehicleActivity.selectVehicleActivity = null;
		SettingScreenActivity.settingScreenActivity = null;
		OnSaleActivity.onSaleActivity = null;
		OnSoldActivity.onSoldActivity = null;
		PriceHistoryActivity.priceHistoryActivity = null;
		AdvertActivity.advertActivity = null;
		HistoryScreenActivity.historyScreenActivity = null;
		// These fields are private, so they are reset by reflection; renaming one makes
		// getDeclaredField throw NoSuchFieldException and every test fail.
		setStatic(LoginAsyncTask.class, "isLoginCall", false);
		setStatic(GlassRadarApp.class, "loginAsyncTask", null);
		setStatic(LocationFinder.class, "locationManager", null);
	}

	private static void setStatic(Class<?> owner, String name, Object value) throws Exception {
		Field field = owner.getDeclaredField(name);
		field.setAccessible(true);
		// A null target works only for static fields; setAccessible lifts the private check.
		field.set(null, value);
	}

	/** Stores what a successful sign-in of dealer1 today stores. */
	public static void signIn() throws Exception {
		// Writes what a login leaves behind without calling the network: a valid user, the
		// logged-in flag on, no pending sign-in request, and today's date as the login date.
		LoginResponseBean user = new LoginResponseBean();
		user.setValidField(true);
		user.setUserNameField("dealer1");
		user.setPasswordField("Password1");
		Preferences.setUserDetail(user);
		Preferences.setLoginStatus(true);
		Preferences.setLoginRequsetStatus(false);
		Preferences.setLoginDate(Utils.getCurrentDate());
	}

	/** Opens VRM search, types the registration and the mileage (null: "use average mileage") and presses Find value. */
	public static VRMSearchScreenActivity valueOnSearchScreen(String registration, String mileage) {
		VRMSearchScreenActivity search = Robolectric.buildActivity(VRMSearchScreenActivity.class, new Intent()).setup().get();
		((EditText) search.findViewById(R.id.edtRegNumber)).setText(registration);
		if (mileage == null) {
			((CheckBox) search.findViewById(R.id.chkUseMileage)).setChecked(true);
		} else {
			((EditText) search.findViewById(R.id.edtMileage)).setText(mileage);
		}
		// The click only starts the valuation; callers wait for the screen it opens with
		// waitForNextStarted.
		search.findViewById(R.id.btnFindValue).performClick();
		return search;
	}

	/** Runs the main looper until the condition holds (background tasks included), at most 20 s. */
	public static void waitUntil(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 20000;
		while (true) {
			// Runs every task due on the main looper, including results posted from background
			// threads, before the check.
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			// Checked after the condition, so a condition met on the last pass still passes; after
			// 20000 ms the test fails.
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting");
			}
			try {
				// The short real sleep gives background threads time to post their results before
				// the next idle.
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** Waits for the activity to start another one and returns that intent. */
	public static Intent waitForNextStarted(Activity activity) {
		final Intent[] next = new Intent[1];
		// getNextStartedActivity removes the intent it returns, so two waits on the same activity
		// return two different starts; the one-slot array carries the value out of the lambda.
		waitUntil(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
		return next[0];
	}
}
