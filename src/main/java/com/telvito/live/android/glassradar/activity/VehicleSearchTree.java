/*
 * Walks the user through a chain of dropdowns (year, plate, make, model, body type, derivative,
 * fuel type, transmission, engine size) and a mileage entry, then opens a summary for the matching
 * vehicle. The year list comes from a POST service and is cached in Preferences for the calendar
 * day. The plate list is computed locally from the year. Make, model, body type and the
 * list-type-ex rows come from services through callService and return through onTaskComplete,
 * while fuel, transmission and engine size are filtered locally out of typeList. Each pick is
 * saved to Preferences and resets every lower level, and Find Value runs getListTask and then
 * either getDataTask or a selection screen.
 */
package com.telvito.live.android.glassradar.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.telvito.live.android.glassradar.GlassRadarApp;
import com.telvito.live.android.glassradar.R;
import com.telvito.live.android.glassradar.asynctask.CallSummaryWebServices;
import com.telvito.live.android.glassradar.beans.VSTServiceBean;
import com.telvito.live.android.glassradar.beans.VehicleBean;
import com.telvito.live.android.glassradar.db.GlassDBHelper;
import com.telvito.live.android.glassradar.json.helper.VehicleSearchTreeJsonHelper;
import com.telvito.live.android.glassradar.listener.AsyncTaskCompleteListener;
import com.telvito.live.android.glassradar.listener.LoginTaskListener;
import com.telvito.live.android.glassradar.listener.WebServiceLoadCompleted;
import com.telvito.live.android.glassradar.utils.AppConstants;
import com.telvito.live.android.glassradar.utils.FlurryException;
import com.telvito.live.android.glassradar.utils.Header;
import com.telvito.live.android.glassradar.utils.Preferences;
import com.telvito.live.android.glassradar.utils.ServiceCallHelper;
import com.telvito.live.android.glassradar.utils.Utils;
import com.valnerix.APIRequest;
import com.valnerix.AndroidLog;
import com.valnerix.ServiceResponse;

import java.io.IOException;
import java.sql.SQLException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class VehicleSearchTree extends Activity implements AsyncTaskCompleteListener<ServiceResponse>{

	/**
	 * Points at the live instance; set in onCreate and cleared in onDestroy only while it still
	 * refers to this object.
	 */
	public static VehicleSearchTree vehicleSearchTree;

	private String TAG = VehicleSearchTree.class.getSimpleName();
	private RelativeLayout rlHeader;
	private Button btnYear,btnPlate,btnMake,btnModel,btnBodyType,btnDerivative,btnFuelType,btnTransmission,btnEngineSize,btnFindValue;
	private Header header;
	/**
	 * Options last offered for each level. They stay null until the matching service answers
	 * (plateList until calculateValueForPlate runs), and the code lookups fall back to Preferences
	 * while the list is null.
	 */
	private ArrayList<VSTServiceBean> yearList,plateList,makeList,modelList,bodyTypeList;
	/**
	 * Rows from the list-type-ex service, or restored from Preferences by loadYearList. The
	 * derivative, fuel, transmission and engine dropdowns and getListTask all filter this one
	 * list.
	 */
	private ArrayList<VehicleBean> typeList;
	/**
	 * True only between a fresh year response and the end of displayYearData; while true,
	 * calculateValueForPlate keeps the plate button's current text instead of defaulting it.
	 */
	private boolean isYearFromService;
	private CallSummaryWebServices callSummaryWebServices;
	private GlassDBHelper dbHelper;

	private CheckBox chkUseMileage;
	private EditText edtMileage;

	/**
	 * Filled by validateAllField and read immediately afterwards to pick which missing-field alert
	 * to show, top level first.
	 */
	private boolean isPlate=false,isMake=false,isModel=false,isBodyType=false,isDerivatives=false,isFuelType=false,isTransmission=false,isEngineSize=false;
	private InputMethodManager imm;

	/**
	 * Set by resetMileage(false). While true, the checkbox listener does not grab focus or open
	 * the keyboard, and button clicks skip further mileage resets; onResume clears it.
	 */
	private boolean isMileageReset = false;
	/**
	 * Shared by getListTask and getDataTask: getListTask shows it, and when a single match is
	 * found it stays up until getDataTask finishes.
	 */
	ProgressDialog progressDialog = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Published before the layout is built so other screens can reach this instance; onDestroy
		// releases it.
		vehicleSearchTree = this;
		setContentView(R.layout.layout_vehicle_search_tree);
		dbHelper = new GlassDBHelper(this);
		// Must run after setContentView, since every field is looked up in the inflated layout.
		initUI();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Stops the summary request only while it is actually running; a finished or pending task
		// is left alone.
		if(callSummaryWebServices != null && callSummaryWebServices.getStatus() == AsyncTask.Status.RUNNING){
			callSummaryWebServices.onStop();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Re-arms mileage clearing, so the first dropdown click after returning clears the mileage
		// again.
		isMileageReset = false;

		if (header != null) {
			header.onResume(this);
		}

		// A logged-out user leaves the screen at once and no year data is loaded.
		if(!GlassRadarApp.checkLoginStatus())
			finish(); // If LoginStatus is false (user not logged-in)

		else{
			// When onStop flagged that the app went to the background, year data loads only from
			// the authentication callback; otherwise authentication starts without a callback and
			// the data loads straight away.
			if(Preferences.getLoginRequestStatus()){

				GlassRadarApp.chekForAuthentication(this, new LoginTaskListener() {

					@Override
					public void onLoginTaskCompelted() {
						loadYearData();
					}
				});

			}else{
				
				GlassRadarApp.chekForAuthentication(this, null);

				loadYearData();
			}
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		FlurryAgent.onStartSession(this);
		FlurryAgent.logEvent(AppConstants.FLURRY_KEYS.VEHICLE_SEARCH_TREE);
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Only a move of the whole app to the background flags a login check; switching to another
		// screen of the app does not.
		if(GlassRadarApp.isApplicationBroughtToBackground()){
			Preferences.setLoginRequsetStatus(true);
		}
		FlurryAgent.onEndSession(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Let go of this instance, unless a newer one has taken its place.
		if(vehicleSearchTree == this)
			vehicleSearchTree = null;
	}

	@Override
	public void onBackPressed() {
		// Back is routed to the header's menu button; super.onBackPressed is never called, so when
		// btnMenu is null the press does nothing.
		if(header.btnMenu !=null){
			header.btnMenu.performClick();
		}
	}

	private void loadYearData() {

		// An empty saved date means no cached year list yet, so the else branch fetches one.
		if(!Preferences.getSearchTreeDate().equalsIgnoreCase("")){

			String prefDate = Preferences.getSearchTreeDate();
			String CurDate = Utils.getCurrentDate();

			// The deprecated Date(int, int, int) constructor takes the year minus 1900 and a
			// zero-based month, hence the -1900 and -1. Only the part before the first space is
			// used, split on '-' into year, month and day, so the time of day plays no part in the
			// comparison.
			Date todayDate = new Date(Integer.parseInt(CurDate.split(" ")[0].split("-")[0])-1900,Integer.parseInt(CurDate.split(" ")[0].split("-")[1])-1, Integer.parseInt(CurDate.split(" ")[0].split("-")[2]));
			Date searchTreeDate =  new Date(Integer.parseInt(prefDate.split(" ")[0].split("-")[0])-1900,Integer.parseInt(prefDate.split(" ")[0].split("-")[1])-1, Integer.parseInt(prefDate.split(" ")[0].split("-")[2]));

			// A cache from another day is refreshed from the service, the saved choices from the
			// plate down are dropped, and the controls are rebuilt. The checkbox is unticked last,
			// after resetMileage(true) inside setPreferenceValueToControls may have ticked it.
			if(searchTreeDate.compareTo(todayDate) != 0){
				generateHashValueForYear();
				Preferences.removePrefFromPlate();
				setPreferenceValueToControls();
				chkUseMileage.setChecked(false);
			}else{
				// A cache from today is reused, and the service is not called.
				loadYearList();
			}
		}else{
			generateHashValueForYear();
			chkUseMileage.setChecked(false);
		}
	}

	/**
	 * Restores both cached lists so that later dropdowns work without calling the services again.
	 * If reading typeList fails, the error is logged and typeList keeps its previous value, which
	 * is null on a first run.
	 */
	private void loadYearList() {

		yearList = VehicleSearchTreeJsonHelper.parseYearService(Preferences.getYearList());
		try {
			typeList = Preferences.getTypeList();
		} catch (ClassNotFoundException e) {
			AndroidLog.e(TAG, e.getStackTrace().toString());
		} catch (IOException e) {
			AndroidLog.e(TAG, e.getStackTrace().toString());
		}
		btnYear.setEnabled(true);
		btnYear.setSelected(true);
		setPreferenceValueToControls();
	}

	/**
	 * Looks up the views, sets up the header and the two mileage listeners, and sends all ten
	 * buttons to the single onClick listener.
	 */
	private void initUI() {
		btnYear 		= (Button)findViewById(R.id.btnYear);
		btnPlate		= (Button)findViewById(R.id.btnPlate);
		btnMake 		= (Button)findViewById(R.id.btnMake);
		btnModel 		= (Button)findViewById(R.id.btnModel);
		btnBodyType 	= (Button)findViewById(R.id.btnBodyType);
		btnDerivative 	= (Button)findViewById(R.id.btnDerivative);
		btnFuelType		= (Button)findViewById(R.id.btnFuel);
		btnTransmission	= (Button)findViewById(R.id.btnTransmission);
		btnEngineSize	= (Button)findViewById(R.id.btnEngine);
		btnFindValue 	= (Button)findViewById(R.id.btnFindValue);
		
		edtMileage = (EditText)findViewById(R.id.edtMileage);
		edtMileage.clearFocus();

		rlHeader = (RelativeLayout) findViewById(R.id.rlHeader);
		chkUseMileage = (CheckBox)findViewById(R.id.chkUseMileage);
		
		header = new Header(rlHeader, this);
		header.setHeaderViews(0, getResources().getString(R.string.str_vrm),View.GONE, null, getResources().getString(R.string.vst_header), 0);

		chkUseMileage.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				
				// Ticked means no mileage. The field is disabled and emptied, and "0" is stored,
				// which resetMileage(true) later reads back as ticked. Emptying the field does not
				// overwrite the "0", because afterTextChanged ignores empty text.
				if(isChecked){
					edtMileage.setEnabled(false);
					edtMileage.setText("");
					Preferences.setVSTAvgMileage("0");
					edtMileage.clearFocus();
				}else{
					edtMileage.setEnabled(true);
					edtMileage.setFocusable(true);
					// Unticked stores "", the value that resetMileage(true) restores as an
					// unticked box with an empty field.
					Preferences.setVSTAvgMileage("");
					
					// The keyboard opens 200 ms later, once focus has settled, but not when the
					// untick came from resetMileage(false).
					if(!isMileageReset){
						edtMileage.requestFocus();
						edtMileage.postDelayed(new Runnable() {
							@Override
							public void run() {
								imm=(InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
								imm.showSoftInput(edtMileage, 0);					
							}
						}, 200);
					}
				}
			}
			
		});
		
		edtMileage.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Reformats with thousands separators on every change. insertCommaIntoNumber calls
				// setText only when the text differs, so the re-entry that setText causes ends
				// after one round.
				insertCommaIntoNumber(edtMileage, s);
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
				// Empty text leaves the stored value alone, so clearing the field while the box is
				// ticked keeps "0". Otherwise the value is stored with commas removed: "12,345"
				// becomes "12345". The "0" branch covers text made only of commas, such as ",".
				if(!s.toString().trim().equalsIgnoreCase("")){
					Preferences.setVSTAvgMileage(s.toString().replace(",", "").equals("")?"0":s.toString().replace(",", ""));
				}
			}
		});
		
		btnYear.setOnClickListener(onClick);
		btnPlate.setOnClickListener(onClick);
		btnMake.setOnClickListener(onClick);
		btnModel.setOnClickListener(onClick);
		btnBodyType.setOnClickListener(onClick);
		btnFuelType.setOnClickListener(onClick);
		btnDerivative.setOnClickListener(onClick);
		btnTransmission.setOnClickListener(onClick);
		btnEngineSize.setOnClickListener(onClick);
		btnFindValue.setOnClickListener(onClick);
	}

	/**
	 * Rebuilds the screen from Preferences: each button shows its saved text, and each level is
	 * enabled only when the level above holds a real choice rather than its placeholder string. It
	 * ends by restoring the mileage controls.
	 */
	private void setPreferenceValueToControls() {
		btnYear.setText(Preferences.getYear());
		// The placeholder check protects calculateValueForPlate, which parses the year text as an
		// int; the year text must therefore be set first.
		if(!Preferences.getYear().equalsIgnoreCase(getString(R.string.vst_year)))
			calculateValueForPlate();
		btnPlate.setText(Preferences.getPlateName());
		btnMake.setText(Preferences.getMake());
		btnModel.setText(Preferences.getModel());
		btnBodyType.setText(Preferences.getBodyType());
		btnDerivative.setText(Preferences.getDerivative());
		btnFuelType.setText(Preferences.getFuelType());
		btnTransmission.setText(Preferences.getTransmission());
		btnEngineSize.setText(Preferences.getEnginSize());
		
		// There is no else branch, so the year and plate buttons keep their current state while
		// the year is still the placeholder.
		if(!Preferences.getYear().equalsIgnoreCase(getString(R.string.vst_year))){
			btnYear.setEnabled(true);
			btnYear.setSelected(true);
			btnPlate.setEnabled(true);
			btnPlate.setSelected(true);
		}
		
		if(!Preferences.getPlateName().equalsIgnoreCase(getString(R.string.vst_plate))){
			btnMake.setEnabled(true);
			btnMake.setSelected(true);
		}else{
			btnMake.setEnabled(false);
			btnMake.setSelected(false);
		}
		
		if(!Preferences.getMake().equalsIgnoreCase(getString(R.string.vst_make))){
			btnModel.setEnabled(true);
			btnModel.setSelected(true);
		}else{
			btnModel.setEnabled(false);
			btnModel.setSelected(false);
		}
		
		if(!Preferences.getModel().equalsIgnoreCase(getString(R.string.vst_model))){
			btnBodyType.setEnabled(true);
			btnBodyType.setSelected(true);
		}else{
			btnBodyType.setEnabled(false);
			btnBodyType.setSelected(false);
		}
		
		if(!Preferences.getBodyType().equalsIgnoreCase(getString(R.string.vst_body_type))){
			btnDerivative.setEnabled(true);
			btnDerivative.setSelected(true);
		}else{
			btnDerivative.setEnabled(false);
			btnDerivative.setSelected(false);
		}
		
		if(!Preferences.getDerivative().equalsIgnoreCase(getString(R.string.vst_derivative))){
			btnFuelType.setEnabled(true);
			btnFuelType.setSelected(true);
		}else{
			btnFuelType.setEnabled(false);
			btnFuelType.setSelected(false);
		}
		
		if(!Preferences.getFuelType().equalsIgnoreCase(getString(R.string.vst_fuel))){
			btnTransmission.setEnabled(true);
			btnTransmission.setSelected(true);
		}else{
			btnTransmission.setEnabled(false);
			btnTransmission.setSelected(false);
		}
		
		if(!Preferences.getTransmission().equalsIgnoreCase(getString(R.string.vst_transmission))){
			btnEngineSize.setEnabled(true);
			btnEngineSize.setSelected(true);
		}else{
			btnEngineSize.setEnabled(false);
			btnEngineSize.setSelected(false);
		}
		
		resetMileage(true);
	}

	/**
	 * isPref false clears the mileage after the user changes a level: the flag is set before
	 * setChecked, so the checkbox listener skips focus and keyboard. isPref true restores from the
	 * stored value: any text other than "" or "0" gives an unticked box with that text, "" gives
	 * an unticked empty box, and "0" gives a ticked box.
	 */
	private void resetMileage(boolean isPref) {
		if(!isPref){
			if(chkUseMileage.isChecked()){
				isMileageReset =true;
				chkUseMileage.setChecked(false);
				edtMileage.setText("");
			}else{
				isMileageReset =true;
				// Only the field is emptied here. The stored mileage stays as it was, because the
				// text watcher ignores empty text and the checkbox listener does not run.
				edtMileage.setText("");
			}
		}else{
			if(!Preferences.getVSTAvgMileage().equalsIgnoreCase("") && !Preferences.getVSTAvgMileage().equalsIgnoreCase("0")){
				chkUseMileage.setChecked(false);
				edtMileage.setText(Preferences.getVSTAvgMileage());
			}else if(Preferences.getVSTAvgMileage().equals("")){
				chkUseMileage.setChecked(false);
				edtMileage.setText("");
			}else{
				chkUseMileage.setChecked(true);
				edtMileage.setText("");
			}
		}
	}

	/**
	 * Hides the keyboard first. Each case then clears the buttons of every lower level before
	 * offering its own options. Year and plate show lists already held; make, model, body type and
	 * derivative call a service, and their popup opens from onTaskComplete; fuel, transmission and
	 * engine size filter typeList locally.
	 */
	private View.OnClickListener onClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {

			imm=(InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
			if(imm.isActive()){
				imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
				if(edtMileage.hasFocus())
					edtMileage.clearFocus();
			}
			switch (v.getId()) {
			case R.id.btnYear:
				
				disablePlateClick();
				disableMakeClick();
				disableModelClick();
				disableBodyTypeClick();
				disableDerivativeClick();
				disableFuelTypeClick();
				disableTransmissionClick();
				disableEngineSizeClick();
				// A year click resets every level below the year and drops their saved choices
				// from the plate down, before the year popup opens.
				Preferences.removePrefFromPlate();
				if(!isMileageReset)
					resetMileage(false);
				
				// yearList is still null until the service answers or the cache is loaded;
				// showDropdownPopup does nothing for a null list.
				showDropdownPopup(yearList,btnYear);
				break;

			case R.id.btnPlate:
				
				disableMakeClick();
				disableModelClick();
				disableBodyTypeClick();
				disableDerivativeClick();
				disableFuelTypeClick();
				disableTransmissionClick();
				disableEngineSizeClick();
				Preferences.removePrefFromMake();
				if(!isMileageReset)
					resetMileage(false);
				
				showDropdownPopup(plateList,btnPlate);
				break;
			case R.id.btnMake:
				
				disableModelClick();
				disableBodyTypeClick();
				disableDerivativeClick();
				disableFuelTypeClick();
				disableTransmissionClick();
				disableEngineSizeClick();
				Preferences.removePrefFromModel();
				if(!isMileageReset)
					resetMileage(false);
				
				// The make popup is not shown here; it opens when the make response arrives in
				// onTaskComplete.
				generateHashValueForMake();
				break;
			case R.id.btnModel:
				
				disableBodyTypeClick();
				disableDerivativeClick();
				disableFuelTypeClick();
				disableTransmissionClick();
				disableEngineSizeClick();
				Preferences.removePrefFromBodyType();
				if(!isMileageReset)
					resetMileage(false);
				
				generateHashValueForModel();
				break;
			case R.id.btnBodyType:
				
				disableDerivativeClick();
				disableFuelTypeClick();
				disableTransmissionClick();
				disableEngineSizeClick();
				Preferences.removePrefFromDerivative();
				if(!isMileageReset)
					resetMileage(false);
				
				generateHashValueForBodyType();
				break;

			case R.id.btnDerivative:
				
				disableFuelTypeClick();
				disableTransmissionClick();
				disableEngineSizeClick();
				Preferences.removePrefFromFuelType();
				if(!isMileageReset)
					resetMileage(false);
				// The derivative click always refetches, and the response replaces typeList, which
				// the three levels below it then filter.
				generateHashValueForListTypeEx();
				break;
			case R.id.btnFuel:
				
				disableTransmissionClick();
				disableEngineSizeClick();
				Preferences.removePrefFromTransmission();
				if(!isMileageReset)
					resetMileage(false);
				
				// Fuel options come from the typeList already held, with no service call.
				displayFuelType(typeList);
				break;
			case R.id.btnTransmission:
				
				disableEngineSizeClick();
				Preferences.removePrefFromEngineSize();
				if(!isMileageReset)
					resetMileage(false);
				
				displayTransmission(typeList);
				break;
			// Engine size is the last level, so this case has nothing below it to clear.
			case R.id.btnEngine:
				
				displayEngineSize(typeList);
				break;
			case R.id.btnFindValue:

				// The alerts name the first missing level from the top down; validateAllField does
				// not look at the year.
				if(!validateAllField()){				
					if(!isPlate){
						Utils.displayAlert(VehicleSearchTree.this, getString(R.string.str_error), "Please Enter Plate Value.");
					}else if(!isMake){
						Utils.displayAlert(VehicleSearchTree.this, getString(R.string.str_error), "Please Enter Make Value.");
					}else if(!isModel){
						Utils.displayAlert(VehicleSearchTree.this, getString(R.string.str_error), "Please Enter Model Value.");
					}else if(!isBodyType){
						Utils.displayAlert(VehicleSearchTree.this, getString(R.string.str_error), "Please Enter Body Type Value.");
					}else if(!isDerivatives){
						Utils.displayAlert(VehicleSearchTree.this, getString(R.string.str_error), "Please Enter Derivative Value.");
					}else if(!isFuelType){
						Utils.displayAlert(VehicleSearchTree.this, getString(R.string.str_error), "Please Enter Fuel Type Value.");
					}else if(!isTransmission){
						Utils.displayAlert(VehicleSearchTree.this, getString(R.string.str_error), "Please Enter Transmission Value.");
					}else if(!isEngineSize){
						Utils.displayAlert(VehicleSearchTree.this, getString(R.string.str_error), "Please Enter Engine Size Value.");
					}
					 
				}else if(edtMileage.getText().toString().trim().length()<=0 && !chkUseMileage.isChecked()){
					Utils.displayAlert(VehicleSearchTree.this, getString(R.string.str_error), getString(R.string.str_enter_valid_mileage));
				}else{
					
					if(!chkUseMileage.isChecked()){
						// Read as a decimal, as the mileage watcher reads it, so text left as typed
						// such as "30000." is stored as the whole number.
						Preferences.setVSTAvgMileage(Integer.toString((int) Double.parseDouble(edtMileage.getText().toString().trim().replaceAll(",",""))));						
					}else{
						Preferences.setVSTAvgMileage("0");
					}

 					// The matching runs off the UI thread; getListTask reads typeList and the
 					// button texts.
 					new getListTask().execute("");

				}

				break;
			}
		}

	};

	/**
	 * Each flag is true when its button text differs from the level's placeholder string; the
	 * result is true only when all eight levels from plate to engine size hold a real choice.
	 */
	private boolean validateAllField() {
		isPlate = !btnPlate.getText().toString().equals(getString(R.string.vst_plate))?true:false;
		isMake = !btnMake.getText().toString().equals(getString(R.string.vst_make))?true:false;
		isModel = !btnModel.getText().toString().equals(getString(R.string.vst_model))?true:false;
		isBodyType = !btnBodyType.getText().toString().equals(getString(R.string.vst_body_type))?true:false;
		isDerivatives = !btnDerivative.getText().toString().equals(getString(R.string.vst_derivative))?true:false;
		isFuelType = !btnFuelType.getText().toString().equals(getString(R.string.vst_fuel))?true:false;
		isTransmission = !btnTransmission.getText().toString().equals(getString(R.string.vst_transmission))?true:false;
		isEngineSize = !btnEngineSize.getText().toString().equals(getString(R.string.vst_engine))?true:false;
		
		return (isPlate && isMake && isModel && isBodyType && isDerivatives && isFuelType && isTransmission && isEngineSize);
	}
	
	/**
	 * Each disable helper puts one button back to disabled, unselected and showing its
	 * placeholder. The placeholder text is what validateAllField and setPreferenceValueToControls
	 * take to mean that nothing is chosen.
	 */
	private void disablePlateClick(){
		btnPlate.setEnabled(false);
		btnPlate.setSelected(false);
		btnPlate.setText(R.string.vst_plate);
	}
	
	private void disableMakeClick(){
		btnMake.setEnabled(false);
		btnMake.setSelected(false);
		btnMake.setText(R.string.vst_make);
	}
	
	private void disableModelClick(){
		btnModel.setEnabled(false);
		btnModel.setSelected(false);
		btnModel.setText(R.string.vst_model);
	}
	
	private void disableBodyTypeClick(){
		btnBodyType.setEnabled(false);
		btnBodyType.setSelected(false);
		btnBodyType.setText(R.string.vst_body_type);
	}
	
	private void disableDerivativeClick(){
		btnDerivative.setEnabled(false);
		btnDerivative.setSelected(false);
		btnDerivative.setText(R.string.vst_derivative);
	}
	
	private void disableFuelTypeClick(){
		btnFuelType.setEnabled(false);
		btnFuelType.setSelected(false);
		btnFuelType.setText(R.string.vst_fuel);
	}
	
	private void disableTransmissionClick(){
		btnTransmission.setEnabled(false);
		btnTransmission.setSelected(false);
		btnTransmission.setText(R.string.vst_transmission);
	}
	
	private void disableEngineSizeClick(){
		btnEngineSize.setEnabled(false);
		btnEngineSize.setSelected(false);
		btnEngineSize.setText(R.string.vst_engine);
	}

	private void generateHashValueForYear() {
		HashMap<String, Object> values = new HashMap<String, Object>();

		// The year service takes no parameters, so an empty map is posted. The timed analytics
		// event started on the next line is ended in onTaskComplete.
		callService(AppConstants.VST_GET_YEAR, values);
		FlurryAgent.logEvent(AppConstants.FLURRY_KEYS.WS_P+AppConstants.VST_GET_YEAR, true);
	}

	private void generateHashValueForMake() {
		HashMap<String, Object> values = new HashMap<String, Object>();
		values.put(VEHICLE_SEARCH_TREE.VEHICLETYPECODE, VEHICLE_SEARCH_TREE.VEHICLETYPECODE_VALUE);
		// The production period is built from the chosen year and plate, so both must be set
		// before makes are requested.
		values.put(VEHICLE_SEARCH_TREE.PRODUCTION_PERIOD_DATE, getProductionPeriodDate());

		callService(AppConstants.VST_MAKE, values);
		FlurryAgent.logEvent(AppConstants.FLURRY_KEYS.WS_P+AppConstants.VST_MAKE, true);
	}

	private void generateHashValueForModel() {
		HashMap<String, Object> values = new HashMap<String, Object>();
		values.put(VEHICLE_SEARCH_TREE.VEHICLETYPECODE, VEHICLE_SEARCH_TREE.VEHICLETYPECODE_VALUE);
		values.put(VEHICLE_SEARCH_TREE.PRODUCTION_PERIOD_DATE, getProductionPeriodDate());
		// The make code comes from makeList, or from Preferences when the list was never loaded in
		// this session.
		values.put(VEHICLE_SEARCH_TREE.MAKECODE, getMakeCode());

		callService(AppConstants.VST_MODEL, values);
		FlurryAgent.logEvent(AppConstants.FLURRY_KEYS.WS_P+AppConstants.VST_MODEL, true);
	}

	private void generateHashValueForBodyType() {
		HashMap<String, Object> values = new HashMap<String, Object>();
		values.put(VEHICLE_SEARCH_TREE.VEHICLETYPECODE, VEHICLE_SEARCH_TREE.VEHICLETYPECODE_VALUE);
		values.put(VEHICLE_SEARCH_TREE.PRODUCTION_PERIOD_DATE, getProductionPeriodDate());
		values.put(VEHICLE_SEARCH_TREE.MODELCODE, getModelCode());

		callService(AppConstants.VST_BODY_TYPE, values);
		FlurryAgent.logEvent(AppConstants.FLURRY_KEYS.WS_P+AppConstants.VST_BODY_TYPE, true);
	}

	private void generateHashValueForListTypeEx() {
		HashMap<String, Object> values = new HashMap<String, Object>();
		values.put(VEHICLE_SEARCH_TREE.VEHICLETYPECODE, VEHICLE_SEARCH_TREE.VEHICLETYPECODE_VALUE);
		values.put(VEHICLE_SEARCH_TREE.PRODUCTION_PERIOD_DATE, getProductionPeriodDate());
		values.put(VEHICLE_SEARCH_TREE.MAKECODE, getMakeCode());
		values.put(VEHICLE_SEARCH_TREE.MODELCODE, getModelCode());
		values.put(VEHICLE_SEARCH_TREE.BODYSTYLECODE, getBodyTypeCode());
		// Fuel, transmission and engine choices are not sent as real choices; those levels are
		// filtered locally from the returned rows.
		values.put(VEHICLE_SEARCH_TREE.DRIVETYPECODE,VEHICLE_SEARCH_TREE.DRIVETYPECODE_VALUE);
		values.put(VEHICLE_SEARCH_TREE.FUELTYPECODE,VEHICLE_SEARCH_TREE.FUELTYPECODE_VALUE);
		values.put(VEHICLE_SEARCH_TREE.TRANSMISSIONCODE,VEHICLE_SEARCH_TREE.TRANSMISSIONCODE_VALUE);

		callService(AppConstants.VST_LIST_TYPE_EX, values);
		FlurryAgent.logEvent(AppConstants.FLURRY_KEYS.WS_P+AppConstants.VST_LIST_TYPE_EX, true);
	}

	// Get production period date according to the year and plate selected.
	private String getProductionPeriodDate() {

		String month = null;
		// Finds the month code of the plate shown on the button, matched case-insensitively in
		// plateList, and zero-pads it to two digits. With year 2010 and plate "59" (code 1) the
		// result is "2010-01"; with plate "60" (code 12) it is "2010-12". The plate text must
		// match an entry, or month stays null.
		for (int i=0;i<plateList.size();i++) {
			if(plateList.get(i).getName().equalsIgnoreCase(btnPlate.getText().toString())){
				month = plateList.get(i).getCode()+"";
				break;
			}
		}

		return btnYear.getText() + "-" + ((month.length() == 1)?"0"+month:month);
	}

	private String getMakeCode() {

		String makeCode = null;

		// Matches the shown make name case-insensitively in makeList and returns its code. When
		// makeList is null, for example after the controls were rebuilt from Preferences, the
		// saved code is used. It returns null when the list exists but no name matches.
		if(makeList != null){
			for (int i=0;i<makeList.size();i++) {
				if(makeList.get(i).getName().equalsIgnoreCase(btnMake.getText().toString())){
					makeCode = makeList.get(i).getCode()+"";
					break;
				}
			}
		}else{
			makeCode = Preferences.getMakeCode();
		}

		return makeCode;
	}

	private String getModelCode() {

		String modelCode = null;

		// Same lookup as getMakeCode, against modelList and the model button, with the saved model
		// code as the fallback.
		if(modelList != null){
			for (int i=0;i<modelList.size();i++) {
				if(modelList.get(i).getName().equalsIgnoreCase(btnModel.getText().toString())){
					modelCode = modelList.get(i).getCode()+"";
					break;
				}
			}
		}else{
			modelCode = Preferences.getModelCode();
		}

		return modelCode;
	}

	private String getBodyTypeCode() {

		String bodyType = null;

		// Same lookup against bodyTypeList and the body type button, falling back to the saved
		// body type code.
		if(bodyTypeList != null){
			for (int i=0;i<bodyTypeList.size();i++) {
				if(bodyTypeList.get(i).getName().equalsIgnoreCase(btnBodyType.getText().toString())){
					bodyType = bodyTypeList.get(i).getCode()+"";
					break;
				}
			}
		}else{
			bodyType = Preferences.getBodyTypeCode();
		}

		return bodyType;
	}

	private void callService(String serviceName, HashMap<String, Object> values) {

		// When online, the values are posted as a JSON body to BASE_URL + serviceName + METHOD.
		// The helper reports back to onTaskComplete with serviceName as the method string, which
		// is how responses are routed there. When offline, only an alert is shown and no request
		// is made.
		if(Utils.isOnline(this)){
			APIRequest apiRequest = new APIRequest(AppConstants.BASE_URL+serviceName+AppConstants.METHOD);
			apiRequest.setRequestMethod(APIRequest.RequestMethod.POST);
			apiRequest.addHeader("Content-Type","application/json");
			apiRequest.setStringEntity(values);

			new ServiceCallHelper(this,apiRequest,serviceName,this,null).callServiceAsyncTask(true,null);
		}else{
			Utils.displayAlert(this, getString(R.string.app_name),getString(R.string.str_internet_connection_error_msg));
		}
	}

	//============================================= onTaskComplete ===========================

	@Override
	public void onTaskComplete(ServiceResponse serviceResponse, String method) {

		// A null payload and a payload reading "null" both end in the same timeout alert.
		// Otherwise the method name decides which list is parsed and shown.
		if(serviceResponse.getData() != null ){
			String response = serviceResponse.getData().toString();
			if(response != null && !response.equalsIgnoreCase("null")){
				if(method.equalsIgnoreCase(AppConstants.VST_GET_YEAR)){
					
					FlurryAgent.endTimedEvent(AppConstants.FLURRY_KEYS.WS_P+method);
					yearList = VehicleSearchTreeJsonHelper.parseYearService(response);
					// The list and today's date are cached only when the list is non-empty;
					// loadYearData compares that date on later visits. An empty year response
					// shows nothing and caches nothing.
					if(yearList != null && yearList.size()>0){
						Preferences.setYearList(response);
						Preferences.setSearchTreeDate(Utils.getCurrentDate());
						btnYear.setEnabled(true);
						btnYear.setSelected(true);
						// Set so that calculateValueForPlate, reached through displayYearData,
						// keeps the current plate text; displayYearData clears the flag right
						// after that.
						isYearFromService = true;
						displayYearData(yearList);
						showDropdownPopup(yearList, btnYear);
					}
				}else if(method.equalsIgnoreCase(AppConstants.VST_MAKE)){
					FlurryAgent.endTimedEvent(AppConstants.FLURRY_KEYS.WS_P+method);
					makeList = VehicleSearchTreeJsonHelper.parseMakeService(response);
					if(makeList != null && makeList.size()>0){
						displayMakeData(makeList);
					}else
						Utils.displayAlert(VehicleSearchTree.this, getString(R.string.str_information), getString(R.string.str_no_make_found));
				}else if(method.equalsIgnoreCase(AppConstants.VST_MODEL)){
					FlurryAgent.endTimedEvent(AppConstants.FLURRY_KEYS.WS_P+method);
					// Model and body type responses are parsed with the same parser as makes.
					modelList = VehicleSearchTreeJsonHelper.parseMakeService(response);
					if(modelList != null && modelList.size()>0){
						displayModelData(modelList);
					}else
						Utils.displayAlert(VehicleSearchTree.this, getString(R.string.str_information), getString(R.string.str_no_model_found));
				}else if(method.equalsIgnoreCase(AppConstants.VST_BODY_TYPE)){
					FlurryAgent.endTimedEvent(AppConstants.FLURRY_KEYS.WS_P+method);
					bodyTypeList = VehicleSearchTreeJsonHelper.parseMakeService(response);
					if(bodyTypeList != null && bodyTypeList.size()>0){
						displayBodyTypeData(bodyTypeList);
					}else
						Utils.displayAlert(VehicleSearchTree.this, getString(R.string.str_information), getString(R.string.str_no_body_type_found));
				}else if(method.equalsIgnoreCase(AppConstants.VST_LIST_TYPE_EX)){
					FlurryAgent.endTimedEvent(AppConstants.FLURRY_KEYS.WS_P+method);
					typeList = VehicleSearchTreeJsonHelper.parseListTypeExService(response);
					if(typeList != null && typeList.size()>0){

						try {
							// Rows without a derivative get "N/A Continue" as derivative and
							// variant before caching. They then pass displayDerivativeData's null
							// filter and appear as a choice, and they take getListTask's
							// matching-derivative branch rather than its null branch.
							for (int i = 0; i < typeList.size(); i++) {
								if(typeList.get(i).getDerivative() == null){
									VehicleBean vehicle = typeList.get(i);
									vehicle.setDerivative("N/A Continue");
									vehicle.setVariant("N/A Continue");
									typeList.set(i, vehicle);
								}
							}
							// The cached copy lets loadYearList restore the rows on a later visit
							// the same day. A write failure is only logged, and the dropdown is
							// still shown.
							Preferences.setTypeList(typeList);
						} catch (IOException e) {
							AndroidLog.e(TAG, e.getStackTrace().toString());
						}

						displayDerivativeData(typeList);
					}else
						Utils.displayAlert(VehicleSearchTree.this, getString(R.string.str_information), getString(R.string.str_no_derivative_found));
				}
			}else{
				Utils.displayAlert(VehicleSearchTree.this,getString(R.string.app_name), getString(R.string.str_timeout_error) + getString(R.string.str_customerNumber));	
			}

		}else{
			Utils.displayAlert(VehicleSearchTree.this,getString(R.string.app_name), getString(R.string.str_timeout_error) + getString(R.string.str_customerNumber));	
		}

	}

	//============================================= displayYearData ===========================

	private void displayYearData(ArrayList<VSTServiceBean> yearList) {
		// Keeps the saved year when there is one, otherwise shows the first year from the service.
		// The plate list is then built from that year, and the plate level is enabled.
		if(yearList != null && yearList.size()>0){
			
			if(!Preferences.getYear().equalsIgnoreCase(getString(R.string.vst_year)))
				btnYear.setText(Preferences.getYear());
			else
				btnYear.setText(yearList.get(0).getName());
			
			calculateValueForPlate();
			isYearFromService = false;
			btnPlate.setEnabled(true);
			btnPlate.setSelected(true);
		}else{
			String error = AppConstants.FLURRY_KEYS.VEHICLE_SEARCH_TREE+" - Year - No Result Found";
			FlurryAgent.onError(error, error, new FlurryException(error));
			Utils.displayAlert(VehicleSearchTree.this, getString(R.string.str_information), getString(R.string.str_no_year_found));
		}
	}

	//============================================= calculateValueForPlate ===========================

	private void calculateValueForPlate() {
		// Builds three plate entries whose code is a month (1, 5 or 6, and 11 or 12). Below 2002,
		// only 1999, 2000 and 2001 have tables, and any other earlier year leaves plateList empty.
		// The year text must parse as an int.
		int year = Integer.valueOf(btnYear.getText().toString());
		plateList = new ArrayList<VSTServiceBean>();

		if(year < 2002){
			if(year ==1999){
				plateList.add(getBeanForPlate(1,"S"));
				plateList.add(getBeanForPlate(5,"T"));
				plateList.add(getBeanForPlate(11,"V"));
			} else if (year == 2000){
				plateList.add(getBeanForPlate(1,"V"));
				plateList.add(getBeanForPlate(5,"W"));
				plateList.add(getBeanForPlate(11,"X"));
			} else if (year == 2001){
				plateList.add(getBeanForPlate(1,"X"));
				plateList.add(getBeanForPlate(5,"Y"));
				plateList.add(getBeanForPlate(12,"51"));
			}
		}else{
			// From 2002 on, the names are derived from the year: 2010 gives "59" (10+49) in month
			// 1, "10" in month 6 and "60" (10+50) in month 12. %02d pads single digits, so 2005
			// gives "05" in the middle entry.
			plateList.add(getBeanForPlate(1,String.format("%02d", year-2000+49)));
			plateList.add(getBeanForPlate(6,String.format("%02d", year-2000)));
			plateList.add(getBeanForPlate(12,String.format("%02d", year-2000+50)));
		}

		// Defaults the plate to the first entry unless a fresh service response is being shown, in
		// which case the plate already on the button stays.
		if(!isYearFromService)
			btnPlate.setText(plateList.get(0).getName());

		// Make becomes clickable once the plate holds something other than its placeholder.
		if(!btnPlate.getText().toString().equalsIgnoreCase(getString(R.string.vst_plate))){
			btnMake.setEnabled(true);
			btnMake.setSelected(true);
		}
	}

	private VSTServiceBean getBeanForPlate(int month, String plate) {
		VSTServiceBean bean = new VSTServiceBean();
		// The code holds the month that getProductionPeriodDate later zero-pads into the
		// production period.
		bean.setCode(month);
		bean.setName(plate);
		return bean;
	}

	//============================================= displayMakeData ===========================

	private void displayMakeData(ArrayList<VSTServiceBean> makeList) {
		if(makeList != null && makeList.size()>0){

			// Sorted by name with String.compareTo, which is case-sensitive, so "Zeta" sorts
			// before "alpha". The model button is enabled as soon as the list is shown.
			Collections.sort(makeList, new SortList(btnMake));

			showDropdownPopup(makeList, btnMake);
			btnModel.setEnabled(true);
			btnModel.setSelected(true);
		}else{
			String error = AppConstants.FLURRY_KEYS.VEHICLE_SEARCH_TREE+" - Make - No Result Found";
			FlurryAgent.onError(error, error, new FlurryException(error));
			Utils.displayAlert(VehicleSearchTree.this, getString(R.string.str_information), getString(R.string.str_no_make_found));
		}
	}

	//============================================= displayModelData ===========================

	private void displayModelData(ArrayList<VSTServiceBean> modelList) {
		if(modelList != null && modelList.size()>0){
			
			// Models are sorted the same case-sensitive way as makes before they are shown.
			Collections.sort(modelList, new SortList(btnModel));

			showDropdownPopup(modelList, btnModel);
			btnBodyType.setEnabled(true);
			btnBodyType.setSelected(true);
		}else{
			String error = AppConstants.FLURRY_KEYS.VEHICLE_SEARCH_TREE+" - Model - No Result Found";
			FlurryAgent.onError(error, error, new FlurryException(error));
			Utils.displayAlert(VehicleSearchTree.this, getString(R.string.str_information), getString(R.string.str_no_model_found));
		}
	}

	//============================================= displayBodyTypeData ===========================

	private void displayBodyTypeData(ArrayList<VSTServiceBean> bodyTypeList) {
		if(bodyTypeList != null && bodyTypeList.size()>0){
			
			// Body types get the same sort, and the derivative button is enabled as the popup
			// opens.
			Collections.sort(bodyTypeList, new SortList(btnBodyType));

			showDropdownPopup(bodyTypeList, btnBodyType);
			btnDerivative.setEnabled(true);
			btnDerivative.setSelected(true);
		}else{
			String error = AppConstants.FLURRY_KEYS.VEHICLE_SEARCH_TREE+" - Body Type - No Result Found";
			FlurryAgent.onError(error, error, new FlurryException(error));
			Utils.displayAlert(VehicleSearchTree.this, getString(R.string.str_information), getString(R.string.str_no_body_type_found));
		}
	}

	//============================================= displayDerivativeData ===========================

	private void displayDerivativeData(ArrayList<VehicleBean> typeList) {
		
		// Keeps rows whose derivative is neither null nor the text "null", removes repeated
		// derivative texts (keeping the first row of each), and sorts them. An empty or null
		// typeList shows neither a popup nor an alert.
		ArrayList<VehicleBean> derivativeList = new ArrayList<VehicleBean>();

		if(typeList != null && typeList.size()>0){
			for (int i = 0; i < typeList.size(); i++) {
				if(typeList.get(i).getDerivative() != null && !typeList.get(i).getDerivative().equalsIgnoreCase("null")){
					derivativeList.add(typeList.get(i));
				}
			}

			if(derivativeList != null && derivativeList.size()>0){
				removeDuplicates(derivativeList, btnDerivative);
				Collections.sort(derivativeList, new SortListVehicleBean(btnDerivative));
				showDropdownPopup(derivativeList, btnDerivative);
				btnFuelType.setEnabled(true);
				btnFuelType.setSelected(true);
			}else{
				// The analytics error carries the saved year and the saved codes, so that an empty
				// result can be traced to the exact selection.
				String error = AppConstants.FLURRY_KEYS.VEHICLE_SEARCH_TREE+" - "+AppConstants.FLURRY_KEYS.NO_FOUND.replace("*", "Derivative")+" , "+Preferences.getYear()+" , "+Preferences.getPlateCode()+" , "+Preferences.getMakeCode()+" , "+Preferences.getModelCode()+" , "+Preferences.getBodyTypeCode();
				FlurryAgent.onError(error, error, new FlurryException(error));
				Utils.displayAlert(VehicleSearchTree.this, getString(R.string.str_information), getString(R.string.str_no_derivative_found)); 
			}
		}
	}

	//============================================= displayFuelType ===========================

	private void displayFuelType(ArrayList<VehicleBean> typeList) {
		ArrayList<VehicleBean> fuelTypeList = new ArrayList<VehicleBean>();

		if(typeList != null && typeList.size()>0){
			for (int i = 0; i < typeList.size(); i++) {
				if(typeList.get(i).getFuelType() != null && !typeList.get(i).getFuelType().equalsIgnoreCase("null")){

					// A row is offered when it has a fuel type and its derivative equals the
					// chosen one ignoring case, or when its derivative is the literal text "null".
					if((typeList.get(i).getDerivative() != null && typeList.get(i).getDerivative().equalsIgnoreCase(btnDerivative.getText().toString())) || (typeList.get(i).getDerivative() != null && typeList.get(i).getDerivative().equalsIgnoreCase("null")))
						fuelTypeList.add(typeList.get(i));
				}
			}
			if(fuelTypeList != null && fuelTypeList.size()>0){
				removeDuplicates(fuelTypeList, btnFuelType);
				Collections.sort(fuelTypeList, new SortListVehicleBean(btnFuelType));
				showDropdownPopup(fuelTypeList, btnFuelType);
				btnTransmission.setEnabled(true);
				btnTransmission.setSelected(true);
			}else{
				String error = AppConstants.FLURRY_KEYS.VEHICLE_SEARCH_TREE+" - "+AppConstants.FLURRY_KEYS.NO_FOUND.replace("*", "Fuel Type")+" , "+ Preferences.getYear()+" , "+ Preferences.getPlateCode()+" , "+ Preferences.getMakeCode()+" , "+ Preferences.getModelCode()+" , "+Preferences.getBodyTypeCode()+" , "+Preferences.getDerivativeCode();
				FlurryAgent.onError(error, error, new FlurryException(error));
				Utils.displayAlert(VehicleSearchTree.this, getString(R.string.str_information), getString(R.string.str_no_fuel_type_found));
			}
		}
	}

	//============================================= displayTransmission ===========================

	private void displayTransmission(ArrayList<VehicleBean> typeList) {
		ArrayList<VehicleBean> transmissionList = new ArrayList<VehicleBean>();

		if(typeList != null && typeList.size()>0){
			for (int i = 0; i < typeList.size(); i++) {
				if(typeList.get(i).getFuelType() != null && !typeList.get(i).getFuelType().equalsIgnoreCase("null")){
					// Narrows further: the derivative and fuel type must both match the buttons,
					// unless the derivative and fuel type are both the literal "null".
					if((typeList.get(i).getDerivative() != null && typeList.get(i).getDerivative().equalsIgnoreCase(btnDerivative.getText().toString()) && typeList.get(i).getFuelType().equalsIgnoreCase(btnFuelType.getText().toString())) || (typeList.get(i).getDerivative() != null && typeList.get(i).getDerivative().equalsIgnoreCase("null") && typeList.get(i).getFuelType().equalsIgnoreCase("null")))
						transmissionList.add(typeList.get(i));
				}
					
			}
			if(transmissionList != null && transmissionList.size()>0){
				removeDuplicates(transmissionList, btnTransmission);
				Collections.sort(transmissionList, new SortListVehicleBean(btnTransmission));
				showDropdownPopup(transmissionList, btnTransmission);
				btnEngineSize.setEnabled(true);
				btnEngineSize.setSelected(true);
			}else{
				String error = AppConstants.FLURRY_KEYS.VEHICLE_SEARCH_TREE+" - "+AppConstants.FLURRY_KEYS.NO_FOUND.replace("*", "Transmission")+" , "+ Preferences.getYear()+" , "+ Preferences.getPlateCode()+" , "+ Preferences.getMakeCode()+" , "+ Preferences.getModelCode()+" , "+Preferences.getBodyTypeCode()+" , "+Preferences.getDerivativeCode()+" , "+Preferences.getFuelTypeCode();
				FlurryAgent.onError(error, error, new FlurryException(error));
				Utils.displayAlert(VehicleSearchTree.this, getString(R.string.str_information), getString(R.string.str_no_transmission_found));
			}
		}
	}

	//============================================= displayEngine Size ===========================

	private void displayEngineSize(ArrayList<VehicleBean> typeList) {
		ArrayList<VehicleBean> engineSizeList = new ArrayList<VehicleBean>();

		if(typeList != null && typeList.size()>0){
			for (int i = 0; i < typeList.size(); i++) {
				if(typeList.get(i).getFuelType() != null && !typeList.get(i).getFuelType().equalsIgnoreCase("null")){
					// Adds the transmission to the match. The literal-"null" path needs
					// derivative, fuel type and transmission all to read "null".
					if((typeList.get(i).getDerivative() != null && typeList.get(i).getDerivative().equalsIgnoreCase(btnDerivative.getText().toString()) 
							&& typeList.get(i).getFuelType().equalsIgnoreCase(btnFuelType.getText().toString()) && typeList.get(i).getTransmission().equalsIgnoreCase(btnTransmission.getText().toString())) 
							|| (typeList.get(i).getDerivative() != null && typeList.get(i).getDerivative().equalsIgnoreCase("null") && typeList.get(i).getFuelType().equalsIgnoreCase("null") && typeList.get(i).getTransmission().equalsIgnoreCase("null")))
						engineSizeList.add(typeList.get(i));
				}
			}
			if(engineSizeList != null && engineSizeList.size()>0){
				removeDuplicates(engineSizeList, btnEngineSize);
				Collections.sort(engineSizeList, new SortListVehicleBean(btnEngineSize));
				showDropdownPopup(engineSizeList, btnEngineSize);
				// Only enabled once engine sizes exist. Nothing disables it again.
				btnFindValue.setEnabled(true);
			}else{
				String error = AppConstants.FLURRY_KEYS.VEHICLE_SEARCH_TREE+" - "+AppConstants.FLURRY_KEYS.NO_FOUND.replace("*", "Engine Size")+" , "+ Preferences.getYear()+" , "+ Preferences.getPlateCode()+" , "+ Preferences.getMakeCode()+" , "+ Preferences.getModelCode()+" , "+Preferences.getBodyTypeCode()+" , "+Preferences.getDerivativeCode()+" , "+Preferences.getFuelTypeCode()+" , "+Preferences.getTransmissionCode();
				FlurryAgent.onError(error, error, new FlurryException(error));
				Utils.displayAlert(VehicleSearchTree.this, getString(R.string.str_information), getString(R.string.str_no_engine_size_found));
			}
		}
	}

	//============================================= SHow DropDown List ===========================
	@SuppressWarnings({ "deprecation", })
	private void showDropdownPopup(ArrayList<?> dataList, final Button btn) {

		// Builds a focusable popup as wide as the anchor button, directly below it. The class of
		// the first element decides which adapter mode is used, so the list must be non-empty and
		// hold a single bean type.
		if(dataList != null){
			final PopupWindow popupWindow;
			LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);

			int popupheight = 0;
			int popupWidth = btn.getWidth();

			final View view = inflater.inflate(R.layout.popup_vehicle_search_tree, null);
			final ListView lstSearch = (ListView)view.findViewById(R.id.lstDropdown);

			DropdownListAdapter dropdownListAdapter = null;

			if(dataList.get(0) instanceof VSTServiceBean){
				dropdownListAdapter = new DropdownListAdapter(this, R.layout.row_vst_dropdown_item, (ArrayList<VSTServiceBean>) dataList, null, btn);
				dropdownListAdapter.isVehicleBean = false;
			}else if(dataList.get(0) instanceof VehicleBean){
				dropdownListAdapter = new DropdownListAdapter(this, R.layout.row_vst_dropdown_item, null, (ArrayList<VehicleBean>) dataList, btn);
				dropdownListAdapter.isVehicleBean = true;
			}

			lstSearch.setAdapter(dropdownListAdapter);

			// With more than five rows, the height is the sum of the first five rows' measured
			// heights plus 2 px each, so five rows show and the rest scroll. Rows of 48 px give 5
			// × (48 + 2) = 250 px. Five rows or fewer simply wrap their content.
			if(dataList.size()>5){
				View listItem;

				for (int i = 0; i < 5; i++) {
					listItem = dropdownListAdapter.getView(i, null, lstSearch);
					listItem.measure(0, 0);
					popupheight += listItem.getMeasuredHeight()+2;
				}
			}else{
				popupheight = ViewGroup.LayoutParams.WRAP_CONTENT;
			}

			// Focusable, so the list receives touches and keys while the popup is open.
			popupWindow = new PopupWindow(view,popupWidth,popupheight,true);

			lstSearch.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> adapter, View view, int pos, long id){

					VSTServiceBean vstBean = null;
					VehicleBean vehicleBean = null;

					// The bean type follows the adapter mode: year to body type lists hold
					// VSTServiceBean, and the levels from derivative down hold VehicleBean, so
					// only one of the two locals is set.
					if(adapter.getItemAtPosition(pos) instanceof VSTServiceBean)
						vstBean = (VSTServiceBean) adapter.getItemAtPosition(pos);
					else
						vehicleBean = (VehicleBean) adapter.getItemAtPosition(pos);

					// Each branch shows the picked text, logs it, saves its name and code, resets
					// every lower level and then moves on to the next level. A year pick opens the
					// plate popup at once; a plate pick requests makes.
					if(btn == btnYear){ // If Button Year is clicked.
						btn.setText(vstBean.getName());
						calculateValueForPlate();
						btnPlate.setEnabled(true);
						btnPlate.setSelected(true);
						Map<String, String> map = new HashMap<String, String>();
						map.put("Year",btn.getText().toString());
						FlurryAgent.logEvent(AppConstants.FLURRY_KEYS.VEHICLE_SEARCH_TREE+" - Year",map);

						Preferences.setYearName(btn.getText().toString());
						if(vstBean != null)
							Preferences.setYearCode(vstBean.getCode()+"");

						// The plate is not reset here, because calculateValueForPlate has just
						// given it a default value.
						disableMakeClick();
						disableModelClick();
						disableBodyTypeClick();
						disableDerivativeClick();
						disableFuelTypeClick();
						disableTransmissionClick();
						disableEngineSizeClick();
						Preferences.removePrefFromMake();
						
						showDropdownPopup(plateList, btnPlate);

					}else if(btn == btnPlate){ // If Button Plate is clicked.
						btn.setText(vstBean.getName());
						btnMake.setEnabled(true);
						btnMake.setSelected(true);
						Map<String, String> map = new HashMap<String, String>();
						map.put("Plate",btn.getText().toString());
						FlurryAgent.logEvent(AppConstants.FLURRY_KEYS.VEHICLE_SEARCH_TREE+" - Plate",map);

						Preferences.setPlateName(btn.getText().toString());
						if(vstBean != null)
							Preferences.setPlateCode(vstBean.getCode()+"");

						disableModelClick();
						disableBodyTypeClick();
						disableDerivativeClick();
						disableFuelTypeClick();
						disableTransmissionClick();
						disableEngineSizeClick();
						Preferences.removePrefFromModel();
						// The make popup opens later, from onTaskComplete, once the service
						// answers.
						generateHashValueForMake();

					} else if(btn == btnMake){ // If Button Make is clicked.
						btn.setText(vstBean.getName());

						Map<String, String> map = new HashMap<String, String>();
						map.put("Make",btn.getText().toString());
						FlurryAgent.logEvent(AppConstants.FLURRY_KEYS.VEHICLE_SEARCH_TREE+" - Make",map);

						Preferences.setMakeName(btn.getText().toString());
						if(vstBean != null)
							Preferences.setMakeCode(vstBean.getCode()+"");

						disableBodyTypeClick();
						disableDerivativeClick();
						disableFuelTypeClick();
						disableTransmissionClick();
						disableEngineSizeClick();
						Preferences.removePrefFromBodyType();
						generateHashValueForModel();

					}else if(btn == btnModel){ // If Button Model is clicked.
						btn.setText(vstBean.getName());
						Map<String, String> map = new HashMap<String, String>();
						map.put("Model",btn.getText().toString());
						FlurryAgent.logEvent(AppConstants.FLURRY_KEYS.VEHICLE_SEARCH_TREE+" - Model",map);

						Preferences.setModelName(btn.getText().toString());
						if(vstBean != null)
							Preferences.setModelCode(vstBean.getCode()+"");

						disableDerivativeClick();
						disableFuelTypeClick();
						disableTransmissionClick();
						disableEngineSizeClick();
						Preferences.removePrefFromDerivative();
						generateHashValueForBodyType();


					}else if(btn == btnBodyType){ // If Button BodyType is clicked.
						btn.setText(vstBean.getName());
						Map<String, String> map = new HashMap<String, String>();
						map.put("Body Type",btn.getText().toString());
						FlurryAgent.logEvent(AppConstants.FLURRY_KEYS.VEHICLE_SEARCH_TREE+" - Body Type",map);

						Preferences.setBodyTypeName(btn.getText().toString());
						if(vstBean != null)
							Preferences.setBodyTypeCode(vstBean.getCode()+"");

						disableFuelTypeClick();
						disableTransmissionClick();
						disableEngineSizeClick();
						Preferences.removePrefFromFuelType();
						generateHashValueForListTypeEx();

					}else if(btn == btnDerivative){ // If Button Derivative is clicked.
						// These levels use VehicleBean lists, so in practice the vehicleBean
						// branch runs, and the code saved is that row's code.
						if(vstBean != null){
							btn.setText(vstBean.getDerivative());
							Preferences.setDerivativeName(btn.getText().toString());
							Preferences.setDerivativeCode(vstBean.getCode()+"");
						}else if(vehicleBean != null){
							btn.setText(vehicleBean.getDerivative());
							Preferences.setDerivativeName(btn.getText().toString());
							Preferences.setDerivativeCode(vehicleBean.getCode()+"");
						}
						Map<String, String> map = new HashMap<String, String>();
						map.put("Derivative",btn.getText().toString());
						FlurryAgent.logEvent(AppConstants.FLURRY_KEYS.VEHICLE_SEARCH_TREE+" - Derivative",map);

						disableTransmissionClick();
						disableEngineSizeClick();
						Preferences.removePrefFromTransmission();
						// The fuel popup opens right after the derivative pick, filtered from the
						// same typeList.
						displayFuelType(typeList);


					}else if(btn == btnFuelType){ // If Button FuelType is clicked.

						if(vstBean != null){
							btn.setText(vstBean.getFuelType());
							Preferences.setFuelTypeName(btn.getText().toString());
							Preferences.setFuelTypeCode(vstBean.getCode()+"");
						}else if(vehicleBean != null){
							btn.setText(vehicleBean.getFuelType());
							Preferences.setFuelTypeName(btn.getText().toString());
							Preferences.setFuelTypeCode(vehicleBean.getCode()+"");
						}
						Map<String, String> map = new HashMap<String, String>();
						map.put("Fuel Type",btn.getText().toString());
						FlurryAgent.logEvent(AppConstants.FLURRY_KEYS.VEHICLE_SEARCH_TREE+" - Fuel Type",map);

						disableEngineSizeClick();
						Preferences.removePrefFromEngineSize();
						displayTransmission(typeList);	

					}else if(btn == btnTransmission){ // If Button Transmission is clicked.

						if(vstBean != null){
							btn.setText(vstBean.getTransmission());
							Preferences.setTransmissionName(btn.getText().toString());
							Preferences.setTransmissionCode(vstBean.getCode()+"");
						}else if(vehicleBean != null){
							btn.setText(vehicleBean.getTransmission());
							Preferences.setTransmissionName(btn.getText().toString());
							Preferences.setTransmissionCode(vehicleBean.getCode()+"");
						}
						Map<String, String> map = new HashMap<String, String>();
						map.put("Transmission",btn.getText().toString());
						FlurryAgent.logEvent(AppConstants.FLURRY_KEYS.VEHICLE_SEARCH_TREE+" - Transmission",map);

						displayEngineSize(typeList);

					}
					else if(btn == btnEngineSize){ // If Button Engine Size is clicked.

						if(vstBean != null){
							// " cc" is added to the shown text; getListTask removes it again
							// before comparing engine sizes.
							btn.setText(vstBean.getEngineSize()+" cc");
							Preferences.setEngineSizeName(btn.getText().toString());
							Preferences.setEngineSizeCode(vstBean.getCode()+"");
						}else if(vehicleBean != null){
							btn.setText(vehicleBean.getEngineSize()+" cc");
							Preferences.setEngineSizeName(btn.getText().toString());
							Preferences.setEngineSizeCode(vehicleBean.getCode()+"");
						}
						Map<String, String> map = new HashMap<String, String>();
						map.put("Engine Size",btn.getText().toString());
						FlurryAgent.logEvent(AppConstants.FLURRY_KEYS.VEHICLE_SEARCH_TREE+" - Engine Size",map);
						
						// After the last level, focus moves to the mileage field and the keyboard
						// opens after 300 ms, unless the no-mileage box is ticked.
						if(!chkUseMileage.isChecked()){
							edtMileage.requestFocus();
							edtMileage.postDelayed(new Runnable() {
								@Override
								public void run() {
									imm=(InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
									imm.showSoftInput(edtMileage, 0);					
								}
							}, 300);
						}
					}

					// Each pick closes this popup. A next-level popup opened above is a separate
					// window and stays open.
					if(popupWindow.isShowing()){
						popupWindow.dismiss();
					}
				}
			});

			if(popupWindow != null){
				popupWindow.setOutsideTouchable(true);
				if(!popupWindow.isShowing()){
					popupWindow.showAsDropDown(btn);
					// Scrolls the current choice into view: after 100 ms, once the list is laid
					// out, it is placed two row-heights below the top. With 48 px rows the offset
					// is 96 px. No scroll happens when the button text matches no row.
					final int selectedPos = dropdownListAdapter.getItemPosition(btn.getText().toString());
					if(selectedPos > -1){
						final View listItem = dropdownListAdapter.getView(selectedPos, null, lstSearch);
						lstSearch.postDelayed(new Runnable() {
							@Override
							public void run() {
								listItem.measure(0, 0);	
								int height = listItem.getMeasuredHeight() * 2;						
								lstSearch.setSelectionFromTop(selectedPos, height);
							}
						}, 100);
					}
				}

				// A touch that starts outside the content's visible area closes the popup and
				// consumes the event.
				view.setOnTouchListener(new View.OnTouchListener(){
					public boolean onTouch(View v, MotionEvent event) {
						if(event.getAction() == MotionEvent.ACTION_DOWN){
							Rect outRect = new Rect();
							view.getLocalVisibleRect(outRect);
							if(!outRect.contains((int)event.getX(),(int)event.getY())){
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
	}

	/**
	 * Keeps the first row for each value of the field that belongs to the button, compared with
	 * exact String equality, and removes later repeats in place. For any other button every name
	 * is "", so only the first row would remain.
	 */
	public void removeDuplicates(ArrayList<VehicleBean> beanList, Button btn) {
		ArrayList<String> usedNames = new ArrayList<String>();

		for (Iterator<VehicleBean> iterator = beanList.iterator(); iterator.hasNext(); ){
			VehicleBean bean = iterator.next();
			String name = "";
			if(btn == btnDerivative)
				name = bean.getDerivative();
			else if(btn == btnFuelType)
				name = bean.getFuelType();
			else if(btn == btnTransmission)
				name = bean.getTransmission();
			else if(btn == btnEngineSize)
				name = bean.getEngineSize();

			if (!usedNames.contains(name)){
				usedNames.add(name);
			} else {
				iterator.remove();
			}
		}
	}

	//================================== Custom Adapter for DropdownList ========================//

	private class DropdownListAdapter extends BaseAdapter {

		private LayoutInflater inflater;
		private int resource;
		private ArrayList<VSTServiceBean> serviceDataList;
		private ArrayList<VehicleBean> vehicleDataList;
		private TextView txtName;
		private Button btn ;
		public boolean isVehicleBean = false;

		public DropdownListAdapter(Context context, int resource, ArrayList<VSTServiceBean> listVSTBean, ArrayList<VehicleBean> listVehicleBean, Button btn) {
			super();
			this.resource = resource;
			this.btn = btn;

			this.serviceDataList = listVSTBean;
			this.vehicleDataList = listVehicleBean;

			inflater = LayoutInflater.from(context);
		}

		@Override
		public View getView(int position, View view, ViewGroup parent) {

			if(view == null){
				view = inflater.inflate(resource, null);
			}

			txtName = (TextView)view.findViewById(R.id.txtName);

			if(btn == btnDerivative){
				if(!isVehicleBean)
					txtName.setText(serviceDataList.get(position).getDerivative());
				else
					txtName.setText(vehicleDataList.get(position).getDerivative());
			}else if(btn == btnFuelType){
				if(!isVehicleBean)
					txtName.setText(serviceDataList.get(position).getFuelType());
				else
					txtName.setText(vehicleDataList.get(position).getFuelType());
			}else if(btn == btnTransmission){
				if(!isVehicleBean)
					txtName.setText(serviceDataList.get(position).getTransmission());
				else
					txtName.setText(vehicleDataList.get(position).getTransmission());
			}else if(btn == btnEngineSize){
				if(!isVehicleBean)
					txtName.setText(serviceDataList.get(position).getEngineSize()+" cc");
				else
					txtName.setText(vehicleDataList.get(position).getEngineSize()+" cc");
			}
			else{
				if(!isVehicleBean)
					txtName.setText(serviceDataList.get(position).getName());
				else
					txtName.setText(vehicleDataList.get(position).getName());
			}

			return view;
		}

		@Override
		public int getCount() {
			// The count and the items come from whichever list isVehicleBean selects; the other
			// list is null.
			return (!isVehicleBean)? serviceDataList.size():vehicleDataList.size();
		}

		@Override
		public Object getItem(int position) {
			return (!isVehicleBean)? serviceDataList.get(position):vehicleDataList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Returns the index of the first row whose field for this button equals name exactly, case
		 * included, or -1. showDropdownPopup uses it to scroll to the current choice.
		 */
		public int getItemPosition(String name) {

			if(!isVehicleBean){
				for(int i =0;i<serviceDataList.size();i++){
					if(btn == btnDerivative){
						if(serviceDataList.get(i).getDerivative().equals(name)){
							return i;
						}
					}else if(btn == btnEngineSize){
						if(serviceDataList.get(i).getEngineSize().equals(name)){
							return i;
						}
					} else if(btn == btnFuelType){
						if(serviceDataList.get(i).getFuelType().equals(name)){
							return i;
						}
					} else if(btn == btnTransmission){
						if(serviceDataList.get(i).getTransmission().equals(name)){
							return i;
						}
					}else{
						if(serviceDataList.get(i).getName().equals(name)){
							return i;
						}
					}

				}
			}else{

				for(int i =0;i<vehicleDataList.size();i++){
					if(btn == btnDerivative){
						if(vehicleDataList.get(i).getDerivative().equals(name)){
							return i;
						}
					}else if(btn == btnEngineSize){
						if(vehicleDataList.get(i).getEngineSize().equals(name)){
							return i;
						}
					} else if(btn == btnFuelType){
						if(vehicleDataList.get(i).getFuelType().equals(name)){
							return i;
						}
					} else if(btn == btnTransmission){
						if(vehicleDataList.get(i).getTransmission().equals(name)){
							return i;
						}
					}else{
						if(vehicleDataList.get(i).getName().equals(name)){
							return i;
						}
					}
				}
			}
			
			return -1;
		}
	}

	//============================================= Sort List ===========================
	public class SortList implements Comparator<VSTServiceBean>{

		private Button btn;

		public SortList(Button btn) {
			this.btn = btn;
		}

		@Override
		public int compare(VSTServiceBean o1, VSTServiceBean o2) {
			
			if(btn == btnDerivative)
				return o1.getDerivative().compareTo(o2.getDerivative());
			else if(btn == btnFuelType)
				return o1.getFuelType().compareTo(o2.getFuelType());
			else if(btn == btnTransmission)
				return o1.getTransmission().compareTo(o2.getTransmission());
			else if(btn == btnEngineSize)
				return o1.getEngineSize().compareTo(o2.getEngineSize());
			else
				return o1.getName().compareTo(o2.getName());
		}
	}

	/**
	 * Same ordering for VehicleBean lists. Engine sizes compare as text, so "1598" sorts before
	 * "999".
	 */
	public class SortListVehicleBean implements Comparator<VehicleBean>{

		private Button btn;

		public SortListVehicleBean(Button btn) {
			this.btn = btn;
		}

		@Override
		public int compare(VehicleBean o1, VehicleBean o2) {

			if(btn == btnDerivative)
				return o1.getDerivative().compareTo(o2.getDerivative());
			else if(btn == btnFuelType)
				return o1.getFuelType().compareTo(o2.getFuelType());
			else if(btn == btnTransmission)
				return o1.getTransmission().compareTo(o2.getTransmission());
			else if(btn == btnEngineSize)
				return o1.getEngineSize().compareTo(o2.getEngineSize());
			else
				return o1.getName().compareTo(o2.getName());
		}
	}

	//============================================= Call Summury Task ===========================


	class getListTask extends AsyncTask<String, Integer, ArrayList<VehicleBean>>{

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			// A non-cancellable dialog blocks the screen while the rows are matched; each branch
			// of the chain that finishes dismisses it.
			progressDialog = new ProgressDialog(VehicleSearchTree.this);
			progressDialog.setMessage("Please wait...");
			progressDialog.setCancelable(false);
			progressDialog.show();
		}

		/**
		 * First takes rows with the chosen derivative or with no derivative, and stamps them with
		 * the chosen make, model, body type and production period. It then drops rows whose fuel
		 * type, transmission or engine size differ or are missing, as the dropdowns never offer a
		 * missing one. Engine size is compared without the " cc" the button adds. The beans in
		 * typeList are changed themselves, not copies.
		 */
		@Override
		protected ArrayList<VehicleBean> doInBackground(String... params) {
			ArrayList<VehicleBean> listVehicleBeans = new ArrayList<VehicleBean>();

			for (int i = 0; i < typeList.size(); i++) {
				if(typeList.get(i).getDerivative() != null){
					if(typeList.get(i).getDerivative().equals(btnDerivative.getText())){
						typeList.get(i).setMake(btnMake.getText().toString());
						typeList.get(i).setModel(btnModel.getText().toString());
						typeList.get(i).setModelField(btnModel.getText().toString());
						typeList.get(i).setDerivative(btnDerivative.getText().toString());
						typeList.get(i).setBodyType(btnBodyType.getText().toString());
						typeList.get(i).setRegistrationDate(getProductionPeriodDate());
						listVehicleBeans.add(typeList.get(i));
					}
				}else{
					typeList.get(i).setMake(btnMake.getText().toString());
					typeList.get(i).setModel(btnModel.getText().toString());
					typeList.get(i).setModelField(btnModel.getText().toString());
					typeList.get(i).setDerivative(btnDerivative.getText().toString());
					typeList.get(i).setBodyType(btnBodyType.getText().toString());
					typeList.get(i).setRegistrationDate(getProductionPeriodDate());
					listVehicleBeans.add(typeList.get(i));
				}
			}

			// Removal is done against a snapshot copy, so removing from listVehicleBeans does not
			// shift the index of the loop that walks the rows.
			ArrayList<VehicleBean> tmpList = new ArrayList<VehicleBean>(listVehicleBeans);

			if(tmpList != null && tmpList.size()>0){
				for (int j = 0; j < tmpList.size(); j++) {
					if(!(btnFuelType.getText().toString().equals(tmpList.get(j).getFuelType())) || !(btnTransmission.getText().toString().equals(tmpList.get(j).getTransmission())) || !(btnEngineSize.getText().toString().replace(" cc", "").equals(tmpList.get(j).getEngineSize())))
						listVehicleBeans.remove(tmpList.get(j));
					
				}
			}

			// Each remaining row gets the current date and the stored mileage, "0" when the
			// no-mileage box was ticked.
			for (int i = 0; i < listVehicleBeans.size(); i++) {
				listVehicleBeans.get(i).setDate(Utils.getCurrentDate());
				listVehicleBeans.get(i).setMileage(Preferences.getVSTAvgMileage());
			}

			return listVehicleBeans;
		}

		@Override
		protected void onPostExecute(ArrayList<VehicleBean> result) {
			super.onPostExecute(result);

			// Several matches are sorted by Utils.vstListSortByDate and handed to
			// SelectVehicleActivity as a parcelable list. One match goes to getDataTask with the
			// dialog still up. No match closes the dialog and shows an alert.
			if(result != null && result.size()>1){
				if (progressDialog != null && progressDialog.isShowing() &&  !isFinishing()) {
					progressDialog.dismiss();
				}
				Collections.sort(result, Utils.vstListSortByDate);
				Intent intent = new Intent(VehicleSearchTree.this,SelectVehicleActivity.class);
				intent.putParcelableArrayListExtra(AppConstants.KEYS.LIST_VEHICLE_BEAN,result);
				intent.putExtra(AppConstants.KEYS.ISFROM, AppConstants.SCREENS.SEARCH_TREE_SCREEN);
				startActivity(intent);
				overridePendingTransition(R.anim.swipe_right_new_activity, R.anim.swipe_right_current_activity);
			}else if(result != null && result.size() == 1){
				new getDataTask().execute(result.get(0));
			}else{
				if (progressDialog != null && progressDialog.isShowing() &&  !isFinishing()) {
					progressDialog.dismiss();
				}
				Utils.displayAlert(VehicleSearchTree.this, getString(R.string.str_information), getString(R.string.str_no_vehicle_found));
			}
		}
	}


	class getDataTask extends AsyncTask<VehicleBean, Integer, VehicleBean>{

		/**
		 * True only when a stored record can be reused without calling the summary services;
		 * onPostExecute chooses its path from it.
		 */
		boolean isActiveRun = false;

		@Override
		protected VehicleBean doInBackground(VehicleBean... params) {

			// Looks up a stored record for this car code at the current stored mileage.
			VehicleBean storedVehicle = dbHelper.getVehicleDetail(params[0].getGlassCarCode(), Preferences.getVSTAvgMileage(), null);

			// Reuse is considered only when a summary has been shown before and a summary date is
			// saved. Without one, the vehicle is inserted into the database and the services run.
			if(Preferences.getSummaryStatus() && !Preferences.getSummaryDate().equalsIgnoreCase("")){
				if(storedVehicle != null){

					// The day parts must match as strings first. The full timestamps are then
					// parsed, with the date split on '-' and the time on ':', and must be equal to
					// the second.
					if(storedVehicle.getActiveRun() != null && storedVehicle.getActiveRun().split(" ")[0].equals(Preferences.getSummaryDate().split(" ")[0])){

						Date storedActiveRunDate = new Date(Integer.parseInt(storedVehicle.getActiveRun().split(" ")[0].split("-")[0])-1900,Integer.parseInt(storedVehicle.getActiveRun().split(" ")[0].split("-")[1])-1,
								Integer.parseInt(storedVehicle.getActiveRun().split(" ")[0].split("-")[2]),Integer.parseInt(storedVehicle.getActiveRun().split(" ")[1].split(":")[0]),Integer.parseInt(storedVehicle.getActiveRun().split(" ")[1].split(":")[1]),
								Integer.parseInt(storedVehicle.getActiveRun().split(" ")[1].split(":")[2]));
						Date summaryDate = new Date(Integer.parseInt(Preferences.getSummaryDate().split(" ")[0].split("-")[0])-1900,Integer.parseInt(Preferences.getSummaryDate().split(" ")[0].split("-")[1])-1, 
								Integer.parseInt(Preferences.getSummaryDate().split(" ")[0].split("-")[2]),Integer.parseInt(Preferences.getSummaryDate().split(" ")[1].split(":")[0]),Integer.parseInt(Preferences.getSummaryDate().split(" ")[1].split(":")[1]),
								Integer.parseInt(Preferences.getSummaryDate().split(" ")[1].split(":")[2]));

						if(storedActiveRunDate.compareTo(summaryDate)==0){

							// The active-run time is refreshed before the copy; copyVehicleBean
							// does not touch the active run, so the new timestamp survives it.
							params[0].setActiveRun(Utils.getCurrentDate());
							Preferences.setSummaryDate(params[0].getActiveRun());

							copyVehicleBean(storedVehicle,params[0]);

							// On-sale and sold lists are read from the database, so the reused
							// summary needs no network call.
							params[0].setListOnSaleVehicleBeans(dbHelper.getOnSaleList(params[0].getGlassCarCode()));
							params[0].setListOnSoldVehicleBeans(dbHelper.getSoldList(params[0].getGlassCarCode()));	

							isActiveRun = true;
						}else{
							isActiveRun = false;
						}
					}else{
						isActiveRun = false;
					}
				}else{

					// With no stored record, the vehicle is inserted so that a later search can
					// find it; a SQL failure is only logged.
					try {
						ArrayList<VehicleBean> list = new ArrayList<VehicleBean>();
						list.add(params[0]);
						dbHelper.addVehicleList(list);
					} catch (SQLException e) {
						AndroidLog.e(TAG, e.getStackTrace().toString());
					}
				}
			}else{
				try {
					ArrayList<VehicleBean> list = new ArrayList<VehicleBean>();
					list.add(params[0]);
					dbHelper.addVehicleList(list);
				} catch (SQLException e) {
					AndroidLog.e(TAG, e.getStackTrace().toString());
				}
			}

			return params[0];
		}

		@Override
		protected void onPostExecute(VehicleBean result) {
			super.onPostExecute(result);

			if (progressDialog != null && progressDialog.isShowing() &&  !isFinishing()) {
				progressDialog.dismiss();
			}

			// On the reuse path the timestamp is stamped again, a history entry is added and the
			// summary opens directly. Otherwise callSummaryTask fetches the data.
			if(result != null && isActiveRun){
				result.setActiveRun(Utils.getCurrentDate());
				Preferences.setSummaryDate(result.getActiveRun());					
				dbHelper.addHistoryDetail(result);
				callSummaryScreen(result);
			}else
				callSummaryTask(result);
		}
	}
	/**
	 * Copies each listed field from the stored record onto the new bean. The active run and the
	 * on-sale and sold lists are not copied, so the values the caller set for them remain.
	 */
	private void copyVehicleBean(VehicleBean fromBean, VehicleBean toBean){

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

	private void callSummaryTask(final VehicleBean selectedVehicle) {

		// Records this search using the trimmed button texts, the car code, the production period
		// and the mileage. getProductionPeriodDate needs plateList to still hold the chosen plate.
		dbHelper.addVSTDetail(btnYear.getText().toString().trim(),btnPlate.getText().toString().trim(), btnMake.getText().toString().trim(), btnModel.getText().toString().trim(),
				btnBodyType.getText().toString().trim(), btnDerivative.getText().toString().trim(), btnFuelType.getText().toString().trim(), btnTransmission.getText().toString().trim(),
				btnEngineSize.getText().toString().trim(), selectedVehicle.getGlassCarCode(), getProductionPeriodDate(), Preferences.getVSTAvgMileage());
		Preferences.setScreenName(AppConstants.SCREENS.SEARCH_TREE_SCREEN);

		Preferences.setLocalDistance(Preferences.getDistance());
		Preferences.setFromHistory(false);
		// Kept in a field so onPause can stop the request. When it completes, the active run is
		// stamped, saved as the summary date, written to history, and the summary opens.
		callSummaryWebServices = new CallSummaryWebServices(this, selectedVehicle, new WebServiceLoadCompleted() {

			@Override@SuppressLint("SimpleDateFormat")
			public void onLoadDataCompleted(VehicleBean vehicleBean) {

				vehicleBean.setActiveRun(Utils.getCurrentDate());
				Preferences.setSummaryDate(vehicleBean.getActiveRun());

				dbHelper.addHistoryDetail(vehicleBean);
				callSummaryScreen(vehicleBean);
			}

			@Override
			public void onErrorToLoadData() {
				
			}
		});
		callSummaryWebServices.executeRequest(false);
	}

	private void callSummaryScreen(VehicleBean vehicleBean){

		try{
			// Saves the vehicle and resets the sort and price-history flags. Summary status is set
			// true, which getDataTask checks on the next search. An IOException is logged and
			// navigation goes ahead anyway.
			dbHelper.updateVehicleDetail(vehicleBean);
			Preferences.setSortStatus(null);
			Preferences.setSummaryStatus(true);
			Preferences.setSalePriceHistryLoad(false);
			Preferences.setSoldPriceHistryLoad(false);
			Preferences.setVehicleBean(vehicleBean);
		}catch(IOException e){
			AndroidLog.e(TAG, e.getStackTrace().toString());
		}

		Intent intent = new Intent(VehicleSearchTree.this,VRMSummeryScreen.class);
		startActivity(intent);
		// This screen finishes, and so does the VRM search screen if it is alive, so back from the
		// summary does not return to either.
		finish();

		if(VRMSearchScreenActivity.vrmSearchScreenActivity != null){
			VRMSearchScreenActivity.vrmSearchScreenActivity.finish();
		}

		overridePendingTransition(R.anim.swipe_left_new_activity, R.anim.swipe_left_current_activity);
	}

	//============================================= VEHICLE_SEARCH_TREE ===========================
	private class VEHICLE_SEARCH_TREE{
		public static final String VEHICLETYPECODE = "VehicleTypeCode";
		public static final String VEHICLETYPECODE_VALUE = "10";
		public static final String PRODUCTION_PERIOD_DATE = "ProductionPeriodDate";
		public static final String MAKECODE = "MakeCode";
		public static final String MODELCODE = "ModelCode";
		public static final String BODYSTYLECODE = "BodyStyleCode";
		public static final String DRIVETYPECODE = "DriveTypeCode";
		public static final String DRIVETYPECODE_VALUE = "-1";
		public static final String FUELTYPECODE = "FuelTypeCode";
		public static final String FUELTYPECODE_VALUE = "-1";
		public static final String TRANSMISSIONCODE = "TransmissionCode";
		public static final String TRANSMISSIONCODE_VALUE = "-1";

	}
	
	/**
	 * Formats the mileage with the "###,###" pattern: "1234567" becomes "1,234,567". Text
	 * containing '.' is reformatted only when chkConvert finds a positive fraction, and it is then
	 * rounded half-even to a whole number: "12.6" gives "13" and "12.5" gives "12". Text ending in
	 * "." or ".0" stays as typed. Parse errors are printed and the text is left unchanged.
	 */
	private void insertCommaIntoNumber(EditText etText, CharSequence s) {
		try {
			if (s.toString().length() > 0) {
				String convertedStr = s.toString();
				if (s.toString().contains(".")) {
					if (chkConvert(s.toString())) {
						convertedStr = customFormat("###,###",
								Double.parseDouble((s.toString().replace(",", ""))));
					}
				} else {
					if (!s.toString().replace(",", "").equals(""))
						convertedStr = customFormat("###,###",
								Double.parseDouble((s.toString().replace(",", ""))));
					else
						convertedStr = "";
				}
				if (!etText.getText().toString().equals(convertedStr)
						&& convertedStr.length() > 0) {
					etText.setText(convertedStr);
					// setText puts the cursor at the start, so it is moved back to the end to let
					// typing continue.
					etText.setSelection(etText.getText().length());
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Splits on '.' and returns true only when the part after the first dot parses to a positive
	 * int: "12.05" gives 5, so true; "12.0" gives false; "12." splits into one part, so false. A
	 * non-numeric fraction throws, which the caller catches.
	 */
	public boolean chkConvert(String s) {
		boolean convert = true;
		String[] tempArray = s.split("\\.");
		if (tempArray.length > 1) {
			if (Integer.parseInt(tempArray[1]) > 0)
				convert = true;
			else
				convert = false;
		} else {
			convert = false;
		}
		return convert;
	}
	
	/**
	 * A new DecimalFormat is built on each call, using the default locale's symbols; the pattern
	 * has no fraction digits, so values are rounded to whole numbers.
	 */
	public String customFormat(String pattern, double value) {
		DecimalFormat myFormatter = new DecimalFormat(pattern);
		return myFormatter.format(value);
	}
}
