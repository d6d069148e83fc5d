/*
 * Exercises the valuation search screen from input to result. Each test signs in with a typed
 * postcode and enters a registration and mileage through the inherited valueOnSearchScreen, then
 * checks where the screen goes next and what it leaves behind. Results are read from the next
 * started intent, from the vehicle and settings in Preferences, and from the search history, read
 * back from the app's database through GlassDBHelper. Alerts are found among the dialogs
 * Robolectric records as shown. One test points the base URL elsewhere to show that a repeat
 * search the same day needs no web call.
 */
package com.telvito.live.android.glassradar.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.telvito.live.android.glassradar.AppTestBase;
import com.telvito.live.android.glassradar.R;
import com.telvito.live.android.glassradar.beans.HistoryBean;
import com.telvito.live.android.glassradar.beans.VehicleBean;
import com.telvito.live.android.glassradar.db.GlassDBHelper;
import com.telvito.live.android.glassradar.utils.AppConstants;
import com.telvito.live.android.glassradar.utils.Preferences;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/** Issue 5, job 1 and 2: valuing a vehicle by registration, and choosing one of several matches. */
public class VrmSearchTest extends AppTestBase {

	@Before
	public void signedInWithPostcode() throws Exception {
		signIn();
		Preferences.setGpsType(false);
		Preferences.setPostcode("SW1A 1AA");
	}


	private static List<HistoryBean> history() {
		// A fresh activity that is never set up serves only as the Context for opening the
		// database the screens write their history to.
		return new GlassDBHelper(Robolectric.buildActivity(VRMSearchScreenActivity.class).get()).getHistory();
	}

	/** The message of the last alert shown, progress dialogs left aside. */
	private static String alertMessage() {
		// ShadowDialog lists every dialog shown so far in order, so the loop keeps the last alert;
		// null when none was shown. ProgressDialog extends AlertDialog, so it has to be left out
		// explicitly.
		String message = null;
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			if (dialog instanceof AlertDialog && !(dialog instanceof ProgressDialog)) {
				message = shadowOf((AlertDialog) dialog).getMessage().toString();
			}
		}
		return message;
	}

	@Test
	public void oneMatchRunsTheSummaryChainAndOpensTheSummary() throws Exception {
		VRMSearchScreenActivity search = valueOnSearchScreen("FG61 HJK", "30000");

		Intent next = waitForNextStarted(search);
		assertEquals(VRMSummeryScreen.class.getName(), next.getComponent().getClassName());
		// The search screen finishes itself after handing over to the summary.
		assertTrue(search.isFinishing());
		VehicleBean vehicle = Preferences.getVehicleBean();
		assertEquals("100103", vehicle.getGlassCarCode());
		assertEquals("SW1A 1AA", vehicle.getCustomPostCode());
		assertEquals("11108", vehicle.getSpotPrice()); // 10995 - 967 age + 750 mileage + 330 region
		assertEquals("30", vehicle.getAvgSellingTime());
		assertEquals(4, vehicle.getListOnSaleVehicleBeans().size());
		assertEquals(3, vehicle.getListOnSoldVehicleBeans().size());
		assertTrue(Preferences.getSummaryStatus());
		assertEquals("FG61 HJK", Preferences.getRegNo());
		// One lookup gives exactly one history row, carrying the car code and spot price just
		// computed.
		List<HistoryBean> history = history();
		assertEquals(1, history.size());
		assertEquals("100103", history.get(0).getCarId());
		assertEquals("11108", history.get(0).getSpotPrice());
	}

	@Test
	public void mileageWithATrailingPointIsValuedAsTheWholeNumber() {
		VRMSearchScreenActivity search = valueOnSearchScreen("FG61 HJK", "30000.");
		// The stored mileage drops the trailing point, so "30000." is accepted rather than refused
		// as invalid.
		assertEquals("30000", Preferences.getAvgMileage());
		assertEquals(VRMSummeryScreen.class.getName(), waitForNextStarted(search).getComponent().getClassName());
	}

	@Test
	public void twoMatchesOpenTheChoiceWherePickingOneOpensItsSummary() throws Exception {
		VRMSearchScreenActivity search = valueOnSearchScreen("AB12 CDE", "40000");
		Intent choice = waitForNextStarted(search);
		assertEquals(SelectVehicleActivity.class.getName(), choice.getComponent().getClassName());
		ArrayList<VehicleBean> listed = choice.getParcelableArrayListExtra(AppConstants.KEYS.LIST_VEHICLE_BEAN);
		assertEquals(2, listed.size());

		SelectVehicleActivity select = Robolectric.buildActivity(SelectVehicleActivity.class, choice).setup().get();
		ListView list = (ListView) select.findViewById(R.id.lstVehicle);
		assertEquals(2, list.getChildCount());
		// oldest production start first: 100101 (2011), then 100102 (2012)
		assertTrue(((TextView) list.getChildAt(1).findViewById(R.id.txtVehicleDescription)).getText().toString().contains("Navigator"));
		// Clicks the second row, position 1, which by the order above is the 100102 type; the
		// summary must then hold that code.
		list.performItemClick(list.getChildAt(1), 1, list.getItemIdAtPosition(1));

		Intent summary = waitForNextStarted(select);
		assertEquals(VRMSummeryScreen.class.getName(), summary.getComponent().getClassName());
		VehicleBean vehicle = Preferences.getVehicleBean();
		assertEquals("100102", vehicle.getGlassCarCode());
		assertEquals("SW1A 1AA", vehicle.getCustomPostCode());
		assertFalse(vehicle.getListOnSaleVehicleBeans().isEmpty());
		assertEquals("100102", history().get(0).getCarId());
	}

	@Test
	public void unknownRegistrationShowsNotFound() {
		VRMSearchScreenActivity search = valueOnSearchScreen("ZZ99 ZZZ", "30000");

		waitUntil(() -> alertMessage() != null);
		assertEquals(search.getString(R.string.str_sorry_vehicle_not_found), alertMessage());
		// An unknown registration starts no screen and writes no history row.
		assertNull(shadowOf(search).getNextStartedActivity());
		assertTrue(history().isEmpty());
	}

	@Test
	public void emptyRegistrationOrMileageAlertsAndSendsNothing() {
		VRMSearchScreenActivity noRegistration = valueOnSearchScreen("  ", "30000");
		// The validation alert is read without waiting, since nothing is sent for empty input.
		assertEquals(noRegistration.getString(R.string.str_enter_valid_reg_number), alertMessage());

		VRMSearchScreenActivity noMileage = valueOnSearchScreen("FG61 HJK", "");
		assertEquals(noMileage.getString(R.string.str_enter_valid_mileage), alertMessage());

		// Draining the main looper first lets any posted progress dialog appear, so finding none
		// means no request began.
		shadowOf(Looper.getMainLooper()).idle();
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			assertFalse(dialog instanceof ProgressDialog);
		}
		assertNull(shadowOf(noRegistration).getNextStartedActivity());
		assertNull(shadowOf(noMileage).getNextStartedActivity());
	}

	@Test
	public void sameSearchTheSameDayIsServedFromTheDatabase() throws Exception {
		// The first search passes no mileage, and the stored average mileage then reads "0".
		assertEquals(VRMSummeryScreen.class.getName(),
				waitForNextStarted(valueOnSearchScreen("FG61 HJK", null)).getComponent().getClassName());
		assertEquals("0", Preferences.getAvgMileage());

		// From here on every web service answers 404, so a lookup would end in an error alert.
		AppConstants.BASE_URL = AppConstants.BASE_URL.replace("GlassRadarService", "offline");
		// The repeat search matches the first; reaching the summary with no alert and the same
		// four adverts shows it was answered from stored data.
		VRMSearchScreenActivity again = valueOnSearchScreen("FG61 HJK", null);

		Intent next = waitForNextStarted(again);
		assertEquals(VRMSummeryScreen.class.getName(), next.getComponent().getClassName());
		assertNull(alertMessage());
		assertEquals(4, Preferences.getVehicleBean().getListOnSaleVehicleBeans().size());
		// The repeat still adds its own history row, making two.
		assertEquals(2, history().size());
	}
}
