/*
 * Drives the vehicle summary screen that follows a valuation. Before each test it signs in,
 * chooses a typed postcode over GPS, values a registration at 30,000 miles on the search screen
 * and builds the summary from the intent that search starts. The tests read the shown prices and
 * the eight per-band advert counts, click bands and buttons and check which screen each starts and
 * what it leaves in Preferences. They also move the distance seek bar with touch events sent
 * through the activity, as a finger would, rather than by setting its progress.
 */
package com.telvito.live.android.glassradar.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import com.telvito.live.android.glassradar.AppTestBase;
import com.telvito.live.android.glassradar.R;
import com.telvito.live.android.glassradar.beans.VehicleBean;
import com.telvito.live.android.glassradar.utils.Preferences;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.LocalDate;
import java.time.ZoneId;

/** Issue 5, job 3: the summary screen. */
public class SummaryTest extends AppTestBase {

	private VRMSummeryScreen summary;

	/** Values FG61 HJK at 30,000 miles from the VRM search screen and opens the summary it starts. */
	@Before
	public void valueFg61AndOpenItsSummary() throws Exception {
		signIn();
		// With GPS off, the typed postcode set next is the one the summary is expected to show on
		// its postcode button.
		Preferences.setGpsType(false);
		Preferences.setPostcode("SW1A 1AA");
		VRMSearchScreenActivity search = valueOnSearchScreen("FG61 HJK", "30000");
		// Built from the search screen's own started intent, so the summary opens as it would
		// after a real search.
		summary = Robolectric.buildActivity(VRMSummeryScreen.class, waitForNextStarted(search)).setup().get();
	}

	private String text(int id) {
		return ((TextView) summary.findViewById(id)).getText().toString();
	}

	/**
	 * Four on-sale counts (very high, high, medium, all), a space, then the four sold counts in
	 * the same order, so "3104 2103" reads as 3, 1, 0, 4 for sale and 2, 1, 0, 3 sold.
	 */
	private String counts() {
		return text(R.id.btnVHighCount) + text(R.id.btnHighCount) + text(R.id.btnMedCount) + text(R.id.btnAllCount) + " "
				+ text(R.id.btnVHighCountSold) + text(R.id.btnHighCountSold) + text(R.id.btnMedCountSold) + text(R.id.btnAllCountSold);
	}

	private String nextScreen() {
		// Robolectric removes the intent it returns, so a second call sees only later starts; if
		// nothing was started, the null intent makes this throw.
		return shadowOf(summary).getNextStartedActivity().getComponent().getClassName();
	}

	@Test
	public void showsPricesSellingTimeAndAdvertCountsPerBand() {
		assertEquals("FG61HJK", text(R.id.txtRegNumber));
		assertEquals("£11108", text(R.id.txtSpotPrice));
		assertEquals("£8183", text(R.id.txtGlassTradeValue)); // mileage-adjusted trade value
		assertEquals("Jun 2015 Trade Value", text(R.id.txtGlassTrade));
		assertEquals("30", text(R.id.txtCalBigBottom));
		assertEquals("SW1A 1AA", text(R.id.btnPinCode));
		// within 50 miles: own vehicle + GR-1001, GR-1002 very high, GR-1003 high; sold: own + GR-2001, GR-2002
		assertEquals("3104 2103", counts());
		assertEquals(0, ((SeekBar) summary.findViewById(R.id.seekBarDistance)).getProgress());
	}

	@Test
	public void aBandOpensItsListOnThatBand() throws Exception {
		// Each band click must leave exactly one sort-status entry, true for that band; after the
		// second click the size is still 1, so the earlier band's entry was replaced, not added
		// to.
		summary.findViewById(R.id.rlHighSale).performClick();
		assertEquals(OnSaleActivity.class.getName(), nextScreen());
		assertEquals(1, Preferences.getSortStatus().size());
		assertTrue(Preferences.getSortStatus().get(summary.getString(R.string.str_high)));

		summary.findViewById(R.id.rlMedSold).performClick();
		assertEquals(OnSoldActivity.class.getName(), nextScreen());
		assertEquals(1, Preferences.getSortStatus().size());
		assertTrue(Preferences.getSortStatus().get(summary.getString(R.string.str_Med)));
	}

	@Test
	public void movingTheRadiusRunsTheAdvertCallsAgainAndUpdatesTheCounts() throws Exception {
		SeekBar seekBar = (SeekBar) summary.findViewById(R.id.seekBarDistance);
		drag(summary, seekBar, 2); // 200 miles

		// The distance preference is checked straight after the drag, but the vehicle's stored
		// radius is waited for, and the counts are read only once it says 200.
		assertEquals("200", Preferences.getLocalDistance());
		waitUntil(() -> "200".equals(storedRadius()));
		// adds GR-1004 (very high), GR-1005 (medium) for sale and GR-2003 (very high) sold
		assertEquals("4116 3104", counts());
		// The spot price must stay the same when the radius changes.
		assertEquals("£11108", text(R.id.txtSpotPrice));
		// the drag, finger left to right, is not taken for a swipe back
		assertNull(shadowOf(summary).getNextStartedActivity());
	}

	@Test
	public void aVehicleWithoutRadiusIsLoadedForTheRadiusTheSliderIsLeftAt() throws Exception {
		// Clearing the stored radius and building a summary with no intent checks that the screen
		// starts from Preferences alone and still stores the radius it is dragged to.
		VehicleBean vehicle = Preferences.getVehicleBean();
		vehicle.setSearchRadius(null);
		Preferences.setVehicleBean(vehicle);
		summary = Robolectric.buildActivity(VRMSummeryScreen.class).setup().get();

		drag(summary, (SeekBar) summary.findViewById(R.id.seekBarDistance), 2);
		waitUntil(() -> "200".equals(storedRadius()));
	}

	@Test
	public void reopenedOnANewDayAfterTheSummaryWasClearedItClosesInsteadOfCrashing() throws Exception {
		// Dated yesterday in the GB zone, so the stored day is a day old in UK terms whatever zone
		// the test machine runs in.
		Preferences.setSummaryDate(LocalDate.now(ZoneId.of("GB")).minusDays(1) + " 09:00:00");
		Robolectric.buildActivity(VRMSearchScreenActivity.class).setup(); // its check clears yesterday's summary
		assertNull(Preferences.getVehicleBean());

		// With no vehicle stored, the summary must finish itself during setup rather than throw.
		assertTrue(Robolectric.buildActivity(VRMSummeryScreen.class).setup().get().isFinishing());
	}

	@Test
	public void wrongVehicleReturnsToTheSearchFilledIn() {
		summary.findViewById(R.id.btnWrongVehicle).performClick();
		Intent back = shadowOf(summary).getNextStartedActivity();
		assertEquals(VRMSearchScreenActivity.class.getName(), back.getComponent().getClassName());

		VRMSearchScreenActivity search = Robolectric.buildActivity(VRMSearchScreenActivity.class, back).setup().get();
		assertEquals("FG61 HJK", ((EditText) search.findViewById(R.id.edtRegNumber)).getText().toString());
		// The mileage comes back with a thousands separator, though it was entered as 30000.
		assertEquals("30,000", ((EditText) search.findViewById(R.id.edtMileage)).getText().toString());
	}

	@Test
	public void postcodeAndGpsButtonsOpenTheLocationScreen() {
		summary.findViewById(R.id.btnPinCode).performClick();
		assertEquals(LocationScreenActivity.class.getName(), nextScreen());
		summary.findViewById(R.id.btnGPS).performClick();
		assertEquals(LocationScreenActivity.class.getName(), nextScreen());
	}

	/**
	 * Any exception, including the NullPointerException when no vehicle is stored, becomes an
	 * AssertionError, so the helper fits inside a waitUntil lambda.
	 */
	private static String storedRadius() {
		try {
			return Preferences.getVehicleBean().getSearchRadius();
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	/** Drags the seek bar's thumb from its place to the given step, as a finger does. */
	private static void drag(Activity activity, SeekBar seekBar, int step) {
		// Targets follow the track between the paddings: x = left edge in the window + left
		// padding + track width × step ÷ max; for example, on a 400 px track with max 4, step 2
		// lands 200 px in.
		int[] at = new int[2];
		seekBar.getLocationInWindow(at);
		int width = seekBar.getWidth() - seekBar.getPaddingLeft() - seekBar.getPaddingRight();
		float y = at[1] + seekBar.getHeight() / 2f;
		float from = at[0] + seekBar.getPaddingLeft() + width * seekBar.getProgress() / (float) seekBar.getMax();
		float to = at[0] + seekBar.getPaddingLeft() + width * step / (float) seekBar.getMax();
		long t = SystemClock.uptimeMillis();
		// Down, two moves and up, 100 ms apart with one shared down time, form one gesture;
		// sending them through the activity lets any swipe handling there see them, which the
		// no-swipe-back check relies on.
		activity.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, from, y, 0));
		activity.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, (from + to) / 2, y, 0));
		activity.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_MOVE, to, y, 0));
		activity.dispatchTouchEvent(MotionEvent.obtain(t, t + 300, MotionEvent.ACTION_UP, to, y, 0));
	}
}
