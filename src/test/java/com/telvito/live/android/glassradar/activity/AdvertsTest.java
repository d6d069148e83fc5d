/*
 * Robolectric tests for the advert lists and what hangs off them: the on-sale and sold lists
 * opened from the summary screen's price bands, their radius bar, sort screen and swipe between
 * lists, the price-history screen, the advert web page, and the rendering of rows and screens for
 * incomplete or unreadable data. Most tests follow one path through real activities against the
 * test server: sign in, value a registration, open the summary, tap a band, then work with the
 * list. Robolectric does not launch started activities itself, so each step reads the started
 * intent and builds the next activity from it.
 */
package com.telvito.live.android.glassradar.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.telvito.live.android.glassradar.AppTestBase;
import com.telvito.live.android.glassradar.R;
import com.telvito.live.android.glassradar.adapter.OnSaleVehicleAdapter;
import com.telvito.live.android.glassradar.beans.OnSaleVehicleBean;
import com.telvito.live.android.glassradar.beans.VehicleBean;
import com.telvito.live.android.glassradar.utils.AppConstants;
import com.telvito.live.android.glassradar.utils.ObjectSerializer;
import com.telvito.live.android.glassradar.utils.Preferences;
import com.telvito.live.android.glassradar.utils.Utils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.time.Duration;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;

public class AdvertsTest extends AppTestBase {


	/** Signs in, values FG61 HJK on the registration screen and opens the list behind the summary's band. */
	private static ActivityController<? extends Activity> openFromSummary(int band) throws Exception {
		signIn();
		Preferences.setPostcode("SW1A 1AA");
		VRMSearchScreenActivity search = valueOnSearchScreen("FG61 HJK", null);
		Intent summary = waitForNextStarted(search);
		// Fails here if the valuation led anywhere but the summary, rather than later at a missing
		// view.
		assertEquals(VRMSummeryScreen.class.getName(), summary.getComponent().getClassName());
		VRMSummeryScreen screen = Robolectric.buildActivity(VRMSummeryScreen.class, summary).setup().get();
		screen.findViewById(band).performClick();
		Intent list = waitForNextStarted(screen);
		// Which list opens depends on the band; the class in the started intent decides which
		// activity to build.
		boolean sold = list.getComponent().getClassName().equals(OnSoldActivity.class.getName());
		ActivityController<? extends Activity> c = sold
				? Robolectric.buildActivity(OnSoldActivity.class, list) : Robolectric.buildActivity(OnSaleActivity.class, list);
		if (sold) { // frames stop moving the clock, so the histories come back before the list's 10 ms task
			Duration frameDelay = ShadowChoreographer.getFrameDelay();
			ShadowChoreographer.setFrameDelay(Duration.ZERO);
			c.setup();
			// Waits until the sold histories are flagged as loaded before letting time pass for
			// the list.
			waitUntil(Preferences::getSoldPriceHistryLoad);
			ShadowChoreographer.setFrameDelay(frameDelay);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20)); // then time runs on
		} else { // resumed unseen, the list's filter waits for the view while the histories come back
			// Every step of setup except visible, run one by one so that visible can wait for the
			// histories.
			c.create().start().postCreate(null).resume();
			waitUntil(Preferences::getSalePriceHistryLoad);
			// Made visible only now, so the list's filter runs with the histories already loaded.
			c.visible().topActivityResumed(true);
		}
		waitForList(c.get(), !sold);
		// Returns the controller, not the activity, so a test can drive the list's lifecycle
		// later, as the sort test does.
		return c;
	}

	/** Waits until the list shows and every price history is loaded. */
	private static void waitForList(Activity a, boolean sale) {
		ListView list = a.findViewById(R.id.lstOnSaleVehicle);
		// All three must hold: an adapter is set, the list is visible, and the price-history flag
		// for this kind of list is true.
		waitUntil(() -> list.getAdapter() != null && list.getVisibility() == View.VISIBLE
				&& (sale ? Preferences.getSalePriceHistryLoad() : Preferences.getSoldPriceHistryLoad()));
	}

	private static List<String> ids(Activity a) {
		ListView list = a.findViewById(R.id.lstOnSaleVehicle);
		List<String> ids = new ArrayList<>();
		// Reads through the adapter rather than child views, so rows off screen count too and the
		// order is the adapter's.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			ids.add(((OnSaleVehicleBean) list.getAdapter().getItem(i)).getVehicleId());
		}
		return ids;
	}

	private static View row(Activity a, int pos) {
		ListView list = a.findViewById(R.id.lstOnSaleVehicle);
		// Asks the adapter for a new row with no view to recycle, so an item renders without the
		// list laying it out.
		return list.getAdapter().getView(pos, null, list);
	}

	private static Intent clickRow(Activity a, int pos) {
		ListView list = a.findViewById(R.id.lstOnSaleVehicle);
		// The position doubles as the item id; performItemClick calls the list's click listener
		// directly.
		list.performItemClick(row(a, pos), pos, pos);
		return waitForNextStarted(a);
	}

	private static void seekTo(Activity a, int progress) {
		SeekBar bar = a.findViewById(R.id.seekBarDistance);
		// Start and stop are called by hand around setProgress, as a finger drag would call them,
		// because setProgress alone reports only the progress change.
		SeekBar.OnSeekBarChangeListener l = shadowOf(bar).getOnSeekBarChangeListener();
		l.onStartTrackingTouch(bar);
		bar.setProgress(progress);
		l.onStopTrackingTouch(bar);
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	@Test
	public void onSaleListsBandWithOwnVehicleBySpotPriceAndRowOpensHistory() throws Exception {
		Activity sale = openFromSummary(R.id.rlVHighSale).get();
		// Two adverts, then the own-vehicle row OWN-100103.
		assertEquals(Arrays.asList("GR-1001", "GR-1002", "OWN-100103"), ids(sale));
		// Counters come from the price histories loaded before the list showed: three changes for
		// the first advert, one for the second.
		assertEquals("3", text(row(sale, 0), R.id.txtPriceHistoryCounter));
		assertEquals("1", text(row(sale, 1), R.id.txtPriceHistoryCounter));
		assertEquals(PriceHistoryActivity.class.getName(), clickRow(sale, 0).getComponent().getClassName());
		// The tapped advert is stored as the price-history bean, which the history screen reads
		// back from preferences.
		assertEquals("GR-1001", Preferences.getPriceHistoryBean().getVehicleId());
	}

	@Test
	public void onSaleBandTabsAndRadiusRefreshTheList() throws Exception {
		Activity sale = openFromSummary(R.id.rlVHighSale).get();
		// The High tab widens the list past the opened band; GR-1003 joins after the own vehicle.
		sale.findViewById(R.id.btnHigh).performClick();
		// Waits for the refreshed count rather than asserting straight after the click.
		waitUntil(() -> ids(sale).size() == 4);
		assertEquals(Arrays.asList("GR-1001", "GR-1002", "OWN-100103", "GR-1003"), ids(sale));

		// Radius step 2, which the assertion below shows as a stored radius of 200, brings in
		// GR-1004.
		seekTo(sale, 2);
		// Waits for the sale-history flag too, so the counter checked below has loaded.
		waitUntil(() -> ids(sale).contains("GR-1004") && Preferences.getSalePriceHistryLoad());
		assertEquals(Arrays.asList("GR-1001", "GR-1002", "GR-1004", "OWN-100103", "GR-1003"), ids(sale));
		assertEquals("200", Preferences.getVehicleBean().getSearchRadius());
		assertEquals("2", text(row(sale, 2), R.id.txtPriceHistoryCounter));
	}

	@Test
	public void soldListsRemovedAdvertsAndDistanceRowWidensThem() throws Exception {
		Activity sold = openFromSummary(R.id.rlVHighSold).get();
		assertTrue(sold instanceof OnSoldActivity);
		assertEquals(Arrays.asList("GR-2001", "OWN-100103"), ids(sold));
		assertEquals("2", text(row(sold, 0), R.id.txtPriceHistoryCounter));

		// The same radius step on the sold list adds GR-2003 before the own vehicle.
		seekTo(sold, 2);
		waitUntil(() -> ids(sold).contains("GR-2003") && Preferences.getSoldPriceHistryLoad());
		assertEquals(Arrays.asList("GR-2001", "GR-2003", "OWN-100103"), ids(sold));

		// A sold advert opens its history without the advert button.
		Intent history = clickRow(sold, 0);
		PriceHistoryActivity screen = Robolectric.buildActivity(PriceHistoryActivity.class, history).setup().get();
		assertEquals("Westway Motors", text(screen.getWindow().getDecorView(), R.id.txtCompanyName));
		// INVISIBLE rather than GONE, so the button keeps its space in the layout.
		assertEquals(View.INVISIBLE, screen.findViewById(R.id.btnSeeAdvert).getVisibility());
	}

	@Test
	public void radiusBarTouchedWhileTheListFlingsKeepsTheScreen() throws Exception {
		Activity sale = openFromSummary(R.id.rlVHighSale).get();
		// Seeks back to the current progress, so the radius itself does not change.
		int radius = ((SeekBar) sale.findViewById(R.id.seekBarDistance)).getProgress();
		((ListView) sale.findViewById(R.id.lstOnSaleVehicle)).fling(3000); // swipes are off until it settles
		seekTo(sale, radius);
		// Touching the bar mid-fling neither leaves the screen nor changes the list.
		assertFalse(sale.isFinishing());
		assertEquals(Arrays.asList("GR-1001", "GR-1002", "OWN-100103"), ids(sale));
	}

	@Test
	public void sortStoredFromListSortsAndFiltersBothLists() throws Exception {
		ActivityController<? extends Activity> c = openFromSummary(R.id.rlVHighSale);
		OnSaleActivity sale = (OnSaleActivity) c.get();
		sale.findViewById(R.id.btnHigh).performClick();
		// Tapping the spot-price header opens the sort screen instead of sorting in place.
		sale.findViewById(R.id.llSpotPrice).performClick();
		Intent sortIntent = waitForNextStarted(sale);
		// Paused and stopped as it would be under the sort screen, so the later restart and resume
		// run the list's return path.
		c.pause().stop();
		SelectionSortActivity sort = Robolectric.buildActivity(SelectionSortActivity.class, sortIntent).setup().get();
		sort.findViewById(R.id.btnPrice).performClick();
		// The field choices appear in a popup window, so the list is found through the latest
		// popup, not the activity.
		ListView fields = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.lstDropdown);
		fields.performItemClick(null, 5, 5); // Mileage
		sort.findViewById(R.id.rbDescending).performClick();
		((EditText) sort.findViewById(R.id.edtKeyword)).setText("zetec");
		sort.findViewById(R.id.btnApply).performClick();
		// The sort is stored as one string: the field, a dash, the direction, then a comma and the
		// keyword.
		assertEquals("Mileage-Descending,zetec", Preferences.getSortKeyword());
		assertTrue(sort.isFinishing());

		// Coming back, the list must pick up the new stored sort and keyword.
		c.restart().resume();
		waitUntil(() -> ids(sale).size() == 3);
		// Mileage descending with keyword zetec leaves three rows with the own vehicle first, and
		// GR-1003 is no longer listed.
		assertEquals(Arrays.asList("OWN-100103", "GR-1002", "GR-1001"), ids(sale));
		assertEquals("Mileage-Descending", ((TextView) sale.findViewById(R.id.txtSortedBy)).getText().toString());

		long t = SystemClock.uptimeMillis(); // a swipe to the left along the header opens the sold list
		// Down at x 300, a move to 200, and up at 20, all at y 10 and 40 ms in total: 280 px of
		// leftward travel, well past the gesture filter's 100 px and 100 px/s limits, so it counts
		// as a left swipe.
		sale.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 300, 10, 0));
		sale.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 200, 10, 0));
		sale.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, 20, 10, 0));
		Activity sold = Robolectric.buildActivity(OnSoldActivity.class, waitForNextStarted(sale)).setup().get();
		waitForList(sold, false);
		assertEquals(Arrays.asList("OWN-100103", "GR-2001"), ids(sold));

		// The sort screen shows the stored sort again.
		SelectionSortActivity again = Robolectric.buildActivity(SelectionSortActivity.class).setup().get();
		// The choice button shows the stored field's name as its label.
		assertEquals("Mileage", ((TextView) again.findViewById(R.id.btnPrice)).getText().toString());
		assertTrue(((RadioButton) again.findViewById(R.id.rbDescending)).isChecked());
		assertEquals("zetec", ((EditText) again.findViewById(R.id.edtKeyword)).getText().toString());
	}

	/** Opens GR-1001's price history from the on-sale list. */
	private static PriceHistoryActivity openHistory() throws Exception {
		Activity sale = openFromSummary(R.id.rlVHighSale).get();
		return Robolectric.buildActivity(PriceHistoryActivity.class, clickRow(sale, 0)).setup().get();
	}

	@Test
	public void priceHistoryShowsAdvertAndDatedChangesAndOpensAdvert() throws Exception {
		PriceHistoryActivity history = openHistory();
		View screen = history.getWindow().getDecorView();
		assertEquals("Westway Motors", text(screen, R.id.txtCompanyName));
		assertEquals("15-03-2012", text(screen, R.id.txtDate));
		assertEquals("\u00a39295 ", text(screen, R.id.txtAskPrice));
		ListView list = history.findViewById(R.id.lstPriceHistory);
		// Three entries, matching the counter of 3 on GR-1001's row in the list.
		assertEquals(3, list.getAdapter().getCount());
		View first = list.getAdapter().getView(0, null, list);
		assertEquals("11-05-2015", text(first, R.id.txtDate));
		assertEquals("Advertised", text(first, R.id.txtCaption));
		assertEquals("\u00a39795", text(first, R.id.txtPrice));

		history.findViewById(R.id.btnSeeAdvert).performClick();
		Intent advert = waitForNextStarted(history);
		assertEquals(AdvertActivity.class.getName(), advert.getComponent().getClassName());
		// Only the end is checked because the start depends on the server's port.
		assertTrue(advert.getStringExtra("url").endsWith("/advert/GR-1001"));
	}

	@Test
	public void advertLoadsItsUrlAndClosesWithBack() throws Exception {
		PriceHistoryActivity history = openHistory();
		history.findViewById(R.id.btnSeeAdvert).performClick();
		Intent intent = waitForNextStarted(history);
		ActivityController<AdvertActivity> c = Robolectric.buildActivity(AdvertActivity.class, intent).setup();
		// The web view is reached as the first child of llMain rather than by id.
		WebView web = (WebView) ((ViewGroup) c.get().findViewById(R.id.llMain)).getChildAt(0);
		assertEquals(intent.getStringExtra("url"), shadowOf(web).getLastLoadedUrl());

		c.get().findViewById(R.id.btnMenu).performClick(); // Back
		assertTrue(c.get().isFinishing());
		c.pause().stop().destroy(); // pausing stops the cookie sync
	}

	@Test
	public void advertPageFinishingAfterBackDuringSignInIsQuiet() throws Exception {
		signIn();
		Preferences.setSummaryStatus(true);
		Preferences.setSummaryDate(Utils.getCurrentDate());
		// A login date one day back, taken in the GB zone, so it differs from the today's date
		// that signIn wrote.
		Preferences.setLoginDate(LocalDate.now(ZoneId.of("GB")).minusDays(1) + " 09:00:00");
		Preferences.setLoginRequsetStatus(true); // back from the background on a new day: sign in again first
		// Collects the async tasks' runnables instead of running them, so the sign-in waits until
		// the test releases it.
		List<Runnable> held = new ArrayList<>();
		ShadowPausedAsyncTask.overrideExecutor(held::add); // the sign-in answers only after Back
		Intent intent = new Intent().putExtra("url", AppConstants.BASE_URL + "advert/GR-1001");
		AdvertActivity advert = Robolectric.buildActivity(AdvertActivity.class, intent).setup().get();
		WebView web = (WebView) ((ViewGroup) advert.findViewById(R.id.llMain)).getChildAt(0);
		shadowOf(web).performSuccessfulPageLoadClientCallbacks(); // pages load to the end
		advert.findViewById(R.id.btnMenu).performClick(); // Back
		// The held sign-in runs only now, after Back has begun finishing the activity.
		held.forEach(Runnable::run);
		waitUntil(() -> !Preferences.getLoginRequestStatus());
		shadowOf(Looper.getMainLooper()).idle();
		// No later load replaced the page, and the activity finished without an exception reaching
		// the test.
		assertEquals(intent.getStringExtra("url"), shadowOf(web).getLastLoadedUrl());
		assertTrue(advert.isFinishing());
	}

	@Test
	public void advertWithoutSpotPriceOrMileageShowsDashes() throws Exception {
		// Built by hand with no spot price or mileage; only id, origin, asking price and
		// difference are set.
		OnSaleVehicleBean advert = new OnSaleVehicleBean();
		advert.setVehicleId("GR-9");
		advert.setDataOrigin("Advert");
		advert.setAskingPrice("9295");
		advert.setDiffrence("0");
		ArrayList<OnSaleVehicleBean> adverts = new ArrayList<>(Arrays.asList(advert));
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		ListView parent = new ListView(host);
		// The row is rendered straight through the adapter, with a bare ListView as parent and no
		// list screen.
		View row = new OnSaleVehicleAdapter(host, R.layout.row_on_sale_vehicle, adverts, 100103).getView(0, null, parent);
		// A missing spot price shows in the row as a dash padded with spaces.
		assertEquals(" - ", text(row, R.id.txtSpotPrice));

		Preferences.setPriceHistoryBean(advert);
		// Only create runs; the screen reads the stored bean there.
		PriceHistoryActivity history = Robolectric.buildActivity(PriceHistoryActivity.class).create().get();
		// The history screen shows a bare dash for the same missing price and an empty mileage.
		assertEquals("-", text(history.getWindow().getDecorView(), R.id.txtSpotPrice));
		assertEquals("", text(history.getWindow().getDecorView(), R.id.txtMilage));
	}

	@Test
	public void priceHistoryOfABlankAskingPriceShowsNoDifference() throws Exception {
		OnSaleVehicleBean advert = new OnSaleVehicleBean();
		advert.setVehicleId("GR-9");
		advert.setDataOrigin("Advert");
		advert.setAskingPrice(" ");
		advert.setSpotPrice("9000");
		Preferences.setPriceHistoryBean(advert);
		PriceHistoryActivity history = Robolectric.buildActivity(PriceHistoryActivity.class).create().get();
		// Both asking price and difference stay blank instead of showing a value computed against
		// the 9000 spot price.
		assertEquals("", text(history.getWindow().getDecorView(), R.id.txtAskPrice));
		assertEquals("", text(history.getWindow().getDecorView(), R.id.txtDiffPrice));
	}

	/** Stores under the key a bean whose write was cut short, so it cannot be read back. */
	private static void storeCutShort(String key) throws Exception {
		// Serializes an empty VehicleBean, decodes the Base64 to bytes and keeps the first half;
		// re-encoded, it is valid Base64 whose object stream ends early, so deserializing it
		// throws an IOException.
		byte[] bean = Base64.getDecoder().decode(ObjectSerializer.serialize(new VehicleBean()));
		// Written straight into the app's preference file under the raw key; commit writes it
		// before the next step reads it.
		RuntimeEnvironment.getApplication().getSharedPreferences(AppConstants.APP_PREFRENCE, Context.MODE_PRIVATE).edit()
				.putString(key, Base64.getEncoder().encodeToString(Arrays.copyOf(bean, bean.length / 2))).commit();
	}

	@Test
	public void unreadableStoredBeansCloseThePriceHistoryAndLeaveTheSoldListEmpty() throws Exception {
		storeCutShort("priceHistoryBean");
		// An unreadable price-history bean makes the screen finish during create.
		assertTrue(Robolectric.buildActivity(PriceHistoryActivity.class).create().get().isFinishing());

		signIn();
		Preferences.setSummaryStatus(true);
		Preferences.setSummaryDate(Utils.getCurrentDate());
		// The same cut-short bean under the vehicle key, with a signed-in user and a summary dated
		// today, so nothing else stops the sold screen.
		storeCutShort("vehicle_bean");
		OnSoldActivity sold = Robolectric.buildActivity(OnSoldActivity.class).setup().get();
		assertFalse(sold.isFinishing());
		assertNotEquals(View.VISIBLE, sold.findViewById(R.id.lstOnSaleVehicle).getVisibility());
	}

	@Test
	public void recycledRowShowsNoDifferenceOrMatchOfThePreviousAdvert() throws Exception {
		OnSaleVehicleBean exact = new OnSaleVehicleBean();
		exact.setVehicleId("GR-8");
		exact.setDataOrigin("Advert");
		exact.setSpotPrice("9000");
		exact.setAskingPrice("9500");
		exact.setDiffrence("500");
		// Similarity category and code are set, unlike on bare; with them the first row shows the
		// exact-match mark.
		exact.setSimilarityCategory("1");
		exact.setNatCarCode("100103");
		OnSaleVehicleBean bare = new OnSaleVehicleBean(); // no asking price, no similarity
		bare.setVehicleId("GR-9");
		bare.setDataOrigin("Advert");
		bare.setSpotPrice("9000");
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		ListView parent = new ListView(host);
		OnSaleVehicleAdapter adapter = new OnSaleVehicleAdapter(host, R.layout.row_on_sale_vehicle,
				new ArrayList<>(Arrays.asList(exact, bare)), 100103);
		View row = adapter.getView(0, null, parent);
		assertEquals(View.VISIBLE, row.findViewById(R.id.ivExactMatch).getVisibility());

		adapter.getView(1, row, parent); // the list hands the row back for the next advert
		// The recycled row must be reset to a blank difference, a hidden mark and an invisible
		// matches area, not keep GR-8's values.
		assertEquals("", text(row, R.id.txtDiffPrice));
		assertEquals(View.GONE, row.findViewById(R.id.ivExactMatch).getVisibility());
		assertEquals(View.INVISIBLE, row.findViewById(R.id.rlMatches).getVisibility());
	}
}
