/*
 * Shows the settings screen and routes taps on it: logging out or in, opening the location,
 * international, feedback and page screens, and choosing a search distance from a drop-down.
 * initialize_Controls fills the labels once from Preferences and the package info. onResume
 * refreshes the GPS or postcode label, and may re-run authentication after onStop has flagged that
 * the app went to the background. The isListClick flag is set by taps that open another screen
 * from the list and cleared in onResume, and it picks the transition played in onPause. The
 * distance drop-down writes its pick straight to Preferences, storing the UK entry as the str_999
 * text.
 */
package com.telvito.live.android.glassradar.activity;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.telvito.live.android.glassradar.GlassRadarApp;
import com.telvito.live.android.glassradar.R;
import com.telvito.live.android.glassradar.beans.LoginResponseBean;
import com.telvito.live.android.glassradar.db.GlassDBHelper;
import com.telvito.live.android.glassradar.utils.AppConstants;
import com.telvito.live.android.glassradar.utils.Header;
import com.telvito.live.android.glassradar.utils.Preferences;
import com.telvito.live.android.glassradar.utils.Utils;
import com.valnerix.AndroidLog;

import java.io.IOException;
import java.util.ArrayList;

/**
 * The Class SettingScreenActivity consist of all click event and perform operation.
 * 
 */
public class SettingScreenActivity extends Activity {
	
	/**
	 * Points at the most recent instance; set in onCreate and cleared in onDestroy.
	 */
	public static SettingScreenActivity settingScreenActivity = null;
	// Text view
	/** The txt version. */
	private TextView txtVersion, txtGpsType,txtLogout;

	// Layout
	/** The rl header. */
	private RelativeLayout rlHeaderSetting;

	// TAG
	/** The TAG. */
	private String TAG = SettingScreenActivity.class.getSimpleName();
	
	/** The btn distance. */
	private Button btnDistance; 
	
	/** The distance list. */
	private ArrayList<String> distanceList;
	
	/**
	 * Created in onCreate; used only by the confirmed logout, to delete all stored history.
	 */
	private GlassDBHelper dbHelper; 

	// Class
	/** The header. */
	private Header header;
	
	/** The list click. */
	private boolean isListClick = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		settingScreenActivity = this;
		dbHelper = new GlassDBHelper(this);
		setContentView(R.layout.layout_setting_screen);
		// Plays the left-swipe pair on entry, the same pair onPause uses when leaving for a screen
		// opened from the list.
		overridePendingTransition(R.anim.swipe_left_new_activity, R.anim.swipe_left_current_activity);
		initialize_Controls();
	}

	@Override
	protected void onPause() {
		super.onPause();	
		
		// Going forward to a screen opened from the list keeps the left-swipe direction. Any other
		// pause, such as Back, the GPS location screen or logout, plays the right-swipe pair.
		if(!isListClick) {
			overridePendingTransition(R.anim.swipe_right_new_activity, R.anim.swipe_right_current_activity);
		} else {
			overridePendingTransition(R.anim.swipe_left_new_activity, R.anim.swipe_left_current_activity);
		}
		
	}	

	@Override
	protected void onResume() {
		super.onResume();
		
		if (header != null)
			header.onResume(this);
		
		// onStop sets the login-request flag when the whole app went to the background, so
		// returning to this screen while logged in asks GlassRadarApp to check authentication
		// again.
		if(GlassRadarApp.checkLoginStatus() && Preferences.getLoginRequestStatus()){
			GlassRadarApp.chekForAuthentication(this, null);
		}
		// Cleared here so a flag set by an earlier list tap does not change the transition of a
		// later pause.
		isListClick = false;
		
		try {
			
			// A vehicle reopened from history with a summary shows that vehicle's own mode: useGps
			// "0" gives the GPS label and "1" the postcode label, and any other value leaves the
			// label as it was. Otherwise the global GPS preference decides.
			if(Preferences.isFromHistory() &&  Preferences.getSummaryStatus() && Preferences.getVehicleBean() != null) {
				if(Preferences.getVehicleBean().getUseGps().equals("0")) {
					txtGpsType.setText("(" + getString(R.string.str_gps) + ")");
				} else if(Preferences.getVehicleBean().getUseGps().equals("1")) {
					txtGpsType.setText("(" + getString(R.string.str_postcode) + ")");
				}
			} else if (Preferences.getGpsType()) {
				txtGpsType.setText("("+getString(R.string.str_gps)+")");
			} else {
				txtGpsType.setText("("+getString(R.string.str_postcode)+")");
			}
		} catch (ClassNotFoundException e) {
			AndroidLog.e(TAG, e.getStackTrace().toString());
		} catch (IOException e) {
			AndroidLog.e(TAG, e.getStackTrace().toString());
		}
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		FlurryAgent.onStartSession(this);
		FlurryAgent.logEvent(AppConstants.FLURRY_KEYS.SETTINGS);
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		// Marks that a login request is due when the app, not just this screen, leaves the
		// foreground; the next onResume acts on it.
		if(GlassRadarApp.isApplicationBroughtToBackground()){
			Preferences.setLoginRequsetStatus(true);
		}
		FlurryAgent.onEndSession(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Let go of this instance, unless a newer one has taken its place.
		if(settingScreenActivity == this)
			settingScreenActivity = null;
	}
	
	
	/**
	 * This method initialize all UI controls.
	 */
	private void initialize_Controls() {

		txtVersion = (TextView) findViewById(R.id.txtVersion);
		txtGpsType = (TextView) findViewById(R.id.txtGpsType);
		txtLogout = (TextView) findViewById(R.id.txtLogout);
		btnDistance = (Button) findViewById(R.id.btnDistance);
		
		rlHeaderSetting = (RelativeLayout) findViewById(R.id.rlHeader);
		
		// Header view
		header = new Header(rlHeaderSetting, this);
		header.setHeaderViews(0, getResources().getString(R.string.str_back),
				View.GONE, getResources().getString(R.string.str_sort),
				getResources().getString(R.string.str_setting),
				View.INVISIBLE);
		
		// Entries of the distance drop-down, in display order; the last is the str_uk entry.
		distanceList = new ArrayList<String>();
		distanceList.add(getString(R.string.str_50));
		distanceList.add(getString(R.string.str_100));
		distanceList.add(getString(R.string.str_200));
		distanceList.add(getString(R.string.str_uk));
		
		// A stored distance equal to the str_999 text is shown as the str_uk label; any other
		// stored value is shown as it is.
		btnDistance.setText(Preferences.getDistance().equalsIgnoreCase(getString(R.string.str_999)) ? getString(R.string.str_uk) : Preferences.getDistance());
		
		// The label chosen here decides which llLogout branch SettingClickListener takes, since
		// both branches compare its text with str_logout and str_login, ignoring case.
		if(Preferences.getLoginStatus()){
			txtLogout.setText(getString(R.string.str_logout));
		}else{
			txtLogout.setText(getString(R.string.str_login));
		}
		
		try {
			// Shows versionName followed by versionCode in brackets, in the form "name (code)".
			txtVersion.setText(getPackageManager().getPackageInfo(getPackageName(), 0).versionName
					+ " (" + getPackageManager().getPackageInfo(getPackageName(), 0).versionCode + ")");
		} catch (PackageManager.NameNotFoundException e) {
			AndroidLog.e(TAG, e.getStackTrace().toString());
		}
	}

	/**
	 * This method handle the click event of the UI component.
	 * 
	 * @param v
	 *            the view of the current UI component.
	 */
	public void SettingClickListener(View v) {

		// A click is handled only when Utils.lockedView returns true for the view; otherwise the
		// tap is ignored.
		if (Utils.lockedView(v)) {
			/** Logout Button click event **/
			if(v.getId() == R.id.llLogout && txtLogout.getText().toString().equalsIgnoreCase(getString(R.string.str_logout))) {
				// Logout asks for confirmation first: the first listener runs on Yes and performs
				// the logout, the second only dismisses the dialog.
				Utils.displayAlertDialog(this, getString(R.string.app_name), "Are you sure you want to logout?", "Yes", "No", 
						new DialogInterface.OnClickListener() {									
							@Override
							public void onClick(DialogInterface dialog, int which) {
								isListClick = false;
								try {
										// Credentials are removed and the saved user detail is
										// stored again without its password. All history rows are
										// then deleted before the login screen opens.
										Preferences.removeLoginCredentials();
										LoginResponseBean bean = Preferences.getUserDetail();
										bean.setPasswordField(null);
										Preferences.setUserDetail(bean);
										dbHelper.deleteAllHistoryData();										
										Intent logoutActivity = new Intent(SettingScreenActivity.this, LoginActivity.class);
										// FLAG_ACTIVITY_CLEAR_TOP brings back an existing
										// LoginActivity in the task and finishes the activities
										// above it, instead of stacking a new one.
										logoutActivity.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
										startActivity(logoutActivity);
										finish();
										
										// Header.preActivity, when set, is finished too, so the
										// screen behind settings does not stay open after logout.
										if(Header.preActivity != null)
											Header.preActivity.finish();
										
										FlurryAgent.logEvent(AppConstants.FLURRY_KEYS.LOGOUT);
									} catch (ClassNotFoundException e) {
										AndroidLog.e(TAG, e.getStackTrace().toString());
									} catch (IOException e) {
										AndroidLog.e(TAG, e.getStackTrace().toString());
									} 									
								}
							}, new DialogInterface.OnClickListener() {								
								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
								}
							});
			} else if (v.getId() == R.id.llLogout && txtLogout.getText().toString().equalsIgnoreCase(getString(R.string.str_login))) {
				try {
					// With the label reading Login, there is no session to end. A saved user
					// detail is marked logged out and stored without its password; a null detail
					// skips straight to opening the login screen.
					LoginResponseBean bean = Preferences.getUserDetail();
					if (bean != null) {
						Preferences.setLoginStatus(false);
						bean.setPasswordField(null);
						Preferences.setUserDetail(bean);
					}
					Intent logoutActivity = new Intent(SettingScreenActivity.this, LoginActivity.class);
					logoutActivity.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(logoutActivity);
					finish();
				} catch (ClassNotFoundException e) {
					AndroidLog.e(TAG, e.getStackTrace().toString());
				} catch (IOException e) {
					AndroidLog.e(TAG, e.getStackTrace().toString());
				} 	
			} else if (v.getId() == R.id.llGpsLocation){
				// Opens the location screen without setting isListClick, so leaving for it plays
				// the right-swipe transition.
				Intent locationActivity = new Intent(this, LocationScreenActivity.class);
				startActivity(locationActivity);
			}else if (v.getId() == R.id.btnDistance ){
				displayDistanceData(distanceList);
			}else if (v.getId() == R.id.llInternational){
				// The list rows set isListClick before starting the next screen, so onPause plays
				// the forward transition.
				isListClick = true;
				Intent internationalActivity = new Intent(this, InternationalScreenActivity.class);
				startActivity(internationalActivity);
			}else if (v.getId() == R.id.llFeedback){
				isListClick = true;
				Intent feedbackActivity = new Intent(this, FeedbackScreenActivity.class);
				startActivity(feedbackActivity);
			}else if (v.getId() == R.id.llTermAndCondition){
				isListClick = true;
				// The page to show goes into the shared static AppConstants.webvwTitle rather than
				// an Intent extra, and it is written before the activity starts. The four page
				// rows differ only in this string.
				AppConstants.webvwTitle = "TNC";
				Intent pageActivity = new Intent(this, AboutPrivacyTncLegalActivity.class);
				startActivity(pageActivity);
			}else if (v.getId() == R.id.llPrivacyPolicy){
				isListClick = true;
				AppConstants.webvwTitle = "PrivacyPolicy";
				Intent pageActivity = new Intent(this, AboutPrivacyTncLegalActivity.class);
				startActivity(pageActivity);
			}else if (v.getId() == R.id.llLegal){
				isListClick = true;
				AppConstants.webvwTitle = "Legal";
				Intent pageActivity = new Intent(this, AboutPrivacyTncLegalActivity.class);
				startActivity(pageActivity);
			}else if (v.getId() == R.id.llAbout){
				isListClick = true;
				AppConstants.webvwTitle = "About";
				Intent pageActivity = new Intent(this, AboutPrivacyTncLegalActivity.class);
				startActivity(pageActivity);
			}

		}

	}

	/**
	 * Display distance data.
	 *
	 * @param list the list
	 */
	private void displayDistanceData(final ArrayList<String> list) {

		// A null or empty list opens no popup.
		if (list != null && list.size() > 0) {
					
			showDropdownPopup(list, btnDistance);

		}
	}
	
	/**
	 * Display Pop-up window.
	 *
	 * @param itemList the items to show
	 * @param btn the button the pop-up is anchored to
	 */
	private void showDropdownPopup(ArrayList<String> itemList, final Button btn) {

		// The popup is as wide as its anchor button and as tall as its rows; the true argument
		// makes it focusable.
		final int popupWidth = btn.getWidth();
		LayoutInflater layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		final View view = layoutInflater.inflate(R.layout.popup_vehicle_search_tree, null);

		final PopupWindow popupWindow = new PopupWindow(view, popupWidth,
				ViewGroup.LayoutParams.WRAP_CONTENT, true);

		final ListView lstSearch = (ListView) view
				.findViewById(R.id.lstDropdown);
		DropdownListAdapter dropdownListAdapter = new DropdownListAdapter(this,
				R.layout.row_vst_dropdown_item, itemList, btn);

		lstSearch.setAdapter(dropdownListAdapter);

		/** LISTEN TO ITEM CLICK EVENT **/
		lstSearch.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapter, View itemView, int pos,
					long id) {

				// Only the distance button acts on a pick. The row text becomes the button label.
				// A text equal to "UK", ignoring case, is stored as the str_999 text, and any
				// other text is stored as shown.
				if (btn == btnDistance) {

					btn.setText(lstSearch.getItemAtPosition(pos).toString());
					Preferences.setDistance(lstSearch.getItemAtPosition(pos).toString().equalsIgnoreCase("UK") ? getString(R.string.str_999) : lstSearch.getItemAtPosition(pos).toString());
					
				} 	

				// The popup closes after any pick.
				if (popupWindow.isShowing()) {
					popupWindow.dismiss();
				}
			}

		});

		/** setting an anchor for the pop up **/
		if (popupWindow != null) {

			popupWindow.setOutsideTouchable(true);

			// Anchored just below the button it belongs to.
			if (!popupWindow.isShowing())
				popupWindow.showAsDropDown(btn);

			// An ACTION_DOWN whose point lies outside the view's visible local rectangle dismisses
			// the popup and consumes the event; any other touch passes on.
			view.setOnTouchListener(new View.OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					// If the touch falls outside the popup view,
					// dismiss the popup
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						Rect mPopupFrame = new Rect();
						view.getLocalVisibleRect(mPopupFrame);
						if (!mPopupFrame.contains((int) event.getX(),
								(int) event.getY())) {
							popupWindow.dismiss();
							return true;
						}
					}
					return false;
				}
			});

			popupWindow
					.setBackgroundDrawable(new android.graphics.drawable.BitmapDrawable());
		}

	}
	
	/**
	 * The Class DropdownListAdapter.
	 */
	private class DropdownListAdapter extends ArrayAdapter<String> {

		// Layout
		/** The resource. */
		private int resource;

		// TextView
		/** The txt name. */
		private TextView txtName;
		/**
		 * Rows get their text only when this adapter belongs to btnDistance. For any other button,
		 * getView leaves the row text as inflated or recycled.
		 */
		private Button btn;

		/** The service data list. */
		private ArrayList<String> serviceDataList;

		/** The inflater. */
		private LayoutInflater inflater;

		/**
		 * Instantiates a new dropdown_list data adapter.
		 *
		 * @param context
		 *            the context
		 * @param resource
		 *            the resource
		 * @param serviceDataList
		 *            the service data list
		 * @param btn
		 *            the button the list belongs to
		 */
		public DropdownListAdapter(Context context, int resource,
				ArrayList<String> serviceDataList, Button btn) {
			// The superclass gets the same list, so its item count and the list's
			// getItemAtPosition use these entries.
			super(context, resource, serviceDataList);
			this.resource = resource;
			this.serviceDataList = serviceDataList;
			this.btn = btn;
			inflater = LayoutInflater.from(context);
		}
		
		@Override
		public View getView(int position, View view, ViewGroup parent) {
			// A recycled row is reused; only a missing one is inflated from the row layout.
			if (view == null) {
				view = inflater.inflate(resource, null);
			}

			// The txtName field is overwritten on every call, so it holds only the last row bound.
			txtName = (TextView) view.findViewById(R.id.txtName);

			if (btn == btnDistance)
				txtName.setText(serviceDataList.get(position));

			return view;
		}

	}
}
