/*
 * Shows a list of plans, each row with the plan title in bold and its description in the normal
 * font. Rows are recycled through convertView, and the two TextViews are cached in a ViewHolder
 * set as the row tag, so they are looked up only once per inflated row.
 */
package com.callarix.util;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import ar.com.callarix.R;

import com.callarix.comm.PlanItem;

import java.util.List;

public class PerformancePlanListAdapter extends BaseAdapter {
	private List<PlanItem> mData;
	
	private Activity mActivity;
	private MPrefs prefs;

	public PerformancePlanListAdapter(List<PlanItem> data, Activity act, MPrefs prefs) {
		mData = data;
		mActivity = act;
		this.prefs = prefs;
	}

	@Override
	public int getCount() {
		return mData.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position rather than the PlanItem.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View rowView = convertView; 
		// reuse views
        if (rowView == null) {
			// Only a new row is inflated and tagged; a recycled row already carries its
			// ViewHolder, which the getTag cast below relies on.
			rowView = mActivity.getLayoutInflater().inflate(R.layout.plan_row_item, null);
            // configure view holder
            ViewHolder viewHolder = new ViewHolder();
            viewHolder.planTitle = (TextView) rowView.findViewById(R.id.planTitle);
            viewHolder.planDescription = (TextView) rowView.findViewById(R.id.planDescription);
            rowView.setTag(viewHolder);
        }

        // fill data
        ViewHolder holder = (ViewHolder) rowView.getTag();
        // Fonts are applied on every bind, not just at inflation, so a recycled row keeps the
        // expected typefaces.
        prefs.setFont(holder.planTitle, true);
        prefs.setFont(holder.planDescription, false);
        PlanItem item = mData.get(position);
        holder.planTitle.setText(item.getPlanTitle());
        holder.planDescription.setText(item.getPlanDescription());
        
		return rowView;
	}

	  class ViewHolder {
	        public TextView planTitle;
	        public TextView planDescription;
	    }
}
