/*
 * Screen that takes a registration number and a mileage and finds the matching vehicle valuation.
 * A search first runs getDataFromDBTask, which looks for cached results in GlassDBHelper and keeps
 * them only when they are recent enough; otherwise it deletes them. Its onPostExecute then
 * branches. Several vehicles open the selection screen. One vehicle goes to the summary screen,
 * either straight away or after CallSummaryWebServices finishes. No result sends a POST valuation
 * request whose reply returns through onTaskComplete, which caches it and branches the same way.
 * State is shared through listVehicleBean and Preferences (mileage, registration number, summary
 * date), so the mileage must be saved before the task starts.
 */
package com.telvito.live.android.glassradar.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.flurry.android.FlurryAgent;
import com.telvito.live.android.glassradar.GlassRadarApp;
import com.telvito.live.android.glassradar.R;
import com.telvito.live.android.glassradar.asynctask.CallSummaryWebServices;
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
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * VRM Search screen. User have to enter the registration number and the mileage
 * to find the vehicle details. This screen also contains the "Use Search Tree"
 * button to search the vehicle using the search tree.
 */
public class VRMSearchScreenActivity extends Activity implements
		AsyncTaskCompleteListener<ServiceResponse>,
		SimpleGestureFilter.SimpleGestureListener {

	// Hold the instance of current screen.
	public static VRMSearchScreenActivity vrmSearchScreenActivity = null;

	// Button "Use Search Tree"
	private Button btnUseSearchTree;

	// Check box to indicate the mileage is used or not.
	private CheckBox chkUseMileage;

	// Contains the GlassDBHelper object to interact with database.
	private GlassDBHelper dbHelper;

	// Name of the class used to tag debug messages or exceptions.
	private final String TAG = VRMSearchScreenActivity.class.getSimpleName();

	// Array list of vehicle bean objects for VRM search.
	ArrayList<VehicleBean> listVehicleBean;

	// Object of Input method manager to handle input keyboard.
	private InputMethodManager imm;

	// Object of Call Summary web services.
	CallSummaryWebServices callSummaryWebServices = null;

	/**
	 * The mileage field shows thousands separators as the user types, so every reader strips
	 * commas before parsing; the registration field is upper-cased and capped at 10 characters.
	 */
	private EditText edtMileage, edtRegNumber;
	private Button btnFindValue;
	/**
	 * Receives every touch from dispatchTouchEvent and reports swipes back to onSwipe.
	 */
	private SimpleGestureFilter gestureDetector;
	private Header header;
	private LinearLayout llFooter;
	private RelativeLayout rlHeader;
	private Footer footer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Keep the instance of current screen.
		vrmSearchScreenActivity = this;
		super.onCreate(savedInstanceState);

		setContentView(R.layout.layout_vrm_search_screen);

		// Initialize UI elements and register the UI events.

		dbHelper = new GlassDBHelper(this);

		btnFindValue = (Button) findViewById(R.id.btnFindValue);
		btnUseSearchTree = (Button) findViewById(R.id.btnUseSearchTree);
		edtMileage = (EditText) findViewById(R.id.edtMileage);
		edtRegNumber = (EditText) findViewById(R.id.edtRegNumber);
		chkUseMileage = (CheckBox) findViewById(R.id.chkUseMileage);
		llFooter = (LinearLayout) findViewById(R.id.llFooter);
		rlHeader = (RelativeLayout) findViewById(R.id.rlHeader);

		btnFindValue.setOnClickListener(clickListener);
		btnUseSearchTree.setOnClickListener(clickListener);
		chkUseMileage.setOnCheckedChangeListener(checkedChangeListener);

		// Footer is created before the header so the header can be handed the footer layout;
		// onResume later shows or hides that layout according to Utils.isMenuOpen.
		footer = new Footer(llFooter, this);

		header = new Header(rlHeader, this);
		header.setHeaderViews(0, getString(R.string.str_menu),
				View.GONE, "", getString(R.string.str_vrmSearch),
				0);

		header.setFooterView(llFooter);

		// Set the filter to accept 10 character in Edit text and make it caps.
		edtRegNumber.setFilters(new InputFilter[] { new InputFilter.AllCaps(),
				new InputFilter.LengthFilter(10) });

		// Each change is reformatted at once. The setText inside insertCommaIntoNumber fires this
		// listener again, and that method's equality check ends the loop once the text already has
		// its formatted form.
		edtMileage.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				insertCommaIntoNumber(edtMileage, s);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		gestureDetector = new SimpleGestureFilter(VRMSearchScreenActivity.this,
				this);

		// When reopened from the summary screen, the last search is restored. A stored mileage of
		// 0 is what btnFindValue writes when the box is ticked, so 0 ticks the box again, and the
		// check-change listener clears and disables the field.
		Bundle data = getIntent().getExtras();
		if (data != null && data.containsKey(AppConstants.KEYS.ISFROM)
				&& data.getString(AppConstants.KEYS.ISFROM) != null
				&& data.getString(AppConstants.KEYS.ISFROM).equalsIgnoreCase(
						VRMSummeryScreen.class.getSimpleName())) {
			edtRegNumber.setText(Preferences.getRegNo());
			if (Integer.parseInt(Preferences.getAvgMileage()) == 0) {
				chkUseMileage.setChecked(true);
				edtMileage.setEnabled(false);
			} else {
				chkUseMileage.setChecked(false);
				edtMileage.setText(Preferences.getAvgMileage());
			}
		}

	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// The gesture filter sees the event before normal dispatch, so swipes are caught over
		// child views too, while the super call still delivers taps to the widgets.
		if (gestureDetector != null && ev != null)
			this.gestureDetector.onTouchEvent(ev);

		return super.dispatchTouchEvent(ev);
	}

	/**
	 * Reformats the typed mileage with grouping. "12345" has no dot, so it parses to 12345.0,
	 * formats to "12,345", differs from the field and is written back with the cursor moved to the
	 * end. Text with a dot is reformatted only when chkConvert finds a non-zero fraction, so
	 * "1234." and "1234.0" stay as typed while the user is still typing. "1234.6" becomes "1,235",
	 * because the pattern keeps no fraction digits. A result that is empty, as from ",", leaves
	 * the field untouched.
	 */
	private void insertCommaIntoNumber(EditText etText, CharSequence s) {
		try {
			if (s.toString().trim().length() > 0) {
				String convertedStr = s.toString();
				if (s.toString().contains(".")) {
					if (chkConvert(s.toString()))
						convertedStr = customFormat("###,###",
								Double.parseDouble(s.toString().replace(",",
										"")));
				} else {
					if (!s.toString().replace(",", "").equals(""))
						convertedStr = customFormat("###,###",
								Double.parseDouble(s.toString().replace(",",
										"")));
					else
						convertedStr = "";
				}

				if (!etText.getText().toString().equals(convertedStr)
						&& convertedStr.length() > 0) {
					etText.setText(convertedStr);
					etText.setSelection(etText.getText().length());
				}
			}
		} catch (NullPointerException e) {
			AndroidLog.e(TAG, e.getStackTrace().toString());
		}
	}

	/**
	 * A DecimalFormat pattern of "###,###" groups digits in threes and prints no fraction,
	 * rounding with DecimalFormat's default half-even mode.
	 */
	public String customFormat(String pattern, double value) {
		DecimalFormat myFormatter = new DecimalFormat(pattern);
		return myFormatter.format(value);
	}

	/**
	 * Returns true only when a part follows the first dot and that part parses to a value above
	 * zero. "3.05" gives 5 and returns true; "3.00" gives 0 and "3." has no second part, so both
	 * return false.
	 */
	public boolean chkConvert(String s) {
		String[] tempArray = s.split("\\.");
		boolean convert = true;
		if (tempArray.length > 1) {
			if (Integer.parseInt(tempArray[1]) > 0) {
				convert = true;
			} else {
				convert = false;
			}
		} else {
			convert = false;
		}
		return convert;
	}

	/**
	 * The Flurry session opened here is closed by onEndSession in onStop, so each visible period
	 * of the screen forms one session.
	 */
	@Override
	protected void onStart() {
		super.onStart();

		// Track Flurry Analytic Event for this screen
		FlurryAgent.onStartSession(this);
		FlurryAgent.logEvent(AppConstants.FLURRY_KEYS.VRM_SEARCH);
	}

	@Override
	protected void onStop() {
		super.onStop();

		// End Flurry Analytic Event for this screen
		FlurryAgent.onEndSession(this);

		if (GlassRadarApp.isApplicationBroughtToBackground()) {

			// Update the login request status (This is used to check the
			// session on onResume event of application.)
			Preferences.setLoginRequsetStatus(true);

		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Let go of this instance, unless a newer one has taken its place.
		if (vrmSearchScreenActivity == this) {
			vrmSearchScreenActivity = null;
		}
	}

	/**
	 * A running summary download is stopped when the screen leaves the foreground; a task that is
	 * finished or not yet started is left alone.
	 */
	@Override
	protected void onPause() {
		super.onPause();

		if (callSummaryWebServices != null
				&& callSummaryWebServices.getStatus() == AsyncTask.Status.RUNNING) {
			callSummaryWebServices.onStop();
		}

	}

	@Override
	protected void onResume() {
		super.onResume();

		// Check Session Expired or not.
		if (GlassRadarApp.checkLoginStatus()) {
			GlassRadarApp.chekForAuthentication(VRMSearchScreenActivity.this,
					null);

			if (header != null) {
				header.onResume(VRMSearchScreenActivity.this);
			}
			// The footer is rebuilt if it was lost, and its visibility follows the menu flag
			// shared through Utils.
			if (footer != null) {
				footer.onResume();
			} else {
				footer = new Footer(llFooter, this);
			}
			if (Utils.isMenuOpen) {
				llFooter.setVisibility(View.VISIBLE);
			} else {
				llFooter.setVisibility(View.GONE);
			}
		} else {

			// Finish current screen.
			finish();
		}
	}

	/**
	 * Click listener for the buttons.
	 */
	private View.OnClickListener clickListener = new View.OnClickListener() {

		// The keyboard is hidden on every click, before the button is identified.
		@Override
		public void onClick(View v) {

			// Initialize imm object.
			imm = (InputMethodManager) VRMSearchScreenActivity.this
					.getSystemService(INPUT_METHOD_SERVICE);

			// Hide the keyboard.
			imm.hideSoftInputFromWindow(edtMileage.getWindowToken(), 0);

			switch (v.getId()) {

			case R.id.btnFindValue:

				// Check user is clicking with in specific time to handle dual
				// clicking on buttons.
				if (Utils.lockedView(v)) {
					// Mileage counts as given in two cases: the box is unticked and the field has
					// text, or the box is ticked, which stores 0. An unticked box with an empty
					// field leaves isMileage false.
					boolean isMileage = false;
					if (chkUseMileage.isChecked() == false
							&& edtMileage.getText() != null
							&& !edtMileage.getText().toString().trim()
									.equalsIgnoreCase("")) {

						// Get Mileage entered by the user. It is read as a decimal, as
						// insertCommaIntoNumber reads it, so text left as typed such as
						// "30000." or "30000.0" gives 30000.
						final int mileage = (int) Double
								.parseDouble(edtMileage.getText().toString()
										.trim().replaceAll(",", ""));
						// Set the flag to get the details using Mileage and the
						// registration number. (or to get average of the mileage
						// and specified registration number)
						isMileage = true;
						// The mileage is saved before the registration number is checked, so it is
						// stored even when the alert below is shown. Commas from the display
						// format are removed before parsing.
						Preferences.setAvgMileage(Integer.toString(mileage));
					} else if (chkUseMileage.isChecked() == true) {

						// Set the flag to get the details using Mileage and the
						// registration number. (or to get average of the mileage
						// and specified registration number)
						isMileage = true;
						// Set the mileage value.
						Preferences.setAvgMileage(Integer.toString(0));
					}

					boolean isRegNumber = false;

					// Check for the registration number is empty or not.
					if (edtRegNumber.getText() != null
							&& !edtRegNumber.getText().toString().trim()
									.equalsIgnoreCase("")) {
						isRegNumber = true;
					} else {
						isRegNumber = false;
					}

					// If registration number or mileage is empty then show the alert.
					if (!isRegNumber) {
						Utils.displayAlert(
								VRMSearchScreenActivity.this,
								getString(R.string.str_error),
								getString(R.string.str_enter_valid_reg_number));

					} else if (!isMileage) {
						Utils.displayAlert(VRMSearchScreenActivity.this,
								getString(R.string.str_error),
								getString(R.string.str_enter_valid_mileage));
					}

					else if (isMileage && isRegNumber) {

						// The task reads the mileage from Preferences, so it has to start after
						// the mileage is saved above; its string argument is not read by
						// doInBackground.
						new getDataFromDBTask().execute("");
					}
				}
				break;

			// The search tree screen opens on top of this one, which stays on the back stack.
			case R.id.btnUseSearchTree:

				// Navigate to the vehicle search tree screen.
				Intent intent = new Intent(VRMSearchScreenActivity.this,
						VehicleSearchTree.class);
				startActivity(intent);

				overridePendingTransition(R.anim.swipe_left_new_activity,
						R.anim.swipe_left_current_activity);
				break;

			}

		}
	};

	/**
	 * Change listener for the checkbox.
	 */
	private CompoundButton.OnCheckedChangeListener checkedChangeListener = new CompoundButton.OnCheckedChangeListener() {

		// Ticking the box clears the field, which the text watcher lets pass because the text is
		// empty, and stops it taking focus or input. Unticking needs setFocusableInTouchMode as
		// well, because Android's setFocusable(false) also turns off focus in touch mode.
		@Override
		public void onCheckedChanged(CompoundButton buttonView,
				boolean isChecked) {
			if (isChecked && buttonView.getId() == R.id.chkUseMileage) {

				// Get imm object
				imm = (InputMethodManager) VRMSearchScreenActivity.this
						.getSystemService(INPUT_METHOD_SERVICE);

				// Hide the keyboard.
				imm.hideSoftInputFromWindow(edtMileage.getWindowToken(), 0);

				edtMileage.setText("");
				edtMileage.setFocusable(false);
				edtMileage.setEnabled(false);

			} else if (!isChecked && buttonView.getId() == R.id.chkUseMileage) {
				edtMileage.setEnabled(true);
				edtMileage.setFocusable(true);
				edtMileage.setFocusableInTouchMode(true);
			}
		}
	};

	/**
	 * This method is to get response from the web service and handle to
	 * called.
	 */
	@Override
	public void onTaskComplete(ServiceResponse serviceResponse, String method) {

		// Check the response status and decide what to do with the response.
		if (serviceResponse != null) {

			// Check the response message for success or failure.
			if (serviceResponse.getData() != null) {

				// Only the valuation reply is handled; a reply for any other method name is
				// ignored. The same data is parsed twice: once into vehicle beans and once as a
				// JSONObject to read errorCodeField.
				if (method.equalsIgnoreCase(AppConstants.GET_VRM_VALUATION)) {

					try {
						// End the timed Flurry event for web service log
						// identification.
						FlurryAgent
								.endTimedEvent(AppConstants.FLURRY_KEYS.WS_P
										+ method);
						final ArrayList<VehicleBean> arVehicleList = JSONHelper
								.parseGETVRMValuation(serviceResponse.getData()
										.toString());

						final JSONObject jsonObject = new JSONObject(
								serviceResponse.getData().toString());

						if (jsonObject.has("errorCodeField")
								&& !jsonObject
										.isNull("errorCodeField")) {

							// Server error code.
							final int errorCode = jsonObject
									.optInt("errorCodeField");

							// errorCodeField 0 means success, 2 means no vehicle found, and any
							// other value means a server error. A missing or null field is also
							// treated as a server error.
							if (errorCode == 0) {

								// Each vehicle is stamped with today's date and the searched
								// mileage before caching. getDataFromDBTask looks up the cache by
								// that mileage and compares that date with today.
								for (int i = 0; i < arVehicleList.size(); i++) {
									arVehicleList.get(i).setDate(
											Utils.getCurrentDate());
									arVehicleList
											.get(i)
											.setMileage(
													Preferences
															.getAvgMileage());
								}
								dbHelper.addVehicleList(arVehicleList);

								listVehicleBean = arVehicleList;
								// The registration number saved here is what onCreate restores
								// when the user comes back from the summary screen.
								Preferences.setRegNo(edtRegNumber.getText()
										.toString().trim());
								// Several matches are sorted and offered for selection. Otherwise
								// callServiceTask uses the first element, so an empty list throws
								// there and lands in the catch below as a response-error alert.
								if (arVehicleList != null
										&& arVehicleList.size() > 1) {

									Collections.sort(listVehicleBean,
											Utils.vrmListSortByDate);

									callSelectVehicleScreen();
								} else {

									callServiceTask();
								}
							} else if (errorCode == 2) {
								String errString = AppConstants.FLURRY_KEYS.WS_P
										+ method + " - No Result Found";
								FlurryAgent.onError(errString, errString,
										new FlurryException(errString));
								Utils.displayAlert(
										VRMSearchScreenActivity.this,
										getString(R.string.str_information),
										getString(R.string.str_sorry_vehicle_not_found));

							} else if (errorCode != 0) {
								String errString = AppConstants.FLURRY_KEYS.WS_P
										+ method + " - Server Error";
								FlurryAgent.onError(errString, errString,
										new FlurryException(errString));
								Utils.displayAlert(
										VRMSearchScreenActivity.this,
										getString(R.string.str_error),
										getString(R.string.str_system_error)
												+ getString(R.string.str_customerNumber));
							}

						} else {
							String errString = AppConstants.FLURRY_KEYS.WS_P
									+ method + " - Server Error";
							FlurryAgent.onError(errString, errString,
									new FlurryException(errString));
							Utils.displayAlert(
									VRMSearchScreenActivity.this,
									getString(R.string.str_error),
									getString(R.string.str_system_error)
											+ getString(R.string.str_customerNumber));
						}

					} catch (Exception e) {
						AndroidLog.e(TAG, e.getMessage());
						Utils.displayAlert(VRMSearchScreenActivity.this,
								getString(R.string.str_error),
								getString(R.string.str_response_error)
										+ getString(R.string.str_customerNumber));
					}

				}
			}

			else {

				// A reply without data is only logged, and the user sees no alert.
				AndroidLog.e(TAG, serviceResponse.getExceptionMessage());

			}

		}

	}

	/**
	 * Fires an intent to start the {@link SelectVehicleActivity} should the
	 * arraylist contain more than one vehicle.
	 */
	private void callSelectVehicleScreen() {

		// The whole list is passed as parcelables, and the ISFROM extra tells the selection screen
		// which screen opened it; this screen is not finished.
		Intent intent = new Intent(VRMSearchScreenActivity.this,
				SelectVehicleActivity.class);
		intent.putParcelableArrayListExtra(AppConstants.KEYS.LIST_VEHICLE_BEAN,
				listVehicleBean);
		intent.putExtra(AppConstants.KEYS.ISFROM,
				AppConstants.SCREENS.VRM_SEARCH_SCREEN);
		startActivity(intent);

		overridePendingTransition(R.anim.swipe_right_new_activity,
				R.anim.swipe_right_current_activity);

	}

	/**
	 * setter the vehicle bean in Preference and call the call summery web
	 * service.
	 * 
	 * @throws IOException
	 */
	private void callServiceTask() throws IOException {

		// Preferences are set up for the summary download before it starts: sort status cleared,
		// local distance copied from the saved distance, and this screen recorded as the origin.
		// The first vehicle of listVehicleBean is used, so the list must not be empty.
		Preferences.setSortStatus(null);
		Preferences.setLocalDistance(Preferences.getDistance());
		Preferences.setScreenName(AppConstants.SCREENS.VRM_SEARCH_SCREEN);
		Preferences.setVehicleBean(listVehicleBean.get(0));
		Preferences.setFromHistory(false);
		callSummaryWebServices = new CallSummaryWebServices(
				VRMSearchScreenActivity.this, listVehicleBean.get(0),
				new WebServiceLoadCompleted() {

					// The active-run time set here is also saved as the summary date.
					// getDataFromDBTask later compares that value with the cached vehicle's active
					// run to decide whether the cache can be reused.
					@Override
					public void onLoadDataCompleted(VehicleBean vehicleBean) {

						vehicleBean.setActiveRun(Utils.getCurrentDate());
						Preferences.setSummaryDate(vehicleBean.getActiveRun());
						dbHelper.addHistoryDetail(vehicleBean);
						callSummaryScreen(vehicleBean);
					}

					// A failed download does nothing here, so the screen simply stays open.
					@Override
					public void onErrorToLoadData() {

					}
				});
		callSummaryWebServices.executeRequest(false);
	}

	/**
	 * Store the vehicle bean in Preference and call the summery screen.
	 * 
	 * @param vehicleBean
	 */
	private void callSummaryScreen(VehicleBean vehicleBean) {
		// The updated detail row is saved and the summary flags are set before navigating. An
		// IOException skips the rest of the block, so navigation happens only after every earlier
		// step succeeds.
		try {

			dbHelper.updateVehicleDetail(vehicleBean);

			Preferences.setSummaryStatus(true);
			Preferences.setSalePriceHistryLoad(false);
			Preferences.setSoldPriceHistryLoad(false);

			Preferences.setVehicleBean(vehicleBean);

			// Navigate to VRMSummeryScreen.java screen.
			Intent intent = new Intent(VRMSearchScreenActivity.this,
					VRMSummeryScreen.class);
			// Clear-top brings back an existing summary screen instead of stacking a new one, and
			// this screen finishes after starting it.
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			finish();

			overridePendingTransition(R.anim.swipe_left_new_activity,
					R.anim.swipe_left_current_activity);
		} catch (IOException e) {
			AndroidLog.e(TAG, e.getStackTrace().toString());
		}
	}

	/**
	 * Cache lookup run off the UI thread behind a progress dialog. It returns null or an empty
	 * list to request a fresh valuation, one vehicle to show its summary, or several for
	 * selection.
	 */
	class getDataFromDBTask extends
			AsyncTask<String, Integer, ArrayList<VehicleBean>> {

		ProgressDialog progressDialog;
		/**
		 * Written in doInBackground and read in onPostExecute. True means the stored detail can be
		 * shown directly without the summary download.
		 */
		boolean isActiveRun = false;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			progressDialog = new ProgressDialog(VRMSearchScreenActivity.this);
			progressDialog.setMessage("Please wait ...");
			progressDialog.show();
		}

		@Override
		protected ArrayList<VehicleBean> doInBackground(String... params) {

			// Cached rows are matched by the trimmed registration number and the mileage saved by
			// the click handler.
			ArrayList<VehicleBean> tmpList = dbHelper.getVehicleList(
					edtRegNumber.getText().toString().trim(),
					Preferences.getAvgMileage());

			if (tmpList != null && tmpList.size() == 1) {

				VehicleBean storedVehicle = dbHelper.getVehicleDetail(tmpList.get(0)
						.getGlassCarCode(), Preferences.getAvgMileage(),
						tmpList.get(0).getRegistrationNo());

				// A single cached vehicle is reused only after a summary has been shown and a
				// summary date exists; otherwise its cache is deleted and null forces a new
				// request. If no detail row is found, tmpList is returned unchanged and
				// isActiveRun stays false, so onPostExecute runs the summary download.
				if (Preferences.getSummaryStatus()
						&& !Preferences.getSummaryDate().equalsIgnoreCase("")) {

					if (storedVehicle != null) {

						// Timestamps are strings of the form year-month-day hour:minute:second, as
						// the splits on space, dash and colon require. This first check compares
						// only the date parts of the active run and the summary date.
						if (storedVehicle.getActiveRun() != null
								&& storedVehicle.getActiveRun().split(" ")[0]
										.equals(Preferences.getSummaryDate()
												.split(" ")[0])) {

							// The old Date constructor takes the year minus 1900 and a zero-based
							// month, hence the two subtractions; month 3 becomes index 2.
							@SuppressWarnings("deprecation")
							Date storedActiveRunDate = new Date(Integer
									.parseInt(storedVehicle.getActiveRun().split(" ")[0]
											.split("-")[0]) - 1900, Integer
									.parseInt(storedVehicle.getActiveRun().split(" ")[0]
											.split("-")[1]) - 1, Integer
									.parseInt(storedVehicle.getActiveRun().split(" ")[0]
											.split("-")[2]), Integer
									.parseInt(storedVehicle.getActiveRun().split(" ")[1]
											.split(":")[0]), Integer
									.parseInt(storedVehicle.getActiveRun().split(" ")[1]
											.split(":")[1]), Integer
									.parseInt(storedVehicle.getActiveRun().split(" ")[1]
											.split(":")[2]));

							@SuppressWarnings("deprecation")
							Date summaryDate = new Date(
									Integer.parseInt(Preferences
											.getSummaryDate().split(" ")[0]
											.split("-")[0]) - 1900, Integer
											.parseInt(Preferences
													.getSummaryDate().split(
															" ")[0].split("-")[1]) - 1, Integer
											.parseInt(Preferences
													.getSummaryDate().split(
															" ")[0].split("-")[2]), Integer
											.parseInt(Preferences
													.getSummaryDate().split(
															" ")[1].split(":")[0]), Integer
											.parseInt(Preferences
													.getSummaryDate().split(
															" ")[1].split(":")[1]), Integer
											.parseInt(Preferences
													.getSummaryDate().split(
															" ")[1].split(":")[2]));

							String currentDate = Utils.getCurrentDate();

							@SuppressWarnings("deprecation")
							Date todayDate = new Date(Integer
									.parseInt(currentDate.split(" ")[0]
											.split("-")[0]) - 1900, Integer
									.parseInt(currentDate.split(" ")[0]
											.split("-")[1]) - 1, Integer
									.parseInt(currentDate.split(" ")[0]
											.split("-")[2]), Integer
									.parseInt(currentDate.split(" ")[1]
											.split(":")[0]), Integer
									.parseInt(currentDate.split(" ")[1]
											.split(":")[1]), Integer
									.parseInt(currentDate.split(" ")[1]
											.split(":")[2]));

							@SuppressWarnings("deprecation")
							Date storedDate = new Date(Integer.parseInt(storedVehicle
									.getDate().split(" ")[0].split("-")[0]) - 1900, Integer
									.parseInt(storedVehicle.getDate().split(" ")[0]
											.split("-")[1]) - 1, Integer
									.parseInt(storedVehicle.getDate().split(" ")[0]
											.split("-")[2]), Integer
									.parseInt(storedVehicle.getDate().split(" ")[1]
											.split(":")[0]), Integer
									.parseInt(storedVehicle.getDate().split(" ")[1]
											.split(":")[1]), Integer
									.parseInt(storedVehicle.getDate().split(" ")[1]
											.split(":")[2]));

							// Difference in days, rounded to the nearest day.
							int diffInDays = (int) Math
									.round((todayDate.getTime() - storedDate
											.getTime()) / 8.64E07);

							// 8.64E07 is the number of milliseconds in a day, so a gap of 36
							// hours, 129,600,000 ms, gives 1.5 and rounds to 2. An active run
							// equal to the summary date to the second marks this vehicle as the
							// last one summarised. Its stored detail and its on-sale and sold
							// lists are then loaded from the database.
							if (storedActiveRunDate.compareTo(summaryDate) == 0) {

								// The active run is set before copyVehicleBean, which does not
								// copy the active run, so the new time survives the copy.
								tmpList.get(0).setActiveRun(
										Utils.getCurrentDate());
								Preferences.setSummaryDate(tmpList.get(0)
										.getActiveRun());

								copyVehicleBean(storedVehicle, tmpList.get(0));
								tmpList.get(0).setListOnSaleVehicleBeans(
										dbHelper.getOnSaleList(tmpList.get(0)
												.getGlassCarCode()));
								tmpList.get(0).setListOnSoldVehicleBeans(
										dbHelper.getSoldList(tmpList.get(0)
												.getGlassCarCode()));
								isActiveRun = true;
							} else {

								// A different active run keeps the cache only if its stored date
								// is the same day. The list is then restamped, and onPostExecute
								// refreshes it through the summary download; a stale cache is
								// deleted.
								if (diffInDays == 0) {
									isActiveRun = false;

									listVehicleBean = tmpList;
									for (int i = 0; i < listVehicleBean.size(); i++) {
										listVehicleBean.get(i).setDate(
												Utils.getCurrentDate());
										listVehicleBean
												.get(i)
												.setMileage(
														Preferences
																.getAvgMileage());
									}
								} else {
									isActiveRun = false;
									dbHelper.deleteVRMData(edtRegNumber
											.getText().toString().trim(),
											Preferences.getAvgMileage());
									tmpList = null;
								}
							}
						} else {

							// An active run from a different day than the summary date makes the
							// cache unusable, so it is deleted and a new request follows.
							isActiveRun = false;
							dbHelper.deleteVRMData(edtRegNumber.getText()
									.toString().trim(), Preferences
									.getAvgMileage());
							tmpList = null;
						}
					}
				} else {
					isActiveRun = false;
					dbHelper.deleteVRMData(
							edtRegNumber.getText().toString().trim(),
							Preferences.getAvgMileage());
					tmpList = null;
				}
			} else if (tmpList != null && tmpList.size() >= 1) {

				VehicleBean storedVehicle = dbHelper.getVehicleDetail(tmpList.get(0)
						.getGlassCarCode(), Preferences.getAvgMileage(),
						tmpList.get(0).getRegistrationNo());

				// With no stored detail row or date the cached list is returned as it is, without
				// the freshness check.
				if (storedVehicle != null && storedVehicle.getDate() != null) {
					@SuppressWarnings("deprecation")
					Date storedDate = new Date(Integer.parseInt(storedVehicle.getDate()
							.split(" ")[0].split("-")[0]) - 1900, Integer
							.parseInt(storedVehicle.getDate().split(" ")[0].split("-")[1]) - 1,
							Integer.parseInt(storedVehicle.getDate().split(" ")[0]
									.split("-")[2]), Integer
									.parseInt(storedVehicle.getDate().split(" ")[1].split(":")[0]),
							Integer.parseInt(storedVehicle.getDate().split(" ")[1]
									.split(":")[1]), Integer.parseInt(storedVehicle
									.getDate().split(" ")[1].split(":")[2]));

					String currentDate = Utils.getCurrentDate();
					@SuppressWarnings("deprecation")
					Date todayDate = new Date(Integer
							.parseInt(currentDate.split(" ")[0].split("-")[0]) - 1900, Integer
							.parseInt(currentDate.split(" ")[0].split("-")[1]) - 1, Integer
							.parseInt(currentDate.split(" ")[0].split("-")[2]),
							Integer.parseInt(currentDate.split(" ")[1]
									.split(":")[0]), Integer
									.parseInt(currentDate.split(" ")[1]
											.split(":")[1]), Integer
									.parseInt(currentDate.split(" ")[1]
											.split(":")[2]));

					// Difference in days, rounded to the nearest day.
					int diffInDays = (int) Math
							.round((todayDate.getTime() - storedDate.getTime())
									/ 8.64E07);
					// Same-day results are restamped and offered for selection; a gap of a day or
					// more deletes them and returns null for a new valuation request.
					if (diffInDays == 0) {
						for (int i = 0; i < tmpList.size(); i++) {
							tmpList.get(i).setDate(Utils.getCurrentDate());
							tmpList.get(i)
									.setMileage(Preferences.getAvgMileage());
						}

					} else {
						dbHelper.deleteVRMData(edtRegNumber.getText()
								.toString().trim(), Preferences
								.getAvgMileage());
						tmpList = null;
					}
				}
			}

			return tmpList;
		}

		/**
		 * Copies the listed fields one by one onto toBean. Fields not listed, such as the active
		 * run and the on-sale and sold lists, keep toBean's values.
		 */
		private void copyVehicleBean(VehicleBean fromBean, VehicleBean toBean) {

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
			toBean.setTransmissionDescription(fromBean
					.getTransmissionDescription());
			toBean.setUseGps(fromBean.getUseGps());
			toBean.setVariant(fromBean.getVariant());
			toBean.setYearOfManufacturer(fromBean.getYearOfManufacturer());
			toBean.setModelField(fromBean.getModelField());
			toBean.setGlassCode(fromBean.getGlassCode());
		}

		@Override
		protected void onPostExecute(final ArrayList<VehicleBean> result) {
			super.onPostExecute(result);

			// The dialog is dismissed before any navigation or alert so it is not left over the
			// next screen.
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
			}

			// Several results are sorted with the shared date comparator before the selection
			// screen opens, as in onTaskComplete.
			if (result != null && result.size() > 1) {

				listVehicleBean = result;

				Collections.sort(listVehicleBean, Utils.vrmListSortByDate);

				callSelectVehicleScreen();

			} else {

				if (result != null && result.size() == 1) {

					// For a reusable summary, the date and mileage are restamped over the copied
					// values, a new active run becomes the summary date, and a history entry is
					// saved before opening the summary.
					if (isActiveRun) {

						listVehicleBean = result;

						for (int i = 0; i < listVehicleBean.size(); i++) {
							listVehicleBean.get(i).setDate(
									Utils.getCurrentDate());
							listVehicleBean.get(i).setMileage(
									Preferences.getAvgMileage());
						}

						result.get(0).setActiveRun(Utils.getCurrentDate());
						Preferences.setSummaryDate(result.get(0)
								.getActiveRun());
						dbHelper.addHistoryDetail(result.get(0));
						callSummaryScreen(result.get(0));

					} else {

						// Call the summary details to get the average values
						// for the selected vehicle.
						listVehicleBean = result;
						try {
							callServiceTask();
						} catch (IOException e) {
							AndroidLog.e(TAG, e.getStackTrace().toString());
						}
					}
				} else if (result == null || result != null && result.size() == 0) {

					// Check the Network Connection before call the service.
					if (Utils.isOnline(VRMSearchScreenActivity.this)) {

						// The body maps VRM and Mileage and is sent as a JSON POST;
						// ServiceCallHelper delivers the reply to onTaskComplete under the
						// GET_VRM_VALUATION name.
						HashMap<String, Object> values = new HashMap<String, Object>();
						values.put("VRM", edtRegNumber.getText().toString());
						values.put("Mileage", Preferences.getAvgMileage());

						APIRequest apiRequest = new APIRequest(
								AppConstants.BASE_URL
												+ AppConstants.GET_VRM_VALUATION
												+ AppConstants.METHOD);

						apiRequest.setRequestMethod(APIRequest.RequestMethod.POST);
						apiRequest.addHeader("Content-Type",
								"application/json");
						apiRequest.setStringEntity(values);

						ServiceCallHelper serviceCallhelper = new ServiceCallHelper(
								VRMSearchScreenActivity.this,
								apiRequest,
								AppConstants.GET_VRM_VALUATION,
								VRMSearchScreenActivity.this,
								"Finding your vehicle");
						serviceCallhelper.callServiceAsyncTask(true,
								null);

						// The true flag starts a timed Flurry event; onTaskComplete ends it under
						// the same key.
						FlurryAgent.logEvent(
								AppConstants.FLURRY_KEYS.WS_P
										+ AppConstants.GET_VRM_VALUATION, true);

					} else {
						Utils.displayAlert(
								VRMSearchScreenActivity.this,
								getString(R.string.str_error),
								getString(R.string.str_internet_connection_error_msg));
					}
				}

			}

		}
	}

	/**
	 * Only a left swipe is handled. It returns to the summary screen once a summary has been
	 * shown, and to the history screen otherwise, finishing this screen in both cases.
	 */
	@Override
	public void onSwipe(int direction) {
		switch (direction) {

		case SimpleGestureFilter.SWIPE_LEFT:

			if (Preferences.getSummaryStatus()) {
				Intent intent = new Intent(VRMSearchScreenActivity.this,
						VRMSummeryScreen.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);

				overridePendingTransition(R.anim.swipe_left_new_activity,
						R.anim.swipe_left_current_activity);
				finish();
			} else {
				// Navigate to History screen

				Intent intent = new Intent(VRMSearchScreenActivity.this,
						HistoryScreenActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				overridePendingTransition(R.anim.swipe_left_new_activity,
						R.anim.swipe_left_current_activity);
				finish();
			}

			break;
		}

	}

	/**
	 * Double taps reported by the gesture filter are ignored on this screen.
	 */
	@Override
	public void onDoubleTap() {

	}

}
