/*
 * Lists the vehicles passed in the launching intent and, when one is tapped, resolves it against
 * the local database on a background task before opening the summary screen. A tapped vehicle
 * either reuses its stored details, when the stored active-run timestamp equals the saved summary
 * date, or is sent to the summary web service; both paths stamp a new active-run time, write
 * history and the vehicle row, and then finish this screen along with the search screens. The
 * origin screen read from the intent decides which average mileage is used for the lookup and
 * whether the vehicle and its VST details are saved. State is shared through the static
 * Preferences store and the static instance fields of the search screens.
 */
package com.telvito.live.android.glassradar.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.flurry.android.FlurryAgent;
import com.telvito.live.android.glassradar.GlassRadarApp;
import com.telvito.live.android.glassradar.R;
import com.telvito.live.android.glassradar.adapter.VehicleListAdapter;
import com.telvito.live.android.glassradar.asynctask.CallSummaryWebServices;
import com.telvito.live.android.glassradar.beans.VehicleBean;
import com.telvito.live.android.glassradar.db.GlassDBHelper;
import com.telvito.live.android.glassradar.listener.WebServiceLoadCompleted;
import com.telvito.live.android.glassradar.utils.AppConstants;
import com.telvito.live.android.glassradar.utils.Header;
import com.telvito.live.android.glassradar.utils.Preferences;
import com.telvito.live.android.glassradar.utils.Utils;
import com.valnerix.AndroidLog;

import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;

/**
 * Display all registered vehicle.
 * 
 */
public class SelectVehicleActivity extends Activity {
	/**
	 * Holds the instance created last, set in onCreate and cleared in onDestroy, so other screens
	 * can reach and finish this one.
	 */
	public static SelectVehicleActivity selectVehicleActivity = null;
	/**
	 * Tag for every error logged from this screen and its task.
	 */
	private final String TAG = SelectVehicleActivity.class.getSimpleName();

	private Header header;
	/**
	 * Replaced by the intent's list when one is present; if it stays empty, no adapter or click
	 * listener is set and taps do nothing.
	 */
	ArrayList<VehicleBean> listVehicleInfoBean;

	private ListView lstVehicle;
	VehicleListAdapter adapterVehicleListAdapter;

	/**
	 * Held in a field so onPause can stop it while it is still running.
	 */
	private CallSummaryWebServices callSummaryWebServices;

	private GlassDBHelper dbHelper;

	/**
	 * Default origin when the intent has no ISFROM value; only a SEARCH_TREE_SCREEN origin changes
	 * the mileage used and enables the database saves.
	 */
	private String strIsFrom = AppConstants.SCREENS.VRM_SEARCH_SCREEN;

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		selectVehicleActivity = this;

		/* Set Screen layout */
		setContentView(R.layout.layout_select_vehicle);
		overridePendingTransition(R.anim.swipe_left_new_activity,
				R.anim.swipe_left_current_activity);
		dbHelper = new GlassDBHelper(this);

		/* Reference of View */
		lstVehicle = (ListView) findViewById(R.id.lstVehicle);

		/* Set header titles */
		header = new Header(findViewById(R.id.rlHeader), this);
		header.setHeaderViews(0, getString(R.string.str_vrm), View.GONE, null,
				getString(R.string.str_select_vehicle), View.GONE);

		listVehicleInfoBean = new ArrayList<VehicleBean>();
		Bundle bundle = getIntent().getExtras();

		// Only a non-null list replaces the empty default, so a missing key leaves an empty list
		// rather than null.
		if (bundle != null
				&& bundle.getParcelableArrayList(AppConstants.KEYS.LIST_VEHICLE_BEAN) != null) {
			listVehicleInfoBean = bundle.getParcelableArrayList(AppConstants.KEYS.LIST_VEHICLE_BEAN);
		}

		if (bundle != null && bundle.getString(AppConstants.KEYS.ISFROM) != null) {
			strIsFrom = bundle.getString(AppConstants.KEYS.ISFROM);
		}

		// The origin is stored before any selection, so other screens can read which search led
		// here.
		Preferences.setScreenName(strIsFrom);

		/* Set adapter */
		if (listVehicleInfoBean != null && listVehicleInfoBean.size() > 0) {
			// Set adapter for vehicle list
			adapterVehicleListAdapter = new VehicleListAdapter(this, R.layout.row_select_vehicle_list,
					listVehicleInfoBean);
			lstVehicle.setAdapter(adapterVehicleListAdapter);
			lstVehicle.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
					// A tap is dropped when Utils.lockedView returns false.
					if (Utils.lockedView(lstVehicle)) {
						// The adapter's own bean is passed, so the task updates that object in
						// place.
						new getDataFromDBTask().execute(adapterVehicleListAdapter.getItem(position));
					}
				}
			});

		}
	}

	/**
	 * Runs the database lookup off the UI thread; doInBackground sets isActiveRun, and
	 * onPostExecute reads it to choose between opening the summary at once and calling the web
	 * service.
	 */
	class getDataFromDBTask extends AsyncTask<VehicleBean, Integer, VehicleBean> {
		ProgressDialog progressDialog;
		boolean isActiveRun = false;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Bound to this activity and dismissed in onPostExecute once the lookup ends.
			progressDialog = new ProgressDialog(SelectVehicleActivity.this);
			progressDialog.setMessage("Please wait ...");
			progressDialog.show();
		}

		@Override
		protected VehicleBean doInBackground(VehicleBean... params) {
			VehicleBean storedVehicle = null;
			// The search-tree origin looks up with the VST average mileage, any other origin with
			// the general one.
			if (strIsFrom.equals(AppConstants.SCREENS.SEARCH_TREE_SCREEN)) {
				storedVehicle = dbHelper.getVehicleDetail(params[0].getGlassCarCode(), Preferences.getVSTAvgMileage(),
						params[0].getRegistrationNo());
			} else {
				storedVehicle = dbHelper.getVehicleDetail(params[0].getGlassCarCode(), Preferences.getAvgMileage(),
						params[0].getRegistrationNo());
			}

			// Reuse is possible only when a summary was opened before and its start timestamp is
			// stored; otherwise only a search-tree vehicle is saved and the web service runs.
			if (Preferences.getSummaryStatus() && !Preferences.getSummaryDate().equalsIgnoreCase("")) {
				if (storedVehicle != null) {
					// Both timestamps are split as year-month-day, a space, then
					// hour:minute:second; the day parts are compared as strings first, and only on
					// a match are both parsed with the Date constructor, which takes year minus
					// 1900 and a zero-based month (a month part of 03 becomes 2). The full values
					// must then be equal to the second for the stored data to be reused.
					if (storedVehicle.getActiveRun() != null
							&& storedVehicle.getActiveRun().split(" ")[0].equals(Preferences.getSummaryDate().split(" ")[0])) {
						// Stored active run date
						Date storedActiveRunDate = new Date(Integer.parseInt(storedVehicle.getActiveRun().split(" ")[0].split("-")[0])
								- 1900, Integer.parseInt(storedVehicle.getActiveRun().split(" ")[0].split("-")[1]) - 1,
								Integer.parseInt(storedVehicle.getActiveRun().split(" ")[0].split("-")[2]), Integer.parseInt(storedVehicle
										.getActiveRun().split(" ")[1].split(":")[0]), Integer.parseInt(storedVehicle
										.getActiveRun().split(" ")[1].split(":")[1]), Integer.parseInt(storedVehicle
										.getActiveRun().split(" ")[1].split(":")[2])

						);

						// Summary page start date
						Date summaryDate = new Date(Integer.parseInt(Preferences.getSummaryDate().split(" ")[0]
								.split("-")[0]) - 1900, Integer.parseInt(Preferences.getSummaryDate().split(" ")[0]
								.split("-")[1]) - 1, Integer.parseInt(Preferences.getSummaryDate().split(" ")[0]
								.split("-")[2]),
								Integer.parseInt(Preferences.getSummaryDate().split(" ")[1].split(":")[0]),
								Integer.parseInt(Preferences.getSummaryDate().split(" ")[1].split(":")[1]),
								Integer.parseInt(Preferences.getSummaryDate().split(" ")[1].split(":")[2])

						);

						/*
						 * If stored active run date and summary start date are equal
						 */
						if (storedActiveRunDate.compareTo(summaryDate) == 0) {

							// Set new date
							params[0].setActiveRun(Utils.getCurrentDate());
							// The fresh stamp becomes the summary date; onPostExecute stamps the
							// bean and the summary date again before saving the row.
							Preferences.setSummaryDate(params[0].getActiveRun());

							// The copy leaves the bean's new active run in place, because
							// copyVehicleBean does not copy that field.
							copyVehicleBean(storedVehicle, params[0]);

							// The on-sale and sold lists are not part of the copy, so they are
							// read from the database by car code.
							params[0].setListOnSaleVehicleBeans(dbHelper.getOnSaleList(params[0].getGlassCarCode()));
							params[0].setListOnSoldVehicleBeans(dbHelper.getSoldList(params[0].getGlassCarCode()));

							isActiveRun = true;
						} else {
							// Any mismatch leaves isActiveRun false, which sends the bean to the
							// web service.
							isActiveRun = false;
						}
					} else {
						isActiveRun = false;
					}
				} else {

					// Add vehicle to database
					if (strIsFrom.equals(AppConstants.SCREENS.SEARCH_TREE_SCREEN)) {
						// No stored row was found: only a search-tree vehicle is saved, and a
						// SQLException is logged while the web service call still follows.
						ArrayList<VehicleBean> list = new ArrayList<VehicleBean>();
						list.add(params[0]);
						try {
							dbHelper.addVehicleList(list);
						} catch (SQLException e) {
							AndroidLog.e(TAG, e.getStackTrace().toString());
						}
					}
				}

			} else {
				// Same save as above, taken when no summary has been opened yet.
				if (strIsFrom.equals(AppConstants.SCREENS.SEARCH_TREE_SCREEN)) {
					ArrayList<VehicleBean> list = new ArrayList<VehicleBean>();
					list.add(params[0]);
					try {
						dbHelper.addVehicleList(list);
					} catch (SQLException e) {
						AndroidLog.e(TAG, e.getStackTrace().toString());
					}
				}
			}
			// Returns the tapped bean, updated in place on the reuse path, or as passed in
			// otherwise.
			return params[0];
		}

		/**
		 * Copy vehicle details from the stored vehicle to the selected one.
		 * 
		 * @param fromBean
		 * @param toBean
		 */
		private void copyVehicleBean(VehicleBean fromBean, VehicleBean toBean) {
			// Active run and the on-sale and sold lists are left untouched; the caller sets those.
			toBean.setAverageMileage(fromBean.getAverageMileage());
			toBean.setAvgSellingTime(fromBean.getAvgSellingTime());
			toBean.setBodyType(fromBean.getBodyType());
			toBean.setCurrency(fromBean.getCurrency());
			toBean.setCustomPostCode(fromBean.getCustomPostCode());
			toBean.setDataOrigin(fromBean.getDataOrigin());
			toBean.setDate(fromBean.getDate());
			toBean.setDerivative(fromBean.getDerivative());
			toBean.setDescription(fromBean.getDescription());
			toBean.setDoors(fromBean.getDoors());
			toBean.setEndDate(fromBean.getEndDate());
			toBean.setEngineCapacity(fromBean.getEngineCapacity());
			toBean.setEngineSize(fromBean.getEngineSize());
			toBean.setFuelType(fromBean.getFuelType());
			toBean.setGlassCarCode(fromBean.getGlassCarCode());

			toBean.setLocation(fromBean.getLocation());
			toBean.setMake(fromBean.getMake());
			toBean.setMileage(fromBean.getMileage());
			toBean.setModel(fromBean.getModel());
			toBean.setName(fromBean.getName());
			toBean.setNatCarCode(fromBean.getNatCarCode());
			toBean.setOriginalMileage(fromBean.getOriginalMileage());
			toBean.setPower(fromBean.getPower());
			toBean.setRegionId(fromBean.getRegionId());
			toBean.setRegistrationDate(fromBean.getRegistrationDate());
			toBean.setRegistrationNo(fromBean.getRegistrationNo());
			toBean.setSearchRadius(fromBean.getSearchRadius());
			toBean.setSellingTimeCategory(fromBean.getSellingTimeCategory());
			toBean.setSpotPrice(fromBean.getSpotPrice());
			toBean.setStartDate(fromBean.getStartDate());
			toBean.setTradePrice(fromBean.getTradePrice());
			toBean.setTradePriceDate(fromBean.getTradePriceDate());
			toBean.setTransmission(fromBean.getTransmission());
			toBean.setTransmissionDescription(fromBean.getTransmissionDescription());
			toBean.setUseGps(fromBean.getUseGps());
			toBean.setVariant(fromBean.getVariant());
			toBean.setYearOfManufacturer(fromBean.getYearOfManufacturer());
			toBean.setModelField(fromBean.getModelField());
			toBean.setGlassCode(fromBean.getGlassCode());
		}

		@Override
		protected void onPostExecute(VehicleBean result) {
			super.onPostExecute(result);
			// Checked first so the dialog closes before either path opens another screen or
			// request.
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
			}

			// The current distance is copied into the local distance before either path runs.
			Preferences.setLocalDistance(Preferences.getDistance());
			try {
				// The bean is saved even on the web-service path; a failure here is logged and the
				// flow continues.
				Preferences.setVehicleBean(result);
			} catch (Exception e) {
				AndroidLog.e(TAG, e.getStackTrace().toString());
			}
			// Reuse path: stamp a new active run, record history, update the stored row and open
			// the summary with no network call.
			if (result != null && isActiveRun) {
				result.setActiveRun(Utils.getCurrentDate());
				Preferences.setSummaryDate(result.getActiveRun());
				dbHelper.addHistoryDetail(result);
				dbHelper.updateVehicleDetail(result);
				callSummaryScreen(result);
			} else if (result != null) {
				callWebService(result);
			}

		}
	}

	/**
	 * CallSummaryWebService to get all vehicle detail use vehicle bean.
	 */
	private void callWebService(VehicleBean tempVehicleBean) {
		// Marks that the summary is reached from a fresh lookup, not from history.
		Preferences.setFromHistory(false);
		/* Call summary webservice */
		callSummaryWebServices = new CallSummaryWebServices(this, tempVehicleBean, new WebServiceLoadCompleted() {

			// Receives the bean filled in by the service, stamps a new active run, stores history
			// and the vehicle row, and records the search-tree selection from preferences when
			// that is the origin.
			@SuppressLint("SimpleDateFormat")
			@Override
			public void onLoadDataCompleted(VehicleBean vehicleBean) {
				try {
					// Clears any saved sort before the summary shows new data.
					Preferences.setSortStatus(null);
					vehicleBean.setActiveRun(Utils.getCurrentDate());
					Preferences.setSummaryDate(vehicleBean.getActiveRun());
					dbHelper.updateVehicleDetail(vehicleBean);
					dbHelper.addHistoryDetail(vehicleBean);

					if (strIsFrom.equals(AppConstants.SCREENS.SEARCH_TREE_SCREEN)) {
						dbHelper.addVSTDetail(Preferences.getYear(), Preferences.getPlateName(),
								Preferences.getMake(), Preferences.getModel(), Preferences.getBodyType(),
								Preferences.getDerivative(), Preferences.getFuelType(), Preferences.getTransmission(),
								Preferences.getEnginSize(), vehicleBean.getGlassCarCode(),
								vehicleBean.getRegistrationDate(), Preferences.getVSTAvgMileage());
					}

					// A true summary status lets the next tap take the reuse check in
					// doInBackground; both price-history flags are reset so those lists reload.
					Preferences.setSummaryStatus(true);
					Preferences.setSalePriceHistryLoad(false);
					Preferences.setSoldPriceHistryLoad(false);
					Preferences.setVehicleBean(vehicleBean);
					callSummaryScreen(vehicleBean);
				} catch (IOException e) {
					// On an IOException the summary screen is not opened.
					AndroidLog.e(TAG, e.getStackTrace().toString());
				}
			}

			@Override
			public void onErrorToLoadData() {

			}
		});

		callSummaryWebServices.executeRequest(false);
	}

	/**
	 * Opens the summary screen and closes the search screens.
	 * 
	 */
	private void callSummaryScreen(VehicleBean vehicleBean) {
		Intent intent = new Intent(SelectVehicleActivity.this, VRMSummeryScreen.class);
		// With CLEAR_TOP, a summary screen already in the back stack is brought forward and the
		// activities above it are removed.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		// This screen and the search screens are finished so Back from the summary does not return
		// to them.
		finish();
		if (VRMSearchScreenActivity.vrmSearchScreenActivity != null) {
			VRMSearchScreenActivity.vrmSearchScreenActivity.finish();
		}
		if (VehicleSearchTree.vehicleSearchTree != null) {
			VehicleSearchTree.vehicleSearchTree.finish();
		}
		// Called after finish so the transition applies to leaving this screen.
		overridePendingTransition(R.anim.swipe_left_new_activity, R.anim.swipe_left_current_activity);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onResume()
	 */
	@Override
	protected void onResume() {
		super.onResume();

		if (header != null) {
			header.onResume(this);
		}

		// A logged-out user is sent away from this screen at once.
		if (!GlassRadarApp.checkLoginStatus()) {
			finish();
		} else {

			/* Check user authenticaltion */
			if (Preferences.getLoginRequestStatus()) {
				// Runs only when a login request was flagged, such as after the app went to the
				// background in onStop.
				if (!GlassRadarApp.chekForAuthentication(SelectVehicleActivity.this, null)) {
					finish();
				}
			}
		}

	}

	@Override
	protected void onStart() {
		super.onStart();
		FlurryAgent.onStartSession(this);
		FlurryAgent.logEvent(AppConstants.FLURRY_KEYS.SELECT_VEHICLE);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onPause()
	 */
	@Override
	protected void onPause() {
		super.onPause();
		// Only a running request is stopped, so leaving the screen cancels an unfinished summary
		// load.
		if (callSummaryWebServices != null && (callSummaryWebServices.getStatus() == AsyncTask.Status.RUNNING)) {
			callSummaryWebServices.onStop();
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onStop()
	 */
	@Override
	protected void onStop() {
		super.onStop();
		// Flags a login request so the next onResume checks authentication again.
		if (GlassRadarApp.isApplicationBroughtToBackground()) {
			Preferences.setLoginRequsetStatus(true);
		}
		FlurryAgent.onEndSession(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Let go of this instance, unless a newer one has taken its place.
		if (selectVehicleActivity == this) {
			selectVehicleActivity = null;
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onBackPressed()
	 */
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Uses the right-swipe transition, the reverse of the one set in onCreate.
		overridePendingTransition(R.anim.swipe_right_new_activity, R.anim.swipe_right_current_activity);
	}

}
