/*
 * Shows the sold vehicles held in the stored VehicleBean and lets the user filter them by
 * similarity band (very high, high, medium, all), sort and text-filter them through a stored sort
 * keyword, and change the search radius. onResume checks login, then loadData restores the header
 * figures and band buttons from Preferences and, after a short delay, runs GetFilerList on a copy
 * of the list to build what the adapter shows. The band buttons, saleStatus and FILTERBY are
 * shared by loadData, the click listener and GetFilerList. A band or keyword change produces a new
 * FILTERBY string, and a new filter pass runs only when that string changes or, from loadData,
 * when the sold history is not yet marked loaded. Separately, price histories for vehicles lacking
 * one are fetched one request at a time through ListPriceHistoryData and onTaskComplete, and
 * stored in the database and in Preferences.
 */
package com.telvito.live.android.glassradar.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.telvito.live.android.glassradar.GlassRadarApp;
import com.telvito.live.android.glassradar.R;
import com.telvito.live.android.glassradar.adapter.OnSaleVehicleAdapter;
import com.telvito.live.android.glassradar.asynctask.CallSummaryWebServices;
import com.telvito.live.android.glassradar.beans.OnSaleVehicleBean;
import com.telvito.live.android.glassradar.beans.PriceHistoryBean;
import com.telvito.live.android.glassradar.beans.VehicleBean;
import com.telvito.live.android.glassradar.db.GlassDBHelper;
import com.telvito.live.android.glassradar.json.helper.JSONHelper;
import com.telvito.live.android.glassradar.listener.AsyncTaskCompleteListener;
import com.telvito.live.android.glassradar.listener.LoginTaskListener;
import com.telvito.live.android.glassradar.listener.WebServiceLoadCompleted;
import com.telvito.live.android.glassradar.utils.AppConstants;
import com.telvito.live.android.glassradar.utils.FlurryException;
import com.telvito.live.android.glassradar.utils.Footer;
import com.telvito.live.android.glassradar.utils.Header;
import com.telvito.live.android.glassradar.utils.Preferences;
import com.telvito.live.android.glassradar.utils.ServiceCallHelper;
import com.telvito.live.android.glassradar.utils.SimpleGestureFilter;
import com.telvito.live.android.glassradar.utils.Utils;
import com.valnerix.APIRequest;
import com.valnerix.AndroidLog;
import com.valnerix.ServiceResponse;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Map;

/**
 * Acts as the completion listener for its own ServiceCallHelper requests through onTaskComplete,
 * and as the swipe listener of SimpleGestureFilter through onSwipe.
 */
public class OnSoldActivity extends Activity implements AsyncTaskCompleteListener<ServiceResponse>, SimpleGestureFilter.SimpleGestureListener {

	private final String TAG = OnSoldActivity.class.getSimpleName();

	private TextView txtAvgDaysLabel, txtAvgDays, txtDistanceFrom, txtSortedBy, txtSortedByLbl;
	private TextView txt50, txt100, txt200, txtUK, txtMiles;
	private TextView txtNoVehicleFound;
	private ListView lstOnSoldVehicle;
	private LinearLayout llHeaderData, llSpotPrice, llFooter;
	private RelativeLayout rlHeader;
	private ImageButton btnGPS;
	private Button btnPinCode, btnVHigh, btnVHighCount, btnHigh, btnHighCount, btnMed, btnMedCount, btnAll, btnAllCount;
	private SeekBar seekBarDistance;

	private Footer footer;
	private Header header;
	/**
	 * Shallow copy of the bean's sold list. GetFilerList filters a further copy, and price
	 * histories are written into these same element objects.
	 */
	private ArrayList<OnSaleVehicleBean> vehicleList;
	private VehicleBean vehicleBean;
	private GlassDBHelper dbHelper;

	/**
	 * Null while the list is being scrolled (see the scroll listener); every use outside the
	 * assignments checks for null first.
	 */
	private SimpleGestureFilter gestureDetector;

	private CallSummaryWebServices callSummaryWebServices;
	/**
	 * Band selection table keyed by the band label strings (str_v_high, str_high, str_Med,
	 * str_all) with true or false values. It is restored from and saved to Preferences, and
	 * flattened into the part of FILTERBY after the '#'.
	 */
	private Hashtable<String, Boolean> saleStatus = null;

	/**
	 * Set to the latest instance in onCreate and cleared when that instance is destroyed.
	 */
	public static OnSoldActivity onSoldActivity = null;

	private ArrayList<PriceHistoryBean> priceHistoryList;
	private ProgressBar prgBar;
	private ProgressDialog progressDialog;
	private OnSaleVehicleAdapter adapter;

	/**
	 * Ids of the vehicles not marked as own vehicle whose price history is null or empty, in list
	 * order; they are requested one after another.
	 */
	private ArrayList<String> keys;
	/**
	 * Counts the price-history responses received since the chain began, starting from -1, so the
	 * first response makes it 0.
	 */
	private int priceHistroryCount = -1;
	private ServiceCallHelper serviceCallHelper;

	/**
	 * Last filter applied, as sort keyword + '#' + 'band=bool,band=bool'. It is compared
	 * case-insensitively to decide whether GetFilerList must run again; since every built string
	 * contains '#', the initial empty value never matches.
	 */
	private String FILTERBY = "";

	/**
	 * initViews reads the stored bean and wires the listeners; data is not loaded here but in
	 * onResume, which follows onCreate on every start.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		onSoldActivity = this;
		setContentView(R.layout.layout_onsale);
		dbHelper = new GlassDBHelper(this);
		initViews();
		gestureDetector = new SimpleGestureFilter(this, this);
	}

	/**
	 * Only a price-history request that is still running is paused, and its dialog closed unless
	 * the activity is finishing. The chain restarts from onResume, which rebuilds keys while the
	 * sold history is not marked loaded.
	 */
	@Override
	protected void onPause() {
		if (serviceCallHelper != null) {
			if (serviceCallHelper.getStatus() == AsyncTask.Status.RUNNING) {
				serviceCallHelper.onPause();
				if (progressDialog != null && progressDialog.isShowing() && !isFinishing())
					progressDialog.dismiss();
			}
		}
		super.onPause();
	}

	@Override
	protected void onStart() {
		super.onStart();
		FlurryAgent.onStartSession(this);
		FlurryAgent.logEvent(AppConstants.FLURRY_KEYS.SOLD);
	}

	/**
	 * When the whole app has gone to the background, the login-request flag is set so the next
	 * onResume takes the re-authentication branch.
	 */
	@Override
	protected void onStop() {
		super.onStop();
		if (GlassRadarApp.isApplicationBroughtToBackground())
			Preferences.setLoginRequsetStatus(true);

		FlurryAgent.onEndSession(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// A newer instance may already have taken the static field.
		if (onSoldActivity == this)
			onSoldActivity = null;
	}

	/**
	 * Runs the screen's loading on every return to the foreground. A failed login check or a
	 * failed authentication closes the screen. When the login-request flag is set, the
	 * price-history chain waits for the login task's callback; otherwise it starts right after
	 * loadData.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		if (header != null)
			header.onResume(this);
		if (!GlassRadarApp.checkLoginStatus()) {
			finish();
			return;
		}

		if (gestureDetector != null)
			gestureDetector.setEnabled(true);
		if (Preferences.getLoginRequestStatus()) {
			boolean isSummary = GlassRadarApp.chekForAuthentication(this, new LoginTaskListener() {

				@Override
				public void onLoginTaskCompelted() {
					// Restarts the price-history chain: the counter goes back to -1, keys gets
					// every vehicle not marked as own vehicle whose history is null or empty, and
					// the first key is requested. With no such vehicle nothing is sent.
					if (vehicleList != null && !Preferences.getSoldPriceHistryLoad()) {
						priceHistroryCount = -1;
						keys = new ArrayList<String>();
						for (int i = 0; i < vehicleList.size(); i++) {
							if (!vehicleList.get(i).getDataOrigin().equalsIgnoreCase(getString(R.string.str_ownvehicle))) {
								if (vehicleList.get(i).getListPriceHistoryBean() == null) {
									keys.add(vehicleList.get(i).getVehicleId());
								} else if (vehicleList.get(i).getListPriceHistoryBean() != null && vehicleList.get(i).getListPriceHistoryBean().size() == 0) {
									keys.add(vehicleList.get(i).getVehicleId());
								}
							}
						}
						if (keys.size() > 0)
							ListPriceHistoryData(keys.get(0));
					}
				}
			});
			if (isSummary) {
				// The footer is created only when none exists yet, and its visibility follows the
				// shared Utils.isMenuOpen flag.
				if (footer != null)
					footer.onResume();
				else
					footer = new Footer(llFooter, this);
				if (Utils.isMenuOpen) {
					llFooter.setVisibility(View.VISIBLE);
				} else
					llFooter.setVisibility(View.GONE);
				loadData();
			} else {
				finish();
			}
		} else {
			if (!GlassRadarApp.chekForAuthentication(this, null)) {
				finish();
			} else {
				if (footer != null)
					footer.onResume();
				else
					footer = new Footer(llFooter, this);
				if (Utils.isMenuOpen) {
					llFooter.setVisibility(View.VISIBLE);
				} else
					llFooter.setVisibility(View.GONE);
				loadData();
				// Same key rebuild as in the login callback, run here directly because no login
				// task is pending.
				if (vehicleList != null && !Preferences.getSoldPriceHistryLoad()) {
					priceHistroryCount = -1;
					keys = new ArrayList<String>();
					for (int i = 0; i < vehicleList.size(); i++) {
						if (!vehicleList.get(i).getDataOrigin().equalsIgnoreCase(getString(R.string.str_ownvehicle))) {
							if (vehicleList.get(i).getListPriceHistoryBean() == null) {
								keys.add(vehicleList.get(i).getVehicleId());
							} else if (vehicleList.get(i).getListPriceHistoryBean() != null && vehicleList.get(i).getListPriceHistoryBean().size() == 0) {
								keys.add(vehicleList.get(i).getVehicleId());
							}
						}
					}
					if (keys.size() > 0)
						ListPriceHistoryData(keys.get(0));
				}
			}
		}
	}

	/**
	 * Reads the stored VehicleBean and copies its sold list, then binds views, header, footer and
	 * listeners. If reading the bean fails, the exception is logged and vehicleBean and
	 * vehicleList stay null, which makes loadData and ListPriceHistoryData return at once.
	 */
	private void initViews() {

		try {
			vehicleBean = Preferences.getVehicleBean();
			vehicleList = (ArrayList<OnSaleVehicleBean>) vehicleBean.getListOnSoldVehicleBeans().clone();
		} catch (ClassNotFoundException e) {
			AndroidLog.e(TAG, e.getStackTrace().toString());
		} catch (IOException e) {
			AndroidLog.e(TAG, e.getStackTrace().toString());
		}

		txtAvgDaysLabel = (TextView) findViewById(R.id.txtAvgDaysLabel);
		txtAvgDays = (TextView) findViewById(R.id.txtAvgDays);
		txtDistanceFrom = (TextView) findViewById(R.id.txtDistanceFrom);
		txtSortedBy = (TextView) findViewById(R.id.txtSortedBy);
		txtSortedByLbl = (TextView) findViewById(R.id.txtSortedByLbl);

		txt50 = (TextView) findViewById(R.id.txt50);
		txt100 = (TextView) findViewById(R.id.txt100);
		txt200 = (TextView) findViewById(R.id.txt200);

		txtUK = (TextView) findViewById(R.id.txtUK);
		txtMiles = (TextView) findViewById(R.id.txtMiles);
		txtNoVehicleFound = (TextView) findViewById(R.id.txtNoVehicleFound);

		btnPinCode = (Button) findViewById(R.id.btnPinCode);
		btnVHigh = (Button) findViewById(R.id.btnVHigh);
		btnVHighCount = (Button) findViewById(R.id.btnVHighCount);
		btnHigh = (Button) findViewById(R.id.btnHigh);
		btnHighCount = (Button) findViewById(R.id.btnHighCount);
		btnMed = (Button) findViewById(R.id.btnMed);
		btnMedCount = (Button) findViewById(R.id.btnMedCount);
		btnAll = (Button) findViewById(R.id.btnAll);
		btnAllCount = (Button) findViewById(R.id.btnAllCount);
		btnGPS = (ImageButton) findViewById(R.id.btnGPS);
		lstOnSoldVehicle = (ListView) findViewById(R.id.lstOnSaleVehicle);
		prgBar = (ProgressBar) findViewById(R.id.prgBar);

		llHeaderData = (LinearLayout) findViewById(R.id.llHeaderData);

		llSpotPrice = (LinearLayout) findViewById(R.id.llSpotPrice);
		llFooter = (LinearLayout) findViewById(R.id.llFooter);
		rlHeader = (RelativeLayout) findViewById(R.id.rlHeader);
		seekBarDistance = (SeekBar) findViewById(R.id.seekBarDistance);
		seekBarDistance.setOnSeekBarChangeListener(seekBarChangeListener);

		llHeaderData.setBackgroundColor(getResources().getColor(R.color.bg_onsold));

		txtDistanceFrom.setTextColor(getResources().getColor(R.color.White));
		txtSortedBy.setTextColor(getResources().getColor(R.color.White));
		txtSortedByLbl.setTextColor(getResources().getColor(R.color.White));

		txt50.setTextColor(getResources().getColor(R.color.White));
		txt100.setTextColor(getResources().getColor(R.color.White));
		txt200.setTextColor(getResources().getColor(R.color.White));

		txtUK.setTextColor(getResources().getColor(R.color.White));
		txtMiles.setTextColor(getResources().getColor(R.color.White));

		footer = new Footer(llFooter, this);
		header = new Header(rlHeader, this);
		header.setHeaderViews(View.VISIBLE, getResources().getString(R.string.str_menu), View.VISIBLE, getResources().getString(R.string.str_sort), getResources().getString(R.string.str_sold), View.VISIBLE);
		header.setFooterView(llFooter);

		btnVHigh.setOnClickListener(onclick);
		btnHigh.setOnClickListener(onclick);
		btnMed.setOnClickListener(onclick);
		btnAll.setOnClickListener(onclick);
		btnPinCode.setOnClickListener(onclick);
		llSpotPrice.setOnClickListener(onclick);
		btnGPS.setOnClickListener(onclick);
		// The list stays invisible until GetFilerList's onPostExecute fills it and shows it.
		lstOnSoldVehicle.setVisibility(View.INVISIBLE);
		lstOnSoldVehicle.setSmoothScrollbarEnabled(true);
		lstOnSoldVehicle.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
				// A row opens the price-history screen only when Utils.lockedView accepts the
				// tapped view and the company name is not "YOUR CAR". The chosen bean and the
				// source screen are passed through Preferences, not through the intent.
				if (Utils.lockedView(view)) {
					OnSaleVehicleBean vehicleBean = (OnSaleVehicleBean) lstOnSoldVehicle.getAdapter().getItem(pos);
					try {
						if (!vehicleBean.getCompanyName().equalsIgnoreCase("YOUR CAR")) {
							Intent intent = new Intent(OnSoldActivity.this, PriceHistoryActivity.class);
							Preferences.setPriceHistoryBean(vehicleBean);
							Preferences.setSaleScreen(AppConstants.SCREENS.ON_SOLD);
							startActivity(intent);
							overridePendingTransition(R.anim.swipe_left_new_activity, R.anim.swipe_left_current_activity);
						}
					} catch (Exception e) {
						AndroidLog.e(TAG, e.getStackTrace().toString());
					}
				}
			}
		});

		lstOnSoldVehicle.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// While the list is flung or dragged, the detector is dropped, so
				// dispatchTouchEvent passes no events to swipe detection. When scrolling stops, a
				// fresh enabled detector replaces it.
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
					gestureDetector = new SimpleGestureFilter(OnSoldActivity.this, OnSoldActivity.this);
					gestureDetector.setEnabled(true);
				}
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING || scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
					gestureDetector = null;
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

			}
		});

		// The progress bar gets a fixed square pixel size for each exact density bucket, for
		// example 48x48 at medium and 96x96 at extra high; any other density keeps the size from
		// the layout.
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);

		if (metrics.densityDpi == DisplayMetrics.DENSITY_HIGH) {
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(72, 72);
			params.addRule(RelativeLayout.CENTER_IN_PARENT);
			prgBar.setLayoutParams(params);
		} else if (metrics.densityDpi == DisplayMetrics.DENSITY_LOW) {
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(36, 36);
			params.addRule(RelativeLayout.CENTER_IN_PARENT);
			prgBar.setLayoutParams(params);
		} else if (metrics.densityDpi == DisplayMetrics.DENSITY_MEDIUM) {
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(48, 48);
			params.addRule(RelativeLayout.CENTER_IN_PARENT);
			prgBar.setLayoutParams(params);
		} else if (metrics.densityDpi == DisplayMetrics.DENSITY_TV) {
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(86, 86);
			params.addRule(RelativeLayout.CENTER_IN_PARENT);
			prgBar.setLayoutParams(params);
		} else if (metrics.densityDpi == DisplayMetrics.DENSITY_XHIGH) {
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(96, 96);
			params.addRule(RelativeLayout.CENTER_IN_PARENT);
			prgBar.setLayoutParams(params);
		} else if (metrics.densityDpi == DisplayMetrics.DENSITY_XXHIGH) {
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(144, 144);
			params.addRule(RelativeLayout.CENTER_IN_PARENT);
			prgBar.setLayoutParams(params);
		}
	}

	/**
	 * Every touch goes to the gesture filter first, when one exists, and is then dispatched
	 * normally, so swipes are seen even over the list; the return value is the normal dispatch
	 * result.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (gestureDetector != null) {
			if (ev != null)
				gestureDetector.onTouchEvent(ev);
		}
		return super.dispatchTouchEvent(ev);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(R.anim.swipe_right_new_activity, R.anim.swipe_right_current_activity);
	}

	/**
	 * Refreshes the header figures and band buttons from vehicleBean and Preferences, then posts
	 * the filter pass. The search radius, the selling-time category and each similarity category
	 * must be numeric strings, because Integer.parseInt is applied to them without a catch.
	 */
	private void loadData() {
		if (vehicleBean == null)
			return;

		// Coming from history, the bean's UseGps value decides: "0" selects the GPS button and "1"
		// clears it. Any other case falls back to the GPS preference.
		if (Preferences.isFromHistory() && vehicleBean.getUseGps() != null && vehicleBean.getUseGps().equals("0")) {
			btnGPS.setSelected(true);
		} else if (Preferences.isFromHistory() && vehicleBean.getUseGps() != null && vehicleBean.getUseGps().equals("1")) {
			btnGPS.setSelected(false);
		} else {
			if (Preferences.getGpsType())
				btnGPS.setSelected(true);
			else
				btnGPS.setSelected(false);
		}

		if (Preferences.isFromHistory()) {
			btnPinCode.setText(vehicleBean.getCustomPostCode());
		} else {
			btnPinCode.setText(Preferences.getPostcode());
		}
		// Radius to slider step: 50 gives 0, 100 gives 1, 200 gives 2 and 999 gives 3; any other
		// number leaves the slider where it was.
		if (vehicleBean.getSearchRadius() != null && !vehicleBean.getSearchRadius().equalsIgnoreCase("")) {
			if (Integer.parseInt(vehicleBean.getSearchRadius()) == 50) {
				seekBarDistance.setProgress(0);
			} else if (Integer.parseInt(vehicleBean.getSearchRadius()) == 100) {
				seekBarDistance.setProgress(1);
			} else if (Integer.parseInt(vehicleBean.getSearchRadius()) == 200) {
				seekBarDistance.setProgress(2);
			} else if (Integer.parseInt(vehicleBean.getSearchRadius()) == 999) {
				seekBarDistance.setProgress(3);
			}
		}

		// Both the category and the average time must be non-empty. Category 1 to 4 picks the
		// calendar icon colour, and any other number keeps the current background.
		if (vehicleBean.getSellingTimeCategory() != null && !vehicleBean.getSellingTimeCategory().equalsIgnoreCase("") && vehicleBean.getAvgSellingTime() != null && !vehicleBean.getAvgSellingTime().equalsIgnoreCase("")) {
			txtAvgDays.setText(vehicleBean.getAvgSellingTime());

			if (Integer.parseInt(vehicleBean.getSellingTimeCategory()) == 1) {
				txtAvgDaysLabel.setBackgroundResource(R.drawable.ic_cal_green_big);
			} else if (Integer.parseInt(vehicleBean.getSellingTimeCategory()) == 2) {
				txtAvgDaysLabel.setBackgroundResource(R.drawable.ic_cal_org_big);
			} else if (Integer.parseInt(vehicleBean.getSellingTimeCategory()) == 3) {
				txtAvgDaysLabel.setBackgroundResource(R.drawable.ic_cal_red_big);
			} else if (Integer.parseInt(vehicleBean.getSellingTimeCategory()) == 4) {
				txtAvgDaysLabel.setBackgroundResource(R.drawable.ic_cal_black_big);
			}
		}
		// Counts per similarity category over the bean's own sold list, not vehicleList.
		// Categories other than 1, 2 and 3 are counted nowhere, so all can be less than the list
		// size; for example, categories 1, 1, 3, 4 give vHigh 2, med 1 and all 3.
		int vHigh = 0, high = 0, med = 0, all = 0;

		for (int iCount = 0; iCount < vehicleBean.getListOnSoldVehicleBeans().size(); iCount++) {
			if (Integer.parseInt(vehicleBean.getListOnSoldVehicleBeans().get(iCount).getSimilarityCategory()) == 1) {
				vHigh++;
				all++;
			} else if (Integer.parseInt(vehicleBean.getListOnSoldVehicleBeans().get(iCount).getSimilarityCategory()) == 2) {
				high++;
				all++;
			} else if (Integer.parseInt(vehicleBean.getListOnSoldVehicleBeans().get(iCount).getSimilarityCategory()) == 3) {
				med++;
				all++;
			}
		}
		// Only the part before the first comma of the sort keyword is shown; for example,
		// "A-B,text" displays "A-B".
		if (Preferences.getSortKeyword() != null && !Preferences.getSortKeyword().equalsIgnoreCase("")) {
			if (Preferences.getSortKeyword().contains(",")) {
				String[] sortKeywordParts = Preferences.getSortKeyword().split(",");
				txtSortedBy.setText(sortKeywordParts[0]);
			} else {
				String[] sortKeywordParts = { Preferences.getSortKeyword() };
				txtSortedBy.setText(sortKeywordParts[0]);
			}
		}
		try {
			saleStatus = Preferences.getSortStatus();
		} catch (ClassNotFoundException e) {
			AndroidLog.e(TAG, e.getStackTrace().toString());
		} catch (IOException e) {
			AndroidLog.e(TAG, e.getStackTrace().toString());
		}

		// With two or more entries, each key present selects its button and clears the bands that
		// are not present, and All is cleared. Only the keys count here; the stored true or false
		// values are ignored.
		if (saleStatus != null && saleStatus.size() > 1) {
			Enumeration<String> saleKeys = saleStatus.keys();
			while (saleKeys.hasMoreElements()) {
				String key = saleKeys.nextElement();
				if (key.equals(getString(R.string.str_v_high))) {
					btnVHigh.setSelected(true);
					if (!saleStatus.containsKey(getString(R.string.str_high))) {
						btnHigh.setSelected(false);
					}
					if (!saleStatus.containsKey(getString(R.string.str_Med))) {
						btnMed.setSelected(false);
					}
					btnAll.setSelected(false);
				} else if (key.equals(getString(R.string.str_high))) {
					if (!saleStatus.containsKey(getString(R.string.str_v_high))) {
						btnVHigh.setSelected(false);
					}
					btnHigh.setSelected(true);
					if (!saleStatus.containsKey(getString(R.string.str_Med))) {
						btnMed.setSelected(false);
					}
					btnAll.setSelected(false);
				} else if (key.equals(getString(R.string.str_Med))) {
					if (!saleStatus.containsKey(getString(R.string.str_v_high))) {
						btnVHigh.setSelected(false);
					}
					if (!saleStatus.containsKey(getString(R.string.str_high))) {
						btnHigh.setSelected(false);
					}
					btnMed.setSelected(true);
					btnAll.setSelected(false);
				}
			}
		} else if (saleStatus != null && saleStatus.size() == 1) {
			// A single entry restores one state. all=true or all=false sets all four buttons
			// alike. A single band key set to true selects only that band, while false clears it
			// and also clears All when the other two bands are off.
			if (saleStatus.containsKey(getString(R.string.str_all))) {
				if (saleStatus.get(getString(R.string.str_all)).booleanValue()) {
					setAllStatus(true);
				} else {
					setAllStatus(false);
				}
			} else if (saleStatus.containsKey(getString(R.string.str_v_high))) {
				if (saleStatus.get(getString(R.string.str_v_high)).booleanValue()) {
					btnVHigh.setSelected(true);
					btnHigh.setSelected(false);
					btnMed.setSelected(false);
					btnAll.setSelected(false);
				} else {
					btnVHigh.setSelected(false);
					if (!btnHigh.isSelected() && !btnMed.isSelected())
						btnAll.setSelected(false);
				}
			} else if (saleStatus.containsKey(getString(R.string.str_high))) {
				if (saleStatus.get(getString(R.string.str_high)).booleanValue()) {
					btnVHigh.setSelected(false);
					btnHigh.setSelected(true);
					btnMed.setSelected(false);
					btnAll.setSelected(false);
				} else {
					btnHigh.setSelected(false);
					if (!btnVHigh.isSelected() && !btnMed.isSelected())
						btnAll.setSelected(false);
				}
			} else if (saleStatus.containsKey(getString(R.string.str_Med))) {
				if (saleStatus.get(getString(R.string.str_Med)).booleanValue()) {
					btnVHigh.setSelected(false);
					btnHigh.setSelected(false);
					btnMed.setSelected(true);
					btnAll.setSelected(false);
				} else {
					btnMed.setSelected(false);
					if (!btnVHigh.isSelected() && !btnHigh.isSelected())
						btnAll.setSelected(false);
				}
			}
		} else if (saleStatus == null || (saleStatus != null && saleStatus.size() == 0)) {
			// With no stored table, a new empty one is started and every button is selected. With
			// no entries, sort below stays "", so FILTERBY ends in "#". String.split then drops
			// the trailing empty string, and GetFilerList sees one part and keeps every vehicle.
			saleStatus = new Hashtable<String, Boolean>();
			setAllStatus(true);
		}
		btnVHighCount.setText(Integer.toString(vHigh));
		btnHighCount.setText(Integer.toString(high));
		btnMedCount.setText(Integer.toString(med));
		btnAllCount.setText(Integer.toString(all));
		// The filter pass is posted 10 ms later on the UI thread's queue through the list view, so
		// it runs after the current resume work has finished.
		lstOnSoldVehicle.postDelayed(new Runnable() {

			@Override
			public void run() {
				if (vehicleList != null && vehicleList.size() != 0) {
					try {
						// Flattens the table to "key=value,key=value" in the Hashtable's
						// enumeration order and saves the table. GetFilerList runs when the result
						// differs from the last FILTERBY or when the sold price history is not yet
						// marked loaded.
						String sort = "";
						Enumeration<String> saleKeys = saleStatus.keys();

						try {
							Preferences.setSortStatus(saleStatus);
							while (saleKeys.hasMoreElements()) {
								String key = saleKeys.nextElement();
								if (sort.equals("")) {
									sort = key + "=" + saleStatus.get(key);
								} else
									sort = sort + "," + key + "=" + saleStatus.get(key);
							}
						} catch (Exception e) {
							AndroidLog.e(TAG, e.getStackTrace().toString());
						}
						if (!FILTERBY.equalsIgnoreCase(Preferences.getSortKeyword() + "#" + sort) || !Preferences.getSoldPriceHistryLoad()) {
							FILTERBY = Preferences.getSortKeyword() + "#" + sort;
							new GetFilerList().execute("");
						}
					} catch (Exception e) {
						AndroidLog.e(TAG, e.getStackTrace().toString());
					}
				} else {
					// With no sold vehicles, the empty message replaces both the list and the
					// spinner.
					txtNoVehicleFound.setVisibility(View.VISIBLE);
					prgBar.setVisibility(View.GONE);
					lstOnSoldVehicle.setVisibility(View.GONE);
				}
			}
		}, 10);
	}

	/**
	 * Sets all four band buttons to the same state; saleStatus is not touched, so callers update
	 * it themselves.
	 */
	private void setAllStatus(boolean status) {
		btnVHigh.setSelected(status);
		btnHigh.setSelected(status);
		btnMed.setSelected(status);
		btnAll.setSelected(status);
	}

	/**
	 * The band buttons toggle and keep saleStatus in step with them, then reapply the filter. The
	 * postcode and GPS buttons open the location screen, and the spot-price row opens the sort
	 * screen.
	 */
	View.OnClickListener onclick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			switch (v.getId()) {
			case R.id.btnVHigh:
			case R.id.btnHigh:
			case R.id.btnMed:
			case R.id.btnAll:
				// Turning Very High on: if High and Medium are already on, the three bands equal
				// All, so the table becomes only all=true; otherwise any all entry is removed and
				// vHigh=true is added. Turning it off: with both others on, they are written as
				// two true entries; with both off, the table becomes all=false; with one on, the
				// table holds only that band.
				if (v.getId() == R.id.btnVHigh) {
					if (!btnVHigh.isSelected()) {
						btnVHigh.setSelected(true);
						if (btnHigh.isSelected() && btnMed.isSelected()) {
							btnAll.setSelected(true);
							saleStatus.clear();
							saleStatus.put(getString(R.string.str_all), true);
						} else {
							if (saleStatus.containsKey(getString(R.string.str_all))) {
								saleStatus.remove(getString(R.string.str_all));
							}
							saleStatus.put(getString(R.string.str_v_high), true);
						}
					} else {
						btnVHigh.setSelected(false);
						if (btnHigh.isSelected() && btnMed.isSelected()) {
							btnAll.setSelected(false);
							if (saleStatus.containsKey(getString(R.string.str_all))) {
								saleStatus.remove(getString(R.string.str_all));
							}
							saleStatus.put(getString(R.string.str_high), true);
							saleStatus.put(getString(R.string.str_Med), true);
						} else if (!btnHigh.isSelected() && !btnMed.isSelected()) {
							btnAll.setSelected(false);
							saleStatus.clear();
							saleStatus.put(getString(R.string.str_all), false);
						} else {
							saleStatus.clear();
							if (btnHigh.isSelected()) {
								saleStatus.put(getString(R.string.str_high), true);
							} else if (btnMed.isSelected()) {
								saleStatus.put(getString(R.string.str_Med), true);
							}
							btnAll.setSelected(false);
						}
					}
				} else if (v.getId() == R.id.btnHigh) {
					// Same rules for High, with Very High and Medium as the other two bands.
					if (!btnHigh.isSelected()) {
						btnHigh.setSelected(true);
						if (btnVHigh.isSelected() && btnMed.isSelected()) {
							btnAll.setSelected(true);
							saleStatus.clear();
							saleStatus.put(getString(R.string.str_all), true);
						} else {
							if (saleStatus.containsKey(getString(R.string.str_all))) {
								saleStatus.remove(getString(R.string.str_all));
							}
							saleStatus.put(getString(R.string.str_high), true);
						}
					} else {
						btnHigh.setSelected(false);

						if (btnVHigh.isSelected() && btnMed.isSelected()) {
							btnAll.setSelected(false);
							if (saleStatus.containsKey(getString(R.string.str_all))) {
								saleStatus.remove(getString(R.string.str_all));
							}
							saleStatus.put(getString(R.string.str_v_high), true);
							saleStatus.put(getString(R.string.str_Med), true);
						} else if (!btnVHigh.isSelected() && !btnMed.isSelected()) {
							btnAll.setSelected(false);
							saleStatus.clear();
							saleStatus.put(getString(R.string.str_all), false);
						} else {
							saleStatus.clear();
							if (btnVHigh.isSelected()) {
								saleStatus.put(getString(R.string.str_v_high), true);
							} else if (btnMed.isSelected()) {
								saleStatus.put(getString(R.string.str_Med), true);
							}
							btnAll.setSelected(false);
						}
					}
				} else if (v.getId() == R.id.btnMed) {
					// Same rules for Medium, with Very High and High as the other two bands.
					if (!btnMed.isSelected()) {
						btnMed.setSelected(true);
						if (btnVHigh.isSelected() && btnHigh.isSelected()) {
							btnAll.setSelected(true);
							saleStatus.clear();
							saleStatus.put(getString(R.string.str_all), true);
						} else {
							if (saleStatus.containsKey(getString(R.string.str_all))) {
								saleStatus.remove(getString(R.string.str_all));
							}
							saleStatus.put(getString(R.string.str_Med), true);
						}
					} else {
						btnMed.setSelected(false);

						if (btnVHigh.isSelected() && btnHigh.isSelected()) {
							btnAll.setSelected(false);
							if (saleStatus.containsKey(getString(R.string.str_all))) {
								saleStatus.remove(getString(R.string.str_all));
							}
							saleStatus.put(getString(R.string.str_high), true);
							saleStatus.put(getString(R.string.str_v_high), true);
						} else if (!btnVHigh.isSelected() && !btnHigh.isSelected()) {
							btnAll.setSelected(false);
							saleStatus.clear();
							saleStatus.put(getString(R.string.str_all), false);
						} else {
							saleStatus.clear();
							if (btnVHigh.isSelected()) {
								saleStatus.put(getString(R.string.str_v_high), true);
							} else if (btnHigh.isSelected()) {
								saleStatus.put(getString(R.string.str_high), true);
							}
							btnAll.setSelected(false);
						}
					}
				} else if (v.getId() == R.id.btnAll) {
					// All switches every band button together and replaces the table with the
					// single all entry.
					if (!btnAll.isSelected()) {
						setAllStatus(true);
						saleStatus.clear();
						saleStatus.put(getString(R.string.str_all), true);
					} else {
						setAllStatus(false);
						saleStatus.clear();
						saleStatus.put(getString(R.string.str_all), false);
					}
				}

				// Same flatten-and-compare step as in loadData, except that here the filter reruns
				// only when FILTERBY changed, whatever the state of the history flag.
				if (vehicleList != null && vehicleList.size() != 0) {
					String sort = "";
					Enumeration<String> saleKeys = saleStatus.keys();
					try {
						Preferences.setSortStatus(saleStatus);
						while (saleKeys.hasMoreElements()) {
							String key = saleKeys.nextElement();
							if (sort.equals("")) {
								sort = key + "=" + saleStatus.get(key);
							} else
								sort = sort + "," + key + "=" + saleStatus.get(key);
						}
					} catch (Exception e) {
						AndroidLog.e(TAG, e.getStackTrace().toString());
					}
					if (!FILTERBY.equalsIgnoreCase(Preferences.getSortKeyword() + "#" + sort)) {
						FILTERBY = Preferences.getSortKeyword() + "#" + sort;
						new GetFilerList().execute("");
					}
				} else {
					txtNoVehicleFound.setVisibility(View.VISIBLE);
					lstOnSoldVehicle.setVisibility(View.GONE);
				}
				break;
			case R.id.btnPinCode:
			case R.id.btnGPS:
				// Both the postcode and GPS buttons lead to the same location screen; loadData
				// rereads the postcode text from Preferences when this screen resumes.
				Intent intent = new Intent(OnSoldActivity.this, LocationScreenActivity.class);
				startActivity(intent);
				break;
			case R.id.llSpotPrice:
				Intent intentSort = new Intent(OnSoldActivity.this, SelectionSortActivity.class);
				startActivity(intentSort);
				overridePendingTransition(R.anim.swipe_left_new_activity, R.anim.swipe_left_current_activity);
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Slider steps 0 to 3 map to the radius strings str_50, str_100, str_200 and str_999, which
	 * are saved as the local distance when the thumb is released. Step 3 is reported to Flurry as
	 * "Country".
	 */
	SeekBar.OnSeekBarChangeListener seekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			int progress = seekBar.getProgress();
			String strProgressValue = "";

			if (progress == 0) {
				Preferences.setLocalDistance(getString(R.string.str_50));
				strProgressValue = getString(R.string.str_50);
			} else if (progress == 1) {
				Preferences.setLocalDistance(getString(R.string.str_100));
				strProgressValue = getString(R.string.str_100);
			} else if (progress == 2) {
				Preferences.setLocalDistance(getString(R.string.str_200));
				strProgressValue = getString(R.string.str_200);
			} else if (progress == 3) {
				Preferences.setLocalDistance(getString(R.string.str_999));
				strProgressValue = "Country";
			}
			// The summary request is built on every release but is sent only when the radius
			// changed, as checked below.
			callSummaryWebServices = new CallSummaryWebServices(OnSoldActivity.this, vehicleBean, new WebServiceLoadCompleted() {

				@Override
				public void onLoadDataCompleted(VehicleBean vBean) {
					if (gestureDetector != null)
						gestureDetector.setEnabled(true);
					try {
						Preferences.setSalePriceHistryLoad(false);
						Preferences.setSoldPriceHistryLoad(false);
						Preferences.setVehicleBean(vBean);
						Preferences.setSummaryStatus(true);
						dbHelper.updateVehicleDetail(vBean);
					} catch (IOException e) {
						AndroidLog.e(TAG, e.getStackTrace().toString());
					}
					vehicleList = (ArrayList<OnSaleVehicleBean>) vBean.getListOnSoldVehicleBeans().clone();

					OnSoldActivity.this.onResume();
				}

				@Override
				public void onErrorToLoadData() {
					// The new radius was not loaded: swipes come back on, and the slider and the
					// saved distance go back to the vehicle's radius.
					if (gestureDetector != null)
						gestureDetector.setEnabled(true);
					Preferences.setLocalDistance(vehicleBean.getSearchRadius());
					loadData();
				}
			});

			// The summary service is called only when the chosen radius differs from the bean's,
			// or the bean has none. Otherwise the filter disabled in onStartTrackingTouch is
			// re-enabled. Both values must parse as ints.
			if (vehicleBean.getSearchRadius() == null || vehicleBean.getSearchRadius().equalsIgnoreCase("") || Integer.parseInt(vehicleBean.getSearchRadius()) != Integer.parseInt(Preferences.getLocalDistance())) {
				Map<String, String> map = new HashMap<String, String>();
				map.put(AppConstants.FLURRY_KEYS.RADIUS, strProgressValue);
				map.put(AppConstants.FLURRY_KEYS.FROM_SCREEN, "Sold");
				FlurryAgent.logEvent(AppConstants.FLURRY_KEYS.CHANGE_RADIUS, map);
				callSummaryWebServices.executeRequest(true);
			} else {
				if (gestureDetector != null)
					gestureDetector.setEnabled(true);
			}
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
			if (gestureDetector != null)
				gestureDetector.setEnabled(false);
		}

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		}
	};

	/**
	 * Requests the price history of one vehicle by posting a JSON map with DataOrigin
	 * "VehicleDeleted" and the vehicle id to the list-price-history endpoint. The method name
	 * passed to the helper is the endpoint name, a comma and the id; onTaskComplete uses it to
	 * learn which vehicle a response belongs to.
	 */
	private void ListPriceHistoryData(String vehicleId) {
		if (vehicleBean == null || vehicleList == null)
			return;

		if (vehicleList.size() > 0) {
			HashMap<String, Object> values = new HashMap<String, Object>();
			values.put(ONSOLD.DATAORIGIN, "VehicleDeleted");
			values.put(ONSOLD.VEHICLEID, vehicleId);

			APIRequest apiRequest = new APIRequest(AppConstants.BASE_URL + AppConstants.LISTPRICEHISTORY + AppConstants.METHOD);
			apiRequest.setRequestMethod(APIRequest.RequestMethod.POST);
			apiRequest.addHeader("Content-Type", "application/json");
			apiRequest.setStringEntity(values);

			if (Utils.isOnline(OnSoldActivity.this)) {
				// One dialog is reused across the chain: it is created on first use and shown
				// again for each request unless the activity is finishing.
				if (progressDialog == null) {
					progressDialog = new ProgressDialog(OnSoldActivity.this);
					progressDialog.setMessage("Finding vehicle price\nhistory");
					progressDialog.setCancelable(false);
					if (!isFinishing()) {
						progressDialog.show();
					}
				} else {
					progressDialog.setMessage("Finding vehicle price\nhistory");
					progressDialog.setCancelable(false);
					if (!isFinishing()) {
						progressDialog.show();
					}
				}
				// A request that is still running is paused before the field is replaced, so
				// onPause and this check track only the newest helper.
				if (serviceCallHelper != null) {
					if (serviceCallHelper.getStatus() == AsyncTask.Status.RUNNING) {
						serviceCallHelper.onPause();
					}
				}
				serviceCallHelper = new ServiceCallHelper(OnSoldActivity.this, apiRequest, AppConstants.LISTPRICEHISTORY + "," + vehicleId, OnSoldActivity.this, null);

				serviceCallHelper.callServiceAsyncTask(false, progressDialog);
				FlurryAgent.logEvent(AppConstants.FLURRY_KEYS.WS_P + AppConstants.FLURRY_KEYS.LISTPRICEHISTORY, true);
			} else {
				// When offline, no request is sent and so no response arrives; the chain stops at
				// this key until onResume restarts it.
				if (progressDialog != null && progressDialog.isShowing() && !isFinishing())
					progressDialog.dismiss();
				Utils.displayAlert(OnSoldActivity.this, getString(R.string.str_error), getString(R.string.str_internet_connection_error_msg));
			}
		}
	}

	/**
	 * Handles each price-history response and drives the chain: the result is stored on the
	 * matching vehicle, and the next key is requested until the counter reaches keys.size().
	 * Responses that arrive while finishing, or that carry no data, are dropped without advancing
	 * the counter.
	 */
	@Override
	public void onTaskComplete(ServiceResponse serviceResponse, String methodName) {
		if (isFinishing() || serviceResponse == null || serviceResponse.getData() == null)
			return;

		if (methodName.contains(AppConstants.LISTPRICEHISTORY)) {
			FlurryAgent.endTimedEvent(AppConstants.FLURRY_KEYS.WS_P + AppConstants.FLURRY_KEYS.LISTPRICEHISTORY);
			// The counter advances before parsing, so a response that parses to an error message
			// also counts.
			priceHistroryCount++;
			// Past the end of keys: the list, once built, is refreshed and keys is rebuilt from the
			// vehicles still lacking a history. The loaded flag is set only when none remain.
			if (priceHistroryCount > keys.size()) {
				if (adapter != null)
					adapter.notifyDataSetChanged();
				if (progressDialog != null && progressDialog.isShowing() && !isFinishing())
					progressDialog.dismiss();
				keys = new ArrayList<String>();
				for (int i = 0; i < vehicleList.size(); i++) {
					if (!vehicleList.get(i).getDataOrigin().equalsIgnoreCase(getString(R.string.str_ownvehicle))) {
						if (vehicleList.get(i).getListPriceHistoryBean() == null) {
							keys.add(vehicleList.get(i).getVehicleId());
						} else if (vehicleList.get(i).getListPriceHistoryBean() != null && vehicleList.get(i).getListPriceHistoryBean().size() == 0) {
							keys.add(vehicleList.get(i).getVehicleId());
						}
					}
				}
				if (keys.size() == 0)
					Preferences.setSoldPriceHistryLoad(true);
				return;
			}

			// The parser returns either a String, shown as an alert, or a list of
			// PriceHistoryBean. The String branch makes no further request, so the chain ends
			// there.
			Object parsedResponse = JSONHelper.parsePriceHistoryResponse(serviceResponse.getData().toString());
			if (parsedResponse instanceof String) {
				if (progressDialog != null && progressDialog.isShowing() && !isFinishing())
					progressDialog.dismiss();
				Utils.displayAlert(OnSoldActivity.this, getString(R.string.app_name), parsedResponse.toString());
			} else if (parsedResponse instanceof ArrayList) {
				priceHistoryList = (ArrayList<PriceHistoryBean>) parsedResponse;
				if (priceHistoryList != null && priceHistoryList.size() > 0) {
					for (int i = 0; i < vehicleList.size(); i++) {
						// The vehicle id is the second part of the method name; for example, a
						// name ending in ",123" gives "123". Only the first vehicle with that id
						// is updated. Its history is saved to the database and attached to it, its
						// row is updated, and the whole list is written back into vehicleBean and
						// Preferences.
						if (vehicleList.get(i).getVehicleId().equals(methodName.split(",")[1])) {
							try {
								dbHelper.addAndUpdatePriceHistory(priceHistoryList, false, vehicleBean.getGlassCarCode(), vehicleList.get(i).getVehicleId());
								vehicleList.get(i).setListPriceHistoryBean(priceHistoryList);
								dbHelper.updateSoldVehicleDetail(vehicleList.get(i), vehicleBean.getSearchRadius(), vehicleBean.getGlassCarCode());
								vehicleBean.setListOnSoldVehicleBeans(vehicleList);
								Preferences.setVehicleBean(vehicleBean);
							} catch (IOException e) {
								AndroidLog.e(TAG, e.getStackTrace().toString());
							}
							break;
						}
					}
				} else {
					// An empty history is only reported to Flurry; the vehicle keeps no history
					// and the chain goes on to the next key.
					String nodata = AppConstants.FLURRY_KEYS.WS_P + AppConstants.FLURRY_KEYS.LISTPRICEHISTORY + " - No Result Found";
					FlurryAgent.onError(nodata, nodata, new FlurryException(nodata));
				}
				// For example, with two keys the counter goes to 0, 1 and 2 over three responses.
				// At 0 and 1 the next requests are keys.get(0) and keys.get(1). At 2, which equals
				// the size, the list is refreshed, the dialog closed and the sold history marked
				// loaded.
				if (priceHistroryCount != keys.size()) {
					if (priceHistroryCount < keys.size()) {
						ListPriceHistoryData(keys.get(priceHistroryCount));
					}
				} else {
					if (adapter != null)
						adapter.notifyDataSetChanged();
					if (progressDialog != null && progressDialog.isShowing() && !isFinishing())
						progressDialog.dismiss();
					Preferences.setSoldPriceHistryLoad(true);
				}

			}
		}
	}

	/**
	 * JSON field names of the price-history request body.
	 */
	private static class ONSOLD {
		public static final String DATAORIGIN = "DataOrigin";
		public static final String VEHICLEID = "VehicleID";
	}

	@Override
	public void onSwipe(int direction) {
		Intent intent = null;

		// A left swipe opens the history screen and a right swipe the on-sale screen. finish removes
		// this screen from the back stack.
		switch (direction) {
		case SimpleGestureFilter.SWIPE_LEFT:
			intent = new Intent(OnSoldActivity.this, HistoryScreenActivity.class);
			// FLAG_ACTIVITY_CLEAR_TOP brings back an instance of the target screen that is already
			// in the task, closing the screens above it, instead of stacking a new one.
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			overridePendingTransition(R.anim.swipe_left_new_activity, R.anim.swipe_left_current_activity);
			finish();
			break;
		case SimpleGestureFilter.SWIPE_RIGHT:
			intent = new Intent(OnSoldActivity.this, OnSaleActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			overridePendingTransition(R.anim.swipe_right_new_activity, R.anim.swipe_right_current_activity);
			finish();
			break;
		}
	}

	@Override
	public void onDoubleTap() {

	}

	/**
	 * Builds the displayed list off the UI thread from a copy of vehicleList and the FILTERBY
	 * string. Band filtering comes from the part after '#', and an optional description filter and
	 * a sort come from the keyword before it. onPostExecute hands the result to the adapter.
	 */
	class GetFilerList extends AsyncTask<String, Integer, ArrayList<OnSaleVehicleBean>> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			prgBar.setVisibility(View.VISIBLE);
		}

		@Override
		protected ArrayList<OnSaleVehicleBean> doInBackground(String... params) {
			// Works on a shallow copy of vehicleList; the vehicle objects themselves are shared
			// with the field.
			ArrayList<OnSaleVehicleBean> list = (ArrayList<OnSaleVehicleBean>) vehicleList.clone();
			ArrayList<OnSaleVehicleBean> nlist = new ArrayList<OnSaleVehicleBean>();
			int count = list.size();
			int similarityCategory = 0;
			int categoryId = 0;
			// FILTERBY is split at '#': part 0 is the sort keyword, and part 1, present only when
			// the band table was not empty, holds the band entries. For example,
			// "K#x=true,y=false" gives "K" and "x=true,y=false".
			String[] listFillter = FILTERBY.split("#");
			if (listFillter.length > 1) {
				String[] categoryFillter = listFillter[1].split(",");
				HashMap<String, Boolean> categoryMap = new HashMap<String, Boolean>();

				for (int i = 0; i < list.size(); i++) {
					similarityCategory = Integer.parseInt(list.get(i).getSimilarityCategory());
					// With several entries, each is tried in turn and the vehicle is added at the
					// first entry it passes, so it is added at most once. A true entry passes
					// vehicles of that band, and a false entry passes vehicles of any other band;
					// own vehicles pass every entry. A key other than the three bands maps to
					// category 0.
					if (categoryFillter.length > 1) {
						for (int category = 0; category < categoryFillter.length; category++) {
							categoryMap.put(categoryFillter[category].split("=")[0], Boolean.parseBoolean(categoryFillter[category].split("=")[1]));
							if (categoryFillter[category].split("=")[0].equals(getString(R.string.str_v_high))) {
								categoryId = 1;
							} else if (categoryFillter[category].split("=")[0].equals(getString(R.string.str_high))) {
								categoryId = 2;
							} else if (categoryFillter[category].split("=")[0].equals(getString(R.string.str_Med))) {
								categoryId = 3;
							} else {
								categoryId = 0;
							}
							if (categoryMap.get(categoryFillter[category].split("=")[0])) {
								if ((list.get(i).getDataOrigin() != null && list.get(i).getDataOrigin().equalsIgnoreCase(getString(R.string.str_ownvehicle))) || similarityCategory == categoryId) {
									nlist.add(list.get(i));
									break;
								}
							} else {
								if ((list.get(i).getDataOrigin() != null && list.get(i).getDataOrigin().equalsIgnoreCase(getString(R.string.str_ownvehicle))) || similarityCategory != categoryId) {
									nlist.add(list.get(i));
									break;
								}
							}
						}
					} else if (categoryFillter.length == 1) {
						// With one entry and the all key (category 0), all=true keeps vehicles
						// whose category is not 0 and all=false keeps those whose category is 0.
						// With a band key, true keeps that band and false keeps the rest. Own
						// vehicles pass in every case.
						categoryMap.put(categoryFillter[0].split("=")[0], Boolean.parseBoolean(categoryFillter[0].split("=")[1]));
						if (categoryFillter[0].split("=")[0].equals(getString(R.string.str_v_high))) {
							categoryId = 1;
						} else if (categoryFillter[0].split("=")[0].equals(getString(R.string.str_high))) {
							categoryId = 2;
						} else if (categoryFillter[0].split("=")[0].equals(getString(R.string.str_Med))) {
							categoryId = 3;
						} else {
							categoryId = 0;
						}
						if (categoryId == 0)
							if (categoryMap.get(categoryFillter[0].split("=")[0])) {
								if ((list.get(i).getDataOrigin() != null && list.get(i).getDataOrigin().equalsIgnoreCase(getString(R.string.str_ownvehicle))) || similarityCategory != categoryId) {
									nlist.add(list.get(i));
								}
							} else {
								if ((list.get(i).getDataOrigin() != null && list.get(i).getDataOrigin().equalsIgnoreCase(getString(R.string.str_ownvehicle))) || similarityCategory == categoryId) {
									nlist.add(list.get(i));
								}
							}
						else
							if (categoryMap.get(categoryFillter[0].split("=")[0])) {
								if ((list.get(i).getDataOrigin() != null && list.get(i).getDataOrigin().equalsIgnoreCase(getString(R.string.str_ownvehicle))) || similarityCategory == categoryId) {
									nlist.add(list.get(i));
								}
							} else {
								if ((list.get(i).getDataOrigin() != null && list.get(i).getDataOrigin().equalsIgnoreCase(getString(R.string.str_ownvehicle))) || similarityCategory != categoryId) {
									nlist.add(list.get(i));
								}
							}
					}
				}
			} else if (listFillter.length == 1) {
				// With no band part, every vehicle is kept.
				for (int i = 0; i < list.size(); i++) {
					nlist.add(list.get(i));
				}
			}

			// The keyword needs a '-' before its first comma. Its parts become the sort field, the
			// sort order and, after the first comma, a description filter; for example, "F-O,abc"
			// gives F, O and abc, while "F-O" gives only F and O.
			String[] filter;
			if (listFillter[0].contains(",")) {
				filter = new String[] { listFillter[0].split(",")[0].split("-")[0], listFillter[0].split(",")[0].split("-")[1], listFillter[0].split(",", 2)[1] };
			} else {
				filter = new String[] { listFillter[0].split("-")[0], listFillter[0].split("-")[1] };
			}

			// With a description filter, own vehicles are kept, and others only when their
			// description contains the text, ignoring case. When the band step left nothing, the
			// text is matched against the whole copy instead.
			if (listFillter[0].contains(",")) {
				if (nlist != null && nlist.size() > 0) {
					ArrayList<OnSaleVehicleBean> tmp = new ArrayList<OnSaleVehicleBean>();
					for (int i = 0; i < nlist.size(); i++) {
						if (nlist.get(i).getDataOrigin().equalsIgnoreCase(getString(R.string.str_ownvehicle))) {
							tmp.add(nlist.get(i));
						} else {
							if (nlist.get(i).getDescription().toLowerCase(Locale.getDefault()).contains(filter[2].toLowerCase(Locale.getDefault()))) {
								tmp.add(nlist.get(i));
							}
						}
					}
					nlist = (ArrayList<OnSaleVehicleBean>) tmp.clone();
				} else {
					for (int i = 0; i < count; i++) {
						if (list.get(i).getDataOrigin().equalsIgnoreCase(getString(R.string.str_ownvehicle))) {
							nlist.add(list.get(i));
						} else {
							if (list.get(i).getDescription().toLowerCase(Locale.getDefault()).contains(filter[2].toLowerCase(Locale.getDefault()))) {
								nlist.add(list.get(i));
							}
						}
					}
				}
			} else {
				// Without a description filter, an empty band result falls back to the whole copy,
				// so a band filter that matches nothing shows every vehicle.
				if (nlist != null && nlist.size() == 0) {
					nlist = (ArrayList<OnSaleVehicleBean>) list.clone();
				}
			}
			// The field and order are compared case-insensitively with the string resources; an
			// unknown field or order leaves the filtered order unchanged.
			if (filter[0].equalsIgnoreCase(getString(R.string.str_asking_price))) {
				if (filter[1].equalsIgnoreCase(getString(R.string.str_ascending))) {
					Collections.sort(nlist, Utils.AskPriceAsscendingComparator);
				} else if (filter[1].equalsIgnoreCase(getString(R.string.str_descending))) {
					Collections.sort(nlist, Utils.AskPriceDescendingComparator);
				}
			} else if (filter[0].equalsIgnoreCase(getString(R.string.str_spot_price))) {
				if (filter[1].equalsIgnoreCase(getString(R.string.str_ascending))) {
					Collections.sort(nlist, Utils.spotPriceAsscendingComparator);
				} else if (filter[1].equalsIgnoreCase(getString(R.string.str_descending))) {
					Collections.sort(nlist, Utils.spotPriceDescendingComparator);
				}
			} else if (filter[0].equalsIgnoreCase(getString(R.string.str_difference))) {
				if (filter[1].equalsIgnoreCase(getString(R.string.str_ascending))) {
					Collections.sort(nlist, Utils.differenceAsscendingComparator);
				} else if (filter[1].equalsIgnoreCase(getString(R.string.str_descending))) {
					Collections.sort(nlist, Utils.differenceDescendingComparator);
				}

			} else if (filter[0].equalsIgnoreCase(getString(R.string.str_distance))) {
				if (filter[1].equalsIgnoreCase(getString(R.string.str_ascending))) {
					Collections.sort(nlist, Utils.distanceAsscendingComparator);
				} else if (filter[1].equalsIgnoreCase(getString(R.string.str_descending))) {
					Collections.sort(nlist, Utils.distanceDescendingComparator);
				}
			} else if (filter[0].equalsIgnoreCase(getString(R.string.str_reg_date))) {
				if (filter[1].equalsIgnoreCase(getString(R.string.str_ascending))) {
					Collections.sort(nlist, Utils.regDateAsscendingComparator);
				} else if (filter[1].equalsIgnoreCase(getString(R.string.str_descending))) {
					Collections.sort(nlist, Utils.regDateDescendingComparator);
				}
			} else if (filter[0].equalsIgnoreCase(getString(R.string.str_mileage))) {
				if (filter[1].equalsIgnoreCase(getString(R.string.str_ascending))) {
					Collections.sort(nlist, Utils.mileageAsscendingComparator);
				} else if (filter[1].equalsIgnoreCase(getString(R.string.str_descending))) {
					Collections.sort(nlist, Utils.mileageDescendingComparator);
				}
			}
			return nlist;
		}

		@Override
		protected void onPostExecute(ArrayList<OnSaleVehicleBean> result) {
			super.onPostExecute(result);
			if (result != null) {
				if (adapter != null) {
					adapter.clear();
					for (OnSaleVehicleBean onSaleVehicleBean : result) {
						adapter.add(onSaleVehicleBean);
					}
					adapter.notifyDataSetChanged();
					lstOnSoldVehicle.setVisibility(View.VISIBLE);
					txtNoVehicleFound.setVisibility(View.GONE);
					prgBar.setVisibility(View.GONE);
				} else {
					adapter = new OnSaleVehicleAdapter(OnSoldActivity.this, R.layout.row_on_sale_vehicle, result, Integer.parseInt(vehicleBean.getNatCarCode()));
					lstOnSoldVehicle.setAdapter(adapter);
					lstOnSoldVehicle.setVisibility(View.VISIBLE);
					txtNoVehicleFound.setVisibility(View.GONE);
					prgBar.setVisibility(View.GONE);
				}
			} else {
				lstOnSoldVehicle.setVisibility(View.GONE);
				txtNoVehicleFound.setVisibility(View.VISIBLE);
				prgBar.setVisibility(View.GONE);
			}
		}
	}
}
