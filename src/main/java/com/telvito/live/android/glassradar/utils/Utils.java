/*
 * Static helpers shared by the app's screens: a sliding menu toggle, alert dialogs, connectivity
 * and input checks, AES encryption, date parsing and formatting, click debouncing, launching
 * external apps and an analytics event. The class is never instantiated, and state shared between
 * calls sits in static fields: the single dialog slot, the menu flag and views, the two cached
 * animations and the per-view click times. A large group of static Comparator fields orders
 * OnSaleVehicleBean and VehicleBean lists by price, distance, date or mileage, parsing string
 * fields on every comparison. Several price comparators read the user's own vehicle from
 * Preferences, and the valuation event gathers user, postcode and vehicle details into one Flurry
 * log call.
 */
package com.telvito.live.android.glassradar.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.text.format.DateFormat;
import android.util.Base64;
import android.util.Patterns;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;

import com.flurry.android.FlurryAgent;
import com.telvito.live.android.glassradar.GlassRadarApp;
import com.telvito.live.android.glassradar.R;
import com.telvito.live.android.glassradar.beans.LoginResponseBean;
import com.telvito.live.android.glassradar.beans.OnSaleVehicleBean;
import com.telvito.live.android.glassradar.beans.VehicleBean;
import com.valnerix.AndroidLog;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.WeakHashMap;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class Utils {

	private static final String TAG = Utils.class.getSimpleName();
	/**
	 * Single dialog slot shared by displayAlertDialog and displayAlert; a new dialog replaces
	 * whatever is stored here, dismissing it first only when it is showing.
	 */
	public static AlertDialog alert;
	/**
	 * Starts true and is flipped only in animationListener.onAnimationEnd, so while an animation
	 * runs it still holds the state from before that animation.
	 */
	public static boolean isMenuOpen = true;
	private static View menuView;
	private static View btnMenu;
	/**
	 * Both animations are built on the first onMenuClick from the menu height at that moment and
	 * then reused for the life of the process, so later height changes are not picked up.
	 */
	private static TranslateAnimation translateAnimationIn = null;
	private static TranslateAnimation translateAnimationOut = null;

	/**
	 * Maps each view to the uptime of its last click; weak keys let entries for views no longer
	 * referenced elsewhere be dropped.
	 */
	private static Map<View, Long> lastClickMap = new WeakHashMap<View, Long>();

	/**
	 * Stores both views in static fields so the shared listener can reach them, then starts a
	 * slide-out when the menu is open or a slide-in when it is closed. onAnimationEnd re-enables
	 * btnMenu; this method never disables it.
	 */
	public static void onMenuClick(Activity mActivity, final View menuView,
			final View btnMenu) {

		Utils.menuView = menuView;
		Utils.btnMenu = btnMenu;

		AndroidLog.e("", "Menu Height---->" + menuView.getHeight());

		// If the menu has not been laid out yet, getHeight() returns 0 and the cached animations
		// then move by zero pixels on every later call.
		if (translateAnimationIn == null) {
			// Slide-in starts one menu height below the resting position and ends at 0, so the
			// menu rises into place.
			translateAnimationIn = new TranslateAnimation(0, 0,
					menuView.getHeight(), 0);
			// 750 ms for both directions; the flag and visibility change only once this time has
			// passed.
			translateAnimationIn.setDuration(750);
		}

		if (translateAnimationOut == null) {
			translateAnimationOut = new TranslateAnimation(0, 0, 0,
					menuView.getHeight());
			translateAnimationOut.setDuration(750);
		}

		// Open branch: the view is set GONE right after the animation starts, while isMenuOpen is
		// cleared only when the animation ends.
		if (isMenuOpen) {
			translateAnimationOut.setAnimationListener(animationListener);
			if (Utils.menuView != null) {
				menuView.startAnimation(translateAnimationOut);
				menuView.setVisibility(View.GONE);
			}

		} else {
			// Closed branch: visibility is not changed here; onAnimationEnd sets the view VISIBLE
			// and the flag to true.
			translateAnimationIn.setAnimationListener(animationListener);
			if (Utils.menuView != null) {
				menuView.startAnimation(translateAnimationIn);
			}
		}

	}

	/**
	 * One listener serves both animations and decides the direction from isMenuOpen, which has not
	 * yet been flipped when onAnimationEnd runs.
	 */
	private static Animation.AnimationListener animationListener = new Animation.AnimationListener() {
		@Override
		public void onAnimationStart(Animation animation) {

		}

		@Override
		public void onAnimationRepeat(Animation animation) {

		}

		@Override
		public void onAnimationEnd(Animation animation) {
			// A true flag here means the slide-out just finished, so the menu is hidden and the
			// flag becomes false; otherwise the slide-in finished.
			if (isMenuOpen) {
				if (menuView != null) {
					menuView.setVisibility(View.GONE);
				}
				isMenuOpen = false;
			} else {
				if (menuView != null) {
					menuView.setVisibility(View.VISIBLE);
				}
				isMenuOpen = true;
			}

			// Uses the btnMenu stored by the most recent onMenuClick call.
			btnMenu.setClickable(true);
		}
	};

	/********************************************************************************************
	 * Common method for displaying an alert dialog
	 ********************************************************************************************/
	public static void displayAlertDialog(final Activity contex, String title,
			String message, String positiveText, String negativeText,
			DialogInterface.OnClickListener positive,
			DialogInterface.OnClickListener negative) {
		// The dialog is not cancelable, and a button is added only when its label is non-null and
		// non-empty and its listener is non-null. With neither button the user has no way to close
		// the dialog.
		try {
			AlertDialog.Builder builder = new AlertDialog.Builder(contex);
			builder.setCancelable(false);
			builder.setTitle(title);
			builder.setMessage(message);
			if (positiveText != null && positive != null
					&& !positiveText.equalsIgnoreCase("")) {
				builder.setPositiveButton(positiveText, positive);
			}

			if (negativeText != null && negative != null
					&& !negativeText.equalsIgnoreCase("")) {
				builder.setNegativeButton(negativeText, negative);
			}
			// An earlier dialog is dismissed only while it is showing and the activity is not
			// finishing; otherwise its reference is simply overwritten.
			if (alert != null) {
				if (alert.isShowing() && !contex.isFinishing()) {
					alert.dismiss();
					alert = null;
				}
			}
			alert = builder.create();
			alert.show();
		} catch (Exception e) {
			AndroidLog.e(TAG, "Display Alert Dialog Error" + e.getMessage());
		}
	}

	/**
	 * Shows a one-button OK dialog whose click just dismisses it; the dialog is stored in alert
	 * even when showing is skipped because the activity is finishing.
	 */
	public static void displayAlert(final Activity contex, String strTitle,
			String strMessage) {
		AlertDialog.Builder builder = new AlertDialog.Builder(contex);
		builder.setTitle(strTitle);
		builder.setMessage(strMessage)
				.setCancelable(false)
				.setPositiveButton(R.string.str_ok,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {

								dialog.dismiss();
							}
						});
		if (alert != null) {
			if (alert.isShowing() && !contex.isFinishing()) {
				alert.dismiss();
				alert = null;
			}
		}
		alert = builder.create();
		if (!contex.isFinishing()) {
			alert.show();
		}
	}

	/**
	 * Check the application connected with the internet connection using wifi
	 * or 3g connection
	 * 
	 * @return
	 */
	public static boolean isOnline(Activity activity) {
		// All three checks must pass; getActiveNetworkInfo is called again for the last two, and
		// the null check applies to the first result only.
		ConnectivityManager cm = (ConnectivityManager) activity
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = cm.getActiveNetworkInfo();
		return netInfo != null && netInfo.isConnectedOrConnecting()
				&& cm.getActiveNetworkInfo().isAvailable()
				&& cm.getActiveNetworkInfo().isConnected();
	}

	/**
	 * Check for the validation of email id.
	 * 
	 * @param target
	 * @return
	 */
	public final static boolean isValidEmail(CharSequence target) {
		// Null returns false; otherwise the whole sequence must match the platform's email
		// pattern, not just a substring.
		return target == null ? false : Patterns.EMAIL_ADDRESS
				.matcher(target).matches();

	}

	/**
	 * fontName_regular is a path relative to the app's assets folder.
	 */
	public static Typeface SetCustomFont(String fontName_regular,
			Context context) {
		return Typeface.createFromAsset(context.getAssets(),
				fontName_regular);
	}

	/*
	 * AES/CBC encryption of the given data, returned Base64 encoded
	 */
	public static String encrypt(byte[] data) {
		// Stays null when anything in the try block throws, so callers receive null rather than an
		// exception.
		String isoEnCodedString = null;
		try {

			// The key is stored Base64 encoded and decoded on each call; cipher.init fails unless
			// it decodes to 16, 24 or 32 bytes.
			byte[] key = (Base64.decode(
					AppConstants.SECREATE_KEY.getBytes(), Base64.DEFAULT));
			byte[] ivs = AppConstants.IV_KEY.getBytes();

			Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");

			SecretKeySpec secretKeySpec = new SecretKeySpec(key, "AES");
			// The IV is forced to 16 bytes: a 10-byte IV_KEY leaves the last 6 bytes zero, and a
			// 20-byte one keeps only the first 16.
			byte[] finalIvs = new byte[16];
			int len = ivs.length > 16 ? 16 : ivs.length;
			System.arraycopy(ivs, 0, finalIvs, 0, len);
			IvParameterSpec ivps = new IvParameterSpec(finalIvs);
			cipher.init(Cipher.ENCRYPT_MODE, secretKeySpec, ivps);
			byte[] encryptedData = cipher.doFinal(data);

			// Base64.DEFAULT wraps the output at 76 characters and adds a trailing newline, so the
			// returned string can contain line breaks.
			isoEnCodedString = Base64.encodeToString(encryptedData, Base64.DEFAULT);

		} catch (Exception exe) {
			AndroidLog.e(TAG, exe.getStackTrace().toString());
		}
		return isoEnCodedString;
	}

	/**
	 * @validatePostcode
	 * @purpose -->> validate post code
	 */
	public static boolean valid_postcode(String postcode) {

		// The pattern is compiled on every call and is case-sensitive with exactly one space. For
		// example "SW1A 1AA" matches through the letter-letter-digit-letter outward form, while
		// "sw1a 1aa" and "SW1A1AA" do not; "GIR 0AA" is accepted as a literal. A null postcode
		// throws.
		Pattern POSTCODE_PATTERN = Pattern
				.compile("(GIR 0AA)|((([A-Z&&[^QVX]][0-9][0-9]?)|(([A-Z&&[^QVX]][A-Z&&[^IJZ]][0-9][0-9]?)|(([A-Z&&[^QVX]][0-9][A-HJKSTUW])|([A-Z&&[^QVX]][A-Z&&[^IJZ]][0-9][ABEHMNPRVWXY])))) [0-9][A-Z&&[^CIKMOV]]{2})");
		return POSTCODE_PATTERN.matcher(postcode).matches();
	}

	/**
	 * @validatePassword
	 * @purpose -->> validate password
	 */

	public static boolean valid_password(String password) {
		// Requires at least 8 characters, one uppercase letter and one digit anywhere: "Password1"
		// matches, "password1" fails for lack of an uppercase letter. A null password throws.
		Pattern PASSWORD_PATTERN = Pattern
				.compile("^(?=.{8,})(?=.*[A-Z])(?=.*[0-9]).*$");
		return PASSWORD_PATTERN.matcher(password).matches();
	}

	/**
	 * Format the mileage up to thousand place<br>
	 * eg 12,000
	 * 
	 * @param mileage
	 * @return
	 */
	public static String getFormattedMileage(String mileage) {
		// Grouping follows the default locale, so "12000" gives "12,000" in an English locale and
		// "12.000" in a German one. Fractions are rounded half-even: "12345.5" gives "12,346" and
		// "12344.5" gives "12,344". Non-numeric text throws NumberFormatException.
		DecimalFormat df = (DecimalFormat) NumberFormat.getNumberInstance();
		df.applyPattern("#,##0");
		return df.format(Double.valueOf(mileage));
	}

	/**
	 * @param timeInMilisecond
	 * @param formateDate
	 * @return formatted date
	 */
	public static String getFormatedDate(long timeInMilisecond,
			String formateDate) {
		// The instant is shown in the "GB" zone, UK time with summer time, whatever the device
		// zone; formateDate uses android.text.format.DateFormat pattern syntax.
		Calendar cal = Calendar.getInstance(Locale.getDefault());
		cal.setTimeZone(TimeZone.getTimeZone("GB"));
		cal.setTimeInMillis(timeInMilisecond);

		return DateFormat.format(formateDate, cal).toString();
	}

	/**
	 * Accepts "yyyy-MM-dd" or "yyyy-MM" and returns the input unchanged when a part is missing or
	 * not numeric; a null date throws because the catch blocks do not cover NullPointerException.
	 */
	public static String getFormatedDate(String date, String formateDate) {
		Date dt;

		try {
			if (date.split("-").length > 2) {
				// Three or more parts: the year is offset by 1900 and the month made zero-based as
				// the deprecated Date constructor expects; the date is built in the device's
				// default zone and parts after the third are ignored.
				dt = new Date(Integer.parseInt(date.split("-")[0]) - 1900,
						Integer.parseInt(date.split("-")[1]) - 1,
						Integer.parseInt(date.split("-")[2]));
			} else {
				// Two parts: the month is passed without subtracting 1 and the day is 0, which
				// Date rolls back to the last day of the stated month. For example "2013-11"
				// becomes month index 11 (December), day 0, which is 30 Nov 2013.
				dt = new Date(Integer.parseInt(date.split("-")[0]) - 1900,
						Integer.parseInt(date.split("-")[1]), 0);
			}
			Calendar cal = Calendar.getInstance(Locale.getDefault());
			cal.setTime(dt);
			date = DateFormat.format(formateDate, cal).toString();
		} catch (ArrayIndexOutOfBoundsException e) {
			AndroidLog.e(TAG, e.getStackTrace().toString());
		} catch (NumberFormatException e) {
			AndroidLog.e(TAG, e.getStackTrace().toString());

		}

		// Holds the formatted text on success, or the original input when parsing failed.
		return date;
	}

	/**
	 * De -serializes a date string eg \/Date(1310157605747+0530)\/ into long
	 * 
	 * @param strDate
	 * @return long object
	 */
	public static long deserializeDate(String strDate) {
		// Returns 0 when anything fails, including a null input, which reaches Long.parseLong and
		// throws.
		long dateParsed = 0;
		try {

			String dateStr = strDate;
			if (dateStr != null) {
				dateStr = dateStr.replace("/Date(", "");
			}
			if (dateStr != null) {
				dateStr = dateStr.replace(")/", "");
			}
			// Drops a trailing five-character zone offset: "/Date(1310157605747+0530)/" becomes
			// "1310157605747+0530" and then "1310157605747"; the offset is discarded, not applied.
			// lastIndexOf("-") > 0 ignores a leading minus, so "-1000" is parsed whole.
			if (dateStr != null && (dateStr.contains("+") || dateStr.lastIndexOf("-") > 0)) {
				dateStr = dateStr.substring(0, dateStr.length() - 5);
			}
			dateParsed = Long.parseLong(dateStr);

		} catch (Exception ex) {
			AndroidLog.e(TAG, ex.getStackTrace().toString());
		}
		return dateParsed;
	}

	/**
	 * Check whether the click using previous click
	 * 
	 * @param v
	 *            view on which the click is being made
	 * @return boolean true click allowed, false clicked blocked
	 */
	public static boolean lockedView(View v) {
		// The new timestamp is stored even when the click is blocked, so steady tapping stays
		// blocked. Taps at 0, 800 and 1600 ms give true, false, false, since each gap is 800 ms. A
		// gap of exactly 1000 ms is also blocked because the test is strictly greater.
		// uptimeMillis is unaffected by wall-clock changes.
		Long previousClickTimestamp = lastClickMap.get(v);
		long currentTimestamp = SystemClock.uptimeMillis();
		lastClickMap.put(v, currentTimestamp);
		if (previousClickTimestamp == null
				|| (currentTimestamp - previousClickTimestamp > 1000))
			return true;
		else
			return false;
	}

	/**
	 * Check whether the Skype client is installed in the device or not
	 * 
	 * @return boolean
	 */
	public static boolean isSkypeClientInstalled() {
		// Reports true unless the package manager throws NameNotFoundException for the package
		// name below.
		boolean isInstalled = true;
		PackageManager pm = GlassRadarApp.getAppContext().getPackageManager();
		try {
			pm.getPackageInfo("com.skype.raider", PackageManager.GET_ACTIVITIES);
		} catch (PackageManager.NameNotFoundException e) {
			isInstalled = false;
		}
		return isInstalled;
	}

	/**
	 * Check the availability of telephone functionality in device
	 * 
	 * @return boolean
	 */
	public static boolean isTelephone() {
		TelephonyManager tm = (TelephonyManager) GlassRadarApp.getAppContext()
				.getSystemService(Context.TELEPHONY_SERVICE);
		// Only PHONE_TYPE_NONE counts as no telephony; GSM, CDMA and SIP types all return true.
		if (tm.getPhoneType() == TelephonyManager.PHONE_TYPE_NONE) {
			return false;
		} else {
			return true;
		}
	}

	/**
	 * Initiate the conversion between the skype user
	 * 
	 * @param myContext
	 * @param mySkypeUri
	 *            (eg "skype:skypeteam?chat")
	 */
	public static void initiateSkypeUri(Context myContext, String mySkypeUri) {

		// Create the Intent from our Skype URI.
		Uri skypeUri = Uri.parse(mySkypeUri);
		// The explicit component limits handling to that one activity; if it is not installed,
		// startActivity throws ActivityNotFoundException.
		Intent myIntent = new Intent(Intent.ACTION_VIEW, skypeUri);

		// Restrict the Intent to being handled by the Skype for Android client
		// only.
		myIntent.setComponent(new ComponentName("com.skype.raider",
				"com.skype.raider.Main"));
		// FLAG_ACTIVITY_NEW_TASK is required when myContext is not an Activity, such as the
		// application context.
		myIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

		myContext.startActivity(myIntent);

		return;
	}

	/**
	 * Skype not installed in the device, navigate to Skype app on the market
	 * 
	 * @param myContext
	 */
	public static void goToMarket(Context myContext) {
		// Opens the store listing through a market URI; startActivity throws
		// ActivityNotFoundException if no app on the device handles that scheme.
		Uri marketUri = Uri.parse("market://details?id=com.skype.raider");
		Intent myIntent = new Intent(Intent.ACTION_VIEW, marketUri);
		myIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		myContext.startActivity(myIntent);
		return;
	}

	/**
	 * Returns current date and time
	 * 
	 * @return current date and time eg 2011-11-09 02:50:39
	 */
	public static String getCurrentDate() {
		// Reads the current instant, switches the calendar to the "GB" zone and reapplies the same
		// instant, so the fields below are UK wall-clock time rather than device time.
		Calendar cal = Calendar.getInstance(Locale.getDefault());
		long currentTime = cal.getTimeInMillis();

		cal.setTimeZone(TimeZone.getTimeZone("GB"));

		cal.setTimeInMillis(currentTime);

		// "%4d" pads the year with spaces, not zeros, and the other fields are zero-padded to two
		// digits, for example "2013-11-05 09:07:03".
		return new StringBuilder().append(
				String.format("%4d", cal.get(Calendar.YEAR))).append("-")
				.append(String.format("%02d", cal.get(Calendar.MONTH) + 1))
				.append("-")
				.append(String.format("%02d", cal.get(Calendar.DAY_OF_MONTH)))
				.append(" ")
				.append(String.format("%02d", cal.get(Calendar.HOUR_OF_DAY)))
				.append(":").append(String.format("%02d", cal.get(Calendar.MINUTE)))
				.append(":").append(String.format("%02d", cal.get(Calendar.SECOND)))
				.toString();
	}
	
	/*
	 *  Using InputMethodManager to hide soft keyboard when needed
	 */
	public static void hideKeyBoard(View v,Activity mActivity){
		InputMethodManager imm = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
		// Uses the window token of v, so v must belong to the window whose keyboard should close.
		imm.hideSoftInputFromWindow(v.getWindowToken(), 0);  
	}
	
	/*
	 *  Using InputMethodManager to show soft keyboard when needed
	 */
	public static void showKeyBoard(View v,Activity mActivity){
		InputMethodManager imm = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
		// Flags 0 request the keyboard with neither the implicit nor the forced option.
		imm.showSoftInput(v, 0);  
	}

	/**
	 * A comparator implementation for comparing price entries. This comparator
	 * sorts price data in asscending order
	 */
	public static Comparator<OnSaleVehicleBean> spotPriceAsscendingComparator = new Comparator<OnSaleVehicleBean>() {

		// When a side's origin equals the localised str_ownvehicle string, ignoring case, its
		// price comes from Preferences.getVehicleBean() rather than from the bean. A parse failure
		// in either own-vehicle branch is only logged and falls through to the plain comparison
		// below, which uses the beans' own spot prices and throws NumberFormatException on
		// non-numeric text.
		@Override
		public int compare(OnSaleVehicleBean lhs, OnSaleVehicleBean rhs) {
			if (lhs.getDataOrigin().equalsIgnoreCase(
					GlassRadarApp.getAppContext().getString(
							R.string.str_ownvehicle))) {
				// Try accessing the price fields as int after parsing the
				// string price entries
				try {
					int lhsPrice = Integer.parseInt(Preferences
							.getVehicleBean().getSpotPrice());
					int rhsPrice = Integer.parseInt(rhs.getSpotPrice());

					// Explicit 1, -1 or 0 rather than a subtraction, so large prices cannot
					// overflow the result.
					return (lhsPrice > rhsPrice) ? 1
							: (lhsPrice < rhsPrice) ? -1 : 0;
				} catch (Exception e) {
					AndroidLog.e(TAG, e.getStackTrace().toString());
				}
			} else if (rhs.getDataOrigin().equalsIgnoreCase(
					GlassRadarApp.getAppContext().getString(
							R.string.str_ownvehicle))) {

				try {
					int lhsPrice = Integer.parseInt(lhs.getSpotPrice());
					int rhsPrice = Integer.parseInt(Preferences
							.getVehicleBean().getSpotPrice());
					return (lhsPrice > rhsPrice) ? 1
							: (lhsPrice < rhsPrice) ? -1 : 0;
				} catch (Exception e) {
					AndroidLog.e(TAG, e.getStackTrace().toString());
				}
			}

			// Reached for two ordinary entries or after an own-vehicle parse failure; a null
			// origin on lhs would already have thrown above.
			int lhsPrice = Integer.parseInt(lhs.getSpotPrice());
			int rhsPrice = Integer.parseInt(rhs.getSpotPrice());
			return (lhsPrice > rhsPrice) ? 1 : (lhsPrice < rhsPrice) ? -1 : 0;
		}
	};

	/**
	 * A comparator implementation for comparing price entries. This comparator
	 * sorts price data in descending order
	 */
	public static Comparator<OnSaleVehicleBean> spotPriceDescendingComparator = new Comparator<OnSaleVehicleBean>() {

		// No own-vehicle handling here; both spot prices must parse as int, and the result is
		// reversed so higher prices come first.
		@Override
		public int compare(OnSaleVehicleBean lhs, OnSaleVehicleBean rhs) {
			// Try accessing the price fields as int after parsing the string
			// price entries
			int lhsPrice = Integer.parseInt(lhs.getSpotPrice());
			int rhsPrice = Integer.parseInt(rhs.getSpotPrice());

			return (lhsPrice < rhsPrice) ? 1 : (lhsPrice > rhsPrice) ? -1 : 0;
		}
	};

	/**
	 * A comparator implementation for comparing price entries. This comparator
	 * sorts ask price data in asscending order
	 */
	public static Comparator<OnSaleVehicleBean> AskPriceAsscendingComparator = new Comparator<OnSaleVehicleBean>() {

		// The own-vehicle side is ranked by its spot price against the other side's asking price;
		// when both are own vehicles, the lhs branch decides. Ties return 0, so equal prices keep
		// their relative order under a stable sort.
		@Override
		public int compare(OnSaleVehicleBean lhs, OnSaleVehicleBean rhs) {
			if (lhs.getDataOrigin().equalsIgnoreCase(
					GlassRadarApp.getAppContext().getString(
							R.string.str_ownvehicle))) {
				int lhsSpotPrice = Integer.parseInt(lhs.getSpotPrice());
				int rhsAskPrice = Integer.parseInt(rhs.getAskingPrice());
				return (lhsSpotPrice > rhsAskPrice) ? 1
						: (lhsSpotPrice >= rhsAskPrice) ? 0 : -1;
			} else if (rhs.getDataOrigin().equalsIgnoreCase(
					GlassRadarApp.getAppContext().getString(
							R.string.str_ownvehicle))) {
				int lhsAskPrice = Integer.parseInt(lhs.getAskingPrice());
				int rhsSpotPrice = Integer.parseInt(rhs.getSpotPrice());
				return (lhsAskPrice > rhsSpotPrice) ? 1
						: (lhsAskPrice >= rhsSpotPrice) ? 0 : -1;
			}

			int lhsAskPrice = Integer.parseInt(lhs.getAskingPrice());
			int rhsAskPrice = Integer.parseInt(rhs.getAskingPrice());
			return (lhsAskPrice > rhsAskPrice) ? 1
					: (lhsAskPrice >= rhsAskPrice) ? 0 : -1;
		}
	};

	/**
	 * A comparator implementation for comparing price entries. This comparator
	 * sorts ask price data in descending order
	 */
	public static Comparator<OnSaleVehicleBean> AskPriceDescendingComparator = new Comparator<OnSaleVehicleBean>() {

		// Mirror of the ascending ask-price comparator with the signs swapped, so a higher price
		// yields -1 and sorts first.
		@Override
		public int compare(OnSaleVehicleBean lhs, OnSaleVehicleBean rhs) {
			if (lhs.getDataOrigin().equalsIgnoreCase(
					GlassRadarApp.getAppContext().getString(
							R.string.str_ownvehicle))) {
				int lhsSpotPrice = Integer.parseInt(lhs.getSpotPrice());
				int rhsAskPrice = Integer.parseInt(rhs.getAskingPrice());
				return (lhsSpotPrice < rhsAskPrice) ? 1
						: (lhsSpotPrice <= rhsAskPrice) ? 0 : -1;
			} else if (rhs.getDataOrigin().equalsIgnoreCase(
					GlassRadarApp.getAppContext().getString(
							R.string.str_ownvehicle))) {
				int lhsAskPrice = Integer.parseInt(lhs.getAskingPrice());
				int rhsSpotPrice = Integer.parseInt(rhs.getSpotPrice());
				return (lhsAskPrice < rhsSpotPrice) ? 1
						: (lhsAskPrice <= rhsSpotPrice) ? 0 : -1;
			}

			int lhsAskPrice = Integer.parseInt(lhs.getAskingPrice());
			int rhsAskPrice = Integer.parseInt(rhs.getAskingPrice());
			return (lhsAskPrice < rhsAskPrice) ? 1
					: (lhsAskPrice <= rhsAskPrice) ? 0 : -1;
		}
	};

	/**
	 * A comparator implementation for comparing price entries. This comparator
	 * sorts the difference between the ask and spot price in asscending order
	 */
	public static Comparator<OnSaleVehicleBean> differenceAsscendingComparator = new Comparator<OnSaleVehicleBean>() {

		// For two ordinary entries the key is asking price minus spot price: asking 10500 and spot
		// 10000 give 500, which sorts before an entry whose difference is 800.
		@Override
		public int compare(OnSaleVehicleBean lhs, OnSaleVehicleBean rhs) {
			if (lhs.getDataOrigin().equalsIgnoreCase(
					GlassRadarApp.getAppContext().getString(
							R.string.str_ownvehicle))) {
				int lhsDifference = (Integer.parseInt(lhs.getSpotPrice()) - Integer
						.parseInt(lhs.getSpotPrice()));
				int rhsDifference = (Integer.parseInt(rhs.getAskingPrice()) - Integer
						.parseInt(rhs.getSpotPrice()));

				return (lhsDifference > rhsDifference) ? 1
						: (lhsDifference >= rhsDifference) ? 0 : -1;
			} else if (rhs.getDataOrigin().equalsIgnoreCase(
					GlassRadarApp.getAppContext().getString(
							R.string.str_ownvehicle))) {
				int lhsDifference = (Integer.parseInt(lhs.getAskingPrice()) - Integer
						.parseInt(lhs.getSpotPrice()));
				int rhsDifference = (Integer.parseInt(rhs.getSpotPrice()) - Integer
						.parseInt(rhs.getSpotPrice()));
				return (lhsDifference > rhsDifference) ? 1
						: (lhsDifference >= rhsDifference) ? 0 : -1;
			}

			int lhsDifference = (Integer.parseInt(lhs.getAskingPrice()) - Integer
					.parseInt(lhs.getSpotPrice()));
			int rhsDifference = (Integer.parseInt(rhs.getAskingPrice()) - Integer
					.parseInt(rhs.getSpotPrice()));
			return (lhsDifference > rhsDifference) ? 1
					: (lhsDifference >= rhsDifference) ? 0 : -1;
		}
	};

	/**
	 * A comparator implementation for comparing price entries. This comparator
	 * sorts the difference between the ask and spot price in descending order
	 */
	public static Comparator<OnSaleVehicleBean> differenceDescendingComparator = new Comparator<OnSaleVehicleBean>() {
		// Same keys as differenceAsscendingComparator with the result reversed, so the 800 entry
		// now sorts before the 500 one.
		@Override
		public int compare(OnSaleVehicleBean lhs, OnSaleVehicleBean rhs) {
			if (lhs.getDataOrigin().equalsIgnoreCase(
					GlassRadarApp.getAppContext().getString(
							R.string.str_ownvehicle))) {
				int lhsDifference = (Integer.parseInt(lhs.getSpotPrice()) - Integer
						.parseInt(lhs.getSpotPrice()));
				int rhsDifference = (Integer.parseInt(rhs.getAskingPrice()) - Integer
						.parseInt(rhs.getSpotPrice()));

				return (lhsDifference < rhsDifference) ? 1
						: (lhsDifference <= rhsDifference) ? 0 : -1;
			} else if (rhs.getDataOrigin().equalsIgnoreCase(
					GlassRadarApp.getAppContext().getString(
							R.string.str_ownvehicle))) {
				int lhsDifference = (Integer.parseInt(lhs.getAskingPrice()) - Integer
						.parseInt(lhs.getSpotPrice()));
				int rhsDifference = (Integer.parseInt(rhs.getSpotPrice()) - Integer
						.parseInt(rhs.getSpotPrice()));
				return (lhsDifference < rhsDifference) ? 1
						: (lhsDifference <= rhsDifference) ? 0 : -1;
			}

			int lhsDifference = (Integer.parseInt(lhs.getAskingPrice()) - Integer
					.parseInt(lhs.getSpotPrice()));
			int rhsDifference = (Integer.parseInt(rhs.getAskingPrice()) - Integer
					.parseInt(rhs.getSpotPrice()));
			return (lhsDifference < rhsDifference) ? 1
					: (lhsDifference <= rhsDifference) ? 0 : -1;
		}
	};

	/**
	 * A comparator implementation for comparing distance entries.This
	 * comparator sorts distance in asscending order
	 */
	public static Comparator<OnSaleVehicleBean> distanceAsscendingComparator = new Comparator<OnSaleVehicleBean>() {

		// Each distance is parsed as int twice; a value such as "12.5" or an empty string throws
		// NumberFormatException out of the sort.
		@Override
		public int compare(OnSaleVehicleBean lhs, OnSaleVehicleBean rhs) {
			return (Integer.parseInt(lhs.getDistance()) > Integer.parseInt(rhs
					.getDistance())) ? 1 : (Integer.parseInt(lhs.getDistance()) < Integer
					.parseInt(rhs.getDistance())) ? -1 : 0;
		}
	};

	/**
	 * A comparator implementation for comparing distance entries.This
	 * comparator sorts distance in descending order
	 */
	public static Comparator<OnSaleVehicleBean> distanceDescendingComparator = new Comparator<OnSaleVehicleBean>() {

		// Same parsing as the ascending version with 1 and -1 swapped, so the farthest entries
		// come first.
		@Override
		public int compare(OnSaleVehicleBean lhs, OnSaleVehicleBean rhs) {
			return (Integer.parseInt(lhs.getDistance()) > Integer.parseInt(rhs
					.getDistance())) ? -1 : (Integer.parseInt(lhs.getDistance()) < Integer
					.parseInt(rhs.getDistance())) ? 1 : 0;
		}
	};

	/**
	 * A comparator implementation for comparing registration date entries.This
	 * comparator sorts registration date in asscending order
	 */
	public static Comparator<OnSaleVehicleBean> regDateAsscendingComparator = new Comparator<OnSaleVehicleBean>() {

		// Registration dates must be "yyyy-MM-dd" with nothing after the day: "2013-11-05T00:00"
		// fails to parse the day part, and a missing part throws ArrayIndexOutOfBoundsException.
		// Both dates are built in the device zone and compared as instants.
		@Override
		public int compare(OnSaleVehicleBean lhs, OnSaleVehicleBean rhs) {
			String[] lhsdt = lhs.getRegistrationDate().split("-");
			Date lhsDt = new Date(Integer.parseInt(lhsdt[0]) - 1900,
					Integer.parseInt(lhsdt[1]) - 1, Integer.parseInt(lhsdt[2]));

			String[] rhsdt = rhs.getRegistrationDate().split("-");
			Date rhsDt = new Date(Integer.parseInt(rhsdt[0]) - 1900,
					Integer.parseInt(rhsdt[1]) - 1, Integer.parseInt(rhsdt[2]));
			return lhsDt.compareTo(rhsDt);
		}
	};

	/**
	 * A comparator implementation for comparing registration date entries.This
	 * comparator sorts registration date in descending order
	 */
	public static Comparator<OnSaleVehicleBean> regDateDescendingComparator = new Comparator<OnSaleVehicleBean>() {

		// Identical parsing, with the operands swapped in compareTo so the latest date comes
		// first.
		@Override
		public int compare(OnSaleVehicleBean lhs, OnSaleVehicleBean rhs) {
			String[] lhsdt = lhs.getRegistrationDate().split("-");
			Date lhsDt = new Date(Integer.parseInt(lhsdt[0]) - 1900,
					Integer.parseInt(lhsdt[1]) - 1, Integer.parseInt(lhsdt[2]));

			String[] rhsdt = rhs.getRegistrationDate().split("-");
			Date rhsDt = new Date(Integer.parseInt(rhsdt[0]) - 1900,
					Integer.parseInt(rhsdt[1]) - 1, Integer.parseInt(rhsdt[2]));
			return rhsDt.compareTo(lhsDt);
		}
	};

	/**
	 * A comparator implementation for comparing mileage entries.This comparator
	 * sorts mileage in asscending order
	 */
	public static Comparator<OnSaleVehicleBean> mileageAsscendingComparator = new Comparator<OnSaleVehicleBean>() {

		// Mileage strings must be plain integers; a formatted value like "12,000" from
		// getFormattedMileage would throw here.
		@Override
		public int compare(OnSaleVehicleBean lhs, OnSaleVehicleBean rhs) {
			return (Integer.parseInt(lhs.getMileage()) > Integer
					.parseInt(rhs.getMileage())) ? 1
					: (Integer.parseInt(lhs.getMileage()) < Integer
							.parseInt(rhs.getMileage())) ? -1 : 0;
		}
	};

	/**
	 * A comparator implementation for comparing mileage entries.This comparator
	 * sorts mileage in descending order
	 */
	public static Comparator<OnSaleVehicleBean> mileageDescendingComparator = new Comparator<OnSaleVehicleBean>() {

		// Same parsing as the ascending version with the signs swapped, so the highest mileage
		// comes first.
		@Override
		public int compare(OnSaleVehicleBean lhs, OnSaleVehicleBean rhs) {
			return (Integer.parseInt(lhs.getMileage()) > Integer
					.parseInt(rhs.getMileage())) ? -1
					: (Integer.parseInt(lhs.getMileage()) < Integer
							.parseInt(rhs.getMileage())) ? 1 : 0;
		}
	};
	
	/**
	 * A comparator implementation for sorting VST history by date
	 */
	public static Comparator<VehicleBean> vstListSortByDate = new Comparator<VehicleBean>() {

		// Start dates here are "MM-yyyy", so index 1 is the year and index 0 the month, with the
		// day fixed at 1. rhs is compared to lhs, giving newest first: "02-2014" sorts before
		// "11-2013".
		@Override
		public int compare(VehicleBean lhs, VehicleBean rhs) {
			String[] lhsdt = lhs.getStartDate().split("-");
			Date lhsDt = new Date(Integer.parseInt(lhsdt[1]) - 1900,
					Integer.parseInt(lhsdt[0]) - 1, 1);

			String[] rhsdt = rhs.getStartDate().split("-");
			Date rhsDt = new Date(Integer.parseInt(rhsdt[1]) - 1900,
					Integer.parseInt(rhsdt[0]) - 1, 1);

			return rhsDt.compareTo(lhsDt);
		}
	};
	
	/**
	 * A comparator implementation for sorting Registered vehicle details date based
	 */
	public static Comparator<VehicleBean> vrmListSortByDate = new Comparator<VehicleBean>() {

		// Start dates here are serialized "/Date(ms+zone)/" strings. They go through
		// deserializeDate and getFormatedDate to a "MM-yyyy" text in the "GB" zone, then are split
		// back, so ordering is by month only, oldest first. An unparseable date becomes 0 and then
		// "01-1970", so it sorts at the start.
		@Override
		public int compare(VehicleBean lhs, VehicleBean rhs) {
			
			//11-2013
			String[] lhsdt = getFormatedDate(deserializeDate(lhs.getStartDate()), "MM-yyyy").split("-");
			Date lhsDt = new Date(Integer.parseInt(lhsdt[1]) - 1900,
					Integer.parseInt(lhsdt[0]) - 1, 1);

			String[] rhsdt = getFormatedDate(deserializeDate(rhs.getStartDate()), "MM-yyyy").split("-");
			Date rhsDt = new Date(Integer.parseInt(rhsdt[1]) - 1900,
					Integer.parseInt(rhsdt[0]) - 1, 1);

			return lhsDt.compareTo(rhsDt);
		}
	};

	/**
	 * A null bean logs nothing. Otherwise a VALUATION event is logged with up to three keys; the
	 * user key is left out when the user details are missing.
	 */
	public static void generateFlurryValuationEvent(VehicleBean vehicleBean) {

		if (vehicleBean != null) {

			HashMap<String, String> mapValuation = new HashMap<String, String>();

			// valuation who
			LoginResponseBean loginResponseBean = null;
			try {
				// Failure to read the stored user is caught so the event is still logged without
				// the user key.
				loginResponseBean = Preferences.getUserDetail();
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (loginResponseBean != null) {
				// Reader number and user name are joined by AppConstants.COMMA; StringBuilder
				// writes "null" for a null field.
				String keyValue = new StringBuilder().append(
						loginResponseBean.getReaderNumberField()).append(
						AppConstants.COMMA).append(
						loginResponseBean.getUserNameField()).toString();

				mapValuation.put(AppConstants.FLURRY_KEYS.VALUATION_WHO,
						keyValue);
			}

			// valuation where
			String keyValue = Preferences.getPostcode();

			// Put even when the stored postcode is null; HashMap accepts null values.
			mapValuation.put(AppConstants.FLURRY_KEYS.VALUATION_WHERE, keyValue);

			// valuation what
			keyValue = new StringBuilder().append(vehicleBean.getMake())
					.append(AppConstants.COMMA)
					.append(vehicleBean.getModelField())
					.append(AppConstants.COMMA).append(vehicleBean.getVariant())
					.append(AppConstants.COMMA)
					.append(vehicleBean.getGlassCode()).toString();

			// Make, model, variant and glass code are joined in that order by AppConstants.COMMA,
			// with "null" standing in for any missing field.
			mapValuation.put(AppConstants.FLURRY_KEYS.VALUATION_WHAT, keyValue);

			FlurryAgent.logEvent(AppConstants.FLURRY_KEYS.VALUATION, mapValuation);
		}
	}

}
