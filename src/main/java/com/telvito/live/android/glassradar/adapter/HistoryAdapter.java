/*
 * Binds each HistoryBean to a list row that shows the date and registration, the description, a
 * price with a pound sign and a post code. Rows are recycled through HistoryViewHolder, which is
 * kept as the row view's tag. Click listeners are attached once, when a row is inflated, and read
 * the row position from tags that every bind rewrites. The static isInEdit flag, reset to false by
 * the constructor, decides on each bind whether the delete icon or the whole row takes clicks. The
 * activity receives those clicks through HistoryClickInterface.
 */
package com.telvito.live.android.glassradar.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telvito.live.android.glassradar.R;
import com.telvito.live.android.glassradar.beans.HistoryBean;

import java.util.ArrayList;

public class HistoryAdapter extends ArrayAdapter<HistoryBean> {

	private String TAG = HistoryAdapter.class.getSimpleName();

	private Activity context;

	private int resource;
	private LayoutInflater inflater;
	private HistoryClickInterface historyClickInterface;

	/**
	 * Static, so every instance shares it and getView reads it on each call. A row only switches
	 * mode when getView runs again for it.
	 */
	public static boolean isInEdit = false;

	public HistoryAdapter(Activity context, int resource, ArrayList<HistoryBean> historyList,
			HistoryClickInterface historyClickInterface) {

		super(context, resource, historyList);
		this.context = context;
		this.resource = resource;
		this.historyClickInterface = historyClickInterface;
		this.isInEdit = false;
		inflater = LayoutInflater.from(context);

	}

	/**
	 * Inflates a row only when no recycled view is given; otherwise it reuses the holder from the
	 * view's tag. Every field is then rebound, so nothing from a previous item remains.
	 */
	public View getView(final int position, View convertView, ViewGroup parent) {
		HistoryViewHolder historyViewHolder = null;
		if (convertView == null) {

			convertView = inflater.inflate(resource, parent, false);
			historyViewHolder = new HistoryViewHolder();
			historyViewHolder.hsvListItem = (HorizontalScrollView) convertView.findViewById(R.id.hsvListItem);
			historyViewHolder.imgDelete = (ImageView) convertView.findViewById(R.id.imgDel);
			historyViewHolder.llListItem = (LinearLayout) convertView.findViewById(R.id.llListItem);
			historyViewHolder.txtHistoryDateTime = (TextView) convertView.findViewById(R.id.txtHistoryDateTime);
			historyViewHolder.txtHistoryDescription = (TextView) convertView.findViewById(R.id.txtHistoryDescription);
			historyViewHolder.txtPrice = (TextView) convertView.findViewById(R.id.txtPrice);
			historyViewHolder.txtPinCode = (TextView) convertView.findViewById(R.id.txtPinCode);

			// Consume touches so the row cannot be scrolled horizontally by hand
			historyViewHolder.hsvListItem.setOnTouchListener(new View.OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					return true;
				}
			});

			// This listener and the row listener below are created once per inflated row. They
			// read the position from the view tag set at each bind, not from the captured
			// position, which would be stale after recycling.
			historyViewHolder.imgDelete.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					historyClickInterface.OnDeleteClick(Integer.parseInt(v.getTag().toString()));
				}
			});

			historyViewHolder.llListItem.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					historyClickInterface.onRefreshClick(Integer.parseInt(v.getTag().toString()));
				}
			});

			// Sizes the clickable content to the display width, so it fills the screen inside the
			// horizontal scroll view.
			historyViewHolder.llListItem.setLayoutParams(new LinearLayout.LayoutParams(context.getWindowManager()
					.getDefaultDisplay().getWidth(), LinearLayout.LayoutParams.WRAP_CONTENT));

		} else {
			historyViewHolder = (HistoryViewHolder) convertView.getTag();

		}

		// In edit mode only the delete icon is shown and clickable. Otherwise only the row is
		// clickable and the icon is removed from the layout.
		if (isInEdit) {
			historyViewHolder.imgDelete.setVisibility(View.VISIBLE);
			historyViewHolder.llListItem.setClickable(false);
			historyViewHolder.imgDelete.setClickable(true);

		} else {
			historyViewHolder.llListItem.setClickable(true);
			historyViewHolder.imgDelete.setClickable(false);
			historyViewHolder.imgDelete.setVisibility(View.GONE);
		}

		// The date and registration share one text view: the date, or empty, comes first and then
		// " - " plus the registration. For example, date "12/03 10:00" and reg "AB12 CDE" give
		// "12/03 10:00 - AB12 CDE"; with no date the text becomes " - AB12 CDE".
		if (getItem(position).getDateTime() != null) {
			historyViewHolder.txtHistoryDateTime.setText(getItem(position).getDateTime());
		} else {
			historyViewHolder.txtHistoryDateTime.setText("");
		}

		if (getItem(position).getRegNo() != null) {
			historyViewHolder.txtHistoryDateTime.setText(historyViewHolder.txtHistoryDateTime.getText() + " - "
					+ getItem(position).getRegNo());
		} else {
			// Without a registration, the date text is only trimmed.
			historyViewHolder.txtHistoryDateTime.setText(historyViewHolder.txtHistoryDateTime.getText().toString()
					.trim());
		}

		if (getItem(position).getDescription() != null) {
			historyViewHolder.txtHistoryDescription.setText(getItem(position).getDescription());
		} else {
			historyViewHolder.txtHistoryDescription.setText("");
		}

		// A null price or exactly "0" shows "-"; any other string, such as "1500", shows as the
		// pound sign followed by it.
		if (getItem(position).getSpotPrice() != null && !getItem(position).getSpotPrice().equalsIgnoreCase("0")) {
			historyViewHolder.txtPrice.setText((context.getString(R.string.pound_sign)) + getItem(position).getSpotPrice());
		} else {
			historyViewHolder.txtPrice.setText("-");
		}

		if (getItem(position).getPostCode() != null) {
			historyViewHolder.txtPinCode.setText(getItem(position).getPostCode());

		} else {
			historyViewHolder.txtPinCode.setText("");
		}

		// Rewritten on every bind so that recycled rows report their current position to the click
		// listeners.
		historyViewHolder.llListItem.setTag(position);
		historyViewHolder.imgDelete.setTag(position);

		convertView.setTag(historyViewHolder);

		return convertView;
	}

	class HistoryViewHolder {
		private TextView txtHistoryDateTime, txtHistoryDescription, txtPrice, txtPinCode;
		private LinearLayout llListItem;
		private ImageView imgDelete;
		private HorizontalScrollView hsvListItem;
	}

	/**
	 * Callback for row actions. Both methods receive the adapter position parsed from the clicked
	 * view's tag.
	 */
	public interface HistoryClickInterface {

		void OnDeleteClick(int position);

		void onRefreshClick(int position);

	}

}
