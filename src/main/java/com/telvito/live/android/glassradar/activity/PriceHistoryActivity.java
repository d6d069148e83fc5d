/*
 * Shows one vehicle's details and its price history, both read from a bean stored in Preferences.
 * onCreate loads that bean and closes the screen if it is missing or cannot be read. It then
 * builds the header and list adapter and fills the text fields. Stock days choose a coloured
 * calendar background, and the asking and spot prices give a difference shown in red or blue. The
 * other lifecycle methods run the Flurry session, close the screen on resume when login or
 * authentication fails, and request login again after the app goes to the background.
 */
package com.telvito.live.android.glassradar.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.style.BackgroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.telvito.live.android.glassradar.GlassRadarApp;
import com.telvito.live.android.glassradar.R;
import com.telvito.live.android.glassradar.adapter.PriceHistoryAdapter;
import com.telvito.live.android.glassradar.beans.OnSaleVehicleBean;
import com.telvito.live.android.glassradar.beans.PriceHistoryBean;
import com.telvito.live.android.glassradar.utils.AppConstants;
import com.telvito.live.android.glassradar.utils.Header;
import com.telvito.live.android.glassradar.utils.Preferences;
import com.telvito.live.android.glassradar.utils.Utils;
import com.valnerix.AndroidLog;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Locale;

public class PriceHistoryActivity extends Activity {

	private final String TAG = PriceHistoryActivity.class.getSimpleName();

	private ListView lstPriceHistory;
	private TextView txtCompnyName, txtDate, txtMileage, txtDays,
			txtAskPrice, txtSpotPrice, txtDiffPrice, txtDescription;
	private RelativeLayout rlDaysLabel, rlHeader;
	private Header header;
	/**
	 * Set in onCreate and cleared in onDestroy only by the instance that still owns it.
	 */
	public static PriceHistoryActivity priceHistoryActivity = null;
	private static PriceHistoryAdapter priceHistoryAdapter;

	/**
	 * Taken from the stored bean and handed to the adapter unchanged.
	 */
	private ArrayList<PriceHistoryBean> priceHistoryList;
	private OnSaleVehicleBean vehicleBean;
	private Button btnSeeAdvert;
	private int days;
	/**
	 * Decides only whether the advert button is visible.
	 */
	private boolean isFromOnSale;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Exposes this instance through a static field until it is destroyed.
		priceHistoryActivity = this;
		setContentView(R.layout.layout_price_history);
		try {
			// The getter can throw ClassNotFoundException or IOException, as the catches below
			// show, and it is called twice here: once to test and once to keep.
			if (Preferences.getPriceHistoryBean() != null) {
				vehicleBean = Preferences.getPriceHistoryBean();
				priceHistoryList = vehicleBean.getListPriceHistoryBean();
			} else {
				// Without a stored bean, or one that cannot be read (below), the screen closes.
				// The return skips the view setup, which reads vehicleBean.
				onBackPressed();
				return;
			}

			// The comparison ignores case, and a null screen value counts as not on-sale.
			if (Preferences.getSaleScreen() != null
					&& Preferences.getSaleScreen().equalsIgnoreCase(
							AppConstants.SCREENS.ON_SALE)) {
				isFromOnSale = true;
			} else {
				isFromOnSale = false;
			}
		} catch (ClassNotFoundException e) {
			AndroidLog.e(TAG,e.getStackTrace().toString());
			onBackPressed();
			return;
		} catch (IOException e) {
			AndroidLog.e(TAG,e.getStackTrace().toString());
			onBackPressed();
			return;
		}

		txtDescription = (TextView) findViewById(R.id.txtDescription);
		txtCompnyName = (TextView) findViewById(R.id.txtCompanyName);
		txtDate = (TextView) findViewById(R.id.txtDate);
		txtMileage = (TextView) findViewById(R.id.txtMilage);
		txtDays = (TextView) findViewById(R.id.txtDays);
		txtAskPrice = (TextView) findViewById(R.id.txtAskPrice);
		txtSpotPrice = (TextView) findViewById(R.id.txtSpotPrice);
		txtDiffPrice = (TextView) findViewById(R.id.txtDiffPrice);
		btnSeeAdvert = (Button) findViewById(R.id.btnSeeAdvert);

		lstPriceHistory = (ListView) findViewById(R.id.lstPriceHistory);
		rlDaysLabel = (RelativeLayout) findViewById(R.id.rlDaysLabel);
		rlHeader = (RelativeLayout) findViewById(R.id.rlHeader);
		// Header wraps rlHeader, so it must be created after that view is looked up.
		header = new Header(rlHeader, PriceHistoryActivity.this);
		// Shows the back label and title and hides the second button slot.
		header.setHeaderViews(View.VISIBLE, getResources().getString(R.string.str_back),
				View.GONE, null,
				getResources().getString(R.string.price_history_header), View.VISIBLE);

		// set price History on List view.
		priceHistoryAdapter = new PriceHistoryAdapter(this,
				R.layout.row_price_history, priceHistoryList);
		lstPriceHistory.setAdapter(priceHistoryAdapter);

		if (vehicleBean.getDescription() != null) {
			txtDescription.setText(vehicleBean.getDescription());
		}
		if (vehicleBean.getCompanyName() != null) {
			txtCompnyName.setText(vehicleBean.getCompanyName());
		}
		if (vehicleBean.getRegistrationDate() != null) {
			txtDate.setText(Utils.getFormatedDate(
					vehicleBean.getRegistrationDate(), "dd-MM-yyyy"));
		}
		if (vehicleBean.getMileage() != null) {
			// The SPANNABLE buffer type lets the text be cast to Spannable further down when the
			// background span is added.
			txtMileage.setText(
					Utils.getFormattedMileage(vehicleBean
							.getMileage()) + " m",
					TextView.BufferType.SPANNABLE);
		}

		if (vehicleBean.getStockDays() != null) {
			days = Integer.parseInt(vehicleBean.getStockDays());
			txtDays.setText(String.valueOf(days));

			// Bands work like this: 29 days gets green, 45 gets orange, 75 gets red, and 90 or
			// more gets black.
			if (days < 30) {
				rlDaysLabel
						.setBackgroundResource(R.drawable.ic_cal_green_small);
			} else if (days >= 30 && days <= 59) {
				rlDaysLabel.setBackgroundResource(R.drawable.ic_cal_org_small);
			} else if (days >= 60 && days <= 89) {
				rlDaysLabel.setBackgroundResource(R.drawable.ic_cal_red_small);
			} else {
				rlDaysLabel
						.setBackgroundResource(R.drawable.ic_cal_black_small);
			}

		}
		// A blank or "0" asking price, after trimming, counts as no price and clears the field.
		if (vehicleBean.getAskingPrice() != null
				&& !vehicleBean.getAskingPrice().trim()
						.equalsIgnoreCase("")
				&& !vehicleBean.getAskingPrice().trim()
						.equalsIgnoreCase("0")) {
			txtAskPrice.setText(getString(R.string.pound_sign)
					+ vehicleBean.getAskingPrice() + " ");
		} else {
			txtAskPrice.setText("");
		}
		if (vehicleBean.getSpotPrice() != null
				&& !vehicleBean.getSpotPrice().trim()
						.equalsIgnoreCase("")
				&& !vehicleBean.getSpotPrice().trim()
						.equalsIgnoreCase("0")) {
			// The spaces pad both sides so the background span below spreads past the digits; with
			// no usable spot price it shows "-" instead.
			txtSpotPrice.setText(" " + getString(R.string.pound_sign)
					+ vehicleBean.getSpotPrice() + " ",
					TextView.BufferType.SPANNABLE);
		} else {
			txtSpotPrice.setText("-", TextView.BufferType.SPANNABLE);
		}

		// This test excludes blank prices but not "0". For example, asking 12000 and spot 11500
		// gives "£500 " in red; asking 11000 and spot 11500 gives "£-500 " in blue; equal prices
		// give "£- " in blue.
		if (vehicleBean.getAskingPrice() != null && !vehicleBean.getAskingPrice().trim().equalsIgnoreCase("")
				&& vehicleBean.getSpotPrice() != null && !vehicleBean.getSpotPrice().trim().equalsIgnoreCase("")) {
			int priceDiff = Integer.parseInt(vehicleBean.getAskingPrice())
					- Integer.parseInt(vehicleBean.getSpotPrice());
			if (priceDiff != 0) {
				txtDiffPrice.setText(getString(R.string.pound_sign)
						+ priceDiff + " ");
			} else {
				txtDiffPrice.setText(getString(R.string.pound_sign)
						+ "- ");
			}

			if (priceDiff > 0) {
				txtDiffPrice.setTextColor(Color.RED);
			} else {
				txtDiffPrice.setTextColor(Color.BLUE);
			}
		}

		// Highlight the mileage and spot price backgrounds.
		String strMileage = txtMileage.getText().toString()
				.toLowerCase(Locale.ENGLISH);
		// The span runs from 0 to the full text length, so it also covers the " m" suffix.
		Spannable spanMileage = (Spannable) txtMileage.getText();
		spanMileage.setSpan(new BackgroundColorSpan(getResources().getColor(
				R.color.Black)), 0, strMileage.length(), 0);

		String strSpotPrice = txtSpotPrice.getText().toString()
				.toLowerCase(Locale.ENGLISH);
		// Colours the whole spot text, including its padding spaces or the "-" placeholder.
		Spannable spnSpotPrice = (Spannable) txtSpotPrice.getText();
		spnSpotPrice
				.setSpan(new BackgroundColorSpan(getResources().getColor(
						R.color.headerButtonTextColor)), 0,
						strSpotPrice.length(), 0);

		// set On Sale Advert Button.
		if (isFromOnSale) {
			btnSeeAdvert.setVisibility(View.VISIBLE);
		} else {
			// INVISIBLE hides the button but keeps its space in the layout.
			btnSeeAdvert.setVisibility(View.INVISIBLE);
		}

		// With no advert URL the listener is never attached, so a visible button does nothing when
		// tapped.
		if (vehicleBean.getAdvertisementUrl() != null) {
			btnSeeAdvert.setOnClickListener(onclick);
		}
	}

	/**
	 * Handles clicks by view id; only btnSeeAdvert does anything.
	 */
	View.OnClickListener onclick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btnSeeAdvert:
				// Open the advert page for this vehicle.
				Intent intent = new Intent(PriceHistoryActivity.this,
						AdvertActivity.class);
				// AdvertActivity gets the URL as an extra under the key "url".
				intent.putExtra("url", vehicleBean.getAdvertisementUrl());
				startActivity(intent);

				// Slides to the left on the way in; onBackPressed slides to the right on the way
				// out.
				overridePendingTransition(R.anim.swipe_left_new_activity,
						R.anim.swipe_left_current_activity);
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onStart() {
		super.onStart();

		// Starts a Flurry session here and ends it in onStop, logging the screen event on each
		// start.
		FlurryAgent.onStartSession(this);
		FlurryAgent.logEvent(AppConstants.FLURRY_KEYS.PRICE_CHANGE_HISTORY);
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Header stays null when onCreate returned early, so the check is needed.
		if (header != null)
			header.onResume(PriceHistoryActivity.this);

		// Close the screen unless logged in and authenticated.
		if (GlassRadarApp.checkLoginStatus()) {
			// Authentication is checked only when the login status passes; failing either one
			// finishes the activity.
			if (!GlassRadarApp.chekForAuthentication(this, null)) {
				finish();
			}
		} else {
			finish();
		}
	}

	@Override
	protected void onStop() {
		super.onStop();

		// Request login again once the app has gone to the background.
		if (GlassRadarApp.isApplicationBroughtToBackground()) {
			// Sets a flag in Preferences asking for login again.
			Preferences.setLoginRequsetStatus(true);
		}

		FlurryAgent.onEndSession(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// A newer instance may already have taken the static fields.
		if (priceHistoryActivity == this) {
			priceHistoryActivity = null;
			priceHistoryAdapter = null;
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		
		// Runs after super so the right-swipe animation replaces the default close transition.
		overridePendingTransition(R.anim.swipe_right_new_activity, R.anim.swipe_right_current_activity);
	}
}
