/*
 * Shows the vehicles on sale for the vehicle stored in Preferences, filtered by similarity grade
 * and sorted by a stored sort keyword, and loads price history for those vehicles one request at a
 * time. On resume, loadData counts the grades, restores the grade buttons from the saved sort
 * status and builds the FILTERBY string. GetFilerList then filters and sorts a copy of vehicleList
 * in the background and fills the list adapter. Grade buttons, the radius slider and swipes change
 * this state or move to other screens. The price-history chain is started from onResume, and each
 * response to onTaskComplete asks for the next vehicle id in keys, using priceHistroryCount as the
 * index.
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
 * Service responses for price history arrive through onTaskComplete, and left and right swipes
 * arrive through onSwipe from the SimpleGestureFilter that dispatchTouchEvent feeds.
 */
public class OnSaleActivity extends Activity implements
		AsyncTaskCompleteListener<ServiceResponse>,
		SimpleGestureFilter.SimpleGestureListener {
	private final String TAG = OnSaleActivity.class.getSimpleName();
	private Button btnPinCode, btnVHighCount, btnHighCount, btnMedCount,
	btnAllCount, btnVHigh, btnHigh, btnMed, btnAll;
	private ImageButton btnGPS;
	private TextView txtAvgDaysLabel, txtAvgDays, txtSortedBy,
	txtNoVehicleFound;
	private ListView lstOnSaleVehicle;
	private ProgressBar prgBar;
	private ArrayList<OnSaleVehicleBean> vehicleList;
	private LinearLayout llSpotPrice, llHeaderData, llFooter;
	private VehicleBean vehicleBean;
	private GlassDBHelper dbHelper;
	private Footer footer;
	private Header header;
	private RelativeLayout rlHeader;
	/**
	 * Maps grade labels from the string resources (very high, high, medium, all) to their
	 * selection flags, and is saved through Preferences.setSortStatus. It holds either a single
	 * entry for all, or one entry per chosen grade. It stays null until loadData reads it.
	 */
	private Hashtable<String, Boolean> saleStatus = null;
	/**
	 * Holds "<sort keyword>#<grade>=<flag>,<grade>=<flag>". A new filter task runs only when a
	 * freshly built string differs from this one, and GetFilerList splits it again on "#", "," and
	 * "=".
	 */
	private String FILTERBY = "";
	private ProgressDialog progressDialog;
	/**
	 * Null while the list is scrolling, so dispatchTouchEvent skips swipe detection. The scroll
	 * listener recreates it once scrolling stops.
	 */
	private SimpleGestureFilter gestureDetector;
	private OnSaleVehicleAdapter adapter;
	private SeekBar seekBarDistance;
	private CallSummaryWebServices callSummaryWebServices;
	private ServiceCallHelper serviceCallHelper;
	private ArrayList<PriceHistoryBean> priceHistoryList;
	/**
	 * Index into keys for the price-history chain. It is reset to -1 before each chain starts and
	 * raised by one on every price-history response.
	 */
	private int priceHistroryCount = -1;
	/**
	 * Ids of listed vehicles, other than the user's own, whose price history is null or empty, in
	 * list order.
	 */
	private ArrayList<String> keys;
	public static OnSaleActivity onSaleActivity = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Static reference to the most recently created instance, cleared when it is destroyed.
		onSaleActivity = this;
		// The layout must be set before initViews looks up views, and initHeaderView uses llFooter
		// and rlHeader bound by initViews. Data is shown later, by loadData from onResume.
		setContentView(R.layout.layout_onsale);
		initViews();
		initHeaderView();
		dbHelper = new GlassDBHelper(this);
		gestureDetector = new SimpleGestureFilter(this, this);
	}

	/**
	 * Method to initialize all the views
	 **/
	private void initViews() {
		// If Preferences throws, the error is only logged and vehicleBean and vehicleList stay as
		// they were. loadData then skips everything while vehicleBean is null.
		try {
			vehicleBean = Preferences.getVehicleBean();
			// ArrayList.clone gives this screen its own list object, so filtering and
			// price-history updates do not change the bean's list structure. The vehicle beans
			// inside are shared.
			vehicleList = (ArrayList<OnSaleVehicleBean>) vehicleBean
			.getListOnSaleVehicleBeans().clone();
		} catch (ClassNotFoundException e) {
			AndroidLog.e(TAG, e.getStackTrace().toString());
		} catch (IOException e) {
			AndroidLog.e(TAG, e.getStackTrace().toString());
		}
		txtAvgDaysLabel = (TextView) findViewById(R.id.txtAvgDaysLabel);
		txtAvgDays = (TextView) findViewById(R.id.txtAvgDays);
		txtSortedBy = (TextView) findViewById(R.id.txtSortedBy);
		txtNoVehicleFound = (TextView) findViewById(R.id.txtNoVehicleFound);
		btnPinCode = (Button) findViewById(R.id.btnPinCode);
		btnVHighCount = (Button) findViewById(R.id.btnVHighCount);
		btnHighCount = (Button) findViewById(R.id.btnHighCount);
		btnMedCount = (Button) findViewById(R.id.btnMedCount);
		btnAllCount = (Button) findViewById(R.id.btnAllCount);
		btnVHigh = (Button) findViewById(R.id.btnVHigh);
		btnHigh = (Button) findViewById(R.id.btnHigh);
		btnMed = (Button) findViewById(R.id.btnMed);
		btnAll = (Button) findViewById(R.id.btnAll);
		btnGPS = (ImageButton) findViewById(R.id.btnGPS);
		lstOnSaleVehicle = (ListView) findViewById(R.id.lstOnSaleVehicle);
		prgBar = (ProgressBar) findViewById(R.id.prgBar);
		llSpotPrice = (LinearLayout) findViewById(R.id.llSpotPrice);
		llHeaderData = (LinearLayout) findViewById(R.id.llHeaderData);
		llFooter = (LinearLayout) findViewById(R.id.llFooter);
		rlHeader = (RelativeLayout) findViewById(R.id.rlHeader);

		seekBarDistance = (SeekBar) findViewById(R.id.seekBarDistance);
		seekBarDistance.setOnSeekBarChangeListener(seekBarChangeListener);

		btnVHigh.setOnClickListener(onclick);
		btnHigh.setOnClickListener(onclick);
		btnMed.setOnClickListener(onclick);
		btnAll.setOnClickListener(onclick);
		btnPinCode.setOnClickListener(onclick);
		llSpotPrice.setOnClickListener(onclick);
		btnGPS.setOnClickListener(onclick);
		// The list stays hidden until GetFilerList has results to post into the adapter.
		lstOnSaleVehicle.setVisibility(View.INVISIBLE);
		// Opens the price-history screen only when Utils.lockedView accepts the row, the vehicle
		// is not the user's own, and it already has at least one price-history entry. The bean and
		// the ON_SALE screen marker are stored in Preferences before the activity starts.
		lstOnSaleVehicle.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int pos,
					long id) {
				if (Utils.lockedView(view)) {
					OnSaleVehicleBean vehicleBean = (OnSaleVehicleBean) parent
					.getItemAtPosition(pos);
					if (!vehicleBean.getDataOrigin().equalsIgnoreCase(
							getString(R.string.str_ownvehicle))) {
						if (vehicleBean.getListPriceHistoryBean() != null) {
							if (vehicleBean.getListPriceHistoryBean().size() > 0) {
								try {
									Preferences.setPriceHistoryBean(vehicleBean);
									Preferences
									.setSaleScreen(AppConstants.SCREENS.ON_SALE);
									Intent intent = new Intent(
											OnSaleActivity.this,
											PriceHistoryActivity.class);
									startActivity(intent);
									overridePendingTransition(
											R.anim.swipe_left_new_activity,
											R.anim.swipe_left_current_activity);
								} catch (IOException e) {
									AndroidLog.e(TAG, e.getStackTrace().toString());
								}
							}
						}
					}
				}
			}
		});
		// Dropping the gesture filter during touch scrolling or fling stops a sideways drag on the
		// list from being read as a screen swipe. A new, enabled filter is created when the list
		// goes idle.
		lstOnSaleVehicle.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING
						|| scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL)
					gestureDetector = null;
				else if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
					gestureDetector = new SimpleGestureFilter(
							OnSaleActivity.this, OnSaleActivity.this);
					gestureDetector.setEnabled(true);
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			}
		});
		// Sizes the progress bar in raw pixels per density bucket; for example, a high-density
		// screen gets 72 by 72 pixels. Densities not listed keep the size from the layout.
		DisplayMetrics metrics = new DisplayMetrics();
		this.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		if (metrics.densityDpi == DisplayMetrics.DENSITY_HIGH) {
			RelativeLayout.LayoutParams layout = new RelativeLayout.LayoutParams(
					72, 72);
			layout.addRule(RelativeLayout.CENTER_IN_PARENT);
			prgBar.setLayoutParams(layout);
		} else if (metrics.densityDpi == DisplayMetrics.DENSITY_LOW) {
			RelativeLayout.LayoutParams layout = new RelativeLayout.LayoutParams(
					36, 36);
			layout.addRule(RelativeLayout.CENTER_IN_PARENT);
			prgBar.setLayoutParams(layout);
		} else if (metrics.densityDpi == DisplayMetrics.DENSITY_MEDIUM) {
			RelativeLayout.LayoutParams layout = new RelativeLayout.LayoutParams(
					48, 48);
			layout.addRule(RelativeLayout.CENTER_IN_PARENT);
			prgBar.setLayoutParams(layout);
		} else if (metrics.densityDpi == DisplayMetrics.DENSITY_TV) {
			RelativeLayout.LayoutParams layout = new RelativeLayout.LayoutParams(
					86, 86);
			layout.addRule(RelativeLayout.CENTER_IN_PARENT);
			prgBar.setLayoutParams(layout);
		} else if (metrics.densityDpi == DisplayMetrics.DENSITY_XHIGH) {
			RelativeLayout.LayoutParams layout = new RelativeLayout.LayoutParams(
					96, 96);
			layout.addRule(RelativeLayout.CENTER_IN_PARENT);
			prgBar.setLayoutParams(layout);
		} else if (metrics.densityDpi == DisplayMetrics.DENSITY_XXHIGH) {
			RelativeLayout.LayoutParams layout = new RelativeLayout.LayoutParams(
					144, 144);
			layout.addRule(RelativeLayout.CENTER_IN_PARENT);
			prgBar.setLayoutParams(layout);
		}
	}

	/**
	 * Method to initialize header and footer views
	 */
	private void initHeaderView() {
		// Footer and Header wrap the layouts bound in initViews. The header shows the menu and
		// sort labels with the on-sale title, and is given the footer layout.
		footer = new Footer(llFooter, this);
		header = new Header(rlHeader, this);
		header.setHeaderViews(
				View.VISIBLE,
				getResources().getString(R.string.str_menu),
				View.VISIBLE,
				getResources().getString(R.string.str_sort),
				getResources().getString(R.string.str_on_sale),
				View.VISIBLE);
		header.setFooterView(llFooter);
	}

	/**
	 * Method to set data
	 **/
	private void loadData() {
		// Redraws the whole screen from vehicleBean and Preferences, and may start the filter
		// task. When vehicleBean is null, nothing is updated.
		if(vehicleBean!=null){
			// When coming from history, the vehicle's own GPS flag decides: "0" selects the GPS
			// button and "1" clears it. Any other case, including a missing flag, falls back to
			// the GPS type in Preferences.
			if (Preferences.isFromHistory() && (vehicleBean.getUseGps() != null) && vehicleBean.getUseGps().equals("0")) {
				btnGPS.setSelected(true);
			} else if (Preferences.isFromHistory() && (vehicleBean.getUseGps() != null) && vehicleBean.getUseGps().equals("1")) {
				btnGPS.setSelected(false);
			} else if (Preferences.getGpsType()) {
				btnGPS.setSelected(true);
			} else {
				btnGPS.setSelected(false);
			}
			// The postcode button shows the vehicle's custom postcode when coming from history,
			// and otherwise the postcode saved in Preferences.
			if (Preferences.isFromHistory()) {
				btnPinCode.setText(vehicleBean.getCustomPostCode());
			} else {
				btnPinCode.setText(Preferences.getPostcode());
			}
			
			// Maps the vehicle's radius onto the four slider steps: 50 to 0, 100 to 1, 200 to 2
			// and 999 to 3. This mirrors onStopTrackingTouch; any other radius leaves the slider
			// where it is.
			if (vehicleBean.getSearchRadius() != null && !vehicleBean.getSearchRadius().equalsIgnoreCase(""))
			{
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

			// The average selling time is shown only when both it and its category are present.
			// Categories 1 to 4 pick the calendar background, and any other category keeps the
			// current one.
			if (vehicleBean.getSellingTimeCategory() != null
					&& !vehicleBean.getSellingTimeCategory().equalsIgnoreCase("") && vehicleBean.getAvgSellingTime() != null
					&& !vehicleBean.getAvgSellingTime().equalsIgnoreCase(""))
			{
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
			// Counts vehicles per similarity category. Only categories 1, 2 and 3 add to the all
			// count; for example, categories [1, 3, 3, 5] give very high 1, high 0, medium 2 and
			// all 3.
			int vHigh = 0, high = 0, med = 0, all = 0;
			for (int i = 0; i < vehicleList.size(); i++) {
				if (Integer.parseInt(vehicleList.get(i).getSimilarityCategory()) == 1) {
					vHigh++;
					all++;
				} else if (Integer.parseInt(vehicleList.get(i).getSimilarityCategory()) == 2) {
					high++;
					all++;
				} else if (Integer.parseInt(vehicleList.get(i).getSimilarityCategory()) == 3) {
					med++;
					all++;
				}
			}
			// Only the part of the sort keyword before the first comma is shown as the sorted-by
			// label.
			if (Preferences.getSortKeyword() != null
					&& !Preferences.getSortKeyword().equalsIgnoreCase(""))
			{
				String[] sortKeywordParts = Preferences.getSortKeyword().contains(",") ? Preferences.getSortKeyword().split(",")
						: new String[] { Preferences.getSortKeyword() };
						txtSortedBy.setText(sortKeywordParts[0]);
			}
			// The saved grade selection is read again on every loadData, so choices made earlier
			// on this screen carry over after a resume.
			try {
				saleStatus = Preferences.getSortStatus();
			} catch (ClassNotFoundException e) {
				AndroidLog.e(TAG, e.getStackTrace().toString());
			} catch (IOException e) {
				AndroidLog.e(TAG, e.getStackTrace().toString());
			}
			// With several saved grades, all buttons start selected, and each grade found clears
			// the grade buttons missing from the table and the all button. The flag values are not
			// read here. For example, very high and high give those two selected and medium and
			// all cleared.
			if (saleStatus != null && saleStatus.size() > 1) {
				setAllStatus(true);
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
						btnAll.setSelected(false);
					}
				}

			} else if (saleStatus != null && saleStatus.size() == 1) {
				setAllStatus(true);
				if (saleStatus.containsKey(getString(R.string.str_all))) {
					if (saleStatus.get(getString(R.string.str_all)))
						setAllStatus(true);
					else
						setAllStatus(false);

				} else if (saleStatus.containsKey(getString(R.string.str_v_high))) {
					if (saleStatus.get(getString(R.string.str_v_high))) {
						btnVHigh.setSelected(true);
						btnHigh.setSelected(false);
						btnMed.setSelected(false);
						btnAll.setSelected(false);
					} else {
						btnVHigh.setSelected(false);
						btnAll.setSelected(false);
					}
				} else if (saleStatus.containsKey(getString(R.string.str_high))) {
					if (saleStatus.get(getString(R.string.str_high))) {
						btnVHigh.setSelected(false);
						btnHigh.setSelected(true);
						btnMed.setSelected(false);
						btnAll.setSelected(false);
					} else {
						btnHigh.setSelected(false);
						btnAll.setSelected(false);
					}
				} else if (saleStatus.containsKey(getString(R.string.str_Med))) {
					if (saleStatus.get(getString(R.string.str_Med))) {
						btnVHigh.setSelected(false);
						btnHigh.setSelected(false);
						btnMed.setSelected(true);
						btnAll.setSelected(false);
					} else {
						btnMed.setSelected(false);
						btnAll.setSelected(false);
					}
				}
			} else if (saleStatus == null
					|| (saleStatus != null && saleStatus.size() == 0)) {
				saleStatus = new Hashtable<String, Boolean>();
				setAllStatus(true);
			}
			// The count buttons show the totals from the loop above, whatever the current
			// selection.
			btnVHighCount.setText(Integer.toString(vHigh));
			btnHighCount.setText(Integer.toString(high));
			btnMedCount.setText(Integer.toString(med));
			btnAllCount.setText(Integer.toString(all));
			llHeaderData.setBackgroundColor(getResources().getColor(
					R.color.sub_header));
			// Posted to the list's message queue, so it runs on the UI thread after the view
			// updates above. An empty or missing vehicle list shows the no-vehicle message and
			// starts no filter task.
			lstOnSaleVehicle.post(new Runnable() {
				@Override
				public void run() {
				if (vehicleList == null || (vehicleList != null && vehicleList.size() == 0)) {
					txtNoVehicleFound.setVisibility(View.VISIBLE);
					prgBar.setVisibility(View.GONE);
					lstOnSaleVehicle.setVisibility(View.GONE);
					return;
				}
				try {
						String sort = "";
						// Saves the current selection and joins it as "grade=flag" pairs separated
						// by commas, in the table's enumeration order.
						Enumeration<String> saleKeys = saleStatus.keys();
						try {
							Preferences.setSortStatus(saleStatus);
							while (saleKeys.hasMoreElements()) {
								String key = saleKeys.nextElement();
								if (sort.equals(""))
									sort = key + "=" + saleStatus.get(key);
								else
									sort = sort + "," + key + "="
									+ saleStatus.get(key);
							}
						} catch (Exception e) {
							AndroidLog.e(TAG, e.getStackTrace().toString());
						}
						// Filtering runs again when the keyword or selection has changed, or while
						// sale price history is not yet marked loaded. A plain resume with
						// unchanged state and loaded history does not rebuild the list.
						if (!FILTERBY.equalsIgnoreCase(Preferences
								.getSortKeyword() + "#" + sort)
								|| Preferences.getSalePriceHistryLoad() == false) {
							FILTERBY = Preferences.getSortKeyword() + "#" + sort;
							new GetFilerList().execute("");
						}

				} catch (Exception e) {
					AndroidLog.e(TAG, e.getStackTrace().toString());
				}
			}
		});
		}
		
	}
	
	/**
	 * Method to set all status
	 */
	private void setAllStatus(boolean status) {
		// Sets all four grade buttons, including all, to one state in a single step.
		btnVHigh.setSelected(status);
		btnHigh.setSelected(status);
		btnMed.setSelected(status);
		btnAll.setSelected(status);
	}

	/**
	 * View onClick listener
	 */
	View.OnClickListener onclick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btnVHigh:
			case R.id.btnHigh:
			case R.id.btnMed:
			case R.id.btnAll:
				// Example: with all=true and every button selected, tapping very high clears it.
				// Because high and medium stay selected, all is removed and high=true and
				// medium=true are added.
				if (v.getId() == R.id.btnVHigh) {
					if (!btnVHigh.isSelected()) {
						btnVHigh.setSelected(true);
						if (btnHigh.isSelected() && btnMed.isSelected()) {
							btnAll.setSelected(true);
							saleStatus.clear();
							saleStatus.put(getString(R.string.str_all), true);
						} else {
							if (saleStatus
									.containsKey(getString(R.string.str_all)))
								saleStatus.remove(getString(R.string.str_all));
							saleStatus
							.put(getString(R.string.str_v_high), true);
						}
					} else {
						btnVHigh.setSelected(false);
						if (btnHigh.isSelected() && btnMed.isSelected()) {
							btnAll.setSelected(false);
							if (saleStatus
									.containsKey(getString(R.string.str_all)))
								saleStatus.remove(getString(R.string.str_all));
							saleStatus.put(getString(R.string.str_high), true);
							saleStatus.put(getString(R.string.str_Med), true);
						} else if (!btnHigh.isSelected()
								&& !btnMed.isSelected()) {
							btnAll.setSelected(false);
							saleStatus.clear();
							saleStatus
							.put(getString(R.string.str_all), false);
						} else {
							saleStatus.clear();
							if (btnHigh.isSelected())
								saleStatus.put(getString(R.string.str_high),
										true);
							else if (btnMed.isSelected())
								saleStatus.put(getString(R.string.str_Med),
										true);
							btnAll.setSelected(false);
						}
					}
				} else if (v.getId() == R.id.btnHigh) {
					if (!btnHigh.isSelected()) {
						btnHigh.setSelected(true);
						if (btnVHigh.isSelected() && btnMed.isSelected()) {
							btnAll.setSelected(true);
							saleStatus.clear();
							saleStatus.put(getString(R.string.str_all), true);
						} else {
							if (saleStatus
									.containsKey(getString(R.string.str_all)))
								saleStatus.remove(getString(R.string.str_all));
							saleStatus.put(getString(R.string.str_high), true);
						}
					} else {
						btnHigh.setSelected(false);
						if (btnVHigh.isSelected() && btnMed.isSelected()) {
							btnAll.setSelected(false);
							if (saleStatus
									.containsKey(getString(R.string.str_all)))
								saleStatus.remove(getString(R.string.str_all));
							saleStatus
							.put(getString(R.string.str_v_high), true);
							saleStatus.put(getString(R.string.str_Med), true);
						} else if (!btnVHigh.isSelected()
								&& !btnMed.isSelected()) {
							btnAll.setSelected(false);
							saleStatus.clear();
							saleStatus
							.put(getString(R.string.str_all), false);
						} else {
							saleStatus.clear();
							if (btnVHigh.isSelected())
								saleStatus.put(getString(R.string.str_v_high),
										true);
							else if (btnMed.isSelected())
								saleStatus.put(getString(R.string.str_Med),
										true);
							btnAll.setSelected(false);
						}
					}
				} else if (v.getId() == R.id.btnMed) {
					if (!btnMed.isSelected()) {
						btnMed.setSelected(true);
						if (btnVHigh.isSelected() && btnHigh.isSelected()) {
							btnAll.setSelected(true);
							saleStatus.clear();
							saleStatus.put(getString(R.string.str_all), true);
						} else {
							if (saleStatus
									.containsKey(getString(R.string.str_all)))
								saleStatus.remove(getString(R.string.str_all));
							saleStatus.put(getString(R.string.str_Med), true);
						}
					} else {
						btnMed.setSelected(false);
						if (btnVHigh.isSelected() && btnHigh.isSelected()) {
							btnAll.setSelected(false);
							if (saleStatus
									.containsKey(getString(R.string.str_all)))
								saleStatus.remove(getString(R.string.str_all));
							saleStatus.put(getString(R.string.str_high), true);
							saleStatus
							.put(getString(R.string.str_v_high), true);
						} else if (!btnVHigh.isSelected()
								&& !btnHigh.isSelected()) {
							btnAll.setSelected(false);
							saleStatus.clear();
							saleStatus
							.put(getString(R.string.str_all), false);
						} else {
							saleStatus.clear();
							if (btnVHigh.isSelected())
								saleStatus.put(getString(R.string.str_v_high),
										true);
							else if (btnHigh.isSelected())
								saleStatus.put(getString(R.string.str_high),
										true);
							btnAll.setSelected(false);
						}
					}
				} else if (v.getId() == R.id.btnAll) {
					// The all button selects or clears every grade at once and stores only the all
					// entry with the matching flag.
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

				// Same empty-list guard as in loadData, so no filter task runs without vehicles.
				if (vehicleList == null || (vehicleList != null && vehicleList.size() == 0)) {
					txtNoVehicleFound.setVisibility(View.VISIBLE);
					lstOnSaleVehicle.setVisibility(View.GONE);
					return;
				}
				// Unlike loadData, a click refilters only when the keyword-and-grades string has
				// changed, whatever the price-history state.
				String sort = "";
				Enumeration<String> saleKeys = saleStatus.keys();
				try {
					Preferences.setSortStatus(saleStatus);
					while (saleKeys.hasMoreElements()) {
						String key = saleKeys.nextElement();
						if (sort.equals(""))
							sort = key + "=" + saleStatus.get(key);
						else
							sort = sort + "," + key + "="
							+ saleStatus.get(key);
					}
				} catch (Exception e) {
					AndroidLog.e(TAG, e.getStackTrace().toString());
				}
				if (!FILTERBY.equalsIgnoreCase(Preferences.getSortKeyword()
						+ "#" + sort)) {
					FILTERBY = Preferences.getSortKeyword() + "#" + sort;
					new GetFilerList().execute("");
				}

				break;
			// Tapping the spot price area opens SelectionSortActivity.
			case R.id.llSpotPrice:
				startActivity(new Intent(OnSaleActivity.this,
						SelectionSortActivity.class));
				overridePendingTransition(R.anim.swipe_left_new_activity,
						R.anim.swipe_left_current_activity);
				break;
			// The postcode and GPS buttons both open LocationScreenActivity.
			case R.id.btnPinCode:
			case R.id.btnGPS:
				startActivity(new Intent(OnSaleActivity.this,
						LocationScreenActivity.class));
				break;
			}
		}
	};

	/**
	 * Class to get the filtered data
	 */
	class GetFilerList extends AsyncTask<String, Integer, ArrayList<OnSaleVehicleBean>> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			prgBar.setVisibility(View.VISIBLE);
		}

		@Override
		protected ArrayList<OnSaleVehicleBean> doInBackground(
				String... params) {
			// Works on a copy of the list object, so the background loop does not iterate the
			// field that other code replaces.
			ArrayList<OnSaleVehicleBean> list = (ArrayList<OnSaleVehicleBean>) vehicleList
			.clone();
			ArrayList<OnSaleVehicleBean> nlist = new ArrayList<OnSaleVehicleBean>();
			int count = list.size();
			int gradeID = 0;
			// Part 0 is the sort keyword and part 1, when present, is the grade list. Because
			// String.split drops trailing empty strings, "<keyword>#" yields one part.
			String[] listFillter = FILTERBY.split("#");
			if (listFillter.length > 1) {
				String[] categoryFillter = listFillter[1].split(",");
				HashMap<String, Boolean> categoryMap = new HashMap<String, Boolean>();
				for (int i = 0; i < list.size(); i++) {
					int similarityCategory = Integer.parseInt( list.get(i).getSimilarityCategory());
					// With several grade entries, each name maps to grade 1, 2 or 3, or to 0 for
					// any other name. A true entry keeps vehicles in that grade and a false entry
					// keeps vehicles outside it. The user's own vehicle is always kept. The break
					// adds each vehicle at most once. For example, with "very
					// high=true,high=true", a category 2 vehicle fails the first entry and matches
					// the second.
					if (categoryFillter.length > 1) {
						for (int category = 0; category < categoryFillter.length; category++) {
							categoryMap.put(
									categoryFillter[category].split("=")[0],
									Boolean.parseBoolean(categoryFillter[category]
											.split("=")[1]));
							if (categoryFillter[category].split("=")[0]
									.equals(getString(R.string.str_v_high)))
								gradeID = 1;
							else if (categoryFillter[category].split("=")[0]
									.equals(getString(R.string.str_high)))
								gradeID = 2;
							else if (categoryFillter[category].split("=")[0]
									.equals(getString(R.string.str_Med)))
								gradeID = 3;
							else
								gradeID = 0;
							if (categoryMap.get(categoryFillter[category]
									.split("=")[0]).booleanValue()) {
								if ((list.get(i).getDataOrigin() != null && list
										.get(i)
										.getDataOrigin()
										.equalsIgnoreCase(
												getString(R.string.str_ownvehicle)))
										|| (similarityCategory == gradeID)) {
									nlist.add(list.get(i));
									break;
								}
							} else {
								if ((list.get(i).getDataOrigin() != null && list.get(i).getDataOrigin().equalsIgnoreCase(getString(R.string.str_ownvehicle)))
										|| (similarityCategory != gradeID)) {
									nlist.add(list.get(i));
									break;
								}
							}
						}
					} else if (categoryFillter.length == 1) {
						categoryMap.put(
								categoryFillter[0].split("=")[0],
								Boolean.parseBoolean(categoryFillter[0]
										.split("=")[1]));
						if (categoryFillter[0].split("=")[0]
								.equals(getString(R.string.str_v_high)))
							gradeID = 1;
						else if (categoryFillter[0].split("=")[0]
								.equals(getString(R.string.str_high)))
							gradeID = 2;
						else if (categoryFillter[0].split("=")[0]
								.equals(getString(R.string.str_Med)))
							gradeID = 3;
						else
							gradeID = 0;
						if (gradeID == 0) {
							if (categoryMap.get(
									categoryFillter[0].split("=")[0])
									.booleanValue()) {
								if ((list.get(i).getDataOrigin() != null && list
										.get(i)
										.getDataOrigin()
										.equalsIgnoreCase(
												getString(R.string.str_ownvehicle)))
										|| (similarityCategory != gradeID)) {
									nlist.add(list.get(i));
								}
							} else {
								if ((list.get(i).getDataOrigin() != null && list
										.get(i)
										.getDataOrigin()
										.equalsIgnoreCase(
												getString(R.string.str_ownvehicle)))
										|| (similarityCategory == gradeID)) {
									nlist.add(list.get(i));
								}
							}
						} else {
							if (categoryMap.get(
									categoryFillter[0].split("=")[0])
									.booleanValue()) {
								if ((list.get(i).getDataOrigin() != null && list
										.get(i)
										.getDataOrigin()
										.equalsIgnoreCase(
												getString(R.string.str_ownvehicle)))
										|| (similarityCategory == gradeID)) {
									nlist.add(list.get(i));
								}
							} else {
								if ((list.get(i).getDataOrigin() != null && list
										.get(i)
										.getDataOrigin()
										.equalsIgnoreCase(
												getString(R.string.str_ownvehicle)))
										|| (similarityCategory != gradeID)) {
									nlist.add(list.get(i));
								}
							}
						}

					}
				}
			} else if (listFillter.length == 1) {
				for (int i = 0; i < list.size(); i++) {
					nlist.add(list.get(i));
				}
			}

			// The keyword is read as "<field>-<order>", optionally followed by ",<text>"; the dash
			// is needed to find the order. Example: "F-O,ab,c" gives field F, order O and text
			// "ab,c", because split with limit 2 keeps later commas in the text.
			String[] filter = null;
			if (listFillter[0].contains(",")) {
				filter = new String[] { listFillter[0].split(",")[0].split("-")[0], listFillter[0].split(",")[0].split("-")[1],
						listFillter[0].split(",", 2)[1] };
			} else {
				filter = new String[] { listFillter[0].split("-")[0], listFillter[0].split("-")[1] };
			}

			// A text part keeps the user's own vehicles and those whose description contains the
			// text, ignoring case. If the grade filter left nothing, the text filter runs over the
			// full list instead.
			if (listFillter[0].contains(",")) {
				if (nlist != null && nlist.size() > 0) {
					ArrayList<OnSaleVehicleBean> tmp = new ArrayList<OnSaleVehicleBean>();
					for (int i = 0; i < nlist.size(); i++) {
						if (nlist.get(i).getDataOrigin().equalsIgnoreCase(
								getString(R.string.str_ownvehicle))) {
							tmp.add(nlist.get(i));
						} else if (nlist.get(i).getDescription()
								.toLowerCase(Locale.getDefault())
								.contains(
										filter[2].toLowerCase(Locale
												.getDefault()))) {
							tmp.add(nlist.get(i));
						}
					}
					nlist = (ArrayList<OnSaleVehicleBean>) tmp.clone();
				} else {
					for (int i = 0; i < count; i++) {
						if (list.get(i).getDataOrigin().equalsIgnoreCase(
								getString(R.string.str_ownvehicle))) {
							nlist.add(list.get(i));
						} else if (list.get(i).getDescription()
								.toLowerCase(Locale.getDefault())
								.contains(
										filter[2].toLowerCase(Locale
												.getDefault()))) {
							nlist.add(list.get(i));
						}
					}
				}
			} else {
				// Without a text part, an empty grade result is replaced by a copy of the whole
				// list.
				if (nlist != null && nlist.size() == 0) {
					nlist = (ArrayList<OnSaleVehicleBean>) list.clone();
				}
			}

			// Sorts by the named field. Only the ascending label gives ascending order, and any
			// other order sorts descending. An unrecognised field leaves the filtered order
			// unchanged.
			if (filter[0].equalsIgnoreCase(getString(R.string.str_asking_price))) {
				if (filter[1].equalsIgnoreCase(getString(R.string.str_ascending))) {
					Collections.sort(nlist,
							Utils.AskPriceAsscendingComparator);
				} else {
					Collections.sort(nlist,
							Utils.AskPriceDescendingComparator);
				}
			} else if (filter[0].equalsIgnoreCase(getString(R.string.str_spot_price))) {
				if (filter[1].equalsIgnoreCase(getString(R.string.str_ascending))) {
					Collections.sort(nlist,
							Utils.spotPriceAsscendingComparator);
				} else {
					Collections.sort(nlist,
							Utils.spotPriceDescendingComparator);
				}
			} else if (filter[0].equalsIgnoreCase(getString(R.string.str_difference))) {
				if (filter[1].equalsIgnoreCase(getString(R.string.str_ascending))) {
					Collections.sort(nlist,
							Utils.differenceAsscendingComparator);
				} else {
					Collections.sort(nlist,
							Utils.differenceDescendingComparator);
				}
			} else if (filter[0].equalsIgnoreCase(getString(R.string.str_distance))) {
				if (filter[1].equalsIgnoreCase(getString(R.string.str_ascending))) {
					Collections.sort(nlist,
							Utils.distanceAsscendingComparator);
				} else {
					Collections.sort(nlist,
							Utils.distanceDescendingComparator);
				}
			} else if (filter[0].equalsIgnoreCase(getString(R.string.str_reg_date))) {
				if (filter[1].equalsIgnoreCase(getString(R.string.str_ascending))) {
					Collections.sort(nlist,
							Utils.regDateAsscendingComparator);
				} else {
					Collections.sort(nlist,
							Utils.regDateDescendingComparator);
				}
			} else if (filter[0].equalsIgnoreCase(getString(R.string.str_mileage))) {
				if (filter[1].equalsIgnoreCase(getString(R.string.str_ascending))) {
					Collections.sort(nlist, Utils.mileageAsscendingComparator);
				} else {
					Collections
					.sort(nlist, Utils.mileageDescendingComparator);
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
					lstOnSaleVehicle.setVisibility(View.VISIBLE);
					txtNoVehicleFound.setVisibility(View.GONE);
					prgBar.setVisibility(View.GONE);
				} else {
					adapter = new OnSaleVehicleAdapter(OnSaleActivity.this,
							R.layout.row_on_sale_vehicle, result,
							Integer.parseInt(vehicleBean.getNatCarCode()));
					lstOnSaleVehicle.setAdapter(adapter);
					lstOnSaleVehicle.setVisibility(View.VISIBLE);
					txtNoVehicleFound.setVisibility(View.GONE);
					prgBar.setVisibility(View.GONE);
				}
			} else {
				lstOnSaleVehicle.setVisibility(View.GONE);
				txtNoVehicleFound.setVisibility(View.VISIBLE);
				prgBar.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Applies a new search radius only when the user releases the slider; onProgressChanged does
	 * nothing.
	 */
	SeekBar.OnSeekBarChangeListener seekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {
		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			// Steps 0 to 3 store the 50, 100, 200 and 999 distance strings in Preferences. The
			// analytics label uses the same strings, except "Country" for the last step.
			int progress = seekBar.getProgress();
			String radius = "";
			if (progress == 0) {
				Preferences.setLocalDistance(getString(R.string.str_50));
				radius = getString(R.string.str_50);
			} else if (progress == 1) {
				Preferences.setLocalDistance(getString(R.string.str_100));
				radius = getString(R.string.str_100);
			} else if (progress == 2) {
				Preferences.setLocalDistance(getString(R.string.str_200));
				radius = getString(R.string.str_200);
			} else if (progress == 3) {
				Preferences.setLocalDistance(getString(R.string.str_999));
				radius = "Country";
			}
			// On success, the new vehicle bean replaces the stored one and is written to the
			// database. Both price-history-loaded flags are reset, so the next load fetches
			// history again.
			callSummaryWebServices = new CallSummaryWebServices(
					OnSaleActivity.this, vehicleBean,
					new WebServiceLoadCompleted() {
				@Override
				public void onLoadDataCompleted(
						VehicleBean vehicleBean) {
					if (gestureDetector != null)
						gestureDetector.setEnabled(true);
					try {
						Preferences.setSoldPriceHistryLoad(false);
						Preferences.setSalePriceHistryLoad(false);
						Preferences.setVehicleBean(vehicleBean);
						Preferences.setSummaryStatus(true);
						dbHelper.updateVehicleDetail(vehicleBean);
					} catch (IOException e) {
						AndroidLog.e(TAG, e.getStackTrace().toString());
					}
					// Replacing vehicleList and then calling onResume directly redraws the screen
					// through loadData and restarts the price-history chain, since the sale flag
					// is now false.
					vehicleList = (ArrayList<OnSaleVehicleBean>) vehicleBean.getListOnSaleVehicleBeans().clone();
					onResume();
				}
				@Override
				public void onErrorToLoadData() {
					// The new radius was not loaded: swipes come back on, and the slider and the
					// saved distance go back to the vehicle's radius.
					if (gestureDetector != null)
						gestureDetector.setEnabled(true);
					Preferences.setLocalDistance(vehicleBean.getSearchRadius());
					// loadData puts the slider back on the step that matches the vehicle's
					// unchanged radius.
					loadData();
				}
			});
			// The summary is requested again only when the chosen radius differs from the
			// vehicle's current one, or the vehicle has none. Otherwise swipes are simply re-enabled.
			if (vehicleBean.getSearchRadius() == null || vehicleBean.getSearchRadius().equalsIgnoreCase("") || Integer.parseInt(vehicleBean.getSearchRadius()) != Integer.parseInt(Preferences.getLocalDistance())) {
				// The radius change is logged to analytics before the summary request is sent.
				Map<String, String> params = new HashMap<String, String>();
				params.put(AppConstants.FLURRY_KEYS.RADIUS, radius);
				params.put(AppConstants.FLURRY_KEYS.FROM_SCREEN, "On Sale");
				FlurryAgent.logEvent(AppConstants.FLURRY_KEYS.CHANGE_RADIUS,params);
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
		public void onProgressChanged(SeekBar seekBar, int progress,boolean fromUser) {
		}
	};

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (gestureDetector != null && ev != null)
			gestureDetector.onTouchEvent(ev);
		return super.dispatchTouchEvent(ev);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Uses the right-swipe animation for back.
		overridePendingTransition(R.anim.swipe_right_new_activity,R.anim.swipe_right_current_activity);
	}

	@Override
	public void onSwipe(int direction) {
		// A right swipe returns to VRMSummeryScreen and a left swipe opens OnSoldActivity. Both clear
		// the activities above the target and finish this one.
		switch (direction) {
		case SimpleGestureFilter.SWIPE_RIGHT:
			Intent i = new Intent(OnSaleActivity.this,
					VRMSummeryScreen.class);
			i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(i);
			overridePendingTransition(R.anim.swipe_right_new_activity,
					R.anim.swipe_right_current_activity);
			finish();
			break;
		case SimpleGestureFilter.SWIPE_LEFT:
			Intent intent = new Intent(OnSaleActivity.this,
					OnSoldActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			overridePendingTransition(R.anim.swipe_left_new_activity,
					R.anim.swipe_left_current_activity);
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	public void onDoubleTap() {
	}

	@Override
	protected void onStart() {
		super.onStart();
		AndroidLog.e(TAG, "OnStart Called =====>  ");
		FlurryAgent.onStartSession(this);
		FlurryAgent.logEvent(AppConstants.FLURRY_KEYS.ONSALE);
		AndroidLog.e(TAG, "Flurry ID  =====>  " + AppConstants.FLURRY_ID
				+ " \n Flurry Key ====>" + AppConstants.FLURRY_KEYS.ONSALE);
	}

	@Override
	protected void onStop() {
		super.onStop();
		AndroidLog.e(TAG, "OnStop Called =====>  ");
		// Going to the background sets the login-request flag, so the next onResume takes the
		// authenticated path through a LoginTaskListener.
		if (GlassRadarApp.isApplicationBroughtToBackground())
			Preferences.setLoginRequsetStatus(true);
		FlurryAgent.onEndSession(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// A newer instance may already have taken the static field.
		if (onSaleActivity == this)
			onSaleActivity = null;
	}

	@Override
	protected void onPause() {
		// Pauses a running price-history call and dismisses its dialog before the activity pauses.
		if (serviceCallHelper != null
				&& serviceCallHelper.getStatus() == AsyncTask.Status.RUNNING) {
			serviceCallHelper.onPause();
			if (progressDialog != null && progressDialog.isShowing()
					&& !isFinishing())
				progressDialog.dismiss();
		}
		super.onPause();
	}

	@Override
	protected void onResume() {
		// Central refresh, also called directly after a radius change. It finishes the activity
		// when the login check or the authentication check fails. Otherwise it restores the footer
		// to match Utils.isMenuOpen and redraws through loadData.
		super.onResume();
		if (header != null) {
			header.onResume(this);
		}
		if (!GlassRadarApp.checkLoginStatus()) {
			finish();
		} else {
			if (gestureDetector != null)
				gestureDetector.setEnabled(true);
			if (Preferences.getLoginRequestStatus()) {
				// With the login-request flag set, the price-history chain is started from the
				// listener once the login task completes, not right away.
				boolean isSummary = GlassRadarApp.chekForAuthentication(
						this,
						new LoginTaskListener() {
							@Override
							public void onLoginTaskCompelted() {
								// Collects ids of vehicles that are not the user's own and have
								// null or empty history, then requests only the first. Each later
								// request is made from onTaskComplete.
								if (vehicleList != null && Preferences.getSalePriceHistryLoad() == false) {
									priceHistroryCount = -1;
									keys = new ArrayList<String>();
									for (int i = 0; i < vehicleList.size(); i++) {
										if (!vehicleList.get(i)
												.getDataOrigin().equalsIgnoreCase(getString(R.string.str_ownvehicle))) {
											if (vehicleList.get(i)
													.getListPriceHistoryBean() == null) {
												keys.add(vehicleList.get(i).getVehicleId());
											} else if ((vehicleList.get(i)
													.getListPriceHistoryBean() != null)
													&& (vehicleList.get(i)
															.getListPriceHistoryBean()
															.size() == 0)) {
												keys.add(vehicleList.get(i).getVehicleId());
											}

										}
									}
									if (keys.size() > 0) {
										ListPriceHistoryData(keys.get(0));
									}
								}
							}
						});
				if (isSummary) {
					if (footer != null)
						footer.onResume();
					else
						footer = new Footer(llFooter, this);
					if (Utils.isMenuOpen)
						llFooter.setVisibility(View.VISIBLE);
					else
						llFooter.setVisibility(View.GONE);
					loadData();
				} else {
					finish();
				}
			} else {
				// Without the login-request flag, no listener is passed, and the chain starts
				// right after loadData.
				boolean isSummary = GlassRadarApp.chekForAuthentication(
						this, null);
				if (isSummary) {
					if (footer != null)
						footer.onResume();
					else
						footer = new Footer(llFooter, this);
					if (Utils.isMenuOpen)
						llFooter.setVisibility(View.VISIBLE);
					else
						llFooter.setVisibility(View.GONE);
					loadData();
					// Same key collection as in the login listener, for the path without a login
					// request.
					if (vehicleList != null && !Preferences.getSalePriceHistryLoad()) {
						priceHistroryCount = -1;
						keys = new ArrayList<String>();
						for (int i = 0; i < vehicleList.size(); i++) {
							if (!vehicleList.get(i).getDataOrigin().equalsIgnoreCase(getString(R.string.str_ownvehicle))) {
								if (vehicleList.get(i).getListPriceHistoryBean() == null) {
									keys.add(vehicleList.get(i).getVehicleId());
								} else if ((vehicleList.get(i).getListPriceHistoryBean() != null)
										&& (vehicleList.get(i).getListPriceHistoryBean().size() == 0)) {
									keys.add(vehicleList.get(i).getVehicleId());
								}
							}
						}
						if(keys.size()>0){
							ListPriceHistoryData(keys.get(0));
						}

					}
				}  else {
					finish();
				}
			}
		}
	}

	@Override
	public void onTaskComplete(ServiceResponse serviceResponse, String method) {
		// Responses are ignored when the activity is finishing or carries no data, and only the
		// list-price-history method is handled. The method string is "<method>,<vehicle id>", as
		// set in ListPriceHistoryData.
		if (!isFinishing() && serviceResponse != null && serviceResponse.getData() != null) {
			if (method.contains(AppConstants.LISTPRICEHISTORY)) {
				// Ends the timed analytics event started when the request was sent.
				FlurryAgent.endTimedEvent(AppConstants.FLURRY_KEYS.WS_P+AppConstants.FLURRY_KEYS.LISTPRICEHISTORY);
				priceHistroryCount++;
				// The counter starts at -1 and rises by one per response, so it only passes
				// keys.size() when a response arrives after the chain has finished. In that case
				// the list, once built, is refreshed, the keys are rebuilt from vehicles still
				// lacking history, and loading is marked complete once none remain.
				if (priceHistroryCount > keys.size()) {
					if (adapter != null)
						adapter.notifyDataSetChanged();
					if (progressDialog != null && progressDialog.isShowing()&& !isFinishing())
						progressDialog.dismiss();
					keys = new ArrayList<String>();
					// Vehicles with history are skipped, so the rebuilt keys hold only ids still
					// waiting for history.
					for (int i = 0; i < vehicleList.size(); i++) {
						if (!vehicleList.get(i).getDataOrigin().equalsIgnoreCase(getString(R.string.str_ownvehicle))) {
							if (vehicleList.get(i)
									.getListPriceHistoryBean() == null) {
								keys.add(vehicleList.get(i).getVehicleId());
							} else if ((vehicleList.get(i).getListPriceHistoryBean() != null)
									&& (vehicleList.get(i)
											.getListPriceHistoryBean()
											.size() == 0)) {
								keys.add(vehicleList.get(i).getVehicleId());
							}

						}
					}
					if (keys.size() == 0) {
						Preferences.setSalePriceHistryLoad(true);
					}
					return;
				}
				// The parser returns a String for an error message, which is shown in an alert, or
				// an ArrayList of price-history beans.
				Object parsedResponse = JSONHelper.parsePriceHistoryResponse(serviceResponse.getData().toString());
				if (parsedResponse instanceof String) {
					if (progressDialog != null && progressDialog.isShowing() && !isFinishing())
						progressDialog.dismiss();
					Utils.displayAlert(this, getString(R.string.app_name),
							parsedResponse.toString());
				} else if (parsedResponse instanceof ArrayList) {
					priceHistoryList = (ArrayList<PriceHistoryBean>) parsedResponse;
					if (priceHistoryList != null && priceHistoryList.size() > 0) {
						// Finds the vehicle whose id follows the comma in the method string. Its
						// history is saved to the database and attached in memory, the vehicle row
						// is updated, and the whole list is written back into vehicleBean and
						// Preferences.
						for (int i = 0; i < vehicleList.size(); i++) {
							if (vehicleList.get(i).getVehicleId().equals(
									method.split(",")[1])) {
								try {
									dbHelper.addAndUpdatePriceHistory(priceHistoryList,true,vehicleBean.getGlassCarCode(),vehicleList.get(i).getVehicleId());
									vehicleList.get(i).setListPriceHistoryBean(priceHistoryList);
									dbHelper.updateOnsaleVehicleDetail(vehicleList.get(i),vehicleBean.getSearchRadius(),vehicleBean.getGlassCarCode());
									vehicleBean.setListOnSaleVehicleBeans(vehicleList);
									Preferences.setVehicleBean(vehicleBean);
								} catch (IOException e) {
									AndroidLog.e(TAG, e.getStackTrace().toString());
								}
								break;
							}
						}
					}else{
						// An empty history is reported to analytics as an error, and the chain
						// still moves on.
						String msg = AppConstants.FLURRY_KEYS.WS_P + AppConstants.FLURRY_KEYS.LISTPRICEHISTORY+" - No Result Found";
						FlurryAgent.onError(msg, msg, new FlurryException(msg));
					}
					// The counter after the increment is the index of the next request. With two
					// keys, the responses that raise it to 0 and 1 request keys[0] and keys[1],
					// and the one raising it to 2 ends the chain. Ending the chain refreshes the
					// rows, closes the dialog and marks sale history as loaded.
					if (priceHistroryCount != keys.size() && priceHistroryCount < keys.size()) {
						ListPriceHistoryData(keys.get(priceHistroryCount));
					} else {
						if (adapter != null)
							adapter.notifyDataSetChanged();
						if (progressDialog != null && progressDialog.isShowing() && !isFinishing())
							progressDialog.dismiss();
						Preferences.setSalePriceHistryLoad(true);
					}
				}
			}
		}
	}

	/**
	 * Field names of the price-history request body.
	 */
	private static class ONSALE {
		public static final String DATAORIGIN = "DataOrigin";
		public static final String VEHICLEID = "VehicleID";
	}

	/**
	 * Method to get the price history data
	 */
	private void ListPriceHistoryData(String mVehicleID) {
		// Sends one price-history request for the given vehicle id, and only while vehicleBean and
		// a non-empty vehicleList exist. The id is carried in the method tag, so onTaskComplete
		// can match the response to its vehicle.
		if (vehicleBean != null && vehicleList != null
				&& vehicleList.size() > 0) {
			// The body is sent as JSON with data origin "Vehicle" and the vehicle id.
			HashMap<String, Object> keyPair_listPriceHistory = new HashMap<String, Object>();
			keyPair_listPriceHistory.put(ONSALE.DATAORIGIN, "Vehicle");
			keyPair_listPriceHistory.put(ONSALE.VEHICLEID, mVehicleID);
			final APIRequest request_listPriceHistory = new APIRequest(
					AppConstants.BASE_URL + AppConstants.LISTPRICEHISTORY
					+ AppConstants.METHOD);
			request_listPriceHistory
			.setRequestMethod(APIRequest.RequestMethod.POST);
			request_listPriceHistory.addHeader("Content-Type",
			"application/json");
			request_listPriceHistory.setStringEntity(keyPair_listPriceHistory);
			if (Utils.isOnline(OnSaleActivity.this)) {
				// A single progress dialog is created once and reused for every request in the
				// chain. It is not shown while the activity is finishing.
				if (progressDialog == null) {
					progressDialog = new ProgressDialog(OnSaleActivity.this);
					progressDialog.setMessage("Finding vehicle price\nhistory");
					progressDialog.setCancelable(false);
					if (!isFinishing())
						progressDialog.show();
				} else {
					progressDialog.setMessage("Finding vehicle price\nhistory");
					progressDialog.setCancelable(false);
					if (!isFinishing())
						progressDialog.show();
				}
				// A running call is paused before serviceCallHelper is replaced, so the field
				// always refers to the latest request, which is the one onPause can pause.
				if (serviceCallHelper != null
						&& serviceCallHelper.getStatus() == AsyncTask.Status.RUNNING)
					serviceCallHelper.onPause();
				serviceCallHelper = new ServiceCallHelper(OnSaleActivity.this,
						request_listPriceHistory,
						AppConstants.LISTPRICEHISTORY + "," + mVehicleID,
						OnSaleActivity.this, null);
				serviceCallHelper.callServiceAsyncTask(false, progressDialog);
				// Starts a timed analytics event that onTaskComplete ends.
				FlurryAgent.logEvent(AppConstants.FLURRY_KEYS.WS_P+AppConstants.FLURRY_KEYS.LISTPRICEHISTORY, true);
			} else {
				// Offline, no request is sent, so no response arrives to continue the chain. The
				// dialog closes and a connection error alert is shown.
				if (progressDialog != null && progressDialog.isShowing() && !isFinishing())
					progressDialog.dismiss();
				Utils.displayAlert(OnSaleActivity.this, getString(R.string.str_error), getString(R.string.str_internet_connection_error_msg));
			}
		}
	}

}
