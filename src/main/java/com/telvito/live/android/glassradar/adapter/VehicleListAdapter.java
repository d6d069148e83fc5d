/*
 * Builds the display text for each vehicle row from a VehicleBean, choosing how that text is laid
 * out by the screen name stored in Preferences. The VRM search screen gets a one-line,
 * comma-separated summary, the search tree screen gets a multi-line block, and any other screen
 * gets an empty string. Row views are recycled through a holder kept in the view's tag, so the
 * TextView is looked up by id only once per inflated row.
 */
package com.telvito.live.android.glassradar.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.telvito.live.android.glassradar.R;
import com.telvito.live.android.glassradar.beans.VehicleBean;
import com.telvito.live.android.glassradar.utils.AppConstants;
import com.telvito.live.android.glassradar.utils.Preferences;
import com.telvito.live.android.glassradar.utils.Utils;

import java.util.ArrayList;

public class VehicleListAdapter extends ArrayAdapter<VehicleBean> {

	private Activity mActivity;
	private int mResourceId;

	class VehicleViewHolder {
		private TextView txtDescription;
	}

	public VehicleListAdapter(Activity activity, int resource, ArrayList<VehicleBean> list) {
		super(activity, resource, list);
		mActivity = activity;
		mResourceId = resource;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		VehicleViewHolder vehicleViewHolder;
		// A null convertView means there is no recycled row; the layout is inflated without
		// attaching it to parent, since the list attaches it, and its TextView is found once and
		// cached in a new holder.
		if (convertView == null) {
			convertView = mActivity.getLayoutInflater().inflate(mResourceId,
					parent, false);

			vehicleViewHolder = new VehicleViewHolder();
			vehicleViewHolder.txtDescription = (TextView) convertView
					.findViewById(R.id.txtVehicleDescription);
		} else {
			// A recycled row carries the holder that an earlier call stored with setTag at the end
			// of getView.
			vehicleViewHolder = (VehicleViewHolder) convertView.getTag();
		}

		String desc = "";
		if (Preferences.getScreenName().equalsIgnoreCase(
				AppConstants.SCREENS.VRM_SEARCH_SCREEN)) {
			// The stored start date is deserialized and then reformatted as month and year.
			if (getItem(position).getStartDate() != null && !getItem(position).getStartDate().equalsIgnoreCase("")) {
				desc = Utils.getFormatedDate(
						Utils.deserializeDate(getItem(position).getStartDate()), "MM-yyyy");
			}
			
			// Each present field is appended after a comma and space, except the first one found,
			// which starts the text with no separator. For example, no start date, make Ford, no
			// description, engine capacity 1600 and body type Saloon give "Ford, 1600 cc, Saloon".
			if (getItem(position).getMake() != null && !getItem(position).getMake().equalsIgnoreCase("") )
			{
				if(!desc.equalsIgnoreCase(""))
					desc += ", " + getItem(position).getMake();
				else
					desc = getItem(position).getMake();
			}
			if (getItem(position).getDescription() != null && !getItem(position).getDescription().equalsIgnoreCase(""))
			{
				if(!desc.equalsIgnoreCase(""))
					desc += ", " + getItem(position).getDescription();
				else
					desc = getItem(position).getDescription();
			}
			if (getItem(position).getEngineCapacity() != null && !getItem(position).getEngineCapacity().equalsIgnoreCase(""))
			{
				if(!desc.equalsIgnoreCase(""))
					desc += ", " + getItem(position).getEngineCapacity()+" cc";
				else
					desc = getItem(position).getEngineCapacity()+" cc";
			}
			if (getItem(position).getBodyType() != null && !getItem(position).getBodyType().equalsIgnoreCase(""))
			{
				if(!desc.equalsIgnoreCase(""))
					desc += ", " + getItem(position).getBodyType();
				else
					desc = getItem(position).getBodyType();
			}					
			
			
		} else if (Preferences.getScreenName().equalsIgnoreCase(
				AppConstants.SCREENS.SEARCH_TREE_SCREEN)) {
			if (getItem(position).getMake() != null && !getItem(position).getMake().equalsIgnoreCase(""))
				desc = getItem(position).getMake();
			
			if (getItem(position).getModel() != null && !getItem(position).getModel().equalsIgnoreCase(""))
			{
				if(!desc.equalsIgnoreCase(""))
					desc += ", " + getItem(position).getModel();
				else
					desc =  getItem(position).getModel();
			}			
			
			// A missing description, start date or door count still adds a newline, so later
			// fields stay on their own lines. For example, make Ford, model Focus, no description,
			// start 2010, end 2014 and 5 doors give "Ford, Focus", then an empty line, then "2010
			// 2014", then "5 doors".
			if (getItem(position).getDescription() != null && !getItem(position).getDescription().equalsIgnoreCase(""))
			{
				if(!desc.equalsIgnoreCase(""))
					desc +=  "\n" + getItem(position).getDescription();
				else
					desc = getItem(position).getDescription();
			}
			else
			{
				desc += "\n";
			}
			
			if (getItem(position).getStartDate() != null && !getItem(position).getStartDate().equalsIgnoreCase(""))
			{
				if(!desc.equalsIgnoreCase(""))
					desc +=  "\n" + getItem(position).getStartDate();
				else
					desc = getItem(position).getStartDate();
			}
			else
			{
				desc += "\n";
			}
			
			if (getItem(position).getEndDate() != null && !getItem(position).getEndDate().equalsIgnoreCase(""))
			{
				if(!desc.equalsIgnoreCase(""))
					desc +=  " " + getItem(position).getEndDate();
				else
					desc = getItem(position).getEndDate();
			}
			else
			{
				desc += "";
			}
			
			
			if (getItem(position).getDoors() != null && !getItem(position).getDoors().equalsIgnoreCase(""))
			{
				if(!desc.equalsIgnoreCase(""))
					desc +=  "\n" + getItem(position).getDoors() + " doors";
				else
					desc = getItem(position).getDoors() + " doors";
			}
			else
			{
				desc += "\n";
			}	
			// Power values are joined with slashes after a comma. " Power" is appended only after
			// the last entry, and only when that entry is past index 0 and non-empty, so
			// ["100","120"] gives "100/120 Power" while ["100"] gives just "100".
			if(getItem(position).getPower() != null && getItem(position).getPower().size()>0)
			{
				ArrayList<String> power =  getItem(position).getPower();
				if(!desc.equalsIgnoreCase(""))
					desc += ", ";
				for(int i=0;i< power.size();i++)
				{
					if(power.get(i)!=null && !power.get(i).equalsIgnoreCase(""))
					{
						if(i==0)					
							desc += power.get(i);
						else if(i > 0)
						{
							desc += "/"+power.get(i);
							if(i+1 == power.size())
								desc +=  " Power";
						}
					}										
				}			
			}
			
		}

		// For screens other than the two handled above, desc is still empty and the row shows no
		// text.
		vehicleViewHolder.txtDescription.setText(desc);

		convertView.setTag(vehicleViewHolder);
		return convertView;
	}

}
