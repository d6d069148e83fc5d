/*
 * Checks the footer menu and the horizontal swipes on the search and summary screens. Taps and
 * swipes are raw touch events sent through each activity's dispatchTouchEvent, so gesture handling
 * on the activity sees them as it would a finger; the menu button alone is pressed with
 * performClick. Each test signs in with a typed postcode and builds a search screen. It reads the
 * next started screen with next, which gives null when nothing was started. The footer's five
 * items are checked for which one is selected and which are enabled, and the menu button must hide
 * and show the footer once its animation time has passed.
 */
package com.telvito.live.android.glassradar.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.telvito.live.android.glassradar.AppTestBase;
import com.telvito.live.android.glassradar.R;
import com.telvito.live.android.glassradar.activity.HistoryScreenActivity;
import com.telvito.live.android.glassradar.activity.OnSaleActivity;
import com.telvito.live.android.glassradar.activity.OnSoldActivity;
import com.telvito.live.android.glassradar.activity.VRMSearchScreenActivity;
import com.telvito.live.android.glassradar.activity.VRMSummeryScreen;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

/** Issue 5, job 4: the footer menu and the swipes between the screens that carry it. */
public class FooterSwipeTest extends AppTestBase {

	@Before
	public void signedIn() throws Exception {
		signIn();
		Preferences.setGpsType(false);
		Preferences.setPostcode("SW1A 1AA");
	}

	private static VRMSearchScreenActivity searchScreen() {
		return Robolectric.buildActivity(VRMSearchScreenActivity.class, new Intent()).setup().get();
	}

	private static String next(Activity activity) {
		Intent intent = shadowOf(activity).getNextStartedActivity();
		// Like getNextStartedActivity, this consumes the intent, so each call sees only starts
		// made since the last one.
		return intent == null ? null : intent.getComponent().getClassName();
	}

	private static int[] centre(View view) {
		int[] at = new int[2];
		view.getLocationInWindow(at);
		// Window coordinates, the same space the activity's dispatchTouchEvent works in.
		return new int[] {at[0] + view.getWidth() / 2, at[1] + view.getHeight() / 2};
	}

	/** A finger put down on the view and lifted, through the activity's dispatchTouchEvent. */
	private static void tap(Activity activity, View view) {
		int[] c = centre(view);
		long t = SystemClock.uptimeMillis();
		// Down and up 50 ms apart at one point read as a tap; idling the main looper then runs the
		// click that the up event posts.
		activity.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, c[0], c[1], 0));
		activity.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, c[0], c[1], 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** A quick horizontal swipe across the screen at the height of the view (forward = finger right to left). */
	private static void swipe(Activity activity, View at, boolean forward) {
		// Forward runs from 80% to 20% of the window width in 40 ms, backward the reverse; in a
		// 1080 px wide window that is 864 px to 216 px.
		int width = activity.getWindow().getDecorView().getWidth();
		float y = centre(at)[1], from = forward ? width * 0.8f : width * 0.2f, to = forward ? width * 0.2f : width * 0.8f;
		long t = SystemClock.uptimeMillis();
		activity.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, from, y, 0));
		activity.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, (from + to) / 2, y, 0));
		activity.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, to, y, 0));
	}

	@Test
	public void menuSlidesTheFooterWhoseItemsOpenTheirScreens() {
		VRMSearchScreenActivity search = searchScreen();
		LinearLayout footer = (LinearLayout) search.findViewById(R.id.llFooter);
		assertEquals(5, footer.getChildCount());
		assertEquals(View.VISIBLE, footer.getVisibility());
		// without a summary only the history can be reached; the current screen is marked
		assertTrue(footer.getChildAt(0).isSelected());
		assertFalse(footer.getChildAt(1).isEnabled());
		assertFalse(footer.getChildAt(3).isEnabled());

		View menu = search.findViewById(R.id.btnMenu);
		menu.performClick();
		// A second of looper time lets the footer's slide finish before its visibility is read.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(View.GONE, footer.getVisibility());
		assertFalse(Utils.isMenuOpen);
		menu.performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(View.VISIBLE, footer.getVisibility());

		// Child 4 opens the history screen, and leaving through the footer finishes the search
		// screen.
		tap(search, footer.getChildAt(4));
		assertEquals(HistoryScreenActivity.class.getName(), next(search));
		assertTrue(search.isFinishing());
	}

	@Test
	public void swipeForwardOnTheSearchWithoutSummaryOpensHistory() {
		VRMSearchScreenActivity search = searchScreen();
		swipe(search, search.findViewById(R.id.chkUseMileage), true);
		assertEquals(HistoryScreenActivity.class.getName(), next(search));
	}

	@Test
	public void onTheSummarySwipesGoForwardToOnSaleAndBackToSearchAndTheFooterOpensSold() {
		VRMSearchScreenActivity search = searchScreen();
		((EditText) search.findViewById(R.id.edtRegNumber)).setText("FG61 HJK");
		((EditText) search.findViewById(R.id.edtMileage)).setText("30000");
		// A real tap on the find-value button, rather than the inherited helper, sends the search
		// through the full touch path.
		tap(search, search.findViewById(R.id.btnFindValue));
		VRMSummeryScreen summary = Robolectric.buildActivity(VRMSummeryScreen.class, waitForNextStarted(search)).setup().get();
		View description = summary.findViewById(R.id.txtVehicleDescription);

		// Each next() call consumes the intent, so the back-swipe check sees only the start made
		// by the second swipe.
		swipe(summary, description, true);
		assertEquals(OnSaleActivity.class.getName(), next(summary));
		swipe(summary, description, false);
		assertEquals(VRMSearchScreenActivity.class.getName(), next(summary));

		LinearLayout footer = (LinearLayout) summary.findViewById(R.id.llFooter);
		// On the summary the second footer item is the one marked current, and the fourth opens
		// the sold list.
		assertTrue(footer.getChildAt(1).isSelected());
		tap(summary, footer.getChildAt(3));
		assertEquals(OnSoldActivity.class.getName(), next(summary));

		// Once a summary exists, a forward swipe on a new search screen goes to the summary
		// instead of the history seen in the test above.
		VRMSearchScreenActivity again = searchScreen();
		swipe(again, again.findViewById(R.id.chkUseMileage), true);
		assertEquals(VRMSummeryScreen.class.getName(), next(again));
	}
}
