/*
 * Covers the settings screen and the screens its rows open, using LocationTest.open to click a
 * view and build the activity it starts. openSettings signs in and reaches settings through the
 * VRM search screen's settings icon. The tests check the version and location-mode labels, the
 * distance dropdown and the value it stores, and logout with its confirmation and its cleanup of
 * the login and history. They also check the web and legal pages, the international and distance
 * screens, and the feedback mail form with its validation alerts.
 */
package com.telvito.live.android.glassradar.activity;

import static com.telvito.live.android.glassradar.activity.LocationTest.open;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.telvito.live.android.glassradar.AppTestBase;
import com.telvito.live.android.glassradar.R;
import com.telvito.live.android.glassradar.db.GlassDBHelper;
import com.telvito.live.android.glassradar.utils.AppConstants;
import com.telvito.live.android.glassradar.utils.Preferences;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

public class SettingsTest extends AppTestBase {


	/**
	 * Returns the settings activity that the settings icon on a freshly built VRM search screen
	 * starts, after signing in.
	 */
	private static SettingScreenActivity openSettings() throws Exception {
		signIn();
		return open(Robolectric.buildActivity(VRMSearchScreenActivity.class).setup().get(), R.id.imgSetting,
				SettingScreenActivity.class);
	}

	/**
	 * Reads the visible text of any TextView subclass, buttons included, by id.
	 */
	private static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	/**
	 * Reads whichever alert dialog was shown last, so it has to be called right after the action
	 * expected to raise it.
	 */
	private static String alert() {
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	@Test
	public void settingsShowVersionAndModeAndStoreThePickedDistance() throws Exception {
		SettingScreenActivity settings = openSettings();
		assertEquals("1.0 (1)", text(settings, R.id.txtVersion));
		assertEquals("(GPS)", text(settings, R.id.txtGpsType));
		assertEquals("50", text(settings, R.id.btnDistance));

		// The dropdown offers four distances: position 2 is 200, and the last, position 3, stores
		// 999 in Preferences.
		settings.findViewById(R.id.btnDistance).performClick();
		ListView list = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.lstDropdown);
		assertEquals(4, list.getCount());
		assertEquals("200", list.getItemAtPosition(2));
		// A null view is enough here, because the list's item listener acts on the position alone.
		list.performItemClick(null, 3, 3);
		assertEquals("999", Preferences.getDistance());

		// After switching to postcode mode and rebuilding the screen, the distance button shows UK
		// instead of a number, even though 999 was just stored.
		Preferences.setGpsType(false);
		settings = Robolectric.buildActivity(SettingScreenActivity.class).setup().get();
		assertEquals("UK", text(settings, R.id.btnDistance));
		assertEquals("(Postcode)", text(settings, R.id.txtGpsType));
	}

	@Test
	public void logoutAfterConfirmationClearsLoginAndHistoryThenTheLoginRowOpensLogin() throws Exception {
		// LocationTest.loadSummary leaves exactly one search in the history table, which logout
		// must empty.
		VRMSummeryScreen summary = LocationTest.loadSummary();
		GlassDBHelper db = new GlassDBHelper(summary);
		assertEquals(1, db.getHistory().size());
		SettingScreenActivity settings = open(summary, R.id.imgSetting, SettingScreenActivity.class);
		assertEquals("Logout", text(settings, R.id.txtLogout));

		// Logout asks for confirmation first, and only the positive button goes ahead.
		settings.findViewById(R.id.llLogout).performClick();
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Are you sure you want to logout?", alert());
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Confirming starts login and finishes both settings and the summary beneath it. It also
		// clears the login flag and the saved password and empties the history.
		Intent next = waitForNextStarted(settings);
		assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(settings.isFinishing());
		assertTrue(summary.isFinishing());
		assertFalse(Preferences.getLoginStatus());
		assertNull(Preferences.getUserDetail().getPasswordField());
		assertTrue(db.getHistory().isEmpty());

		// Once logged out, the same row reads Login and simply opens the login screen, finishing
		// settings.
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, next).setup().get();
		settings = open(login, R.id.imgSetting, SettingScreenActivity.class);
		assertEquals("Login", text(settings, R.id.txtLogout));
		open(settings, R.id.llLogout, LoginActivity.class);
		assertTrue(settings.isFinishing());
	}

	@Test
	public void rowsOpenLocationInternationalAndFeedback() throws Exception {
		SettingScreenActivity settings = openSettings();
		open(settings, R.id.llGpsLocation, LocationScreenActivity.class);
		open(settings, R.id.llInternational, InternationalScreenActivity.class);
		open(settings, R.id.llFeedback, FeedbackScreenActivity.class);
	}

	@Test
	public void informationRowsShowTheirPages() throws Exception {
		SettingScreenActivity settings = openSettings();
		// Each index matches a row to its title and to the URL its web view loads. About loads a
		// bundled asset, and the loop is followed by a check that the asset exists.
		String[] urls = { "http://www.vendor.example/app/terms.htm", "http://www.vendor.example/app/disclaimer.htm",
				"file:///android_asset/GlassRadarInfo/About.html" };
		int[] rows = { R.id.llTermAndCondition, R.id.llPrivacyPolicy, R.id.llAbout };
		String[] titles = { "Terms and Conditions", "Privacy Policy", "About" };
		for (int i = 0; i < rows.length; i++) {
			AboutPrivacyTncLegalActivity page = open(settings, rows[i], AboutPrivacyTncLegalActivity.class);
			// The title is trimmed before comparing, while the Legal title below is compared as it
			// stands.
			assertEquals(titles[i], text(page, R.id.txtScreenName).trim());
			WebView web = page.findViewById(R.id.webvwAboutPrivacyTncLegal);
			assertEquals(View.VISIBLE, web.getVisibility());
			assertEquals(urls[i], shadowOf(web).getLastLoadedUrl());
		}
		assertNotNull(settings.getAssets().open("GlassRadarInfo/About.html"));

		// Legal hides the web view and shows a text description that starts with "Legal Notice"
		// instead.
		AboutPrivacyTncLegalActivity legal = open(settings, R.id.llLegal, AboutPrivacyTncLegalActivity.class);
		assertEquals("Legal", text(legal, R.id.txtScreenName));
		assertEquals(View.GONE, legal.findViewById(R.id.webvwAboutPrivacyTncLegal).getVisibility());
		assertTrue(text(legal, R.id.txtLegalDescription).startsWith("Legal Notice"));
	}

	@Test
	public void internationalAndDistanceShowTheirScreensAndSaveCloses() throws Exception {
		signIn();
		// Both screens are built directly rather than through settings, and each save button only
		// finishes its screen.
		InternationalScreenActivity international = Robolectric.buildActivity(InternationalScreenActivity.class).setup().get();
		assertEquals(international.getString(R.string.str_headerInternational), text(international, R.id.txtScreenName));
		international.findViewById(R.id.btnSaveInternational).performClick();
		assertTrue(international.isFinishing());

		Intent intent = new Intent(RuntimeEnvironment.getApplication(), DistanceScreenActivity.class);
		// resolveActivity returns null for an activity missing from the manifest, so this checks
		// that the distance screen is declared before it is built.
		assertNotNull(RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0));
		DistanceScreenActivity distance = Robolectric.buildActivity(DistanceScreenActivity.class, intent).setup().get();
		assertEquals(distance.getString(R.string.str_headerDistance), text(distance, R.id.txtScreenName));
		ListView list = distance.findViewById(R.id.lstvwDistance);
		// The screen offers the same four distance choices as the settings dropdown, with UK last.
		assertEquals(4, list.getCount());
		assertEquals("UK", list.getItemAtPosition(3));
		distance.findViewById(R.id.btnSaveDistance).performClick();
		assertTrue(distance.isFinishing());
	}

	/**
	 * Builds a fresh feedback screen, fills all four fields and presses Send. It returns the
	 * screen so callers can inspect the intent or the alert that followed.
	 */
	private static FeedbackScreenActivity feedback(String name, String company, String email, String comment) {
		FeedbackScreenActivity screen = Robolectric.buildActivity(FeedbackScreenActivity.class).setup().get();
		((EditText) screen.findViewById(R.id.edtName)).setText(name);
		((EditText) screen.findViewById(R.id.edtCompany)).setText(company);
		((EditText) screen.findViewById(R.id.edtEmail)).setText(email);
		((EditText) screen.findViewById(R.id.edtComment)).setText(comment);
		screen.findViewById(R.id.btnSend).performClick();
		return screen;
	}

	@Test
	public void feedbackMailsTheFormToTheCustomerAddress() throws Exception {
		signIn();
		FeedbackScreenActivity screen = feedback("Ann Dealer", "Ann Motors", "ann@motors.example", "Works well");
		Intent chooser = shadowOf(screen).getNextStartedActivity();
		// Send goes through a chooser that wraps an ACTION_SEND intent of type message/rfc822. The
		// intent is addressed only to AppConstants.CUSTOMER_EMAIL, and its text holds the four
		// fields one per line as "Label: value".
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertEquals("message/rfc822", mail.getType());
		assertArrayEquals(new String[] { AppConstants.CUSTOMER_EMAIL }, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
		assertEquals("Name: Ann Dealer\nCompany: Ann Motors\nEmail: ann@motors.example\nComment: Works well",
				mail.getCharSequenceExtra(Intent.EXTRA_TEXT).toString());
	}

	@Test
	public void feedbackWithAnEmptyFieldOrABadEmailAlertsAndSendsNothing() throws Exception {
		signIn();
		// An empty company alone brings up the empty-field alert, and an email with no @ brings up
		// the invalid-email alert. In neither case does an activity start.
		FeedbackScreenActivity screen = feedback("Ann Dealer", "", "ann@motors.example", "Works well");
		assertEquals(screen.getString(R.string.str_fieldEmpty), alert());
		assertNull(shadowOf(screen).getNextStartedActivity());
		screen = feedback("Ann Dealer", "Ann Motors", "ann.motors.example", "Works well");
		assertEquals(screen.getString(R.string.str_validEmail), alert());
		assertNull(shadowOf(screen).getNextStartedActivity());
	}
}
