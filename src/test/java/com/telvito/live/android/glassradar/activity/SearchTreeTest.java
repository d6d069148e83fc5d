/*
 * Drives the vehicle search-tree screen under Robolectric, starting from a signed-in state with a
 * postcode set. Each test opens the tree from the VRM search screen and walks its chain of
 * dropdowns. nextPopup waits for a fresh popup and reads its row texts, choose clicks one row, and
 * chooseAll alternates the two so each pick is made in the dropdown the previous pick opened. The
 * popup field keeps the last dropdown read, and nextPopup compares against it to spot a new one.
 * Find value results are checked through the started intent, Preferences and the latest alert
 * dialog.
 */
package com.telvito.live.android.glassradar.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.telvito.live.android.glassradar.AppTestBase;
import com.telvito.live.android.glassradar.R;
import com.telvito.live.android.glassradar.beans.VehicleBean;
import com.telvito.live.android.glassradar.utils.AppConstants;
import com.telvito.live.android.glassradar.utils.Preferences;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;

public class SearchTreeTest extends AppTestBase {

	/**
	 * The search-tree activity under test. openTree sets it, and button() and the finishing and
	 * start checks read it.
	 */
	private VehicleSearchTree tree;
	/**
	 * The last dropdown nextPopup read, null until the first read. list() and choose read rows
	 * from it, so nextPopup must run before either of them.
	 */
	private PopupWindow popup;

	@Before
	public void signedInWithPostcode() throws Exception {
		signIn();
		// The postcode is stored before any screen is built, so every test starts with it in
		// place.
		Preferences.setPostcode("SW1A 1AA");
	}

	/** VRM search → "use search tree". */
	private void openTree() {
		// The tree is reached through the real button rather than built directly, so it starts
		// with exactly the intent the VRM screen sends.
		VRMSearchScreenActivity vrm = Robolectric.buildActivity(VRMSearchScreenActivity.class).setup().get();
		vrm.findViewById(R.id.btnUseSearchTree).performClick();
		Intent next = shadowOf(vrm).getNextStartedActivity();
		assertEquals(VehicleSearchTree.class.getName(), next.getComponent().getClassName());
		tree = Robolectric.buildActivity(VehicleSearchTree.class, next).setup().get();
	}

	/** Waits for a new dropdown to show (a service reply or a local list) and returns its rows' texts. */
	private ArrayList<String> nextPopup() {
		PopupWindow before = popup;
		// Identity is compared against the previous popup because the old dropdown stays the
		// latest one until a new popup replaces it; the new one must also be showing.
		waitUntil(() -> latestPopup() != before && latestPopup().isShowing());
		popup = latestPopup();
		ArrayList<String> rows = new ArrayList<>();
		ListAdapter adapter = list().getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			// Each row view is built from the adapter as the list would build it, and its txtName
			// label is read, so the result is the text the user sees.
			rows.add(((TextView) adapter.getView(i, null, list()).findViewById(R.id.txtName)).getText().toString());
		}
		return rows;
	}

	private static PopupWindow latestPopup() {
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	private ListView list() {
		return (ListView) popup.getContentView().findViewById(R.id.lstDropdown);
	}

	/** Clicks the row showing the text in the open dropdown. */
	private void choose(String text) {
		ListAdapter adapter = list().getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			View row = adapter.getView(i, null, list());
			if (((TextView) row.findViewById(R.id.txtName)).getText().toString().equals(text)) {
				// performItemClick runs the list's item listener with this row and position, the
				// same path a tap takes.
				list().performItemClick(row, i, adapter.getItemId(i));
				return;
			}
		}
		// Reaching this point means no row matched exactly, so the test fails and names the
		// missing text.
		fail(text + " not offered");
	}

	/** Chooses each level in turn, each from the dropdown the previous choice opened. */
	private void chooseAll(String... levels) {
		for (int i = 0; i < levels.length; i++) {
			// The first level's dropdown is already open and read by the caller, so only later
			// levels wait for the popup their predecessor opened.
			if (i > 0) {
				nextPopup();
			}
			choose(levels[i]);
		}
		// Runs queued main-looper work so the effects of the last pick are in place before any
		// assertion.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private Button button(int id) {
		return (Button) tree.findViewById(id);
	}

	/** Find value shows only this alert: no progress dialog, no request, no screen. */
	private void findValueAlertsOnly(String message) {
		button(R.id.btnFindValue).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Requiring the latest dialog of any kind to be this alert rules out a progress dialog
		// shown after it. A null next activity rules out any screen having opened.
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(message, shadowOf(alert).getMessage().toString());
		assertTrue(ShadowDialog.getLatestDialog() == alert);
		assertNull(shadowOf(tree).getNextStartedActivity());
	}

	@Test
	public void oneTypeWithTypedMileageIsValuedAndOpensSummary() throws Exception {
		openTree();
		// The year dropdown opens by itself on entry, and its rows run newest first, from 2017
		// down to 2008.
		ArrayList<String> years = nextPopup();
		assertEquals("2017", years.get(0));
		assertEquals("2008", years.get(years.size() - 1));
		assertTrue(button(R.id.btnYear).isEnabled());
		// The stand-in also has an SRI estate with no fuel type (200103), which Find value leaves out.
		chooseAll("2013", "13", "VAUXHALL", "ASTRA", "Estate", "SRI", "Diesel", "Manual", "1686 cc");
		assertEquals("1686 cc", button(R.id.btnEngine).getText().toString());

		// A trailing point, which the mileage watcher leaves as typed, is valued as the whole number.
		((EditText) tree.findViewById(R.id.edtMileage)).setText("30000.");
		button(R.id.btnFindValue).performClick();

		// The value request finishes asynchronously, so the test waits for the started activity
		// instead of reading it at once.
		Intent next = waitForNextStarted(tree);
		assertEquals(VRMSummeryScreen.class.getName(), next.getComponent().getClassName());
		assertTrue(tree.isFinishing());
		VehicleBean vehicle = Preferences.getVehicleBean();
		assertEquals("200101", vehicle.getGlassCarCode());
		assertEquals("30000", vehicle.getMileage());
		// The summary learns its source screen through Preferences, not through an intent extra as
		// the select screen does.
		assertEquals(AppConstants.SCREENS.SEARCH_TREE_SCREEN, Preferences.getScreenName());
		assertTrue(Preferences.getSummaryStatus());
		assertEquals("2015-6-1", vehicle.getTradePriceDate());
		assertTrue(vehicle.getTradePrice() != null && !vehicle.getTradePrice().isEmpty());
	}

	@Test
	public void twoTypesWithAverageMileageOpenSelectVehicleAfterEmptyMileageAlert() {
		openTree();
		nextPopup();
		chooseAll("2012", "12", "FORD", "FOCUS", "Hatchback", "ZETEC", "Petrol", "Manual", "1596 cc");

		// The mileage field is still empty here, so Find value stops at the alert and sends
		// nothing.
		findValueAlertsOnly(tree.getString(R.string.str_enter_valid_mileage));

		// Ticking the average-mileage box lets the same empty field pass. The two matching types
		// then go to the select screen, each with mileage "0", and the stored average is also "0".
		tree.findViewById(R.id.chkUseMileage).performClick();
		button(R.id.btnFindValue).performClick();

		Intent next = waitForNextStarted(tree);
		assertEquals(SelectVehicleActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(AppConstants.SCREENS.SEARCH_TREE_SCREEN, next.getStringExtra(AppConstants.KEYS.ISFROM));
		ArrayList<VehicleBean> vehicles = next.getParcelableArrayListExtra(AppConstants.KEYS.LIST_VEHICLE_BEAN);
		assertEquals(2, vehicles.size());
		assertEquals("0", vehicles.get(0).getMileage());
		assertEquals("0", Preferences.getVSTAvgMileage());
	}

	@Test
	public void choosingModelAgainClearsLevelsBelowAndFindValueThenAlertsAndSendsNothing() {
		openTree();
		nextPopup();
		chooseAll("2013", "13", "VAUXHALL", "ASTRA", "Estate", "SRI", "Diesel", "Manual", "1686 cc");

		assertTrue(button(R.id.btnModel).isEnabled());
		// Opening the model dropdown again resets every level below the model to its placeholder.
		// Only Body Type stays enabled, as the next level to choose.
		button(R.id.btnModel).performClick();
		assertEquals(Arrays.asList("ASTRA"), nextPopup());
		int[] below = { R.id.btnBodyType, R.id.btnDerivative, R.id.btnFuel, R.id.btnTransmission, R.id.btnEngine };
		String[] placeholders = { "Body Type", "Derivative", "Fuel Type", "Transmission", "Engine Size" };
		for (int i = 0; i < below.length; i++) {
			assertEquals(placeholders[i], button(below[i]).getText().toString());
			assertTrue(i == 0 || !button(below[i]).isEnabled());
		}
		assertEquals("VAUXHALL", button(R.id.btnMake).getText().toString());
		// The reset also writes the placeholder texts into Preferences, not only onto the buttons.
		assertEquals("Body Type", Preferences.getBodyType());
		assertEquals("Engine Size", Preferences.getEnginSize());

		// The model dropdown is dismissed without a pick and a valid mileage is typed, so the
		// alert comes from the cleared body type rather than from the mileage.
		popup.dismiss();
		((EditText) tree.findViewById(R.id.edtMileage)).setText("30000");
		findValueAlertsOnly("Please Enter Body Type Value.");
	}

	@Test
	public void headerVrmButtonAndBackReturnToVrmSearch() {
		openTree();
		// Waiting for the year dropdown lets the screen finish loading before the header button is
		// used.
		nextPopup();
		Button vrm = (Button) tree.findViewById(R.id.btnMenu);
		assertEquals(tree.getString(R.string.str_vrm), vrm.getText().toString());
		// The header button finishes the tree without starting any activity, which leaves the VRM
		// screen beneath it on top.
		vrm.performClick();
		assertTrue(tree.isFinishing());
		assertNull(shadowOf(tree).getNextStartedActivity());

		openTree();
		// Here the main looper is idled instead of waiting for the dropdown, and back then closes
		// the tree the same way.
		shadowOf(Looper.getMainLooper()).idle();
		tree.onBackPressed();
		assertTrue(tree.isFinishing());
		assertNull(shadowOf(tree).getNextStartedActivity());
	}
}
