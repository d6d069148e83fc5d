/*
 * Exercises sign-in across the login, splash, forgot-password, help and access-denied screens,
 * against the service at AppConstants.BASE_URL. login builds a login screen, types the credentials
 * and presses the button. alertText waits for the shared Utils.alert to show and returns its
 * message. requestShown tells whether a progress dialog appeared, which the tests read as a
 * request having been sent. Re-sign-in is driven by the stored login date: yesterday() backdates
 * it, and backgroundAndResume sends a screen to the background and back so the resume path decides
 * whether to sign in again.
 */
package com.telvito.live.android.glassradar.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.telephony.TelephonyManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.telvito.live.android.glassradar.AppTestBase;
import com.telvito.live.android.glassradar.R;
import com.telvito.live.android.glassradar.utils.AppConstants;
import com.telvito.live.android.glassradar.utils.Preferences;
import com.telvito.live.android.glassradar.utils.Utils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.net.ServerSocket;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.Collections;

/** Issue 4: login, next-day sign-in, forgot password, help and access-denied screens. */
public class SignInTest extends AppTestBase {

	/**
	 * The application context, used to resolve expected strings, resource ids and system services.
	 */
	private final Context app = RuntimeEnvironment.getApplication();


	private LoginActivity login(String user, String password) {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.edtUsername)).setText(user);
		((EditText) login.findViewById(R.id.edtPassword)).setText(password);
		login.findViewById(R.id.btnLogin).performClick();
		return login;
	}

	private static String alertText() {
		// Utils.alert is a static field the app sets. Waiting until it is non-null and showing
		// also catches alerts raised after a background reply.
		waitUntil(() -> Utils.alert != null && Utils.alert.isShowing());
		return shadowOf(Utils.alert).getMessage().toString();
	}

	private static boolean requestShown() {
		// Looks over every dialog shown since the last reset, so a progress dialog that was shown
		// and then dismissed still counts.
		return ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof ProgressDialog);
	}

	private static String started(Activity activity) {
		return waitForNextStarted(activity).getComponent().getClassName();
	}

	@Test
	public void knownUserSignsInToVrmSearchAndSplashGoesThereNextTime() throws Exception {
		LoginActivity login = login("dealer1", "Password1");
		Intent next = waitForNextStarted(login);
		assertEquals(VRMSearchScreenActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(login.isFinishing());
		// The search screen built from the sign-in intent stays open once a fresh login is in
		// place.
		assertFalse(Robolectric.buildActivity(VRMSearchScreenActivity.class, next).setup().get().isFinishing());
		assertEquals("Password1", Preferences.getUserDetail().getPasswordField());

		// A splash screen built afterwards goes straight to VRM search, because the login is
		// remembered.
		SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
		assertEquals(VRMSearchScreenActivity.class.getName(), started(splash));
	}

	@Test
	public void deniedUserOpensAccessDeniedAndZeroTokenShowsSystemError() {
		// The user noaccess is sent to the access-denied screen. The user broken gets a
		// system-error alert with the customer number appended. Neither sets the login flag.
		assertEquals(AccessDeniedActivity.class.getName(), started(login("noaccess", "Password1")));
		assertFalse(Preferences.getLoginStatus());

		login("broken", "Password1");
		assertEquals(app.getString(R.string.str_system_error) + app.getString(R.string.str_customerNumber), alertText());
		assertFalse(Preferences.getLoginStatus());
	}

	@Test
	public void signInAgainstAServerThatNeverAnswersEndsInTheTimeoutAlert() throws Exception {
		// Port 0 asks the system for any free port. The socket accepts connections but never
		// replies, so the request hangs until the app gives up.
		try (ServerSocket silent = new ServerSocket(0)) {
			AppConstants.BASE_URL = "http://localhost:" + silent.getLocalPort() + "/GlassRadarService/";
			LoginActivity login = login("dealer1", "Password1");
			// Sleeps longer than the app's request timeout, so the timeout alert has been raised
			// by the time it is read.
			Thread.sleep(31000);
			assertEquals(app.getString(R.string.str_timeout_error) + app.getString(R.string.str_customerNumber), alertText());
			assertNull(shadowOf(login).getNextStartedActivity());
		}
	}

	@Test
	public void invalidInputShowsItsAlertAndDemoIsDeniedWithoutARequest() {
		// Each case holds a username, a password and the name of the string resource expected in
		// the alert; getIdentifier turns that name into its id. An empty username, a three-letter
		// username and an empty password are each rejected without starting a screen.
		String[][] cases = { { "", "Password1", "str_validUser" }, { "abc", "Password1", "str_userLength" },
				{ "dealer1", "", "str_validPassword" } };
		for (String[] c : cases) {
				LoginActivity login = login(c[0], c[1]);
			int id = app.getResources().getIdentifier(c[2], "string", app.getPackageName());
			assertEquals(app.getString(id), alertText());
			assertNull(shadowOf(login).getNextStartedActivity());
		}
		// The Demo user is denied locally: access denied opens at once, no progress dialog
		// appears, and no login date is stored.
		LoginActivity demo = login("Demo", "DemoDemo1");
		assertEquals(AccessDeniedActivity.class.getName(), shadowOf(demo).getNextStartedActivity().getComponent().getClassName());
		assertFalse(requestShown());
		assertNull(Preferences.getLoginDate());
	}

	@Test
	public void nextDaySplashRoutesToLoginWhichSignsInAgainByItself() throws Exception {
		signIn();
		// Backdating the login date to yesterday makes the splash send the user to login rather
		// than to VRM search.
		Preferences.setLoginDate(yesterday());

		SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
		Intent next = waitForNextStarted(splash);
		assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());

		// The login screen started from the splash intent signs in again without anything being
		// typed and stores today's date. Only the date part is compared, because the time will
		// differ.
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, next).setup().get();
		assertEquals(VRMSearchScreenActivity.class.getName(), started(login));
		assertTrue(Preferences.getLoginStatus());
		assertEquals(Utils.getCurrentDate().split(" ")[0], Preferences.getLoginDate().split(" ")[0]);
	}

	@Test
	public void screenResumedFromBackgroundSignsInAgainOnceADay() throws Exception {
		signIn();
		Preferences.setLoginDate(yesterday());
		ActivityController<VRMSearchScreenActivity> search = Robolectric.buildActivity(VRMSearchScreenActivity.class).setup();
		// A freshly built screen sends no request even with a stale date; only a return from the
		// background does.
		assertFalse(requestShown());

		backgroundAndResume(search);
		waitUntil(() -> Preferences.getLoginDate().startsWith(Utils.getCurrentDate().split(" ")[0]));
		// The request flag clears once the re-sign-in has finished, and only then is the progress
		// dialog checked.
		waitUntil(() -> !Preferences.getLoginRequestStatus());
		assertTrue(requestShown());

		// Resetting the dialog record makes requestShown look at the second resume alone, which
		// must send nothing now that the date is today's.
		ShadowDialog.reset();
		backgroundAndResume(search);
		assertFalse(requestShown());
		assertFalse(search.get().isFinishing());
	}

	@Test
	public void autoSignInThatFailedIsSentAgainOnTheNextResume() throws Exception {
		signIn();
		Preferences.setLoginDate(yesterday());
		ActivityController<VRMSearchScreenActivity> search = Robolectric.buildActivity(VRMSearchScreenActivity.class).setup();
		// The socket closes when the try block ends, leaving its port with no listener, so the
		// re-sign-in fails. That failure also ends in the timeout alert.
		try (ServerSocket closed = new ServerSocket(0)) {
			AppConstants.BASE_URL = "http://localhost:" + closed.getLocalPort() + "/GlassRadarService/";
		}
		backgroundAndResume(search);
		assertEquals(app.getString(R.string.str_timeout_error) + app.getString(R.string.str_customerNumber), alertText());

		// initParams restores the normal BASE_URL. The next resume tries again because the failed
		// attempt left the date unchanged, and this time it succeeds.
		AppConstants.initParams();
		backgroundAndResume(search);
		waitUntil(() -> Preferences.getLoginDate().startsWith(Utils.getCurrentDate().split(" ")[0]));
		assertFalse(Preferences.getLoginRequestStatus());
	}

	private void backgroundAndResume(ActivityController<?> screen) {
		// With another app's task as the only running task, stopping the screen counts as leaving
		// the app, so the login-request flag must be set by then. The task list is emptied before
		// the restart so the resume sees the app in front again.
		ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
		ActivityManager.RunningTaskInfo other = new ActivityManager.RunningTaskInfo();
		other.topActivity = new ComponentName("com.example.other", "com.example.other.Main");
		shadowOf(am).setTasks(Collections.singletonList(other));
		screen.pause().stop();
		assertTrue(Preferences.getLoginRequestStatus());
		shadowOf(am).setTasks(Collections.emptyList());
		screen.restart().start().resume();
	}

	private static String yesterday() {
		// One day before today in the GB zone, at a fixed morning time, in the same "date time"
		// layout that the tests split on a space.
		return LocalDate.now(ZoneId.of("GB")).minusDays(1) + " 09:00:00";
	}

	@Test
	public void forgotPasswordPrefilledFromLoginResetsKnownUserAndReturnsToLogin() throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.edtUsername)).setText("Trader.Two");
		// The username typed on the login screen is carried over to the forgot-password screen
		// that this link opens.
		login.findViewById(R.id.txtForgotPassword).performClick();
		Intent next = shadowOf(login).getNextStartedActivity();

		ForgotPasswordActivity forgot = Robolectric.buildActivity(ForgotPasswordActivity.class, next).setup().get();
		assertEquals("Trader.Two", ((EditText) forgot.findViewById(R.id.edtUsernameForgotPass)).getText().toString());
		forgot.findViewById(R.id.btnRequest).performClick();
		assertEquals(app.getString(R.string.str_passwordResetSuccess), alertText());

		// Confirming the success alert returns to login with FLAG_ACTIVITY_CLEAR_TOP set, and the
		// username is kept in the stored user details.
		Utils.alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Intent back = waitForNextStarted(forgot);
		assertEquals(LoginActivity.class.getName(), back.getComponent().getClassName());
		assertTrue((back.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
		assertEquals("Trader.Two", Preferences.getUserDetail().getUserNameField());
	}

	@Test
	public void forgotPasswordUnknownUserShowsNotFound() {
		ForgotPasswordActivity forgot = Robolectric.buildActivity(ForgotPasswordActivity.class).setup().get();
		((EditText) forgot.findViewById(R.id.edtUsernameForgotPass)).setText("nobody");
		forgot.findViewById(R.id.btnRequest).performClick();
		assertEquals("Sorry your username 'nobody' has not been found", alertText());
	}

	@Test
	public void forgotPasswordResetsAUserNamedInAnotherScript() {
		ForgotPasswordActivity forgot = Robolectric.buildActivity(ForgotPasswordActivity.class).setup().get();
		((EditText) forgot.findViewById(R.id.edtUsernameForgotPass)).setText("Иванов");
		// A name in Cyrillic script goes through the same reset request and gets the same success
		// alert.
		forgot.findViewById(R.id.btnRequest).performClick();
		assertEquals(app.getString(R.string.str_passwordResetSuccess), alertText());
	}

	@Test
	public void customerNumberCallsByPhoneOrSkypeAndOtherwiseSaysUnsupported() {
		ForgotPasswordActivity forgot = Robolectric.buildActivity(ForgotPasswordActivity.class).setup().get();
		TextView number = forgot.findViewById(R.id.txtCustomerNumber);
		// On a device with a phone, tapping the number shows it in a confirm alert, and confirming
		// starts ACTION_CALL with a tel: URI built from the displayed text.
		number.performClick();
		assertEquals(number.getText().toString(), alertText());
		Utils.alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Intent call = waitForNextStarted(forgot);
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:" + number.getText(), call.getData().toString());

		TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
		// PHONE_TYPE_NONE makes the device look phone-less, so the tap shows the
		// unsupported-feature alert instead.
		shadowOf(tm).setPhoneType(TelephonyManager.PHONE_TYPE_NONE);
		ForgotPasswordActivity tablet = Robolectric.buildActivity(ForgotPasswordActivity.class).setup().get();
		tablet.findViewById(R.id.txtCustomerNumber).performClick();
		assertEquals(app.getString(R.string.str_your_device_doesn_t_support_this_feature), alertText());

		// Installing a package under this name while the phone type is still NONE makes the
		// confirmed tap start a skype: call URI to the number.
		PackageInfo skype = new PackageInfo();
		skype.packageName = "com.skype.raider";
		shadowOf(app.getPackageManager()).installPackage(skype);
		ForgotPasswordActivity withSkype = Robolectric.buildActivity(ForgotPasswordActivity.class).setup().get();
		withSkype.findViewById(R.id.txtCustomerNumber).performClick();
		Utils.alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertEquals("skype:+441234 567890?call=true", waitForNextStarted(withSkype).getData().toString());
	}

	@Test
	public void helpFromLoginAndAccessDeniedShowTheirTextAndHeaderLoginClosesThem() {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(R.id.btnMenu).performClick();
		Intent help = shadowOf(login).getNextStartedActivity();
		assertEquals(HelpScreenActivity.class.getName(), help.getComponent().getClassName());

		assertClosesByLogin(Robolectric.buildActivity(HelpScreenActivity.class, help).setup().get(), R.id.txtHelp, R.string.str_help_text);
		assertClosesByLogin(Robolectric.buildActivity(AccessDeniedActivity.class).setup().get(), R.id.txtAccessDenied,
				R.string.str_access_denied_text);
	}

	/**
	 * Checks the screen's body text, then checks that its header button reads Login and that
	 * clicking it finishes the screen.
	 */
	private void assertClosesByLogin(Activity screen, int textId, int stringId) {
		assertEquals(app.getString(stringId), ((TextView) screen.findViewById(textId)).getText().toString());
		Button menu = screen.findViewById(R.id.btnMenu);
		assertEquals(app.getString(R.string.str_login), menu.getText().toString());
		menu.performClick();
		assertTrue(screen.isFinishing());
	}
}
