/*
 * Lets the user pick a sort field, an ascending or descending order and an optional keyword, and
 * saves them through Preferences as one string. initialize_Controls builds the six field labels
 * and restores any saved choice into the button, radio group and text box. SortClickListener
 * either writes the choice back and closes the screen, or opens a PopupWindow dropdown whose pick
 * sets btnPrice's text. The touch and focus listeners on llSort and edtKeyword share the imm field
 * to show or hide the keyboard and to scroll llSort. The lifecycle methods run the Flurry session,
 * refresh the header and check login.
 */
package com.telvito.live.android.glassradar.activity;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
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
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.telvito.live.android.glassradar.GlassRadarApp;
import com.telvito.live.android.glassradar.R;
import com.telvito.live.android.glassradar.ui.CustomEdittextView;
import com.telvito.live.android.glassradar.utils.AppConstants;
import com.telvito.live.android.glassradar.utils.Header;
import com.telvito.live.android.glassradar.utils.Preferences;
import com.valnerix.AndroidLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * SelectionSortActivity  - This activity used for selecting sort related options in application
 */
public class SelectionSortActivity extends Activity implements View.OnTouchListener{
	
	private String TAG = SelectionSortActivity.class.getSimpleName();
	
	/*----------------------------------------------------------------*/
	// Controls Declaration
	
	private RelativeLayout rlHeaderSelectSort;
	/**
	 * Holds the optional keyword, saved after the comma in the sort string.
	 */
	private CustomEdittextView  edtKeyword;
	private RadioGroup rgbOrder;
	private Button btnPrice;
	private RadioButton rbAscending,rbDescending;
	private LinearLayout llSort;
	
	/*----------------------------------------------------------------*/
	
	private InputMethodManager imm;
	/**
	 * Six sort field labels; the dropdown shows them in this order, and their count decides the
	 * popup height.
	 */
	private ArrayList<String> priceList;
	private Header header;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_select_sort);
        
        // Must run before the lines below, which use llSort and edtKeyword; both are null until it
        // has run.
        initialize_Controls();
        llSort.setOnTouchListener(this);
        edtKeyword.setOnTouchListener(this);
        edtKeyword.setScrollView(llSort);
        edtKeyword.setOnEditorActionListener(new TextView.OnEditorActionListener() {
    		@Override
    		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

    			if (actionId == EditorInfo.IME_ACTION_DONE) {
    				
    				// Hide the keyboard.
    				edtKeyword.clearFocus();
    				imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
    				imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
    			}
    			// Returning false lets the editor's default handling of the action go on after the
    			// keyboard is hidden.
    			return false;
    		}
    	});
        edtKeyword.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
        	@Override
        	public void onFocusChange(View v, boolean hasFocus) {
        		if(hasFocus){
        			imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		    		imm.showSoftInput(v, InputMethodManager.SHOW_IMPLICIT);
		    		// While the keyboard accepts text, llSort scrolls down by half the screen
		    		// height (for example 960 px on a 1920 px tall display) so the keyword box
		    		// stays visible. Every other case resets the scroll to the top.
		    		if(imm.isAcceptingText()){
		    			DisplayMetrics dm = new DisplayMetrics();
		    			getWindowManager().getDefaultDisplay().getMetrics(dm);
		    			llSort.scrollTo(0, dm.heightPixels/2);
	    			}else{
	    				llSort.scrollTo(0, 0);
	    			}
        		}else{
        			llSort.scrollTo(0, 0);
        		}
        	}
        });
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		if(header !=null){
			header.onResume(this);
		}
		
		// The screen stays open only when a login exists and the authentication check passes. If
		// either fails, it closes on that resume.
		if(GlassRadarApp.checkLoginStatus()){
			
			if(!GlassRadarApp.chekForAuthentication(this, null)){
				finish();
			}
		}else{
			finish();	
		}
	}

	
	@Override
	protected void onStart() {
		super.onStart();
		
		AndroidLog.e(TAG, "OnStart Called =====>  ");
		// The session opened here is ended in onStop, so each visible period logs one SORT event
		// in its own session.
		FlurryAgent.onStartSession(this);
		FlurryAgent.setLogEnabled(true);
		FlurryAgent.logEvent(AppConstants.FLURRY_KEYS.SORT);
		
		AndroidLog.e(TAG, "Flurry ID  =====>  "+AppConstants.FLURRY_ID + 
				" \n Flurry Key ====>"+AppConstants.FLURRY_KEYS.SORT);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		
		// Changing the transitions
        overridePendingTransition(R.anim.swipe_right_new_activity, R.anim.swipe_right_current_activity);
	}
		
	@Override
	protected void onStop() {
		super.onStop();
		
		AndroidLog.e(TAG, "OnStop Called =====>  ");
		
		// The flag is set only when isApplicationBroughtToBackground reports true, not every time
		// this screen stops.
		if(GlassRadarApp.isApplicationBroughtToBackground()){
			Preferences.setLoginRequsetStatus(true);
		}
		FlurryAgent.onEndSession(this);
	}
	
	/**
	 * Method used to initialize components
	 */
	private void initialize_Controls() {
		
		rlHeaderSelectSort = (RelativeLayout)findViewById(R.id.rlHeader);
		edtKeyword = (CustomEdittextView)findViewById(R.id.edtKeyword);
		rgbOrder = (RadioGroup)findViewById(R.id.rgbOrder);
		btnPrice = (Button)findViewById(R.id.btnPrice);
		rbAscending = (RadioButton)findViewById(R.id.rbAscending);
		rbDescending = (RadioButton)findViewById(R.id.rbDescending);
		llSort=(LinearLayout)findViewById(R.id.llSort);
		
		header = new Header(rlHeaderSelectSort, this);
		header.setHeaderViews(
				View.VISIBLE, 
				getResources().getString(R.string.str_back), 
				View.GONE, 
				getResources().getString(R.string.str_sort), 
				getResources().getString(R.string.str_selectSort), 
				View.INVISIBLE);
		
		priceList = new ArrayList<String>();
		priceList.add(getString(R.string.str_asking_price));
		priceList.add(getString(R.string.str_spot_price));
		priceList.add(getString(R.string.str_difference));
		priceList.add(getString(R.string.str_distance));
		priceList.add(getString(R.string.str_reg_date));
		priceList.add(getString(R.string.str_mileage));
		
		// The saved value has the form "field-order" or "field-order,keyword". Splitting with
		// limit 2 keeps any commas inside the keyword, so "Mileage-Ascending,red, diesel" gives
		// button text "Mileage", Ascending checked and keyword "red, diesel".
		if(Preferences.getSortKeyword()!=null && !Preferences.getSortKeyword().equalsIgnoreCase("")){
			
			String []sortBy;
			if(Preferences.getSortKeyword().contains(",")){
				sortBy = Preferences.getSortKeyword().split(",", 2);
			}else{
				sortBy=new String[1];
				sortBy[0]=Preferences.getSortKeyword();
			}
			
			btnPrice.setText(sortBy[0].split("-")[0]);
			if(sortBy.length > 1){
				edtKeyword.setText(sortBy[1]);
			}
			// Any order text other than the ascending label, compared ignoring case, checks the
			// descending button.
			if(sortBy[0].split("-")[1].equalsIgnoreCase(getString(R.string.str_ascending))){
				rbAscending.setChecked(true);
			}else{
				rbDescending.setChecked(true);
			}
		}
	}
	
	/**
	 * Display price data.
	 *
	 * @param priceList the price list
	 */
	private void displayPriceData(ArrayList<String> priceList) {

		// A null or empty list shows nothing.
		if (priceList!=null && priceList.size() > 0) {
			showDropdownPopup(priceList, btnPrice);
		}
	}
	
	/**
	 * Method used to display Drop down menu for provided data.
	 *
	 * @param makeList the make list
	 * @param btn the btn
	 */
	private void showDropdownPopup(ArrayList<String> makeList, final Button btn){

    	// Each call builds a new popup sized from the button's current width.
    	final int maxCount = 5;
    	int popupWidth = btn.getWidth();
    	int popupheight = 0;

		final LayoutInflater inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		final View view = inflater.inflate(R.layout.popup_vehicle_search_tree, null);
		final ListView lstSearch = (ListView)view.findViewById(R.id.lstDropdown);
		
		DropdownListAdapter dropdownListAdapter = new DropdownListAdapter(this, R.layout.row_vst_dropdown_item, makeList, btn);
		lstSearch.setAdapter(dropdownListAdapter);
		
		ListAdapter listAdapter = lstSearch.getAdapter();
		int itemsHeight = 0;
	    
	    // More than five items gives a fixed height: the first five rows measured with
	    // unconstrained measure(0,0), plus 2 px each. Six 60 px rows give 5 × 62 = 310 px, and the
	    // sixth is reached by scrolling. Five or fewer rows use WRAP_CONTENT. The count checked is
	    // the priceList field's size, not makeList's.
	    if(priceList.size() > maxCount){
	    	for (int i = 0; i < maxCount; i++) {

				final View listItem = listAdapter.getView(i, null, lstSearch);
				listItem.measure(0, 0);
				itemsHeight += listItem.getMeasuredHeight()+2;
			}
	    	popupheight = itemsHeight;
	    }else{
	    	popupheight = LinearLayout.LayoutParams.WRAP_CONTENT;
	    }
		
		// Passing true makes the popup focusable, so it takes touches and keys while shown.
		final PopupWindow popupWindow = new PopupWindow(view, popupWidth, popupheight, true);

		lstSearch.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapter, View view, int pos, long id) {
				// Only btnPrice takes the picked text, but the popup closes on any pick.
				if(btn == btnPrice){
					btn.setText(lstSearch.getItemAtPosition(pos).toString());
				}
				if (popupWindow.isShowing()) {
					popupWindow.dismiss();
				}
			}
		});
		
		if(popupWindow != null) {
		    popupWindow.setOutsideTouchable(true);
			// PopupWindow depends on a background drawable, set before it is shown, for outside
			// touches to dismiss it.
			popupWindow.setBackgroundDrawable(new BitmapDrawable());
			if (!popupWindow.isShowing()) {
				popupWindow.showAsDropDown(btn);
		    }
		    // An ACTION_DOWN outside the popup view's visible rect dismisses the popup and
		    // consumes the event. Other touches pass on.
		    view.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						Rect rect = new Rect();
						view.getLocalVisibleRect(rect);
						if (!rect.contains((int) event.getX(), (int) event.getY())) {
							popupWindow.dismiss();
							return true;
						}
					}
					return false;
				}
			});
		}

	}
	
	/**
	 * Sort Click Listerner
	 * @param v
	 */
	public void SortClickListener(View v){
		if(v.getId()==R.id.btnApply){
			// The order text is the checked radio button's label, so the saved string holds
			// display labels, e.g. "Distance-Descending".
			RadioButton selectRadio = (RadioButton)findViewById(rgbOrder.getCheckedRadioButtonId());
			String selectedOrder =selectRadio.getText().toString();
			
			// The keyword is added after a comma only when it is non-empty. This matches the two
			// forms initialize_Controls parses.
			if( edtKeyword.getText().toString()!=null && !edtKeyword.getText().toString().equalsIgnoreCase("")){
				Preferences.setSortKeyword(
						btnPrice.getText().toString()+"-"+selectedOrder+","+
						edtKeyword.getText().toString());
			}else{
				Preferences.setSortKeyword(btnPrice.getText().toString()+"-"+selectedOrder);
			}
			
			//FLurry Effects
			try {
				Map<String, String> params =new HashMap<String, String>();
				params.put(AppConstants.FLURRY_KEYS.DIRECTION, selectedOrder);
				// FROM_SCREEN is added only when Header.preActivity is an OnSaleActivity or an
				// OnSoldActivity. Otherwise the event carries only the direction and the sort
				// field.
				if(Header.preActivity !=null && Header.preActivity instanceof OnSaleActivity ){
					params.put(AppConstants.FLURRY_KEYS.FROM_SCREEN, "On Sale");
				}else if(Header.preActivity !=null && Header.preActivity instanceof OnSoldActivity){
					params.put(AppConstants.FLURRY_KEYS.FROM_SCREEN, "Sold");
				}
				params.put(AppConstants.FLURRY_KEYS.SORTING, btnPrice.getText().toString());
				FlurryAgent.logEvent(AppConstants.FLURRY_KEYS.CHANGE_SORT, params);
				
				// finish() runs after the Flurry event is logged. If anything in this block throws,
				// the sort is still saved and the screen closes all the same.
				finish();
				
			} catch (Exception e) {
				AndroidLog.printStackTrace(TAG, e);
				// The stack trace is logged, and the screen closes as on success.
				finish();
			}
		}else if(v.getId()==R.id.btnPrice){
			// A btnPrice click opens the field dropdown instead of saving.
			displayPriceData(priceList);
		}
	}
	
	
	/**
	 * The Class DropdownListAdapter.
	 */
	@SuppressWarnings("unused")
	private class DropdownListAdapter extends ArrayAdapter<String> {
		
		/** The context. */
		private Context context;
		
		/** The resource. */
		private int resource;
		
		/** The service data list. */
		private ArrayList<String> serviceDataList;
		
		/** The inflater. */
		private LayoutInflater inflater;
		
		/** The txt name. */
		private TextView txtName;
		private Button btn;
 

		/**
		 * Instantiates a new dropdown list adapter.
		 *
		 * @param context the context
		 * @param resource the resource
		 * @param serviceDataList the service data list
		 */
		public DropdownListAdapter(Context context, int resource, ArrayList<String> serviceDataList,Button btn) {
			// The same list goes to super, so getCount and getItem read serviceDataList; the item
			// click's getItemAtPosition relies on that.
			super(context, resource, serviceDataList);
			this.context = context;
			this.resource = resource;
			this.serviceDataList = serviceDataList;
			this.btn=btn;
			inflater = LayoutInflater.from(context);
		}

		@Override
		public View getView(final int position, View view, ViewGroup parent) {
			// A recycled row is reused, and a new one is inflated only when none is given.
			if (view == null) {
				view = inflater.inflate(resource, null);
			}
			
			txtName = (TextView)view.findViewById(R.id.txtName);
			// Text is set only for btnPrice. For any other button, the row keeps whatever text the
			// layout or recycled view already had.
			if(btn == btnPrice){
				txtName.setText(serviceDataList.get(position));
			}
			return view;
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		
		// Touching the text box requests focus, which sets off the focus listener's keyboard and
		// scroll handling. Touching the background resets the scroll, clears focus and hides the
		// keyboard. Returning false leaves the event to the view's own handling.
		if(v.getId() == R.id.edtKeyword){
			v.requestFocus();
		}else if(v.getId() == R.id.llSort){
			llSort.scrollTo(0, 0);
			edtKeyword.clearFocus();
			imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
		}
		return false;
	}
}
