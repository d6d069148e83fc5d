/*
 * Shows stored valuation history from the local database in a list and lets the user delete an
 * entry or re-run its valuation. onCreate wires the header, footer, list listeners and swipe
 * detection, then HistoryAsyncTask reads the rows off the main thread and builds or refills the
 * adapter. A confirmed refresh runs getDataFromDBTask, which loads the stored vehicle for that
 * entry and hands it to callServiceTask. callServiceTask either posts a VRM valuation request,
 * whose reply arrives in onTaskComplete, or goes straight to CallSummaryWebServices. Both paths
 * end in callSummaryScreen, which saves the new run and opens the summary screen, while the shared
 * selectedBean field ties the refresh to the later valuation reply.
 */
package com.telvito.live.android.glassradar.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.telvito.live.android.glassradar.GlassRadarApp;
import com.telvito.live.android.glassradar.R;
import com.telvito.live.android.glassradar.adapter.HistoryAdapter;
import com.telvito.live.android.glassradar.asynctask.CallSummaryWebServices;
import com.telvito.live.android.glassradar.beans.HistoryBean;
import com.telvito.live.android.glassradar.beans.VehicleBean;
import com.telvito.live.android.glassradar.db.GlassDBHelper;
import com.telvito.live.android.glassradar.json.helper.JSONHelper;
import com.telvito.live.android.glassradar.listener.AsyncTaskCompleteListener;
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
import java.util.HashMap;

import org.json.JSONObject;

/**
 * Swipe callbacks come from SimpleGestureFilter, and ServiceCallHelper reports VRM valuation
 * replies back through onTaskComplete.
 */
public class HistoryScreenActivity extends Activity implements SimpleGestureFilter.SimpleGestureListener,AsyncTaskCompleteListener<ServiceResponse>
{
	/**
	 * Tag for the AndroidLog error lines written when a request or database step fails.
	 */
	private String TAG = HistoryScreenActivity.class.getSimpleName();
	private GlassDBHelper dbHelper;
	/**
	 * The loading task replaces this list from its background step. The first non-empty list
	 * becomes the adapter's backing list, and later loads copy their result into the existing
	 * adapter instead.
	 */
	private ArrayList<HistoryBean> historyList; 
	private ListView lstHistory;
	private HistoryAdapter adapter ;
	private LinearLayout llFooter;
	private RelativeLayout rlHeader;
	/**
	 * Set to null while the list scrolls so that dispatchTouchEvent skips swipe detection, and
	 * recreated when scrolling stops.
	 */
	private SimpleGestureFilter gestureDetector;
	/**
	 * Holds the latest summary request; each refresh that reaches the summary step replaces it.
	 */
	private CallSummaryWebServices callSummaryWebServices = null;
	/**
	 * Holds the most recently created instance; it is set in onCreate and cleared in onDestroy.
	 */
	public static HistoryScreenActivity historyScreenActivity = null;
	private Footer footer;
	private Header header;
	/**
	 * Shown in place of the list whenever there are no entries to display.
	 */
	private TextView txtNoHistoryFound;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Published before any view setup so other code can reach this instance for as long as it
		// lives.
		historyScreenActivity = this ;
		setContentView(R.layout.layout_history_screen);
		dbHelper = new GlassDBHelper(HistoryScreenActivity.this);
		historyList = new ArrayList<HistoryBean>();
		lstHistory = (ListView) findViewById(R.id.lstHistory);
		llFooter = (LinearLayout) findViewById(R.id.llFooter);
		footer = new Footer(llFooter, this);
		rlHeader = (RelativeLayout) findViewById(R.id.rlHeader);
		header = new Header(rlHeader, this);
		txtNoHistoryFound = (TextView) findViewById(R.id.txtNoHistoryFound);

		header.setHeaderViews(View.VISIBLE, getResources().getString(R.string.str_menu), View.VISIBLE,
				getResources().getString(R.string.str_edit), getResources().getString(R.string.str_history), View.VISIBLE);

		header.setFooterView(llFooter);
		// The edit button only asks the adapter to redraw its rows. The adapter stays null until
		// the first non-empty load, so the null check lets edit be pressed before then without
		// effect.
		header.setEditListner(new HistotyEditListner() {

			@Override
			public void onEditClick()
			{
				if(adapter != null)
				{
					adapter.notifyDataSetChanged();
				}
			}
		});
		// A long press deletes the entry after a Yes/No confirmation, the same flow as the row's
		// delete action. Returning true consumes the press so no ordinary item click follows it.
		lstHistory.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> adpV, View v, final int pos,long id)
			{
				final HistoryBean selectedBean = adapter.getItem(pos);
				Utils.displayAlertDialog(HistoryScreenActivity.this,getString(R.string.str_warning),
						getString(R.string.str_are_you_sure_want_to_delete), getString(R.string.str_yes), getString(R.string.str_no), new DialogInterface.OnClickListener()
						{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						dialog.dismiss();
						// The database row, keyed by car id and date-time, is removed before the
						// adapter entry, so the table and the list stay in step.
						dbHelper.deleteHistoryData(selectedBean.getCarId(), selectedBean.getDateTime());
						adapter.remove(selectedBean);
						adapter.notifyDataSetChanged();
						// Once the last entry is removed, the list is swapped for the empty-state
						// text.
						if(adapter == null || (adapter != null && adapter.getCount() == 0))
						{
							lstHistory.setVisibility(View.GONE);
							txtNoHistoryFound.setVisibility(View.VISIBLE);
						}
					}
						},
						new DialogInterface.OnClickListener()
						{
							@Override
							public void onClick(DialogInterface dialog,
									int which) 
							{
								dialog.dismiss();
							}
						});
				return true;
			}
		});

		// Swipe gestures are ignored while the list is scrolling
		lstHistory.setOnScrollListener(new AbsListView.OnScrollListener() 
		{
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

				// Touch-scroll and fling both drop the detector, so a sideways drift during a
				// vertical scroll cannot trigger a screen change.
				if(scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL || scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING )
				{
					gestureDetector = null;
				}
				else if(scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE)
				{
					// A new detector is built on idle because the field was cleared when scrolling
					// started.
					gestureDetector = new SimpleGestureFilter(HistoryScreenActivity.this, HistoryScreenActivity.this);
					gestureDetector.setEnabled(true);
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) 
			{
			}
		});
		// Initial detector, active before any scroll event arrives.
		gestureDetector = new SimpleGestureFilter(HistoryScreenActivity.this, HistoryScreenActivity.this);
		// Loading starts last so the views and listeners it touches already exist.
		new HistoryAsyncTask().execute();
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) 
	{
		// Each touch goes through the detector first and then through normal dispatch, so taps and
		// scrolls on the list still work while swipes are watched.
		if(gestureDetector != null && ev != null)
		{
			gestureDetector.onTouchEvent(ev);
		}
		return super.dispatchTouchEvent(ev);
	}


	/**
	 * Reads every history row on a worker thread, then shows either the list or the empty-state
	 * text on the main thread; the String params are not used.
	 */
	private class HistoryAsyncTask extends AsyncTask<String, Integer, ArrayList<HistoryBean>>
	{
		private ProgressDialog progressDialog = null;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The list stays hidden until the load ends.
			lstHistory.setVisibility(View.GONE);
			progressDialog = new ProgressDialog(HistoryScreenActivity.this);
			progressDialog.setMessage(getString(R.string.str_loading));
			progressDialog.setCancelable(false);
			// The dialog is shown only while the activity is not finishing, because showing a
			// dialog on a closing window can throw.
			if (!isFinishing())
				progressDialog.show();
		}

		@Override
		protected ArrayList<HistoryBean> doInBackground(String... params) {

			// The result is written to the field as well as returned; onPostExecute checks the
			// field for emptiness and refills a later adapter from the result.
			historyList = dbHelper.getHistory();
			return historyList;
		}

		@Override
		protected void onPostExecute(ArrayList<HistoryBean> result) {

			super.onPostExecute(result);
			// A null list and an empty list both lead to the empty-state branch.
			if(historyList != null && historyList.size() > 0)
			{
				// The first non-empty load creates the adapter on historyList itself and supplies
				// the row callbacks for refresh and delete.
				if (adapter == null) {
					adapter = new HistoryAdapter(HistoryScreenActivity.this, R.layout.row_history, historyList,new HistoryAdapter.HistoryClickInterface() {

						@Override
						public void onRefreshClick(final int pos)
						{
							// Refresh asks for confirmation, and Yes passes the chosen entry to
							// getDataFromDBTask, which starts the whole re-valuation chain.
							final HistoryBean selectedBean = adapter.getItem(pos);
							Utils.displayAlertDialog(HistoryScreenActivity.this,getString(R.string.str_confirm),
									getString(R.string.str_are_you_sure_you_wish_to), getString(R.string.str_yes), getString(R.string.str_no), new DialogInterface.OnClickListener()
									{
										@Override
										public void onClick(DialogInterface dialog, int which)
										{
											dialog.dismiss();
											new getDataFromDBTask().execute(selectedBean);
										}
									},
									new DialogInterface.OnClickListener()
									{
										@Override
										public void onClick(DialogInterface dialog,
												int which) 
										{
											dialog.dismiss();
										}
									});
						}

						@Override
						public void OnDeleteClick(final int pos) {

							final HistoryBean selectedBean = adapter.getItem(pos);
							Utils.displayAlertDialog(HistoryScreenActivity.this,getString(R.string.str_warning),
									getString(R.string.str_are_you_sure_want_to_delete), getString(R.string.str_yes), getString(R.string.str_no), new DialogInterface.OnClickListener()
									{
										@Override
										public void onClick(DialogInterface dialog, int which)
										{
											dialog.dismiss();
											dbHelper.deleteHistoryData(selectedBean.getCarId(), selectedBean.getDateTime());
											adapter.remove(selectedBean);
											adapter.notifyDataSetChanged();
											if(adapter == null || (adapter != null && adapter.getCount() == 0))
											{
												lstHistory.setVisibility(View.GONE);
												txtNoHistoryFound.setVisibility(View.VISIBLE);
											}
										}
									},
									new DialogInterface.OnClickListener()
									{
										@Override
										public void onClick(DialogInterface dialog,
												int which) 
										{
											dialog.dismiss();
										}
									});

						}
					});
					lstHistory.setAdapter(adapter);
				} else {
					// Later loads keep the same adapter and replace its contents with the new
					// result.
					adapter.clear();
					adapter.addAll(Collections.synchronizedList(result));
					adapter.notifyDataSetChanged();
				}
				lstHistory.setVisibility(View.VISIBLE);
				txtNoHistoryFound.setVisibility(View.GONE);
			}
			else
			{
				lstHistory.setVisibility(View.GONE);
				txtNoHistoryFound.setVisibility(View.VISIBLE);
			}
			// Dismissal is skipped while finishing, matching the guard on show.
			if (progressDialog != null && progressDialog.isShowing()
					&& !isFinishing())
				progressDialog.dismiss();
		}
	}

	/**
	 * Passed to Header.setEditListner in onCreate; onEditClick is its only hook.
	 */
	public interface HistotyEditListner
	{
		public void onEditClick();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Opens an analytics session that onStop closes with onEndSession.
		FlurryAgent.onStartSession(this);
		FlurryAgent.logEvent(AppConstants.FLURRY_KEYS.HISTORY);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// A user who is not logged in is sent away at once, and the header and footer refresh is
		// skipped.
		if (!GlassRadarApp.checkLoginStatus()) {
			this.finish();
		} else {
			// This flag is set in onStop when the app went to the background, and here it triggers
			// an authentication check.
			if(Preferences.getLoginRequestStatus())
			{
				GlassRadarApp.chekForAuthentication(this, null);
			}
			if (header != null) {
				header.onResume(this);
			}
			// The footer is rebuilt if it is missing and refreshed otherwise.
			if (footer != null) {
				footer.onResume();
			} else {
				footer = new Footer(llFooter, this);
			}
			// Footer visibility follows the shared menu-open flag, so it matches the state other
			// screens left behind.
			if (Utils.isMenuOpen) {
				llFooter.setVisibility(View.VISIBLE);
			} else {
				llFooter.setVisibility(View.GONE);
			}
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Re-login is requested only when the whole app goes to the background, so moving between
		// the app's own screens does not set the flag.
		if(GlassRadarApp.isApplicationBroughtToBackground())
		{
			Preferences.setLoginRequsetStatus(true);
		}
		FlurryAgent.onEndSession(HistoryScreenActivity.this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// A newer instance may already have taken the static field.
		if (historyScreenActivity == this)
		{
			historyScreenActivity = null;
		}
	}
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Back uses the same slide animation as the swipe navigation below.
		overridePendingTransition(R.anim.swipe_right_new_activity, R.anim.swipe_right_current_activity);
	}

	// Vehicles with a registration number are re-valued by VRM; others go straight to the summary services
	private void callServiceTask(final VehicleBean vehicleBean ) throws IOException
	{
		// A null or empty registration takes the summary path directly; for example, a
		// registration of "" goes to the else branch.
		if(vehicleBean.getRegistrationNo() != null && !vehicleBean.getRegistrationNo().equalsIgnoreCase(""))
		{
			// The screen name is recorded before the connectivity check, so it is set even when
			// the device is offline.
			Preferences.setScreenName(AppConstants.SCREENS.VRM_SEARCH_SCREEN);
			if(Utils.isOnline(HistoryScreenActivity.this))
			{
				// Request body keys are VRM and Mileage, sent as JSON by POST.
				HashMap<String, Object> values = new HashMap<String, Object>();
				values.put("VRM", vehicleBean.getRegistrationNo());
				values.put("Mileage", vehicleBean.getMileage());

				APIRequest apiRequest = new APIRequest((AppConstants.BASE_URL + AppConstants.GET_VRM_VALUATION + AppConstants.METHOD));
				apiRequest.setRequestMethod(APIRequest.RequestMethod.POST);
				apiRequest.addHeader("Content-Type", "application/json");
				apiRequest.setStringEntity(values);

				// The reply returns through onTaskComplete, with GET_VRM_VALUATION as the method
				// name.
				ServiceCallHelper callHelper = new ServiceCallHelper(HistoryScreenActivity.this, apiRequest, AppConstants.GET_VRM_VALUATION , HistoryScreenActivity.this, "Finding your vehicle");
				callHelper.callServiceAsyncTask(true,null);
				// A timed event that onTaskComplete ends when the valuation reply arrives.
				FlurryAgent.logEvent(AppConstants.FLURRY_KEYS.WS_P + AppConstants.GET_VRM_VALUATION, true);
			}
			else
			{
				// When offline, only an alert is shown and no request is queued.
				Utils.displayAlert(HistoryScreenActivity.this, getString(R.string.str_error),getString(R.string.str_internet_connection_error_msg));
			}
		}
		else
		{
			// These are the same preferences the successful VRM reply sets, plus the screen name
			// and the stored vehicle bean.
			Preferences.setScreenName(AppConstants.SCREENS.SEARCH_TREE_SCREEN);
			Preferences.setSortStatus(null);
			Preferences.setFromHistory(true);
			Preferences.setLocalDistance(Preferences.getDistance());
			Preferences.setVehicleBean(vehicleBean);
			// The failure callback is empty, so on error nothing further happens on this screen.
			callSummaryWebServices = new CallSummaryWebServices(HistoryScreenActivity.this, vehicleBean, new WebServiceLoadCompleted() {

				@Override
				public void onLoadDataCompleted(VehicleBean vehicleBean)
				{
					callSummaryScreen(vehicleBean);
				}

				@Override
				public void onErrorToLoadData()
				{

				}
			});
			callSummaryWebServices.executeRequest(false);
		}
	}



	/**
	 * Stamps the bean with today's date as the active run, saves the vehicle and adds a new
	 * history row, so a refresh adds an entry rather than replacing the old one. It then resets
	 * the summary flags, opens the summary screen and closes this one.
	 */
	private void callSummaryScreen(VehicleBean vehicleBean)
	{
		try
		{
			vehicleBean.setActiveRun(Utils.getCurrentDate());
			Preferences.setSummaryDate(vehicleBean.getActiveRun());
			// Either database call may throw IOException, which is only logged and cancels the
			// navigation that follows.
			dbHelper.updateVehicleDetail(vehicleBean);
			dbHelper.addHistoryDetail(vehicleBean);
			Preferences.setSummaryStatus(true);
			Preferences.setSalePriceHistryLoad(false);
			Preferences.setSoldPriceHistryLoad(false);
			Preferences.setVehicleBean(vehicleBean);
			Intent intent = new Intent(HistoryScreenActivity.this, VRMSummeryScreen.class);
			// CLEAR_TOP removes any activities above an existing VRMSummeryScreen instead of
			// stacking a second copy.
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			// Finishing after the start means Back from the summary does not return here.
			finish();
			overridePendingTransition(R.anim.swipe_right_new_activity, R.anim.swipe_right_current_activity);
		}
		catch(IOException e)
		{
			AndroidLog.e(TAG, e.getStackTrace().toString());
		}
	}

	/**
	 * Loads the stored vehicle for one history entry off the main thread and, if it is found,
	 * continues into callServiceTask on the main thread.
	 */
	class getDataFromDBTask extends AsyncTask< HistoryBean, Integer, VehicleBean >
	{
		ProgressDialog progressDialog; 
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog = new ProgressDialog(HistoryScreenActivity.this);
			progressDialog.setMessage("Please wait ...");
			progressDialog.show();
		}

		@Override
		protected VehicleBean doInBackground(HistoryBean... historyBean) 
		{
			// Stored in the outer field so that onPostExecute and the later onTaskComplete reply
			// work on the same entry.
			selectedBean = historyBean[0] ;
			// Looks up the vehicle by car id, mileage and registration together.
			VehicleBean vehicleBean = dbHelper.getVehicleDetail(selectedBean.getCarId(), selectedBean.getMileage(), selectedBean.getRegNo());
			if(vehicleBean != null)
			{
				// The history entry's mileage overrides whatever mileage the stored vehicle holds.
				vehicleBean.setMileage(selectedBean.getMileage());
				return vehicleBean;
			}
			else
			{
				return null;
			}
		}

		@Override
		protected void onPostExecute(VehicleBean vehicleBean) {
			super.onPostExecute(vehicleBean);
			if(progressDialog != null && progressDialog.isShowing())
			{
				progressDialog.dismiss();
			}
			// A missing vehicle just closes the dialog, with no message.
			if(vehicleBean != null)
			{
				// The date is reset to today and the postcode is taken from the history entry
				// before the request is built.
				vehicleBean.setDate(Utils.getCurrentDate());
				vehicleBean.setCustomPostCode(selectedBean.getPostCode());

				try {
					callServiceTask(vehicleBean);
				} catch (IOException e) {
					AndroidLog.e(TAG,e.getStackTrace().toString());
				}
			}
		}
	}

	/**
	 * The entry most recently chosen for refresh; it stays null until the first refresh.
	 */
	HistoryBean selectedBean = null;


	@Override
	public void onSwipe(int direction) 
	{
		switch (direction)
		{
		// Only a right swipe is handled; every other direction is ignored.
		case SimpleGestureFilter.SWIPE_RIGHT :
			// The summary status, which callSummaryScreen sets to true, decides whether a right
			// swipe opens OnSoldActivity or VRMSearchScreenActivity.
			if(Preferences.getSummaryStatus())
			{
				Intent intent = new Intent(HistoryScreenActivity.this, OnSoldActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				overridePendingTransition(R.anim.swipe_right_new_activity, R.anim.swipe_right_current_activity);
				finish();
			}
			else
			{
				Intent intent = new Intent(HistoryScreenActivity.this, VRMSearchScreenActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				overridePendingTransition(R.anim.swipe_right_new_activity, R.anim.swipe_right_current_activity);
				finish();
			}
			break;
		default :

			break;
		}
	}

	/**
	 * Double taps have no action on this screen.
	 */
	@Override
	public void onDoubleTap() 
	{

	}

	@Override
	public void onTaskComplete(ServiceResponse serviceResponse, String methodName) 
	{
		// A null response is ignored, and a response without data only logs its exception message.
		if(serviceResponse != null)
		{
			if(serviceResponse.getData() != null)
			{
				// Only valuation replies are handled; any other method name falls through with no
				// effect.
				if(methodName.equalsIgnoreCase(AppConstants.GET_VRM_VALUATION))
				{
					try
					{
						ArrayList<VehicleBean> arVehicleList = null ;
						FlurryAgent.endTimedEvent(AppConstants.FLURRY_KEYS.WS_P + methodName);
						// The vehicle list is parsed before the error code is checked, so
						// malformed data reaches the catch block even when the code is non-zero.
						arVehicleList = JSONHelper.parseGETVRMValuation(serviceResponse.getData().toString());

						final JSONObject jsonObject = new JSONObject(serviceResponse.getData().toString());
						// If errorCodeField is missing or null, the reply is treated as a server
						// error (else branch below); 0 means success and 2 means no result.
						if (jsonObject.has("errorCodeField")&& !jsonObject.isNull("errorCodeField")) {
							if (jsonObject.optInt("errorCodeField") == 0)
							{
								Preferences.setSortStatus(null);
								Preferences.setFromHistory(true);
								Preferences.setLocalDistance(Preferences.getDistance());
								// Continue with the valuation result matching the selected history entry
								for(int i = 0 ; i<arVehicleList.size() ; i++)
								{
									// Matches the national car code against the entry's car id. If
									// no row matches, the loop ends with no navigation and no
									// alert.
									if(arVehicleList.get(i).getNatCarCode().equals(selectedBean.getCarId()))
									{
										// The stored vehicle is read again so its settings can be
										// carried onto the fresh valuation.
										VehicleBean vehicleBean = dbHelper.getVehicleDetail(selectedBean.getCarId(), selectedBean.getMileage(), selectedBean.getRegNo());
										copyVehicleBean(vehicleBean, arVehicleList.get(i));
										Preferences.setVehicleBean(arVehicleList.get(i));
										callSummaryWebServices = new CallSummaryWebServices(HistoryScreenActivity.this, arVehicleList.get(i), new WebServiceLoadCompleted() {

											@Override
											public void onLoadDataCompleted(VehicleBean vehicleBean)
											{
												callSummaryScreen(vehicleBean);
											}

											@Override
											public void onErrorToLoadData()
											{

											}
										});
										callSummaryWebServices.executeRequest(false);
										// Stops after the first matching vehicle.
										return;
									}
								}
							}
							else if (jsonObject.optInt("errorCodeField") == 2)
							{
								String errString =  AppConstants.FLURRY_KEYS.WS_P + methodName + " - No Result Found";
								FlurryAgent.onError(errString, errString, new FlurryException(errString));

								Utils.displayAlert(HistoryScreenActivity.this, getString(R.string.str_information), getString(R.string.str_sorry_vehicle_not_found));
							}
							else if (jsonObject.optInt("errorCodeField") != 0)
							{
								String errString =  AppConstants.FLURRY_KEYS.WS_P + methodName + " - Server Error";
								FlurryAgent.onError(errString, errString, new FlurryException(errString));
								Utils.displayAlert(HistoryScreenActivity.this, getString(R.string.str_error), getString(R.string.str_system_error) + getString(R.string.str_customerNumber));
							}
						}
						else
						{
							String errString =  AppConstants.FLURRY_KEYS.WS_P + methodName + " - Server Error";
							FlurryAgent.onError(errString, errString, new FlurryException(errString));
							Utils.displayAlert(HistoryScreenActivity.this, getString(R.string.str_error), getString(R.string.str_system_error) + getString(R.string.str_customerNumber));
						}
					}
					catch(Exception e)
					{
						// Any exception in parsing or matching logs its message and shows the
						// generic system error.
						AndroidLog.e(TAG, e.getMessage());
						Utils.displayAlert(HistoryScreenActivity.this, getString(R.string.str_error), getString(R.string.str_system_error) + getString(R.string.str_customerNumber));
					}
				}
			}
			else
			{
				AndroidLog.e(TAG, serviceResponse.getExceptionMessage());
			}
		}	
	}

	/**
	 * Copies postcode, GPS use, mileage and data origin from the stored bean onto the fresh one
	 * and stamps today's date; all other fields of the fresh bean are left as the server sent
	 * them.
	 */
	private void copyVehicleBean(VehicleBean fromBean , VehicleBean toBean) 
	{
		toBean.setCustomPostCode(fromBean.getCustomPostCode());
		toBean.setUseGps(fromBean.getUseGps());
		toBean.setMileage(fromBean.getMileage());
		toBean.setDate(Utils.getCurrentDate());
		toBean.setDataOrigin(fromBean.getDataOrigin());
	}
}
