/*
 * Binds each PriceHistoryBean to a row with a formatted date, a caption and a price with a pound
 * sign, showing "-" for any missing value. The row views are looked up again on every call and
 * kept in fields that all rows share.
 */
package com.telvito.live.android.glassradar.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.telvito.live.android.glassradar.R;
import com.telvito.live.android.glassradar.beans.PriceHistoryBean;
import com.telvito.live.android.glassradar.utils.Utils;

import java.util.ArrayList;

/**
 * 
 * Adapter Class to inflate layout for price history in Dealer Options
 * Screen
 * 
 **/
public class PriceHistoryAdapter extends ArrayAdapter<PriceHistoryBean> {

	private Context context;

	private int resource;
	private LayoutInflater inflater;
	/**
	 * Overwritten by each getView call, so these fields only refer to the row currently being
	 * bound.
	 */
	private TextView txtDate, txtCaption, txtPrice;

	public PriceHistoryAdapter(final Context context, final int resource, final ArrayList<PriceHistoryBean> priceHistoryList) {

		super(context, resource, priceHistoryList);
		this.context = context;
		this.resource = resource;
		inflater = LayoutInflater.from(context);

	}

	public View getView(final int position, View convertView, final ViewGroup parent) {

		if (convertView == null) {

			// Inflated without a parent, so this call does not apply the layout params from the
			// row's root element.
			convertView = inflater.inflate(resource, null);

		}

		txtDate = (TextView) convertView.findViewById(R.id.txtDate);
		txtCaption = (TextView) convertView.findViewById(R.id.txtCaption);
		txtPrice = (TextView) convertView.findViewById(R.id.txtPrice);

		if (getItem(position).getDate() != null) {

			// The stored date is deserialized first and then formatted as day-month-year.
			txtDate.setText(Utils.getFormatedDate(Utils.deserializeDate(getItem(position).getDate()), "dd-MM-yyyy"));

		} else {
			txtDate.setText("-");
		}

		if (getItem(position).getDescription() != null) {

			txtCaption.setText(getItem(position).getDescription());

		} else {
			txtCaption.setText("-");
		}

		if (getItem(position).getPrice() != null) {

			txtPrice.setText(context.getString(R.string.pound_sign) + getItem(position).getPrice());

		} else {
			txtPrice.setText("-");
		}

		return convertView;
	}

}
