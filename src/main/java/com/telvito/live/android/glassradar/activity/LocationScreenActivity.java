/*
 * Lets the user choose between a GPS-derived postcode and a typed one, checks it, and stores it
 * before re-running the vehicle summary request. onCreate builds two callbacks and then sets up
 * the controls from either the history vehicle or Preferences. When the GPS helper returns a
 * postcode, it is spaced and checked in the field. Save (GpsLocationClickListener) either finishes
 * the screen or starts CallSummaryWebServices. A successful load saves the vehicle, opens
 * VRMSummeryScreen and finishes the other screens held in static fields. originalPostcode and
 * isUseGps keep the opening state, so leaving, declining to save or a failed request can restore
 * it.
 */
package com.telvito.live.android.glassradar.activity;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.telvito.live.android.glassradar.GlassRadarApp;
import com.telvito.live.android.glassradar.R;
import com.telvito.live.android.glassradar.asynctask.CallSummaryWebServices;
import com.telvito.live.android.glassradar.asynctask.GPSCallService;
import com.telvito.live.android.glassradar.beans.VehicleBean;
import com.telvito.live.android.glassradar.db.GlassDBHelper;
import com.telvito.live.android.glassradar.listener.AsyncTaskCompleteListener;
import com.telvito.live.android.glassradar.listener.GeoCodeService;
import com.telvito.live.android.glassradar.listener.WebServiceLoadCompleted;
import com.telvito.live.android.glassradar.utils.AppConstants.FLURRY_KEYS;
import com.telvito.live.android.glassradar.utils.AppConstants.KEYS;
import com.telvito.live.android.glassradar.utils.FlurryException;
import com.telvito.live.android.glassradar.utils.Header;
import com.telvito.live.android.glassradar.utils.Preferences;
import com.telvito.live.android.glassradar.utils.Utils;
import com.valnerix.AndroidLog;
import com.valnerix.ServiceResponse;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LocationScreenActivity extends Activity implements
		AsyncTaskCompleteListener<ServiceResponse>, TextView.OnEditorActionListener {

	private final String TAG = LocationScreenActivity.class.getSimpleName();
	private Header header;
	private Button btnGps;
	private EditText edtPostcode;
	private GlassDBHelper dbHelper;
	/**
	 * Postcode shown when the screen opened in typed-postcode mode; it stays "" in GPS mode, so
	 * the back-press and save checks never treat a GPS postcode as an unsaved edit, and the error
	 * and dialog handlers write it back to Preferences or the bean.
	 */
	public String originalPostcode = "";
	/**
	 * Mode the screen opened in; it is written back as the GPS flag, or as "0"/"1" on the bean,
	 * whenever the original state is restored.
	 */
	public boolean isUseGps = true;
	private ArrayList<String> locationTypeList;
	private RelativeLayout rlHeaderLocation;
	int count=0;
	String s1 ="";
	private GPSCallService gpsCallService;
	private CallSummaryWebServices callSummaryWebServices;
	/**
	 * Set only from the ISCALLWS intent extra; when true, restores and saves never take the branch
	 * for a screen with no active summary.
	 */
	boolean isCallWS=false;
	/**
	 * Vehicle taken from the intent extra first, else from Preferences; it can stay null when
	 * neither has one.
	 */
	private VehicleBean vehicleBean=null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		overridePendingTransition(R.anim.swipe_left_new_activity,
				R.anim.swipe_left_current_activity);
		setContentView(R.layout.layout_location_screen);
		dbHelper = new GlassDBHelper(this);
		try{
			// Extras are read only when present, so the defaults (false, null) hold for a plain
			// launch.
			if(getIntent().hasExtra(KEYS.ISCALLWS))
				isCallWS = getIntent().getBooleanExtra(KEYS.ISCALLWS, false);
			// Preferences.getVehicleBean can throw ClassNotFoundException or IOException, which is
			// why this block is wrapped; on either, vehicleBean keeps whatever value it had.
			if(getIntent().hasExtra(KEYS.BEAN_VEHICLE) && (getIntent().getSerializableExtra(KEYS.BEAN_VEHICLE)!=null)){
				vehicleBean = (VehicleBean) getIntent().getSerializableExtra(KEYS.BEAN_VEHICLE);
			}else if(Preferences.getVehicleBean()!=null){
				vehicleBean = Preferences.getVehicleBean();
			}
		}catch(ClassNotFoundException e){
			AndroidLog.e(TAG, e.getStackTrace().toString());
		}catch(IOException e){
			AndroidLog.e(TAG, e.getStackTrace().toString());
		}
		// Callback for the summary request started on Save: success stores the result and moves to
		// the summary screen, while failure puts the opening location settings back.
		callSummaryWebServices = new CallSummaryWebServices(LocationScreenActivity.this, vehicleBean, new WebServiceLoadCompleted() {
			@Override
			public void onLoadDataCompleted(VehicleBean vehicleBean) {
				try{
				vehicleBean.setDate(Utils.getCurrentDate());
					// History entries keep their own GPS flag and postcode; otherwise the bean
					// copies Preferences, where a true GPS type maps to "0" and false to "1".
					if(!Preferences.isFromHistory()){
						if(Preferences.getGpsType()){
							vehicleBean.setUseGps("0");
							vehicleBean.setCustomPostCode(Preferences.getPostcode());
						}else{
							vehicleBean.setUseGps("1");
							vehicleBean.setCustomPostCode(Preferences.getPostcode());
						}
					}
					// Clears the two price-history load flags and marks a summary as present,
					// dated the same as the bean's active run.
					Preferences.setSalePriceHistryLoad(false);
					Preferences.setSoldPriceHistryLoad(false);
					Preferences.setSummaryStatus(true);
					vehicleBean.setActiveRun(Utils.getCurrentDate());
					Preferences.setSummaryDate(vehicleBean.getActiveRun());
					Preferences.setVehicleBean(vehicleBean);
					// The vehicle row is updated and a history row added, both from the bean after
					// the date and location fields have been set.
					dbHelper.updateVehicleDetail(vehicleBean);
					dbHelper.addHistoryDetail(vehicleBean);
					// Any open summary screen is finished before a fresh one is started with
					// CLEAR_TOP, so only one instance remains above the stack.
					if(VRMSummeryScreen.vrmSummeryScreen!=null){
						VRMSummeryScreen.vrmSummeryScreen.finish();
					}
					Intent intent = new Intent(LocationScreenActivity.this,VRMSummeryScreen.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
					overridePendingTransition(R.anim.swipe_right_new_activity,R.anim.swipe_right_current_activity);
					// Each of these static activity references is finished when non-null, so the
					// search, settings, sale, sold, history and advert screens are removed after a
					// new summary; this screen finishes last.
					if(VRMSearchScreenActivity.vrmSearchScreenActivity!=null){
						VRMSearchScreenActivity.vrmSearchScreenActivity.finish();
					}

					if(VehicleSearchTree.vehicleSearchTree!=null){
						VehicleSearchTree.vehicleSearchTree.finish();
					}
					if(Header.preActivity!=null && Header.preActivity instanceof SettingScreenActivity){
		                Header.preActivity.finish();
		            }
					if(SelectVehicleActivity.selectVehicleActivity!=null){
						SelectVehicleActivity.selectVehicleActivity.finish();
					}
					if(OnSaleActivity.onSaleActivity!=null){
						OnSaleActivity.onSaleActivity.finish();
					}
					if(OnSoldActivity.onSoldActivity!=null){
						OnSoldActivity.onSoldActivity.finish();
					}
					if(SettingScreenActivity.settingScreenActivity!=null){
						SettingScreenActivity.settingScreenActivity.finish();
					}
					if(PriceHistoryActivity.priceHistoryActivity!=null){
						PriceHistoryActivity.priceHistoryActivity.finish();
					}
					if(AdvertActivity.advertActivity!=null){
						AdvertActivity.advertActivity.finish();
					}
					if(HistoryScreenActivity.historyScreenActivity!=null){
						HistoryScreenActivity.historyScreenActivity.finish();
					}
					LocationScreenActivity.this.finish();
					}catch (IOException e) {
						AndroidLog.e(TAG, e.getStackTrace().toString());
					}
			}

			@Override
			public void onErrorToLoadData() {
				// With no original typed postcode the screen falls back to GPS mode with no stored
				// postcode; otherwise the history bean or Preferences get back the opening
				// postcode and mode.
				if(originalPostcode == null || originalPostcode.equals("")){
					Preferences.setGpsType(true);
					Preferences.setPostcode(null);
				}
				else{
					if (Preferences.isFromHistory() && Preferences.getSummaryStatus() && Preferences.getSummaryDate()!=null && !(Preferences.getSummaryDate().equalsIgnoreCase("")) ) {
						vehicleBean.setCustomPostCode(originalPostcode);
						vehicleBean.setUseGps(isUseGps ? "0" : "1");
					}else if(!isCallWS && (!Preferences.getSummaryStatus() || Preferences.getSummaryDate() == null || Preferences.getSummaryDate().equalsIgnoreCase("") )){
						Preferences.setGpsType(isUseGps);
						Preferences.setPostcode(originalPostcode);
					}else{
						Preferences.setGpsType(isUseGps);
						Preferences.setPostcode(originalPostcode);
					}
				}
			}
		});
		
		gpsCallService = new GPSCallService(LocationScreenActivity.this, new GeoCodeService() {
			
			@Override
			public void onGeoCodeLoadCompleted(String postCode, Location currentLocation) {
				// A null or empty result just empties the field; anything else is spaced, shown
				// and checked as if the user had typed it.
				if(postCode!=null && !postCode.equalsIgnoreCase("")){
					edtPostcode.setText(insertSpace(postCode));
							String fieldPostCode = edtPostcode.getText().toString().trim();
							if (fieldPostCode == null || (fieldPostCode != null && fieldPostCode.length()!=0)) {
								// The length check runs on the spaced text, so at least six
								// characters including the space are needed, e.g. "AB1 2CD" passes
								// while "A1 2B" fails.
								if (fieldPostCode!=null && edtPostcode.getText().toString().length() < 6) {
									Utils.displayAlert(LocationScreenActivity.this,
											getString(R.string.str_error),
											getString(R.string.str_postcode_error));
									edtPostcode.setText("");
									String error = "Latitude:- "+currentLocation.getLatitude()+" and Logitude:- "+ currentLocation.getLongitude()+" failed to calculate postcode";
									FlurryAgent.onError(FLURRY_KEYS.LOCATION_ERROR, error, new FlurryException(error) );
								}else if (!Utils.valid_postcode(edtPostcode.getText().toString())) {
									Utils.displayAlert(
											LocationScreenActivity.this,
											getString(R.string.str_error),
											getString(R.string.str_postcodeValid_error));
									edtPostcode.setText("");
									String error = "Latitude:- "+currentLocation.getLatitude()+" and Logitude:- "+ currentLocation.getLongitude()+" failed to calculate postcode";
									FlurryAgent.onError(FLURRY_KEYS.LOCATION_ERROR, error , new FlurryException(error));
								}else{
									edtPostcode.clearFocus();
								}
							}
							else {
								// The alert text depends on which mode the button label currently
								// shows.
								if(btnGps.getText().toString().equalsIgnoreCase(getString(R.string.str_useGps)))
									Utils.displayAlert(LocationScreenActivity.this, getString(R.string.str_error), getString(R.string.str_postCodeManually_error));
								else
								Utils.displayAlert(LocationScreenActivity.this, getString(R.string.str_error), getString(R.string.str_valid_postcode));
								edtPostcode.setText("");
								String error = "Latitude:- "+currentLocation.getLatitude()+" and Logitude:- "+ currentLocation.getLongitude()+" failed to calculate postcode";
								FlurryAgent.onError(FLURRY_KEYS.LOCATION_ERROR, error, new FlurryException(error) );
								
							}
				}
				else{
					edtPostcode.setText("");
					edtPostcode.clearFocus();
				}
			}
		});
		initialize_Controls();
	}
	@Override
	public void onBackPressed() {
		checkForPostcodeChange(null,null);
	}
	// Asks whether to save an edited postcode before leaving the screen.
	public void checkForPostcodeChange(final DialogInterface.OnClickListener yesClick,final DialogInterface.OnClickListener noClick){
		
		// A change means the field has text while originalPostcode is null, or originalPostcode is
		// non-empty and differs from the trimmed field. For example, original "AB1 2CD" and field
		// "EF3 4GH" asks the question, while an original of "" never does.
		if ((originalPostcode == null && !edtPostcode.getText().toString()
				.trim().equals(""))
				|| (originalPostcode != null
						&& !originalPostcode.equals("") && !originalPostcode
						.equals(edtPostcode.getText().toString().trim()))) {
			Utils.displayAlertDialog(this, getString(R.string.str_error),
					"Do you want to save changes?",
					getString(R.string.str_yes), getString(R.string.str_no),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							// Before the save runs, Preferences or the history bean are reset to
							// the opening postcode, so the save handler below sees the edited
							// field as new and starts the summary request.
							if(originalPostcode == null || originalPostcode.equals("")){
								Preferences.setGpsType(true);
								Preferences.setPostcode(null);
							}
							else{
								if (Preferences.isFromHistory() && Preferences.getSummaryStatus() && Preferences.getSummaryDate()!=null && !(Preferences.getSummaryDate().equalsIgnoreCase("")) ) {
									vehicleBean.setCustomPostCode(originalPostcode);
									vehicleBean.setUseGps(isUseGps ? "0" : "1");
								}else if(!isCallWS && (!Preferences.getSummaryStatus() || Preferences.getSummaryDate() == null || Preferences.getSummaryDate().equalsIgnoreCase(""))){
									Preferences.setGpsType(isUseGps);
									Preferences.setPostcode(originalPostcode);
								}else{
									Preferences.setGpsType(isUseGps);
									Preferences.setPostcode(originalPostcode);
								}
							}
							// Runs the Save button's handler as if it were pressed, then lets the
							// caller react through yesClick.
							GpsLocationClickListener(findViewById(R.id.btnSave));
							if(yesClick!=null){
								yesClick.onClick(dialog, which);
							}
						}
					}, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							if(originalPostcode == null || originalPostcode.equals("")){
								Preferences.setGpsType(true);
								Preferences.setPostcode(null);
							}
							else{
								if (Preferences.isFromHistory() && Preferences.getSummaryStatus() && Preferences.getSummaryDate()!=null && !(Preferences.getSummaryDate().equalsIgnoreCase("")) ) {
									vehicleBean.setCustomPostCode(originalPostcode);
									vehicleBean.setUseGps(isUseGps ? "0" : "1");
								}else if(!isCallWS && (!Preferences.getSummaryStatus() || Preferences.getSummaryDate() == null || Preferences.getSummaryDate().equalsIgnoreCase("") )){
									Preferences.setGpsType(isUseGps);
									Preferences.setPostcode(originalPostcode);
								}else{
									Preferences.setGpsType(isUseGps);
									Preferences.setPostcode(originalPostcode);
								}
									
							}
							// Without a caller-supplied noClick, declining simply closes the
							// screen after the opening settings are restored.
							if(noClick!=null){
								noClick.onClick(dialog, which);
							}else{
								finish();
								overridePendingTransition(
										R.anim.swipe_right_new_activity,
										R.anim.swipe_right_current_activity);
							}
						}
					});

		} else {
			finish();
			overridePendingTransition(
					R.anim.swipe_right_new_activity,
					R.anim.swipe_right_current_activity);
		}
	}
	/**
	 * Same change test as checkForPostcodeChange but with no dialog. It resets the stored postcode
	 * to originalPostcode and re-runs Save, so the field's value is compared against the old one
	 * and a request is sent. With no change it just closes the screen.
	 */
	public void checkForSavePostcodeChange(){
		if ((originalPostcode == null && !edtPostcode.getText().toString()
				.trim().equals(""))
				|| (originalPostcode != null
						&& !originalPostcode.equals("") && !originalPostcode
						.equals(edtPostcode.getText().toString().trim()))) {
							if (Preferences.isFromHistory() && Preferences.getSummaryStatus() && Preferences.getSummaryDate()!=null && !(Preferences.getSummaryDate().equalsIgnoreCase("")) ) {
								vehicleBean.setCustomPostCode(originalPostcode);
								vehicleBean.setUseGps(isUseGps ? "0" : "1");
							}else{
								Preferences.setGpsType(isUseGps);
								Preferences.setPostcode(originalPostcode);
							}
							
							GpsLocationClickListener(findViewById(R.id.btnSave));
						}else{
							finish();
							overridePendingTransition(R.anim.swipe_right_new_activity, R.anim.swipe_right_current_activity);
						}
	}
	@Override
	protected void onStart() {
		super.onStart();
		// Each visible period of this screen is its own Flurry session, with a LOCATION event
		// logged at start.
		FlurryAgent.onStartSession(this);
		FlurryAgent.logEvent(FLURRY_KEYS.LOCATION);
	}
	@Override
	protected void onStop() {
		super.onStop();
		// When the whole app is going to the background, a login request is flagged so onResume
		// re-checks authentication.
		if(GlassRadarApp.isApplicationBroughtToBackground()){
			Preferences.setLoginRequsetStatus(true);
		}
		FlurryAgent.onEndSession(this);
	}
	@Override
	protected void onPause() {
		super.onPause();
		 // A summary request still running when the screen pauses is stopped through
		 // CallSummaryWebServices.onStop.
		 if ( callSummaryWebServices != null && callSummaryWebServices.getStatus()==AsyncTask.Status.RUNNING) {
			 callSummaryWebServices.onStop();
         }
	}
	@Override
	protected void onResume() {
		super.onResume();
		// header is created in initialize_Controls, which onCreate calls before any resume, but
		// the null test keeps this safe regardless.
		if (header!=null) {
			header.onResume(this);
		}
		// If authentication fails and the screen before this one is a summary, sale or sold
		// screen, the user is sent to the search screen and this screen closes.
		if(GlassRadarApp.checkLoginStatus() && Preferences.getLoginRequestStatus()){
			boolean isValid = GlassRadarApp.chekForAuthentication(this, null);
			if(!isValid && Header.preActivity!=null && (Header.preActivity instanceof VRMSummeryScreen || Header.preActivity instanceof OnSaleActivity || Header.preActivity instanceof OnSoldActivity)){
				Intent intent = new Intent(this, VRMSearchScreenActivity.class);
				startActivity(intent);
				finish();
			}
		}
	}
	/**
	 * Binds the views and builds the header, then puts the screen in GPS or typed mode. The
	 * history vehicle's flag decides this when coming from history, otherwise the stored GPS type
	 * does.
	 */
	private void initialize_Controls(){
		btnGps = (Button) findViewById(R.id.btnGps);
		edtPostcode = (EditText) findViewById(R.id.edtPostcode);
		rlHeaderLocation = (RelativeLayout) findViewById(R.id.rlHeader);
		header = new Header(rlHeaderLocation, this);
		header.setHeaderViews(0,
				getResources().getString(R.string.str_back),
				View.GONE,
				getResources().getString(R.string.str_sort), getResources()
						.getString(R.string.str_headerLocation),
				View.INVISIBLE);
		// Index 0 is the GPS label and index 1 the postcode label; the dropdown shows them in that
		// order and the button starts on GPS.
		locationTypeList = new ArrayList<String>();
		locationTypeList.add(getString(R.string.str_useGps));
		locationTypeList.add(getString(R.string.str_usePostcode));
		btnGps.setText(locationTypeList.get(0));
		// Input is upper-cased and limited to 8 characters until insertSpace adds a space and
		// raises the limit to 9.
		edtPostcode.setFilters(new InputFilter[] { new InputFilter.AllCaps(),
				new InputFilter.LengthFilter(8) });
		// A history vehicle with use-GPS "0" opens in GPS mode: the field is locked and a fresh
		// GPS postcode is requested, replacing the saved one when it arrives.
		if (Preferences.isFromHistory() && vehicleBean!=null && vehicleBean.getUseGps().equals("0")) {
			btnGps.setText(getString(R.string.str_useGps));
			edtPostcode.setText(vehicleBean.getCustomPostCode());
			edtPostcode.clearFocus();
			edtPostcode.setEnabled(false);
			isUseGps = true;
			gpsCallService.getPostCode();
		}else if(Preferences.isFromHistory() && vehicleBean!=null && vehicleBean.getUseGps().equals("1")){
			edtPostcode.setText(vehicleBean.getCustomPostCode());
			btnGps.setText(getString(R.string.str_usePostcode));

			isUseGps = false;
			originalPostcode = vehicleBean.getCustomPostCode();
			edtPostcode.setEnabled(true);
			edtPostcode.requestFocus();
			// The keyboard is requested 200 ms after the focus request instead of at once.
			edtPostcode.postDelayed(new Runnable() {
				@Override
				public void run() {
					InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
					imm.showSoftInput(edtPostcode, 0);
				}
			}, 200);
		} else {
			// Outside history the stored GPS type picks the mode, and it is written back so
			// Preferences matches what is shown.
			if (Preferences.getGpsType()) {
				btnGps.setText(getString(R.string.str_useGps));
				edtPostcode.setText(Preferences.getPostcode());
				isUseGps = true;
				edtPostcode.clearFocus();
				edtPostcode.setEnabled(false);
				Preferences.setGpsType(true);
				gpsCallService.getPostCode();
				
			}
			else {
				edtPostcode.setText(Preferences.getPostcode());
				isUseGps = false;
				originalPostcode = Preferences.getPostcode();
				btnGps.setText(getString(R.string.str_usePostcode));
				edtPostcode.setEnabled(true);
				edtPostcode.requestFocus();
				edtPostcode.postDelayed(new Runnable() {
			        @Override
			        public void run() {
			            InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
			            imm.showSoftInput(edtPostcode, 0);
			            
			        }
			    }, 200);
				Preferences.setGpsType(false);
			}
		}
		edtPostcode.setOnEditorActionListener(this);
	}

	InputFilter filter = new InputFilter() {
		@Override
		public CharSequence filter(CharSequence source, int start, int end,
				Spanned dest, int dstart, int dend) {

			for (int i = start; i < end; i++) {
				if (!Character.isSpaceChar(source.charAt(i))) {

					return Character.toString(source.charAt(i));
				}
			}

			return null;
		}
	};

	
	/**
	 * Handles both the Save button and the mode button by view id. Save validates the field,
	 * records the chosen mode, and then either requests a new summary, finishes, or falls back to
	 * checkForSavePostcodeChange when the postcode is unchanged.
	 */
	public void GpsLocationClickListener(View v) {
		// Nothing runs, not even hiding the keyboard, unless Utils.lockedView returns true for the
		// view.
		if (Utils.lockedView(v)) {
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
			switch (v.getId()) {
			case R.id.btnSave:			
				// The field is re-spaced first, so the checks below see the same form as the GPS
				// path, e.g. "AB12CD" becomes "AB1 2CD".
				edtPostcode.setText(insertSpace(edtPostcode.getText().toString()));
				String postCode = edtPostcode.getText().toString().trim();
				if (postCode == null || (postCode != null && postCode.length()!=0)) {
					// Checks run in order: length of at least 6 with the space, then
					// Utils.valid_postcode; a failure only shows an alert and leaves everything
					// unchanged.
					if (postCode!=null && edtPostcode.getText().toString().length() < 6) {
						Utils.displayAlert(this,
								getString(R.string.str_error),
								getString(R.string.str_postcode_error));
					}else if (!Utils.valid_postcode(edtPostcode.getText().toString())) {
						Utils.displayAlert(
								LocationScreenActivity.this,
								getString(R.string.str_error),
								getString(R.string.str_postcodeValid_error));
					} 
					else {
						// History vehicles record the mode on the bean ("0" for GPS, "1" for
						// typed); other cases record it as the Preferences GPS type.
						if(Preferences.isFromHistory() && btnGps.getText().toString().equalsIgnoreCase(getString(R.string.str_useGps)) ){
							vehicleBean.setUseGps("0");
						}else if(Preferences.isFromHistory()){
							vehicleBean.setUseGps("1");
						}
						else if(btnGps.getText().toString().equalsIgnoreCase(getString(R.string.str_useGps))){
							Preferences.setGpsType(true);
						}else{
							Preferences.setGpsType(false);
						}
						
						// Three cases follow: a history vehicle with an active summary, a screen
						// with no active summary when not called for a request, and everything
						// else.
						if (Preferences.isFromHistory()  && Preferences.getSummaryStatus() && Preferences.getSummaryDate()!=null && !(Preferences.getSummaryDate().equalsIgnoreCase("")) ) {
							// A new postcode for the history vehicle resets the sort, copies the
							// distance to the local distance and re-runs the summary; the same
							// postcode goes to checkForSavePostcodeChange.
							if(vehicleBean.getCustomPostCode() == null || (vehicleBean.getCustomPostCode()!=null && !(vehicleBean.getCustomPostCode().equalsIgnoreCase(postCode))) ){
								vehicleBean.setCustomPostCode(postCode);
								Preferences.setLocalDistance(Preferences.getDistance());
								try {
									Preferences.setSortStatus(null);
								} catch (IOException e) {
									AndroidLog.e(TAG, e.getStackTrace().toString());
								}
								callSummaryWebServices.executeRequest(false);
							}
							else{
								checkForSavePostcodeChange();
							}
						}else if(!isCallWS && (!Preferences.getSummaryStatus() || Preferences.getSummaryDate() == null || Preferences.getSummaryDate().equalsIgnoreCase("") )){
							// With no active summary, a stored postcode that differs is replaced
							// and the summary re-run; a null or equal stored postcode is just set
							// and the screen closes.
							if(Preferences.getPostcode()!=null && !(Preferences.getPostcode().equalsIgnoreCase(postCode)) ){
								try {
									Preferences.setPostcode(postCode);
									Preferences.setSortStatus(null);
								} catch (IOException e) {
									AndroidLog.e(TAG, e.getStackTrace().toString());
								}
								callSummaryWebServices.executeRequest(false);
							}else{
								Preferences.setPostcode(postCode);
								finish();
							}
						}else{
							// The remaining case also treats a null stored postcode as a change,
							// so the first saved postcode always triggers a request.
							if(Preferences.getPostcode() == null || (Preferences.getPostcode()!=null && !(Preferences.getPostcode().equalsIgnoreCase(postCode))) ){
								Preferences.setPostcode(postCode);
								Preferences.setLocalDistance(Preferences.getDistance());
								try {
									Preferences.setSortStatus(null);
								} catch (IOException e) {
									AndroidLog.e(TAG, e.getStackTrace().toString());
								}
								callSummaryWebServices.executeRequest(false);
							}
							else{
								checkForSavePostcodeChange();
							}
						} 
					}
				}
				else {
					if(btnGps.getText().toString().equalsIgnoreCase(getString(R.string.str_useGps)))
					Utils.displayAlert(this, getString(R.string.str_error), getString(R.string.str_postCodeManually_error));
					else
					Utils.displayAlert(this, getString(R.string.str_error), getString(R.string.str_valid_postcode));
				}
				break;
			case R.id.btnGps:
				displayLocationData(locationTypeList);
				break;
			}
		}
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		// Only the Done action re-spaces the field; returning false leaves the action's normal
		// handling in place.
		if (actionId == EditorInfo.IME_ACTION_DONE) {
			edtPostcode.setText(insertSpace(edtPostcode.getText().toString().trim()));			
		}
		return false;
	}

	// Puts a space before the last three characters of the postcode and adjusts the length limit.
	private CharSequence insertSpace(String text) {
		String tempText = null;
		// Unspaced text of 4 or more characters gets a space before its last three, e.g. "AB12CD"
		// gives "AB1 2CD". The limit is raised to 9 first because setText on the field also passes
		// through its input filters and would otherwise cut the spaced text.
		if (text.length() >= 4 && !text.contains(" ")) {
			edtPostcode.setFilters(new InputFilter[] { new InputFilter.AllCaps(),
					new InputFilter.LengthFilter(9) });
			tempText = text.replace(
					text.substring(text.length() - 3, text.length()), " "
							+ text.substring(text.length() - 3, text.length()));

		}else if(text.length() > 4 && text.contains(" ")){
			String normalText = text.replace(" ", "");
			edtPostcode.setFilters(new InputFilter[] { new InputFilter.AllCaps(),
					new InputFilter.LengthFilter(9) });
			tempText = normalText.replace(
					normalText.substring(normalText.length() - 3, normalText.length()), " "
							+ normalText.substring(normalText.length() - 3, normalText.length()));
		}
		else{
			tempText =  text.replace(" ", "").trim();
			edtPostcode.setFilters(new InputFilter[] { new InputFilter.AllCaps(),
					new InputFilter.LengthFilter(8) });
		}
		return tempText;

	}

	@Override
	public void onTaskComplete(ServiceResponse serviceResponse,
			String responseType) {
		if (serviceResponse != null && serviceResponse.getData() !=null) {
			String result = (String) serviceResponse.getData();
			// Reads a JSON reply with a "status" field and a "results" array; only an "OK" status
			// is used, and any JSON error is logged without changing the field.
			if(result!=null && !(result.equals("null"))){
		try {
			JSONObject jObj = new JSONObject(result);
			String status = jObj.getString("status");
			if (status.equalsIgnoreCase("OK")) {
				JSONArray address_components;
				// Only the first result's address components are scanned; a component whose first
				// type is "postal_code" puts its long_name in the field, and a later match
				// overwrites an earlier one.
				address_components = jObj.getJSONArray("results")
						.getJSONObject(0).getJSONArray("address_components");
				for (int i = 0; i < address_components.length(); i++) {
					JSONObject address = address_components.getJSONObject(i);
					String postCode = address.getString("long_name");
					String Type = address.getJSONArray("types").getString(0);
					if (TextUtils.isEmpty(postCode)
							&& postCode.equals(null) && postCode.length() <= 0
							&& postCode == "") {
						edtPostcode.setText("");
						edtPostcode.clearFocus();					
					} else {
						if (Type.equalsIgnoreCase("postal_code")) {
							edtPostcode.clearFocus();
							edtPostcode.setText(postCode);
						}

					}
				}
			}
		} catch (JSONException e) {
			AndroidLog.e(TAG, e.getStackTrace().toString());
		}}}
	}

	/**
	 * The dropdown opens only for a non-empty list.
	 */
	private void displayLocationData(
			ArrayList<String> locationTypeList) {
		if (null != locationTypeList && locationTypeList.size() > 0) {
			showDropdownPopup(locationTypeList, btnGps);
		}
	}
	
	private void showDropdownPopup(final ArrayList<String> itemList,
			final Button btn) {
		// The popup is as wide as the button and wraps its content in height; it is created
		// focusable so it takes key and touch input while open.
		int popupWidth = btn.getWidth();		

		// Inflate the dropdown layout
		LayoutInflater layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		final View layout = layoutInflater.inflate(
				R.layout.popup_vehicle_search_tree, null);

		// Creating the PopupWindow
		final PopupWindow popupWindow = new PopupWindow(layout, popupWidth,
				ViewGroup.LayoutParams.WRAP_CONTENT, true);
		final ListView lstSearch = (ListView) layout.findViewById(R.id.lstDropdown);

		DropdownListAdapter dropdownListAdapter;

		dropdownListAdapter = new DropdownListAdapter(this,
				R.layout.row_vst_dropdown_item, itemList, btn);

		lstSearch.setAdapter(dropdownListAdapter);

		lstSearch.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Picking GPS labels the button, requests a GPS postcode and locks the field;
				// picking postcode empties and unlocks the field and shows the keyboard after the
				// same 200 ms delay.
				if (btn == btnGps) {
					btn.setText(lstSearch.getItemAtPosition(position)
							.toString());
					if(lstSearch.getItemAtPosition(position)
							.toString().equalsIgnoreCase(getString(R.string.str_useGps))){
						gpsCallService.getPostCode();
						edtPostcode.clearFocus();
						edtPostcode.setEnabled(false);
					}else{
						edtPostcode.setText("");
						edtPostcode.setEnabled(true);
						edtPostcode.requestFocus();
						edtPostcode.postDelayed(new Runnable() {
					        @Override
					        public void run() {
					            InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
					            imm.showSoftInput(edtPostcode, 0);
					            
					        }
					    }, 200);
					}
		        }
				// The popup closes after any item is picked.
				if (popupWindow.isShowing()) {
					popupWindow.dismiss();

				}
			}
		});

		if (popupWindow != null) {
			popupWindow.setOutsideTouchable(true);
	        if (!popupWindow.isShowing()) {
	        	popupWindow.showAsDropDown(btn);
	        	
	        }
	        // A touch that starts outside the popup layout's visible area closes the popup and is
	        // consumed; other touches pass through.
	        layout.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					 if (event.getAction() == MotionEvent.ACTION_DOWN) {
				            Rect outRect = new Rect();
				            layout.getLocalVisibleRect(outRect);
				            if(!outRect.contains((int)event.getX(), (int)event.getY())) {
				            	popupWindow.dismiss();
				              return true;
				            }
				         }
					return false;
				}
			});
	        popupWindow.setBackgroundDrawable(new BitmapDrawable());
		}
	}
	/**
	 * List adapter for the mode dropdown that shows each label in the row's txtName view, holding
	 * the list and the button it was opened from.
	 */
	private class DropdownListAdapter extends ArrayAdapter<String> {

		private int resource;
		private ArrayList<String> serviceDataList;
		private TextView txtName;
		private Button btn;
		private LayoutInflater inflater;

		public DropdownListAdapter(final Context context, final int resource,
				ArrayList<String> serviceDataList, final Button btn) {
			super(context, resource, serviceDataList);
			this.resource = resource;
			this.serviceDataList = serviceDataList;
			this.btn = btn;
			inflater = LayoutInflater.from(context);
		}

		@Override
		public View getView(final int position, View view, ViewGroup parent) {

			// A recycled row is reused and only inflated when none is given.
			if (view == null) {
				view = inflater.inflate(resource, null);
			}

			txtName = (TextView) view.findViewById(R.id.txtName);			
				// Text is set only when the adapter belongs to btnGps, the only button
				// showDropdownPopup is called with here.
				if (btn == btnGps) {
					txtName.setText(serviceDataList.get(position));
				}
			return view;
		}

	}

	
}
