/*
 * Robolectric tests of the history screen, each starting signed in with postcode SW1A 1AA.
 * Valuations are created either by driving the search screen through to the summary
 * (valueRegistration) or by writing a bean straight into GlassDBHelper (storeTreeValuation).
 * openHistory then builds HistoryScreenActivity and waits for the list or the empty text to
 * appear, and row and text read the rows once they are laid out. stored reads the database so the
 * rows can be compared with what was saved. fling sends a swipe, and answer clicks a button on the
 * newest dialog and then runs the main looper so the click's effects can be asserted.
 */
package com.telvito.live.android.glassradar.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.telvito.live.android.glassradar.AppTestBase;
import com.telvito.live.android.glassradar.R;
import com.telvito.live.android.glassradar.beans.HistoryBean;
import com.telvito.live.android.glassradar.beans.VehicleBean;
import com.telvito.live.android.glassradar.db.GlassDBHelper;
import com.telvito.live.android.glassradar.utils.AppConstants;
import com.telvito.live.android.glassradar.utils.Preferences;
import com.telvito.live.android.glassradar.utils.Utils;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSQLiteConnection;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

public class HistoryTest extends AppTestBase {

	/**
	 * Runs before every test, so each valuation made through the search screen carries SW1A 1AA,
	 * which the pin-code and stored-postcode assertions rely on.
	 */
	@Before
	public void signedInWithPostcode() throws Exception {
		signIn();
		Preferences.setPostcode("SW1A 1AA");
	}

	/** Values a registration on the VRM search screen the way the user does, up to the summary. */
	private static void valueRegistration(String registration, String mileage) {
		VRMSearchScreenActivity search = valueOnSearchScreen(registration, mileage);
		// Waiting for the search screen's next started activity and checking that it is the
		// summary confirms that the valuation reached the summary and not some other screen.
		assertEquals(VRMSummeryScreen.class.getName(), waitForNextStarted(search).getComponent().getClassName());
	}

	/** Stores a search-tree valuation (2013 VAUXHALL ASTRA Estate, 200101) as the tree and its summary store it. */
	private static void storeTreeValuation(String useGps, String postcode) throws Exception {
		// The bean holds the fields the history row shows and the re-valuation reads. The last
		// test passes useGps "0" and a null postcode here, and expects the re-valuation to fetch a
		// GPS postcode.
		VehicleBean bean = new VehicleBean();
		bean.setNatCarCode("200101");
		bean.setGlassCarCode("200101");
		bean.setMake("VAUXHALL");
		bean.setModel("ASTRA");
		bean.setDerivative("SRI");
		bean.setBodyType("Estate");
		bean.setRegistrationDate("2013-03");
		bean.setMileage("30000");
		bean.setSpotPrice("8100");
		bean.setUseGps(useGps);
		bean.setCustomPostCode(postcode);
		bean.setDate(Utils.getCurrentDate());
		bean.setActiveRun(Utils.getCurrentDate());
		// The screen name is set before storing, and the last test expects it to be the
		// search-tree screen again after re-valuing the entry.
		Preferences.setScreenName(AppConstants.SCREENS.SEARCH_TREE_SCREEN);
		GlassDBHelper db = new GlassDBHelper(RuntimeEnvironment.getApplication());
		ArrayList<VehicleBean> list = new ArrayList<>();
		list.add(bean);
		db.addVehicleList(list);
		db.addHistoryDetail(bean);
	}

	private static HistoryScreenActivity openHistory(Intent intent) {
		// setup() runs the activity up to resumed, but the list may fill later, so this waits
		// until either the list or the empty text is visible. Rows may still not be laid out when
		// it returns, which is why row() waits separately.
		HistoryScreenActivity history = Robolectric.buildActivity(HistoryScreenActivity.class, intent).setup().get();
		ListView list = history.findViewById(R.id.lstHistory);
		View empty = history.findViewById(R.id.txtNoHistoryFound);
		waitUntil(() -> list.getVisibility() == View.VISIBLE || empty.getVisibility() == View.VISIBLE);
		return history;
	}

	private static View row(HistoryScreenActivity history, int position) {
		ListView list = history.findViewById(R.id.lstHistory);
		// getChildAt only sees laid-out children, so this waits until the list has more than
		// position children; otherwise the lookup could return null.
		waitUntil(() -> list.getChildCount() > position);
		return list.getChildAt(position);
	}

	private static String text(View row, int id) {
		// The id must name a TextView inside the row; any other view type makes the cast throw.
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	private static List<HistoryBean> stored() {
		// A new helper on each call returns the rows as they are now. Index 0 is the newest entry,
		// as the first test's newest-first checks show.
		return new GlassDBHelper(RuntimeEnvironment.getApplication()).getHistory();
	}

	/** A horizontal fling across the screen; toX > fromX is a swipe to the right (back). */
	private static void fling(Activity activity, float fromX, float toX) {
		// All three events share down time t and are 20 ms apart, with y fixed at 300, so the
		// gesture is fast and purely horizontal. For example, fling(h, 50, 450) goes down at x 50,
		// moves to 250 and lifts at 450: a 400 px swipe to the right in 40 ms.
		long t = SystemClock.uptimeMillis();
		activity.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 300, 0));
		activity.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, 300, 0));
		activity.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, toX, 300, 0));
	}

	private static void answer(String title, int button) {
		// Takes the most recently created alert, so call it right after the click that opens the
		// dialog. The title check fails loudly if a different dialog is on top.
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(title, shadowOf(dialog).getTitle().toString());
		dialog.getButton(button).performClick();
		// Idling runs the work the button click posted, such as a deletion, a list refresh or the
		// next activity start, before the caller asserts.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void footerOpensHistoryListingValuationsNewestFirstAndSwipeGoesBackToSold() throws Exception {
		valueRegistration("FG61 HJK", "40000");
		// The pause of just over a second separates the two valuation times, so the newest-first
		// order checked below depends on time alone.
		Thread.sleep(1100);
		valueRegistration("KL13 MNO", "20000");

		VRMSearchScreenActivity search = Robolectric.buildActivity(VRMSearchScreenActivity.class).setup().get();
		((LinearLayout) search.findViewById(R.id.llFooter)).getChildAt(4).performClick();
		Intent next = shadowOf(search).getNextStartedActivity();
		assertEquals(HistoryScreenActivity.class.getName(), next.getComponent().getClassName());

		HistoryScreenActivity history = openHistory(next);
		List<HistoryBean> stored = stored();
		assertEquals(2, stored.size());
		assertEquals(2, ((ListView) history.findViewById(R.id.lstHistory)).getAdapter().getCount());
		View newest = row(history, 0);
		// The row title is the stored date-time, " - ", then the registration with its space
		// removed, so "KL13 MNO" appears as "KL13MNO".
		assertEquals(stored.get(0).getDateTime() + " - KL13MNO", text(newest, R.id.txtHistoryDateTime));
		assertTrue(text(newest, R.id.txtHistoryDescription).startsWith("2013, VAUXHALL, ASTRA"));
		// The price is the stored spot price with a pound sign in front.
		assertEquals("£" + stored.get(0).getSpotPrice(), text(newest, R.id.txtPrice));
		assertEquals("SW1A 1AA", text(newest, R.id.txtPinCode));
		assertEquals(stored.get(1).getDateTime() + " - FG61HJK", text(row(history, 1), R.id.txtHistoryDateTime));

		// Swiping right from a history that has entries opens the sold screen; from an empty
		// history the same swipe returns to search, as the empty-history test shows.
		fling(history, 50, 450);
		assertEquals(OnSoldActivity.class.getName(), shadowOf(history).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void firstLaunchWithWriteAheadLoggingKeepsTheBundledTablesAndRecordsTheValuation() throws Exception {
		// As on devices whose databases open in WAL mode; no database file exists yet.
		ShadowSQLiteConnection.setDefaultJournalMode("WAL");
		valueRegistration("FG61 HJK", "40000");
		HistoryScreenActivity history = openHistory(null);
		assertEquals(1, ((ListView) history.findViewById(R.id.lstHistory)).getAdapter().getCount());
	}

	@Test
	public void withoutValuationsHistoryShowsEmptyTextAndSwipeGoesBackToSearch() {
		// Nothing is valued in this test, so the screen shows the empty text and hides the list.
		HistoryScreenActivity history = openHistory(null);
		assertEquals(View.VISIBLE, history.findViewById(R.id.txtNoHistoryFound).getVisibility());
		assertEquals(View.GONE, history.findViewById(R.id.lstHistory).getVisibility());

		fling(history, 50, 450);
		assertEquals(VRMSearchScreenActivity.class.getName(), shadowOf(history).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void editShowsDeleteControlsDoneHidesThemAndDeleteRemovesEntries() throws Exception {
		valueRegistration("FG61 HJK", "40000");
		Thread.sleep(1100);
		valueRegistration("KL13 MNO", "20000");
		HistoryScreenActivity history = openHistory(null);
		// The edit toggle has id btnSort; its label switches between the edit and done strings.
		TextView edit = history.findViewById(R.id.btnSort);
		assertEquals(View.GONE, row(history, 0).findViewById(R.id.imgDel).getVisibility());

		edit.performClick();
		// Advancing 1.1 s of main-looper time runs any delayed work from the toggle before the
		// delete icon's visibility is checked.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
		assertEquals(history.getString(R.string.str_done), edit.getText().toString());
		assertEquals(View.VISIBLE, row(history, 0).findViewById(R.id.imgDel).getVisibility());

		// Row 0 is the newest entry, KL13MNO. Confirming its deletion should leave only FG61HJK in
		// both the database and the adapter.
		row(history, 0).findViewById(R.id.imgDel).performClick();
		answer(history.getString(R.string.str_warning), DialogInterface.BUTTON_POSITIVE);
		assertEquals(1, stored().size());
		assertEquals("FG61HJK", stored().get(0).getRegNo());
		ListView list = history.findViewById(R.id.lstHistory);
		assertEquals(1, list.getAdapter().getCount());
		assertTrue(text(row(history, 0), R.id.txtHistoryDateTime).endsWith("FG61HJK"));

		// A second click leaves edit mode: the label returns to edit and the delete icons hide
		// again.
		edit.performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
		assertEquals(history.getString(R.string.str_edit), edit.getText().toString());
		assertEquals(View.GONE, row(history, 0).findViewById(R.id.imgDel).getVisibility());

		// Re-enter edit mode and delete the last entry; with no rows left, the list hides and the
		// empty text shows, as for a history that never had entries.
		edit.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		row(history, 0).findViewById(R.id.imgDel).performClick();
		answer(history.getString(R.string.str_warning), DialogInterface.BUTTON_POSITIVE);
		assertEquals(0, stored().size());
		assertEquals(View.GONE, list.getVisibility());
		assertEquals(View.VISIBLE, history.findViewById(R.id.txtNoHistoryFound).getVisibility());
	}

	@Test
	public void tappingEntryAndConfirmingValuesItAgainByRegistration() throws Exception {
		valueRegistration("FG61 HJK", "40000");
		// The postcode is changed after valuing, yet the new row stores SW1A 1AA. Re-valuing from
		// history therefore uses the entry's own postcode, not the current preference.
		Preferences.setPostcode("M1 1AE");
		HistoryScreenActivity history = openHistory(null);

		row(history, 0).findViewById(R.id.llListItem).performClick();
		// The negative button cancels, so no activity is started.
		answer(history.getString(R.string.str_confirm), DialogInterface.BUTTON_NEGATIVE);
		assertNull(shadowOf(history).getNextStartedActivity());

		row(history, 0).findViewById(R.id.llListItem).performClick();
		answer(history.getString(R.string.str_confirm), DialogInterface.BUTTON_POSITIVE);
		// Confirming starts the summary and sets the from-history flag. The re-valuation adds a
		// second row at index 0 with the original registration and mileage.
		assertEquals(VRMSummeryScreen.class.getName(), waitForNextStarted(history).getComponent().getClassName());
		assertTrue(Preferences.isFromHistory());
		List<HistoryBean> stored = stored();
		assertEquals(2, stored.size());
		assertEquals("FG61HJK", stored.get(0).getRegNo());
		assertEquals("40000", stored.get(0).getMileage());
		assertEquals("SW1A 1AA", stored.get(0).getPostCode());
	}

	@Test
	public void searchTreeEntryWithoutPostcodeIsValuedAgainAtTheGpsPostcode() throws Exception {
		storeTreeValuation("0", null);
		HistoryScreenActivity history = openHistory(null);
		// The pause makes the re-valuation's date-time differ from the stored entry's.
		Thread.sleep(1100);
		row(history, 0).findViewById(R.id.llListItem).performClick();
		answer(history.getString(R.string.str_confirm), DialogInterface.BUTTON_POSITIVE);

		LocationManager locations = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		// simulateLocation only reaches listeners that are already registered, so the fix is sent
		// once the re-valuation has asked for updates; sent earlier, it would be lost.
		waitUntil(() -> !shadowOf(locations).getLocationUpdateListeners().isEmpty());
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(51.5203);
		fix.setLongitude(-0.0978);
		fix.setTime(System.currentTimeMillis());
		shadowOf(locations).simulateLocation(fix);

		assertEquals(VRMSummeryScreen.class.getName(), waitForNextStarted(history).getComponent().getClassName());
		assertEquals(AppConstants.SCREENS.SEARCH_TREE_SCREEN, Preferences.getScreenName());
		// The new row takes the postcode the fix resolves to and, like the stored tree entry, has
		// no registration. The saved postcode preference stays SW1A 1AA.
		assertEquals("EC1A 1BB", Preferences.getVehicleBean().getCustomPostCode());
		List<HistoryBean> stored = stored();
		assertEquals(2, stored.size());
		assertNull(stored.get(0).getRegNo());
		assertEquals("EC1A 1BB", stored.get(0).getPostCode());
		assertEquals("SW1A 1AA", Preferences.getPostcode());
	}
}
