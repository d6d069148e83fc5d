/*
 * Fills a layout with five equal-width buttons, one per screen in SCREENS, and keeps them in step
 * with the hosting activity. The constructor clears the layout, builds the buttons and calls
 * onResume, which the host calls again when it resumes so selection and enabled states follow the
 * stored summary status. A tap starts the chosen screen with FLAG_ACTIVITY_CLEAR_TOP, picks the
 * slide animation from the two screens' positions in SCREENS, and finishes the host.
 */
package com.telvito.live.android.glassradar.utils;

import android.app.Activity;
import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.telvito.live.android.glassradar.R;
import com.telvito.live.android.glassradar.activity.HistoryScreenActivity;
import com.telvito.live.android.glassradar.activity.OnSaleActivity;
import com.telvito.live.android.glassradar.activity.OnSoldActivity;
import com.telvito.live.android.glassradar.activity.VRMSearchScreenActivity;
import com.telvito.live.android.glassradar.activity.VRMSummeryScreen;

/**
 * Footer menu: one item for each screen that carries the footer, in swipe order (VRM search,
 * summary, on sale, sold, history). The header's Menu button slides it in and out.
 */
public class Footer {

	/**
	 * Parallel arrays: index i pairs a screen with its label, and the index also sets the slide
	 * direction and whether a summary is needed (indices 1 to 3).
	 */
	private static final Class<?>[] SCREENS = { VRMSearchScreenActivity.class, VRMSummeryScreen.class, OnSaleActivity.class, OnSoldActivity.class, HistoryScreenActivity.class };
	private static final int[] LABELS = { R.string.str_vrmSearch, R.string.str_vrm_summary, R.string.str_on_sale, R.string.str_sold, R.string.str_history };

	private final Activity activity;
	private final Button[] items = new Button[SCREENS.length];

	public Footer(LinearLayout footerView, Activity activity) {
		this.activity = activity;
		// Removing old children first means a second Footer built on the same layout does not
		// double the row.
		footerView.removeAllViews();
		footerView.setOrientation(LinearLayout.HORIZONTAL);
		for (int i = 0; i < SCREENS.length; i++) {
			final Class<?> screen = SCREENS[i];
			Button item = new Button(activity);
			item.setText(LABELS[i]);
			item.setTextSize(11);
			item.setGravity(Gravity.CENTER);
			item.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					open(screen);
				}
			});
			// Width 0 with weight 1 shares the row evenly among the five buttons.
			footerView.addView(item, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
			items[i] = item;
		}
		onResume();
	}

	/**
	 * Marks the current screen and enables the summary-based screens only while a summary is loaded.
	 */
	public void onResume() {
		boolean summaryLoaded = Preferences.getSummaryStatus();
		for (int i = 0; i < SCREENS.length; i++) {
			boolean current = SCREENS[i].isInstance(activity);
			boolean needsSummary = i >= 1 && i <= 3;
			items[i].setSelected(current);
			// The current screen's item is selected but disabled. Example: on history with no
			// summary loaded, item 0 is enabled, items 1 to 3 are disabled, and item 4 is selected
			// and disabled.
			items[i].setEnabled(!current && (summaryLoaded || !needsSummary));
		}
	}

	private void open(Class<?> screen) {
		// This is -1 when the host is not in SCREENS, so any target then counts as higher and
		// slides left.
		int from = indexOf(activity.getClass());
		Intent intent = new Intent(activity, screen);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		activity.startActivity(intent);
		if (indexOf(screen) > from) {
			activity.overridePendingTransition(R.anim.swipe_left_new_activity, R.anim.swipe_left_current_activity);
		} else {
			activity.overridePendingTransition(R.anim.swipe_right_new_activity, R.anim.swipe_right_current_activity);
		}
		// The host closes, so Back from the new screen does not return to it.
		activity.finish();
	}

	private static int indexOf(Class<?> screen) {
		for (int i = 0; i < SCREENS.length; i++) {
			if (SCREENS[i] == screen) {
				return i;
			}
		}
		return -1;
	}
}
