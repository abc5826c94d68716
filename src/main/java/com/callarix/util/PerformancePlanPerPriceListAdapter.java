/*
 * Shows plans with a title, a monthly fee label and value, and an underlined read-more text, all
 * laid out from plan_per_price_row_item. It uses the same recycling scheme as the plain plan
 * adapter: the TextViews are found once per inflated row, cached in a ViewHolder tag, and refilled
 * on every getView.
 */
package com.callarix.util;

import android.app.Activity;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import ar.com.callarix.R;

import com.callarix.comm.PlanItem;

import java.util.List;

public class PerformancePlanPerPriceListAdapter extends BaseAdapter {
	private List<PlanItem> mData;

	private Activity mActivity;
	private MPrefs prefs;

	public PerformancePlanPerPriceListAdapter(List<PlanItem> data, Activity act, MPrefs prefs) {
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
			rowView = mActivity.getLayoutInflater().inflate(R.layout.plan_per_price_row_item, null);
			// configure view holder
			ViewHolder viewHolder = new ViewHolder();
			viewHolder.planTitle = (TextView) rowView.findViewById(R.id.planTitle);
			viewHolder.planLerMaisLink = (TextView) rowView.findViewById(R.id.planLerMaisLink);
			viewHolder.tvAbonoMensual = (TextView) rowView.findViewById(R.id.tvAbonoMensual);
			viewHolder.tvAbonoMensualValue = (TextView) rowView.findViewById(R.id.tvAbonoMensualValue);
			rowView.setTag(viewHolder);
		}

		// fill data
		ViewHolder holder = (ViewHolder) rowView.getTag();
		
		// Both labels are read from string resources on each bind; only the title and the fee
		// value vary from item to item.
		String leerMas = mActivity.getResources().getString(R.string.cambiar_mi_plan_leer_mas);
		String abonoMensual = mActivity.getResources().getString(R.string.cambiar_mi_plan_abono_mensual);
		
		prefs.setFont(holder.planTitle, true);
		prefs.setFont(holder.tvAbonoMensual, true);
		prefs.setFont(holder.tvAbonoMensualValue, true);
		
		PlanItem item = mData.get(position);
		holder.planTitle.setText(item.getPlanTitle());
		
		holder.tvAbonoMensual.setText(abonoMensual);
		
		// The fee is shown as a dollar sign followed by the item's text, so 1500 becomes $1500; no
		// number formatting is applied.
		holder.tvAbonoMensualValue.setText("$"+item.getAbonoMensual());
		// The read-more text is wrapped in markup so that Html.fromHtml underlines it, and it is
		// set to the normal font right after.
		holder.planLerMaisLink.setText(Html.fromHtml("<u>"+leerMas+"<\\u>"));
		prefs.setFont(holder.planLerMaisLink);

		return rowView;
	}

	class ViewHolder {
		public TextView planTitle;
		public TextView planLerMaisLink;
		public TextView tvAbonoMensual;
		public TextView tvAbonoMensualValue;
	}

}
