/*
 * Shows a summary for the vehicle stored in Preferences: registration, description, selling-time
 * calendar, spot and trade prices, and counts of similar vehicles on sale and sold, grouped by
 * similarity categories 1 to 3. onCreate runs initHeaderFooter, which reads the stored vehicle
 * into vehicleBean, then initViews, then loadData, which fills the views from that bean and
 * restores the saved similarity filter. Releasing the radius slider requests a new summary through
 * CallSummaryWebServices and calls loadData again. Tapping a filter row saves the selection and
 * opens the on-sale or sold list, and swipes, fed in through dispatchTouchEvent, move to the
 * search screen or the on-sale list.
 */
package com.telvito.live.android.glassradar.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.telvito.live.android.glassradar.GlassRadarApp;
import com.telvito.live.android.glassradar.R;
import com.telvito.live.android.glassradar.asynctask.CallSummaryWebServices;
import com.telvito.live.android.glassradar.beans.VehicleBean;
import com.telvito.live.android.glassradar.listener.AsyncTaskCompleteListener;
import com.telvito.live.android.glassradar.listener.WebServiceLoadCompleted;
import com.telvito.live.android.glassradar.utils.AppConstants;
import com.telvito.live.android.glassradar.utils.Footer;
import com.telvito.live.android.glassradar.utils.Header;
import com.telvito.live.android.glassradar.utils.Preferences;
import com.telvito.live.android.glassradar.utils.SimpleGestureFilter;
import com.telvito.live.android.glassradar.utils.Utils;
import com.valnerix.AndroidLog;
import com.valnerix.ServiceResponse;

import java.io.IOException;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

/**
 * Acts as the listener for async service results, which it only logs, and for swipe and double-tap
 * gestures from SimpleGestureFilter.
 */
public class VRMSummeryScreen extends Activity implements AsyncTaskCompleteListener<ServiceResponse>,SimpleGestureFilter.SimpleGestureListener{

	private String TAG = VRMSummeryScreen.class.getSimpleName();
	private TextView txtRegNumber,txtVehicleDescription,txtCalBigBottom,txtCalBigTop,txtSpotPrice,txtGlassTrade,txtGlassTradeValue;

	 //NOTE:- Sale Btns
	private TextView btnVHighCount,btnHighCount,btnMedCount,btnAllCount;
	/**
	 * The selected state of these rows is the on-screen form of the similarity filter; each sale
	 * row is kept in step with its sold counterpart.
	 */
	private RelativeLayout rlVHighSale,rlHighSale,rlMedSale,rlAllSale;

	 //NOTE:- Sold Btns
	private TextView btnVHighCountSold,btnHighCountSold,btnMedCountSold,btnAllCountSold;
	private RelativeLayout rlVHighSold,rlHighSold,rlMedSold,rlAllSold;
	private LinearLayout llFooter;
	private Button btnWrongVehicle,btnPinCode,btnGPS;
	/**
	 * Set once in initHeaderFooter; while it is null, loadData leaves every view at its layout
	 * default.
	 */
	private VehicleBean vehicleBean = null;
	private Footer footer;
	private Header header;
	private SeekBar seekBarDistance;
	/**
	 * Keys are the string-resource labels for the very-high, high, medium and all filters. Only
	 * the value under the "all" key is ever read; for the other keys, being present is what
	 * counts.
	 */
	private Hashtable<String, Boolean> saleStatus	= null;
	private CallSummaryWebServices callSummaryWebServices;
	private SimpleGestureFilter gestureDetector;
	/**
	 * Set when the wrong-vehicle button is tapped so onPause applies the right-swipe transition;
	 * cleared again in onResume.
	 */
	private boolean isWrongBtnClick = false;
	public static VRMSummeryScreen vrmSummeryScreen = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_vrm_summery);
		// The order matters: initHeaderFooter loads vehicleBean and initViews binds the views, and
		// loadData needs both.
		initHeaderFooter();
		initViews();
		loadData();
		// Built after loadData, so a touch before this line finds a null detector;
		// dispatchTouchEvent checks for that.
		gestureDetector = new SimpleGestureFilter(this, this);
	}

	private void initViews(){
		txtRegNumber 	= (TextView)findViewById(R.id.txtRegNumber);
		txtVehicleDescription	= (TextView)findViewById(R.id.txtVehicleDescription);
		txtCalBigBottom = (TextView)findViewById(R.id.txtCalBigBottom);
		txtCalBigTop 	= (TextView)findViewById(R.id.txtCalBigTop);
		txtSpotPrice 	= (TextView)findViewById(R.id.txtSpotPrice);
		txtGlassTrade 	= (TextView)findViewById(R.id.txtGlassTrade);
		txtGlassTradeValue	= (TextView)findViewById(R.id.txtGlassTradeValue);

		btnVHighCount 	= (TextView)findViewById(R.id.btnVHighCount);
		btnHighCount 	= (TextView)findViewById(R.id.btnHighCount);
		btnMedCount 	= (TextView)findViewById(R.id.btnMedCount);
		btnAllCount 	= (TextView)findViewById(R.id.btnAllCount);

		//NOTE:- Sold
		btnVHighCountSold 	= (TextView)findViewById(R.id.btnVHighCountSold);
		btnHighCountSold 	= (TextView)findViewById(R.id.btnHighCountSold);
		btnMedCountSold 	= (TextView)findViewById(R.id.btnMedCountSold);
		btnAllCountSold 	= (TextView)findViewById(R.id.btnAllCountSold);

		btnWrongVehicle	= (Button)findViewById(R.id.btnWrongVehicle);
		btnPinCode	= (Button)findViewById(R.id.btnPinCode);
		btnGPS	= (Button)findViewById(R.id.btnGPS);

		rlVHighSale	= (RelativeLayout)findViewById(R.id.rlVHighSale);
		rlHighSale	= (RelativeLayout)findViewById(R.id.rlHighSale);
		rlMedSale	= (RelativeLayout)findViewById(R.id.rlMedSale);
		rlAllSale	= (RelativeLayout)findViewById(R.id.rlAllSale);

		rlVHighSold	= (RelativeLayout)findViewById(R.id.rlVHighSold);
		rlHighSold	= (RelativeLayout)findViewById(R.id.rlHighSold);
		rlMedSold	= (RelativeLayout)findViewById(R.id.rlMedSold);
		rlAllSold	= (RelativeLayout)findViewById(R.id.rlAllSold);

		seekBarDistance = (SeekBar)findViewById(R.id.seekBarDistance);
		seekBarDistance.setOnSeekBarChangeListener(seekBarChangeListener);

		btnWrongVehicle.setOnClickListener(clickListener);
		btnPinCode.setOnClickListener(clickListener);
		btnGPS.setOnClickListener(clickListener);

		rlVHighSale.setOnClickListener(clickListener);
		rlHighSale.setOnClickListener(clickListener);
		rlMedSale.setOnClickListener(clickListener);
		rlAllSale.setOnClickListener(clickListener);

		rlVHighSold.setOnClickListener(clickListener);
		rlHighSold.setOnClickListener(clickListener);
		rlMedSold.setOnClickListener(clickListener);
		rlAllSold.setOnClickListener(clickListener);

	}

	private void initHeaderFooter(){
		//NOTE:- Handle Footer & Header
		try {
			// Reading the stored bean can fail with ClassNotFoundException or IOException; the
			// failure is only logged, vehicleBean stays null, and the header then falls back to
			// the radar summary title.
			vehicleBean = Preferences.getVehicleBean();
		} catch (ClassNotFoundException e) {
			AndroidLog.e(TAG, e.getStackTrace().toString());
		} catch (IOException e) {
			AndroidLog.e(TAG, e.getStackTrace().toString());
		}
		String strHeader;
		// A non-empty registration number means a registration search, and the header says so.
		// Otherwise, or with no stored vehicle, the radar summary title is used.
		if(vehicleBean != null && vehicleBean.getRegistrationNo() != null && !vehicleBean.getRegistrationNo().equalsIgnoreCase("")){
			strHeader = getString(R.string.str_vrm_summary);
		}
		else{
			strHeader = getString(R.string.str_vrm_radar_summery);
		}
		llFooter = (LinearLayout)findViewById(R.id.llFooter);
		footer = new Footer(llFooter, VRMSummeryScreen.this);

		header = new Header(findViewById(R.id.rlHeader), VRMSummeryScreen.this);
		header.setFooterView(llFooter);
		header.setHeaderViews(0, getString(R.string.str_menu), View.GONE, null,strHeader, 0);
	}

	private void loadData(){
		//NOTE:- Handle Data
		if(vehicleBean != null){
			// GPS button state: when opened from history, a stored useGps of "0" selects it and
			// "1" clears it. Any other value, a null, or a fresh search falls through to the saved
			// GPS type. Example: from history with useGps "2", Preferences.getGpsType() decides.
			if(Preferences.isFromHistory() && vehicleBean.getUseGps() != null && vehicleBean.getUseGps().equals("0")){
				btnGPS.setSelected(true);
			}
			else if(Preferences.isFromHistory() && vehicleBean.getUseGps() != null && vehicleBean.getUseGps().equals("1")){
				btnGPS.setSelected(false);
			}

			else if (Preferences.getGpsType()) {
				btnGPS.setSelected(true);
			}
			else {
				btnGPS.setSelected(false);
			}
			// A history entry shows the post code saved with that search; otherwise the current
			// post code preference is shown.
			if(Preferences.isFromHistory()){
				btnPinCode.setText(vehicleBean.getCustomPostCode());
			}
			else
				btnPinCode.setText(Preferences.getPostcode());

			// A null registration hides the field but keeps its space (INVISIBLE); an empty string
			// is shown as empty text.
			if(vehicleBean.getRegistrationNo() != null)
				txtRegNumber.setText(vehicleBean.getRegistrationNo());
			else
				txtRegNumber.setVisibility(View.INVISIBLE);
			// The wrong-vehicle button is offered only for a fresh search, not for an entry opened
			// from history.
			if(Preferences.isFromHistory()){
				btnWrongVehicle.setVisibility(View.INVISIBLE);
			}
			else{
				btnWrongVehicle.setVisibility(View.VISIBLE);
			}

			// Maps the stored radius onto the four slider steps: 50 to 0, 100 to 1, 200 to 2, 999
			// to 3. Any other number leaves the slider where it was, and a non-numeric radius
			// throws NumberFormatException.
			if(vehicleBean.getSearchRadius() != null && !vehicleBean.getSearchRadius().equalsIgnoreCase("")){
				if(Integer.parseInt(vehicleBean.getSearchRadius()) == 50 )
					seekBarDistance.setProgress(0);
				else if(Integer.parseInt(vehicleBean.getSearchRadius()) == 100 )
					seekBarDistance.setProgress(1);
				else if(Integer.parseInt(vehicleBean.getSearchRadius()) == 200 )
					seekBarDistance.setProgress(2);
				else if(Integer.parseInt(vehicleBean.getSearchRadius()) == 999 )
					seekBarDistance.setProgress(3);
			}

			// The description starts with the registration year, then adds make, model, either
			// description or derivative, and body type, each after ", ". With no registration date
			// it starts with the separator: date null, make "Ford", nothing else gives ", Ford".
			String description ="";
			if(vehicleBean.getRegistrationDate() != null){
				if(vehicleBean.getRegistrationNo() != null && !vehicleBean.getRegistrationNo().equalsIgnoreCase("")){
					// For a registration search the date is passed through Utils.deserializeDate
					// before formatting; otherwise the stored value goes straight to the
					// formatter.
					description =  Utils.getFormatedDate(Utils.deserializeDate(vehicleBean.getRegistrationDate()), "yyyy");
				}
				else{
					description =  Utils.getFormatedDate(vehicleBean.getRegistrationDate(), "yyyy");
				}
			}
			if(vehicleBean.getMake() != null){
				description = description+", "+vehicleBean.getMake();
			}
			if(vehicleBean.getModel() != null){
				description = description+", "+vehicleBean.getModel();
			}
			// A registration search shows the bean's description; any other search shows the
			// derivative in that position.
			if(vehicleBean.getRegistrationNo() != null && !vehicleBean.getRegistrationNo().equalsIgnoreCase("")){
				if(vehicleBean.getDescription() != null){
					description = description+", "+vehicleBean.getDescription();
				}
			}
			else{
				if(vehicleBean.getDerivative() != null){
					description = description+", "+vehicleBean.getDerivative();
				}
			}
			if(vehicleBean.getBodyType() != null){
				description = description+", "+vehicleBean.getBodyType();
			}
			txtVehicleDescription.setText(description);

			// Both the category and the average time must be non-empty. Categories 1 to 4 choose
			// the green, orange, red or black calendar; any other number keeps the layout's
			// background, but the time text is still set.
			if(vehicleBean.getSellingTimeCategory() != null && !vehicleBean.getSellingTimeCategory().equalsIgnoreCase("") &&
					vehicleBean.getAvgSellingTime() != null && !vehicleBean.getAvgSellingTime().equalsIgnoreCase("")){
				txtCalBigBottom.setText(vehicleBean.getAvgSellingTime());
				if(Integer.parseInt(vehicleBean.getSellingTimeCategory()) == 1){
					txtCalBigTop.setBackgroundResource(R.drawable.ic_cal_green_big);
				}
				else if(Integer.parseInt(vehicleBean.getSellingTimeCategory()) == 2){
					txtCalBigTop.setBackgroundResource(R.drawable.ic_cal_org_big);
				}
				else if(Integer.parseInt(vehicleBean.getSellingTimeCategory()) == 3){
					txtCalBigTop.setBackgroundResource(R.drawable.ic_cal_red_big);
				}
				else if(Integer.parseInt(vehicleBean.getSellingTimeCategory()) == 4){
					txtCalBigTop.setBackgroundResource(R.drawable.ic_cal_black_big);
				}
			}

			// A null or zero price shows "-", otherwise the pound sign and the raw string. The
			// string must parse as an integer; "12.50" would throw NumberFormatException.
			if(vehicleBean.getSpotPrice() != null && Integer.parseInt(vehicleBean.getSpotPrice()) != 0)
				txtSpotPrice.setText(getString(R.string.pound_sign)+vehicleBean.getSpotPrice());
			else
				txtSpotPrice.setText("-");

			// With a trade price date, the label is prefixed with month and year ("MMM yyyy"), and
			// the same registration rule as above decides whether the date is deserialized first.
			if(vehicleBean.getTradePriceDate() != null && !vehicleBean.getTradePriceDate().equalsIgnoreCase("")){
				if(vehicleBean.getRegistrationNo() != null && !vehicleBean.getRegistrationNo().equalsIgnoreCase("")){
					txtGlassTrade.setText(Utils.getFormatedDate(Utils.deserializeDate(vehicleBean.getTradePriceDate()), "MMM yyyy")+" "+getString(R.string.str_glass_trade));
				}
				else{
					txtGlassTrade.setText(Utils.getFormatedDate(vehicleBean.getTradePriceDate(), "MMM yyyy")+" "+getString(R.string.str_glass_trade));
				}
			}
			else
				txtGlassTrade.setText(getString(R.string.str_glass_trade));

			if(vehicleBean.getTradePrice() != null && Integer.parseInt(vehicleBean.getTradePrice()) != 0)
				txtGlassTradeValue.setText(getString(R.string.pound_sign)+vehicleBean.getTradePrice());
			else
				txtGlassTradeValue.setText("-");

			// Counts on-sale vehicles by similarity category. Only categories 1, 2 and 3 are
			// counted, so all always equals vHigh+high+med. Example: categories 1, 3, 4, 1 give
			// vHigh 2, high 0, med 1, all 3. The list itself must not be null.
			int vHigh=0,high=0,med=0,all=0; 
			for (int i = 0; i < vehicleBean.getListOnSaleVehicleBeans().size(); i++) {
				if(Integer.parseInt(vehicleBean.getListOnSaleVehicleBeans().get(i).getSimilarityCategory()) == 1){
					vHigh++;
					all++;
				}
				else if(Integer.parseInt(vehicleBean.getListOnSaleVehicleBeans().get(i).getSimilarityCategory()) == 2){
					high++;
					all++;
				}
				else if(Integer.parseInt(vehicleBean.getListOnSaleVehicleBeans().get(i).getSimilarityCategory()) == 3){
					med++;
					all++;
				}
			}

			// The same tally for sold vehicles, with the same rule that categories outside 1 to 3
			// are skipped.
			int vHighSold=0,highSold=0,medSold=0,allSold=0;
			for (int i = 0; i < vehicleBean.getListOnSoldVehicleBeans().size(); i++) {
				if(Integer.parseInt(vehicleBean.getListOnSoldVehicleBeans().get(i).getSimilarityCategory()) == 1){
					vHighSold++;
					allSold++;
				}
				else if(Integer.parseInt(vehicleBean.getListOnSoldVehicleBeans().get(i).getSimilarityCategory()) == 2){
					highSold++;
					allSold++;
				}
				else if(Integer.parseInt(vehicleBean.getListOnSoldVehicleBeans().get(i).getSimilarityCategory()) == 3){
					medSold++;
					allSold++;
				}
			}

			//			NOTE:- Rtain Sort Preference
			try {
				// Restores the filter saved by the click handler; a read failure leaves saleStatus
				// as it was and is only logged.
				saleStatus = Preferences.getSortStatus();
			} catch (ClassNotFoundException e) {
				AndroidLog.e(TAG, e.getStackTrace().toString());
			} catch (IOException e) {
				AndroidLog.e(TAG, e.getStackTrace().toString());
			}

			// With several keys, every row is first selected, then each present category key keeps
			// its own pair and clears the pairs of absent categories and All. Example: keys {very
			// high, medium} end with very-high and medium selected and high and All cleared. An
			// "all" key in such a map matches no branch.
			if (saleStatus != null && saleStatus.size()>1) {

				setAllStatus(true);
				Enumeration<String> key	= saleStatus.keys();
				while (key.hasMoreElements()) {
					String strKey	= key.nextElement();

					if(strKey.equals(getString(R.string.str_v_high))){
						rlVHighSale.setSelected(true);
						rlVHighSold.setSelected(true);

						if(!saleStatus.containsKey(getString(R.string.str_high))){
							rlHighSale.setSelected(false);
							rlHighSold.setSelected(false);

						} if(!saleStatus.containsKey(getString(R.string.str_Med))){
							rlMedSale.setSelected(false);
							rlMedSold.setSelected(false);

						}
						rlAllSale.setSelected(false);
						rlAllSold.setSelected(false);
					}
					else if(strKey.equals(getString(R.string.str_high))){
						if(!saleStatus.containsKey(getString(R.string.str_v_high))){
							rlVHighSale.setSelected(false);
							rlVHighSold.setSelected(false);

						}
						rlHighSale.setSelected(true);
						rlHighSold.setSelected(true);
						if(!saleStatus.containsKey(getString(R.string.str_Med))){
							rlMedSale.setSelected(false);
							rlMedSold.setSelected(false);

						}
						rlAllSale.setSelected(false);
						rlAllSold.setSelected(false);
					}
					else if(strKey.equals(getString(R.string.str_Med))){
						if(!saleStatus.containsKey(getString(R.string.str_v_high))){
							rlVHighSale.setSelected(false);
							rlVHighSold.setSelected(false);

						} if(!saleStatus.containsKey(getString(R.string.str_high))){
							rlHighSale.setSelected(false);
							rlHighSold.setSelected(false);

						}
						rlAllSale.setSelected(false);
						rlAllSold.setSelected(false);
					}
				}
			}
			else if (saleStatus != null && saleStatus.size() == 1) {

				if(saleStatus.containsKey(getString(R.string.str_all))){
					if(saleStatus.get(getString(R.string.str_all))){
						setAllStatus(true);
					}
					else{
						setAllStatus(false);
					}
				}
				else if(saleStatus.containsKey(getString(R.string.str_v_high))){
					rlVHighSale.setSelected(true);
					rlHighSale.setSelected(false);
					rlMedSale.setSelected(false);
					rlAllSale.setSelected(false);

					rlVHighSold.setSelected(true);
					rlHighSold.setSelected(false);
					rlMedSold.setSelected(false);
					rlAllSold.setSelected(false);
				}
				else if(saleStatus.containsKey(getString(R.string.str_high))){
					rlVHighSale.setSelected(false);
					rlHighSale.setSelected(true);
					rlMedSale.setSelected(false);
					rlAllSale.setSelected(false);

					rlVHighSold.setSelected(false);
					rlHighSold.setSelected(true);
					rlMedSold.setSelected(false);
					rlAllSold.setSelected(false);
				}
				else if(saleStatus.containsKey(getString(R.string.str_Med))){
					rlVHighSale.setSelected(false);
					rlHighSale.setSelected(false);
					rlMedSale.setSelected(true);
					rlAllSale.setSelected(false);

					rlVHighSold.setSelected(false);
					rlHighSold.setSelected(false);
					rlMedSold.setSelected(true);
					rlAllSold.setSelected(false);

				}
			}
			else if(saleStatus == null ||(saleStatus != null && saleStatus.size() == 0)){
				saleStatus	= new Hashtable<String, Boolean>();
				setAllStatus(true);
			}

			// The counts are written after the filter is restored and do not depend on it; they
			// always show the full tallies.
			btnVHighCount.setText(Integer.toString(vHigh));
			btnHighCount.setText(Integer.toString(high));
			btnMedCount.setText(Integer.toString(med));
			btnAllCount.setText(Integer.toString(all));


			btnVHighCountSold.setText(Integer.toString(vHighSold));
			btnHighCountSold.setText(Integer.toString(highSold));
			btnMedCountSold.setText(Integer.toString(medSold));
			btnAllCountSold.setText(Integer.toString(allSold));
		}
	}

	/**
	 * Sets all eight rows, the All rows included, so sale and sold always agree.
	 */
	private void setAllStatus(boolean status){
		rlVHighSale.setSelected(status);
		rlHighSale.setSelected(status);
		rlMedSale.setSelected(status);
		rlAllSale.setSelected(status);

		rlVHighSold.setSelected(status);
		rlHighSold.setSelected(status);
		rlMedSold.setSelected(status);
		rlAllSold.setSelected(status);
	}

	SeekBar.OnSeekBarChangeListener seekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			// Turns slider steps 0 to 3 into a distance string resource and saves it as the local
			// distance before the request is made. Step 3 is reported to Flurry as "Country"
			// instead of the resource text.
			int progress	= seekBar.getProgress();
			String strProgressValue	= "";
			AndroidLog.e(TAG, "Progress ==> "+progress +"  Old Progress ==> "+vehicleBean.getSearchRadius());
			if(progress == 0) {
				Preferences.setLocalDistance(getString(R.string.str_50));
				strProgressValue	= getString(R.string.str_50);
			}
			else if(progress == 1) {
				Preferences.setLocalDistance(getString(R.string.str_100));
				strProgressValue	= getString(R.string.str_100);
			}
			else if(progress == 2) {
				Preferences.setLocalDistance(getString(R.string.str_200));
				strProgressValue	= getString(R.string.str_200);
			}
			else if(progress == 3) {
				Preferences.setLocalDistance(getString(R.string.str_999));
				strProgressValue	= "Country";
			}

			// On success the returned bean replaces the stored one, the summary flag is set, and
			// the screen redraws through loadData. Gestures come back on here, on an error, or
			// when no request is made.
			callSummaryWebServices = new CallSummaryWebServices(VRMSummeryScreen.this, vehicleBean, new WebServiceLoadCompleted() {

				@Override
				public void onLoadDataCompleted(VehicleBean bean) {
					// The bean returned by the service is saved in Preferences, the summary flag
					// is set, and both price-history load flags are cleared. A save failure is
					// only logged and loadData still runs.
					try{
						gestureDetector.setEnabled(true);
						Preferences.setVehicleBean(bean);
						Preferences.setSummaryStatus(true);
						Preferences.setSalePriceHistryLoad(false);
						Preferences.setSoldPriceHistryLoad(false);
					}catch(IOException e){
						AndroidLog.e(TAG, e.getStackTrace().toString());
					}
					loadData();
				}

				@Override
				public void onErrorToLoadData() {
					// The new radius was not loaded: swipes come back on, and the slider and the
					// saved distance go back to the vehicle's radius.
					gestureDetector.setEnabled(true);
					// Resets the saved local distance; loadData then puts the slider back on the
					// step that matches the vehicle's radius.
					Preferences.setLocalDistance(vehicleBean.getSearchRadius());
					loadData();
				}
			});

			// A request is made only when the chosen radius differs from the vehicle's, or the
			// vehicle has none. Both values must parse as integers.
			if(vehicleBean.getSearchRadius() == null || vehicleBean.getSearchRadius().equalsIgnoreCase("") || Integer.parseInt(vehicleBean.getSearchRadius()) != Integer.parseInt(Preferences.getLocalDistance())){
				// Logs a radius-change event with the chosen label and "Summary" as the source
				// screen before the request goes out.
				Map<String, String> map = new HashMap<String, String>();
				map.put(AppConstants.FLURRY_KEYS.RADIUS, strProgressValue);
				map.put(AppConstants.FLURRY_KEYS.FROM_SCREEN, "Summary");
				FlurryAgent.logEvent(AppConstants.FLURRY_KEYS.CHANGE_RADIUS, map);
				callSummaryWebServices.executeRequest(true);
			}
			else{
				// Releasing the slider on the vehicle's own radius makes no request, so swipes
				// must be turned back on here.
				gestureDetector.setEnabled(true);
			}

		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
			// Swipe detection is turned off for the drag; every touch still passes through
			// dispatchTouchEvent, and one of the three paths in onStopTrackingTouch turns it back
			// on.
			gestureDetector.setEnabled(false);
		}

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		}
	};

	private View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			switch (v.getId()) {

			// The two container ids fall into the shared branch too; none of the selection
			// branches match them, so the table is saved unchanged and the matching list opens.
			case R.id.llOnSale:
			case R.id.rlVHighSale:
			case R.id.rlHighSale:
			case R.id.rlMedSale:
			case R.id.rlAllSale:

			case R.id.llOnSold:
			case R.id.rlVHighSold:
			case R.id.rlHighSold:
			case R.id.rlMedSold:
			case R.id.rlAllSold:
				// Picking a category selects it on both the sale and sold side and replaces the
				// stored filter with that single key, which loadData later restores through its
				// single-key branch.
				if(v.getId() == R.id.rlVHighSale || v.getId() == R.id.rlVHighSold){
					rlVHighSale.setSelected(true);
					rlHighSale.setSelected(false);
					rlMedSale.setSelected(false);
					rlAllSale.setSelected(false);

					rlVHighSold.setSelected(true);
					rlHighSold.setSelected(false);
					rlMedSold.setSelected(false);
					rlAllSold.setSelected(false);

					saleStatus.clear();
					saleStatus.put(getString(R.string.str_v_high), true);
				}
				else if(v.getId() == R.id.rlHighSale || v.getId() == R.id.rlHighSold){
					rlVHighSale.setSelected(false);
					rlHighSale.setSelected(true);
					rlMedSale.setSelected(false);
					rlAllSale.setSelected(false);

					rlVHighSold.setSelected(false);
					rlHighSold.setSelected(true);
					rlMedSold.setSelected(false);
					rlAllSold.setSelected(false);

					saleStatus.clear();
					saleStatus.put(getString(R.string.str_high), true);
				}
				else if(v.getId() == R.id.rlMedSale || v.getId() == R.id.rlMedSold){
					rlVHighSale.setSelected(false);
					rlHighSale.setSelected(false);
					rlMedSale.setSelected(true);
					rlAllSale.setSelected(false);

					rlVHighSold.setSelected(false);
					rlHighSold.setSelected(false);
					rlMedSold.setSelected(true);
					rlAllSold.setSelected(false);

					saleStatus.clear();
					saleStatus.put(getString(R.string.str_Med), true);
				}
				else if(v.getId() == R.id.rlAllSale || v.getId() == R.id.rlAllSold){
						// All toggles on the current state of the sale All row. Example: with it
						// selected, a tap clears every row and saves {all: false}, which loadData
						// restores as every row cleared.
						if(!rlAllSale.isSelected() ){
							setAllStatus(true);
							saleStatus.clear();
							saleStatus.put(getString(R.string.str_all), true);
						}
						else{
							setAllStatus(false);
							saleStatus.clear();
							saleStatus.put(getString(R.string.str_all), false);
						}
				}

					try {
						// The filter is saved before the list opens. Sale-side ids open
						// OnSaleActivity and the rest open OnSoldActivity, and this screen
						// finishes. If saving throws IOException, nothing opens.
						Preferences.setSortStatus(saleStatus);
						Intent saleIntent;
						if(v.getId() == R.id.rlAllSale || v.getId() == R.id.rlVHighSale 
								|| v.getId() == R.id.rlHighSale || v.getId() == R.id.rlMedSale || v.getId() == R.id.llOnSale){
							saleIntent	= new Intent(VRMSummeryScreen.this, OnSaleActivity.class);
						}
						else
							saleIntent	= new Intent(VRMSummeryScreen.this, OnSoldActivity.class);
					
						startActivity(saleIntent);
						overridePendingTransition(R.anim.swipe_left_new_activity, R.anim.swipe_left_current_activity);
						finish();
					} catch (IOException e) {
						AndroidLog.e(TAG, e.getStackTrace().toString());
					}

			break;

		// The location screen is opened on top without finishing this one.
		case R.id.btnPinCode:
		case R.id.btnGPS:
			Intent locationScreenIntent	= new Intent(VRMSummeryScreen.this, LocationScreenActivity.class);
			startActivity(locationScreenIntent);
			break;

		case R.id.btnWrongVehicle:
			// Flags the exit so onPause applies the right-swipe transition as well.
			isWrongBtnClick = true;
			Intent intent ;

		// A registration search goes back to the registration search screen, marked with this
		// class's name as its origin; any other search goes to VehicleSearchTree.
		if(vehicleBean.getRegistrationNo() != null && !vehicleBean.getRegistrationNo().equalsIgnoreCase("")){	
			overridePendingTransition(R.anim.swipe_left_new_activity,R.anim.swipe_left_current_activity);
			intent = new Intent(VRMSummeryScreen.this, VRMSearchScreenActivity.class);
			Bundle bundle	= new Bundle();
			bundle.putString(AppConstants.KEYS.ISFROM, VRMSummeryScreen.class.getSimpleName());
			intent.putExtras(bundle);
		}
		else{
			intent = new Intent(VRMSummeryScreen.this,VehicleSearchTree.class);
		}
		startActivity(intent);
		finish();
		if(vehicleBean.getRegistrationNo() != null && !vehicleBean.getRegistrationNo().equalsIgnoreCase(""))
			overridePendingTransition(R.anim.swipe_right_new_activity, R.anim.swipe_right_new_activity);
		else
			overridePendingTransition(R.anim.swipe_right_new_activity, R.anim.swipe_right_current_activity);

			break;

		default:
			break;
		}

	}
};
@Override
public boolean dispatchTouchEvent(MotionEvent ev) {
	// Every touch goes to the gesture filter before normal dispatch, so swipes are seen over child
	// views too. The super result is returned, so the filter never consumes the event.
	if (gestureDetector != null) {
		if(ev != null)
			gestureDetector.onTouchEvent(ev);
	}
	return super.dispatchTouchEvent(ev);
}

@Override
protected void onResume() {
	super.onResume();

	AndroidLog.e(TAG, "======================");

	// Not logged in closes the screen. Both branches below run the same authentication check.
	// finish() does not return early, so the rest of this block still runs.
	if(!GlassRadarApp.checkLoginStatus()){
		finish();
	}
	else  {
		if(Preferences.getLoginRequestStatus()){
			boolean isValid	= GlassRadarApp.chekForAuthentication(VRMSummeryScreen.this, null);
			if(!isValid){
				finish();
			}
		}
		else{
			boolean isValid	= GlassRadarApp.chekForAuthentication(VRMSummeryScreen.this, null);
			if(!isValid){
				finish();
			}
		}

		// Swipes are turned back on on each resume, and the wrong-vehicle flag is cleared so a
		// later pause uses the default transition.
		gestureDetector.setEnabled(true);
		isWrongBtnClick = false;
		if(header != null){
			header.onResume(VRMSummeryScreen.this);
		}

		if (footer != null) {
			footer.onResume();
		}else {
			// A footer is created only if none exists yet; otherwise it is told to refresh.
			footer = new Footer(llFooter, VRMSummeryScreen.this);
		}
		// Footer visibility follows the static Utils.isMenuOpen flag, which is shared across
		// screens.
		if (Utils.isMenuOpen) {
			llFooter.setVisibility(View.VISIBLE);
		}
		else{
			llFooter.setVisibility(View.GONE);
		}
	}
}

@Override
protected void onStart() {
	super.onStart();
	// Each start opens a Flurry session and logs a summary view; onStop ends the session.
	FlurryAgent.onStartSession(this);
	FlurryAgent.logEvent(AppConstants.FLURRY_KEYS.SUMMARY);
}

@Override
protected void onStop() {
	super.onStop();
	// Going to the background sets the login-request flag that onResume reads.
	if(GlassRadarApp.isApplicationBroughtToBackground())
		Preferences.setLoginRequsetStatus(true);

	FlurryAgent.onEndSession(this);
}

@Override
protected void onPause() {
	// The transition override is applied before super.onPause so it takes effect for the
	// wrong-vehicle exit.
	if(isWrongBtnClick)
		overridePendingTransition(R.anim.swipe_right_new_activity, R.anim.swipe_right_current_activity);
	super.onPause();
}

@Override
public void onTaskComplete(ServiceResponse serviceResponse, String methodName) {

	// Responses are only logged when they carry data; nothing on screen changes.
	if(serviceResponse != null && serviceResponse.getData() != null){
		AndroidLog.e(TAG, serviceResponse.getData().toString());
	}
}

@Override
public void onSwipe(int direction) {
	Intent intent	=	null;
	// Right returns to the search screen and left opens the on-sale list. CLEAR_TOP reuses an
	// existing instance in the back stack. Other directions do nothing.
	switch (direction) {
	case SimpleGestureFilter.SWIPE_RIGHT:
		// back to the search screen
		intent	= new Intent(VRMSummeryScreen.this, VRMSearchScreenActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		overridePendingTransition(R.anim.swipe_right_new_activity, R.anim.swipe_right_current_activity);
		finish();
		break;

	case SimpleGestureFilter.SWIPE_LEFT:
		// on to the on-sale list
		intent	= new Intent(VRMSummeryScreen.this, OnSaleActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		overridePendingTransition(R.anim.swipe_left_new_activity, R.anim.swipe_left_current_activity);

		finish();
		break;
	}
}


@Override
public void onDoubleTap() {

}

}
