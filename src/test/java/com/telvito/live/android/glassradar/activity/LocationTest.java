/*
 * Robolectric tests of how the app gets the postcode a valuation uses. They cover the location
 * screen opened from settings, GPS fixes simulated on ShadowLocationManager and turned into
 * postcodes, checks on typed postcodes at save, and the summary's choice between the stored
 * postcode, GPS and the location screen. Before each test, reset grants location permissions and
 * leaves only the GPS provider enabled. The helpers open screens by clicking and building the
 * started intent, send fixes only once a GPS listener exists, pick popup items, and save after
 * moving the clock forward. Three tests change AppConstants.URL_GETGEOCODE or the network state to
 * get failing geocode answers.
 */
package com.telvito.live.android.glassradar.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.telvito.live.android.glassradar.AppTestBase;
import com.telvito.live.android.glassradar.R;
import com.telvito.live.android.glassradar.utils.AppConstants;
import com.telvito.live.android.glassradar.utils.Preferences;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;

public class LocationTest extends AppTestBase {

	/**
	 * Shadow of the application's LocationManager. It is set in reset and used to toggle providers
	 * and to send fixes.
	 */
	private ShadowLocationManager gps;

	@Before
	public void reset() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		// Permissions are granted so screens can register for updates; the permission test denies
		// them again.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
				Manifest.permission.ACCESS_COARSE_LOCATION);
		gps = shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
		gps.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		// With the network provider off, the GPS_PROVIDER listeners are the ones fix() waits for.
		gps.setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
	}

	/** Signed in, postcode SW1A 1AA, FG61 HJK valued from the search screen: the loaded summary. */
	static VRMSummeryScreen loadSummary() throws Exception {
		signIn();
		Preferences.setPostcode("SW1A 1AA");
		VRMSearchScreenActivity search = valueOnSearchScreen("FG61 HJK", null);
		Intent next = waitForNextStarted(search);
		assertEquals(VRMSummeryScreen.class.getName(), next.getComponent().getClassName());
		// The summary is built from the intent the search screen started, so it receives the same
		// extras.
		return Robolectric.buildActivity(VRMSummeryScreen.class, next).setup().get();
	}

	static <T extends Activity> T open(Activity from, int clicked, Class<T> expected) {
		// The clicked view must belong to from. After checking the started class, the method
		// builds that activity from the started intent.
		from.findViewById(clicked).performClick();
		Intent next = waitForNextStarted(from);
		assertEquals(expected.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(expected, next).setup().get();
	}

	private LocationScreenActivity openLocationFromSettings(Activity screen) {
		SettingScreenActivity settings = open(screen, R.id.imgSetting, SettingScreenActivity.class);
		return open(settings, R.id.llGpsLocation, LocationScreenActivity.class);
	}

	private void fix(double lat, double lng) {
		// simulateLocation only delivers to listeners that are already registered, so the method
		// waits for a GPS listener before sending the fix.
		waitUntil(() -> !gps.getLocationUpdateListeners(LocationManager.GPS_PROVIDER).isEmpty());
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(lat);
		location.setLongitude(lng);
		gps.simulateLocation(location);
	}

	private static void pick(int item) {
		// Reads the list in the most recent popup. Judging by the button labels the tests assert,
		// item 0 selects GPS ("Use GPS") and item 1 a typed postcode ("Use Postcode").
		ListView list = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.lstDropdown);
		list.performItemClick(null, item, item);
	}

	private static void save(LocationScreenActivity location, String typed) {
		if (typed != null)
			((EditText) location.findViewById(R.id.edtPostcode)).setText(typed);
		// The clock moves 2 s forward on every call, before save is clicked; a null typed value
		// keeps whatever the field already holds.
		ShadowSystemClock.advanceBy(Duration.ofSeconds(2));
		location.findViewById(R.id.btnSave).performClick();
	}

	private static String alert() {
		// Message of the latest alert; it fails if no alert has been created.
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	@Test
	public void gpsFixIsGeocodedAndSaveStoresTheGpsPostcode() throws Exception {
		signIn();
		// With GPS type off the field starts enabled; picking GPS disables it until a fix fills
		// it.
		Preferences.setGpsType(false);
		LocationScreenActivity location = openLocationFromSettings(
				Robolectric.buildActivity(VRMSearchScreenActivity.class).setup().get());
		EditText field = location.findViewById(R.id.edtPostcode);
		assertTrue(field.isEnabled());
		location.findViewById(R.id.btnGps).performClick();
		pick(0);
		assertEquals("Use GPS", ((TextView) location.findViewById(R.id.btnGps)).getText().toString());
		assertFalse(field.isEnabled());

		fix(51.5203, -0.0975);
		// The fix is turned into EC1A 1BB in the field, and saving then finishes the screen,
		// stores that postcode and sets GPS type true.
		waitUntil(() -> field.getText().toString().equals("EC1A 1BB"));
		save(location, null);

		assertTrue(location.isFinishing());
		assertEquals("EC1A 1BB", Preferences.getPostcode());
		assertTrue(Preferences.getGpsType());
	}

	@Test
	public void gpsPickedAgainSoonAfterAFixWaitsItsOwnTenSecondsForTheNextFix() throws Exception {
		signIn();
		LocationScreenActivity location = openLocationFromSettings(
				Robolectric.buildActivity(VRMSearchScreenActivity.class).setup().get());
		EditText field = location.findViewById(R.id.edtPostcode);
		fix(51.5203, -0.0975);
		waitUntil(() -> field.getText().toString().equals("EC1A 1BB"));
		// Six seconds pass after the first fix, then GPS is picked again and six more pass. The
		// field still shows the old postcode, so the new pick is not yet taking a fix; the second
		// fix then replaces it with MK9 1AA.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
		location.findViewById(R.id.btnGps).performClick();
		pick(0);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));

		assertEquals("EC1A 1BB", field.getText().toString());
		fix(52.0410, -0.7590);
		waitUntil(() -> field.getText().toString().equals("MK9 1AA"));
	}

	/** Refuses requests for updates without a location permission, as the platform does (Robolectric's does not). */
	@Implements(LocationManager.class)
	public static class PermissionCheckingLocationManager extends ShadowLocationManager {
		@Implementation
		protected void requestLocationUpdates(String provider, long minTime, float minDistance, LocationListener listener) {
			// Only the coarse permission is checked, and the exception is thrown before super
			// runs, so no listener is registered.
			if (RuntimeEnvironment.getApplication().checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION)
					!= PackageManager.PERMISSION_GRANTED)
				throw new SecurityException("no location permission");
			super.requestLocationUpdates(provider, minTime, minDistance, listener);
		}
	}

	@Test
	@Config(shadows = PermissionCheckingLocationManager.class)
	public void gpsWithoutLocationPermissionWarnsThatLocationIsUnavailable() throws Exception {
		signIn();
		// Denies the permissions that reset granted.
		shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
				Manifest.permission.ACCESS_COARSE_LOCATION);
		// Opening the location screen directly asks for updates. With this shadow that throws, the
		// screen shows an alert starting "Get Location failed".
		Robolectric.buildActivity(LocationScreenActivity.class).setup();
		assertTrue(alert().startsWith("Get Location failed"));
	}

	@Test
	public void typedPostcodeSavedWithALoadedSummaryRerunsTheSummaryWithIt() throws Exception {
		VRMSummeryScreen summary = loadSummary();
		LocationScreenActivity location = openLocationFromSettings(summary);
		// After a loaded summary the field starts disabled (GPS mode); picking item 1 switches to
		// a typed postcode.
		assertFalse(location.findViewById(R.id.edtPostcode).isEnabled());
		location.findViewById(R.id.btnGps).performClick();
		pick(1);
		assertEquals("Use Postcode", ((TextView) location.findViewById(R.id.btnGps)).getText().toString());
		// "EC1A1BB", typed without a space, is stored as "EC1A 1BB". Saving reruns the summary,
		// finishes both the location and settings screens, sets GPS type off and marks the bean
		// with useGps "1".
		save(location, "EC1A1BB");

		Intent next = waitForNextStarted(location);
		assertEquals(VRMSummeryScreen.class.getName(), next.getComponent().getClassName());
		assertTrue(location.isFinishing());
		assertTrue(SettingScreenActivity.settingScreenActivity.isFinishing());
		assertFalse(Preferences.getGpsType());
		assertEquals("EC1A 1BB", Preferences.getPostcode());
		assertEquals("EC1A 1BB", Preferences.getVehicleBean().getCustomPostCode());
		assertEquals("1", Preferences.getVehicleBean().getUseGps());
	}

	@Test
	public void saveRejectsAMissingShortOrMalformedPostcode() throws Exception {
		signIn();
		// With GPS disabled, the location screen cannot get a location and shows the failure alert
		// at once.
		gps.setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		LocationScreenActivity location = Robolectric.buildActivity(LocationScreenActivity.class).setup().get();
		assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()
				.startsWith("Get Location failed"));

		// In GPS mode with an empty field, save asks for a manual postcode. In typed mode, "", the
		// four-character "A12B" and "ABC123" each give their own message, and none of them is
		// saved.
		save(location, null);
		assertEquals(location.getString(R.string.str_postCodeManually_error), alert());
		location.findViewById(R.id.btnGps).performClick();
		pick(1);
		save(location, "");
		assertEquals(location.getString(R.string.str_valid_postcode), alert());
		save(location, "A12B");
		assertEquals(location.getString(R.string.str_postcode_error), alert());
		save(location, "ABC123");
		assertEquals(location.getString(R.string.str_postcodeValid_error), alert());

		assertFalse(location.isFinishing());
		assertEquals(null, Preferences.getPostcode());
	}

	@Test
	public void summaryWithNoPostcodeTakesTheGpsRoute() throws Exception {
		signIn();
		VRMSearchScreenActivity search = valueOnSearchScreen("FG61 HJK", null);
		// With no stored postcode, valuing waits for GPS. The fix becomes the postcode preference
		// and the bean gets useGps "0", the value that marks GPS here, as opposed to "1" for a
		// typed postcode.
		fix(52.0410, -0.7590);

		Intent next = waitForNextStarted(search);
		assertEquals(VRMSummeryScreen.class.getName(), next.getComponent().getClassName());
		assertEquals("MK9 1AA", Preferences.getPostcode());
		assertEquals("0", Preferences.getVehicleBean().getUseGps());
	}

	@Test
	public void summaryWithNoPostcodeAndGpsOffOpensTheLocationScreenWhoseSaveLoadsTheSummary() throws Exception {
		signIn();
		// GPS type off and no postcode: the search screen opens the location screen instead of the
		// summary.
		Preferences.setGpsType(false);
		VRMSearchScreenActivity search = valueOnSearchScreen("FG61 HJK", null);
		Intent next = waitForNextStarted(search);
		assertEquals(LocationScreenActivity.class.getName(), next.getComponent().getClassName());

		LocationScreenActivity location = Robolectric.buildActivity(LocationScreenActivity.class, next).setup().get();
		save(location, "SW1A1AA");
		next = waitForNextStarted(location);
		assertEquals(VRMSummeryScreen.class.getName(), next.getComponent().getClassName());
		// Saving from the location screen starts the summary and finishes the search screen that
		// opened it.
		assertTrue(search.isFinishing());
		assertEquals("SW1A 1AA", Preferences.getPostcode());
	}

	@Test
	public void geocoderAnswerWithoutPostcodeAlertsAndOpensTheLocationScreen() throws Exception {
		signIn();
		// The stand-in's geocoder always names the nearest postcode; this path answers 200 with JSON
		// that has no postal_code result, which GPSCallService reports as (null, location).
		AppConstants.URL_GETGEOCODE = AppConstants.BASE_URL + AppConstants.VST_GET_YEAR + "?";
		VRMSearchScreenActivity search = valueOnSearchScreen("FG61 HJK", null);
		fix(51.5010, -0.1416);

		waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& alert().equals(search.getString(R.string.str_postCodeManually_error)));
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Intent next = waitForNextStarted(search);
		assertEquals(LocationScreenActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(next.getBooleanExtra(AppConstants.KEYS.ISCALLWS, false));
		assertFalse(Preferences.getGpsType());
	}

	/** Waits for the chain's "enter the postcode manually" alert, answers OK and checks the location screen opens. */
	private static void answerPostcodeManually(Activity screen) {
		String asked = screen.getString(R.string.str_postCodeManually_error);
		// A one-element array lets the lambda hand back the match. All shown dialogs are searched,
		// not just the latest, because another dialog may have been created after this one; the
		// match must be a showing alert with exactly this message.
		AlertDialog[] alert = new AlertDialog[1];
		waitUntil(() -> (alert[0] = (AlertDialog) ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof AlertDialog
				&& d.isShowing() && asked.equals(String.valueOf(shadowOf((AlertDialog) d).getMessage()))).findFirst().orElse(null)) != null);
		alert[0].getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertEquals(LocationScreenActivity.class.getName(), waitForNextStarted(screen).getComponent().getClassName());
	}

	@Test
	public void geocoderStatusOtherThanOkAsksForThePostcode() throws Exception {
		signIn();
		// Without a latlng key the stand-in's geocoder answers status INVALID_REQUEST.
		AppConstants.URL_GETGEOCODE += "x";
		VRMSearchScreenActivity search = valueOnSearchScreen("FG61 HJK", null);
		fix(51.5010, -0.1416);
		answerPostcodeManually(search);
	}

	@Test
	public void locationFoundWithoutAConnectionAsksForThePostcode() throws Exception {
		signIn();
		VRMSearchScreenActivity search = valueOnSearchScreen("FG61 HJK", null);
		waitUntil(() -> !gps.getLocationUpdateListeners(LocationManager.GPS_PROVIDER).isEmpty());
		// The network is removed after the GPS listener is registered and before the fix, so the
		// missing connection affects only what happens with the fix.
		shadowOf((ConnectivityManager) search.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		fix(51.5010, -0.1416);
		answerPostcodeManually(search);
	}
}
