/*
 * Binds each OnSaleVehicleBean to a row in a list of vehicles on sale, showing date, mileage, spot
 * and asking prices, stock days, a similarity colour and a price-history count. Rows reuse a
 * ViewHolder held in the view's tag. A row whose data origin equals the own-vehicle string is
 * drawn differently: its spot price comes from the vehicle bean stored in Preferences, and its
 * price, match and calendar views are hidden. natCarCode, supplied by the caller, decides when a
 * category 1 match gets the exact-match icon. Numeric fields are read with Integer.parseInt, so
 * they must hold plain integer strings.
 */
package com.telvito.live.android.glassradar.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.style.BackgroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telvito.live.android.glassradar.R;
import com.telvito.live.android.glassradar.beans.OnSaleVehicleBean;
import com.telvito.live.android.glassradar.utils.Preferences;
import com.telvito.live.android.glassradar.utils.Utils;
import com.valnerix.AndroidLog;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Locale;

/**
 * 
 * Adapter Class to inflate layout for On Sale Vehicles in OnSaleVehicle List
 * Screen
 * 
 **/
public class OnSaleVehicleAdapter extends ArrayAdapter<OnSaleVehicleBean> {

	/**
	 * Read once from Preferences when the class is initialised; later changes to the stored
	 * keyword do not reach this static field.
	 */
	public static String FILTERBY = Preferences.getSortKeyword();
	private final String TAG = OnSaleVehicleAdapter.class.getSimpleName();
	private Context context;
	private int resource;

	private LayoutInflater inflater;

	/**
	 * Code of the vehicle being compared against. A category 1 row whose own code parses to this
	 * value shows the exact-match icon.
	 */
	private int natCarCode;

	public OnSaleVehicleAdapter(final Context context, final int resource, final ArrayList<OnSaleVehicleBean> vehicleList,
			final int VehicleNatCarCode) {

		super(context, resource, vehicleList);

		this.context = context;
		this.resource = resource;
		natCarCode = VehicleNatCarCode;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

	}

	/**
	 * Rebinds every view on each call, visibility included, because a recycled row may last have
	 * shown a different kind of item.
	 */
	public View getView(final int position, View convertView, final ViewGroup parent) {

		ViewHolder holder = null;

		if (convertView == null) {

			convertView = inflater.inflate(resource, parent, false);

			holder = new ViewHolder();

			holder.txtDescription = (TextView) convertView.findViewById(R.id.txtDescription);

			holder.txtCompnyName = (TextView) convertView.findViewById(R.id.txtCompanyName);
			holder.txtDate = (TextView) convertView.findViewById(R.id.txtDate);
			holder.txtMileage = (TextView) convertView.findViewById(R.id.txtMileage);
			holder.txtDays = (TextView) convertView.findViewById(R.id.txtDays);
			holder.txtAskPrice = (TextView) convertView.findViewById(R.id.txtAskPrice);
			holder.txtSpotPrice = (TextView) convertView.findViewById(R.id.txtSpotPrice);
			holder.txtDiffPrice = (TextView) convertView.findViewById(R.id.txtDiffPrice);
			holder.txtPriceHistoryCounter = (TextView) convertView.findViewById(R.id.txtPriceHistoryCounter);
			holder.rlMatches = (RelativeLayout) convertView.findViewById(R.id.rlMatches);
			holder.rlDaysLabel = (RelativeLayout) convertView.findViewById(R.id.rlDaysLabel);
			holder.llCalenderView = (LinearLayout) convertView.findViewById(R.id.llCalenderView);
			holder.llRow = (LinearLayout) convertView.findViewById(R.id.llRow);
			holder.ivExactMatch = (ImageView) convertView.findViewById(R.id.ivExactMatch);

		} else {

			holder = (ViewHolder) convertView.getTag();
		}

		// A missing or empty value clears its view rather than leaving text from a recycled row.
		if (getItem(position).getRegistrationDate() != null && !getItem(position).getRegistrationDate().equalsIgnoreCase("")) {
			holder.txtDate.setText(Utils.getFormatedDate(getItem(position).getRegistrationDate(), "dd-MM-yyyy"));
		} else {
			holder.txtDate.setText("");
		}

		if (getItem(position).getMileage() != null && !getItem(position).getMileage().equalsIgnoreCase("")) {
			// The SPANNABLE buffer type lets the text be cast to Spannable below, which adds a
			// black background across the whole formatted mileage plus " m".
			holder.txtMileage.setText(Utils.getFormattedMileage(getItem(position).getMileage()) + " m", TextView.BufferType.SPANNABLE);
			String strMileage = holder.txtMileage.getText().toString().toLowerCase(Locale.getDefault());
			Spannable spanMileage = (Spannable) holder.txtMileage.getText();
			spanMileage.setSpan(new BackgroundColorSpan(context.getResources().getColor(R.color.Black)), 0, strMileage.length(),
					0);

		} else {
			holder.txtMileage.setText("");
		}
		if (getItem(position).getSpotPrice() != null && !getItem(position).getSpotPrice().equalsIgnoreCase("")) {

			// For the user's own vehicle the spot price comes from the bean stored in Preferences,
			// not from the item. A stored value of zero shows " - ".
			if (getItem(position).getDataOrigin() != null
					&& getItem(position).getDataOrigin().equalsIgnoreCase(context.getString(R.string.str_ownvehicle))) {
				try {
					if(Integer.parseInt(Preferences.getVehicleBean().getSpotPrice()) == 0){
						holder.txtSpotPrice.setText(" - " , TextView.BufferType.SPANNABLE);
					}else{
						holder.txtSpotPrice.setText(" " + context.getString(R.string.pound_sign) + Preferences.getVehicleBean().getSpotPrice() + " ",
								TextView.BufferType.SPANNABLE);
					}
				} catch (ClassNotFoundException e) {
					AndroidLog.printStackTrace(TAG, e);
					holder.txtSpotPrice.setText(" - " , TextView.BufferType.SPANNABLE);
				} catch (IOException e) {
					AndroidLog.printStackTrace(TAG, e);
					holder.txtSpotPrice.setText(" - " , TextView.BufferType.SPANNABLE);
				}
			} else {
				// A zero spot price shows " - ". Otherwise, for example, "8500" becomes a space,
				// the pound sign, "8500" and a space, so the background span covers the padding
				// too.
				if(Integer.parseInt(getItem(position).getSpotPrice())==0){
					holder.txtSpotPrice.setText(" - " , TextView.BufferType.SPANNABLE);
				}else{
					holder.txtSpotPrice.setText(
							" " + context.getString(R.string.pound_sign) + getItem(position).getSpotPrice() + " ", TextView.BufferType.SPANNABLE);
				}

			}
			// Only the length is used; the span covers the whole text, padding included.
			String strSpotPrice = holder.txtSpotPrice.getText().toString().toLowerCase(Locale.getDefault());
			Spannable spnSpotPrice = (Spannable) holder.txtSpotPrice.getText();
			spnSpotPrice.setSpan(
					new BackgroundColorSpan(context.getResources().getColor(R.color.headerButtonTextColor)), 0, strSpotPrice.length(), 0);
		} else {
			holder.txtSpotPrice.setText(" - ");
			String strSpotPrice = holder.txtSpotPrice.getText().toString().toLowerCase(Locale.getDefault());
			Spannable spnSpotPrice = (Spannable) holder.txtSpotPrice.getText();
			spnSpotPrice.setSpan(
					new BackgroundColorSpan(context.getResources().getColor(R.color.headerButtonTextColor)), 0, strSpotPrice.length(), 0);
		}
		if (getItem(position).getDescription() != null && !getItem(position).getDescription().equalsIgnoreCase("")) {
			holder.txtDescription.setText(getItem(position).getDescription());
		} else {
			holder.txtDescription.setText("");
		}

		if (getItem(position).getStockDays() != null && !getItem(position).getStockDays().equalsIgnoreCase("")) {
			// Stock days choose the calendar background: under 30 is green, 30 to 59 orange, 60 to
			// 89 red, and 90 or more black. For example, 45 gives orange.
			int days = Integer.parseInt(getItem(position).getStockDays());
			holder.txtDays.setText(days + "");
			if (days < 30) {
				holder.rlDaysLabel.setBackgroundResource(R.drawable.ic_cal_green_small);
			} else if (days >= 30 && days <= 59) {
				holder.rlDaysLabel.setBackgroundResource(R.drawable.ic_cal_org_small);
			} else if (days >= 60 && days <= 89) {
				holder.rlDaysLabel.setBackgroundResource(R.drawable.ic_cal_red_small);
			} else {
				holder.rlDaysLabel.setBackgroundResource(R.drawable.ic_cal_black_small);
			}

		} else {
			holder.txtDays.setText("");
		}
		if (getItem(position).getAskingPrice() != null && !getItem(position).getAskingPrice().equalsIgnoreCase("")) {
			holder.txtAskPrice.setText(context.getString(R.string.pound_sign) + getItem(position).getAskingPrice() + " ");
			// The difference is parsed only when an asking price exists. A positive value is drawn
			// red and zero or negative blue; for example, 500 shows the pound sign and "500 " in
			// red.
			int priceDiff = Integer.parseInt(getItem(position).getDiffrence());
			holder.txtDiffPrice.setText(context.getString(R.string.pound_sign) + priceDiff + " ");
			if (priceDiff > 0) {
				holder.txtDiffPrice.setTextColor(Color.RED);
			} else {
				holder.txtDiffPrice.setTextColor(Color.BLUE);
			}
		} else {
			holder.txtAskPrice.setText(" - ");
			holder.txtDiffPrice.setText("");
		}
		// Held until the own-vehicle check below, whose other-vehicle branch is the only place it
		// is applied to rlMatches.
		int matchesVisibility = View.VISIBLE;
		if (getItem(position).getSimilarityCategory() != null && !getItem(position).getSimilarityCategory().equalsIgnoreCase("")) {
			// Categories 1, 2 and 3 colour rlMatches green, yellow and red. Any other value, or
			// none, hides rlMatches but keeps its layout space.
			int similarityCategory = Integer.parseInt(getItem(position).getSimilarityCategory());	
			
			if (similarityCategory == 1) {

				// The exact-match icon needs both a vehicle id and a nat car code, and the code
				// must parse to natCarCode.
				if (getItem(position).getVehicleId() != null && !getItem(position).getVehicleId().equalsIgnoreCase("")
						&& getItem(position).getNatCarCode() != null && !getItem(position).getNatCarCode().equalsIgnoreCase("")) {
					if (Integer.parseInt(getItem(position).getNatCarCode()) == natCarCode) {
						holder.ivExactMatch.setVisibility(View.VISIBLE);
					} else {
						holder.ivExactMatch.setVisibility(View.GONE);
					}
				} else {
					holder.ivExactMatch.setVisibility(View.GONE);
				}

				holder.rlMatches.setBackgroundColor(context.getResources().getColor(R.color.onsale_green));
			} else if (similarityCategory == 2) {
				holder.ivExactMatch.setVisibility(View.GONE);
				holder.rlMatches.setBackgroundColor(context.getResources().getColor(R.color.onsale_yellow));

			} else if (similarityCategory == 3) {
				holder.ivExactMatch.setVisibility(View.GONE);
				holder.rlMatches.setBackgroundColor(context.getResources().getColor(R.color.onsale_red));

			} else {
				holder.ivExactMatch.setVisibility(View.GONE);
				matchesVisibility = View.INVISIBLE;
			}
		} else {
			holder.ivExactMatch.setVisibility(View.GONE);
			matchesVisibility = View.INVISIBLE;
		}
		if (getItem(position).getCompanyName() != null && !getItem(position).getCompanyName().equalsIgnoreCase("")) {
			holder.txtCompnyName.setText(getItem(position).getCompanyName());
		} else {
			holder.txtCompnyName.setText("");
		}
		// For the user's own vehicle this overrides the company name set above, blanks both prices
		// and hides the match, calendar and counter views.
		if ((getItem(position).getDataOrigin() != null && getItem(position).getDataOrigin()
				.equalsIgnoreCase(context.getString(R.string.str_ownvehicle)))) {
			holder.txtCompnyName.setText(context.getString(R.string.str_your_car));
			holder.llRow.setBackgroundResource(R.drawable.bg_your_car);
			holder.txtDiffPrice.setText("");
			holder.txtAskPrice.setText("");
			holder.rlMatches.setVisibility(View.INVISIBLE);
			holder.llCalenderView.setVisibility(View.INVISIBLE);
			holder.txtPriceHistoryCounter.setVisibility(View.INVISIBLE);
			convertView.setBackgroundColor(Color.BLACK);
		} else {
			// Recycled rows may have been used for the user's own vehicle, so everything that
			// branch hides is made visible again here, rlMatches unless its category hid it.
			holder.llRow.setBackgroundResource(R.color.bg_onsale_list_item);
			holder.rlMatches.setVisibility(matchesVisibility);
			holder.llCalenderView.setVisibility(View.VISIBLE);
			holder.txtPriceHistoryCounter.setVisibility(View.VISIBLE);

			// The counter shows the number of price history entries, or nothing when the list is
			// null or empty.
			if (getItem(position).getListPriceHistoryBean() != null && getItem(position).getListPriceHistoryBean().size() > 0) {

				holder.txtPriceHistoryCounter.setText(Integer.toString(getItem(position).getListPriceHistoryBean().size()));
			} else {
				holder.txtPriceHistoryCounter.setText("");
			}
		}

		// A newly inflated row gets its holder tag here; the recycled branch above reads it back
		// on later calls.
		convertView.setTag(holder);

		return convertView;
	}

	/**
	 * Caches the row's views so that recycled rows skip the findViewById lookups.
	 */
	class ViewHolder {
		private TextView txtDescription, txtCompnyName, txtDays, txtDate, txtMileage, txtAskPrice, txtDiffPrice, txtSpotPrice,
				txtPriceHistoryCounter;
		private RelativeLayout rlMatches, rlDaysLabel;
		private ImageView ivExactMatch;
		private LinearLayout llCalenderView, llRow;
	}

}
