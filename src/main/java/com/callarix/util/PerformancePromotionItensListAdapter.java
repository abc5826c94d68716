/*
 * Turns a list of PromotionItem into promotion_row_item rows, each with a square image loaded from
 * the item's image URL ahead of the title. A row's views are built once, kept in a ViewHolder
 * stored as the view tag, and refilled whenever the row is reused. getItem and getItemId both
 * return the position, not the item.
 */
package com.callarix.util;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import ar.com.callarix.R;

import com.callarix.comm.PromotionItem;
import com.loopj.android.image.SmartImageView;

import java.util.List;

public class PerformancePromotionItensListAdapter extends BaseAdapter {
	private List<PromotionItem> mData;

	private Activity mActivity;
	private MPrefs prefs;

	public PerformancePromotionItensListAdapter(List<PromotionItem> data, Activity act) {
		mData = data;
		mActivity = act;
		// One MPrefs instance serves every row's title font.
		prefs = new MPrefs(act);
	}

	@Override
	public int getCount() {
		// mData must not be null; its size is the row count.
		return mData.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the boxed position, not the PromotionItem.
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
			// It is inflated with no parent, so the layout root's own layout params are not
			// applied.
			rowView = mActivity.getLayoutInflater().inflate(R.layout.promotion_row_item, null);
			// configure view holder
			ViewHolder viewHolder = new ViewHolder();
			// the image goes first in the row, a 60dp square
			int size = (int) (60 * mActivity.getResources().getDisplayMetrics().density + .5f);
			// The size above rounds dp to pixels: density 1.5 gives (int)(90 + 0.5) = 90, and
			// density 1.33 gives (int)(79.8 + 0.5) = 80.
			viewHolder.promotionImage = new SmartImageView(mActivity);
			// For the addView below, the row root must be a LinearLayout, and index 0 places the
			// image before the layout's own children.
			viewHolder.promotionImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
			((LinearLayout) rowView).addView(viewHolder.promotionImage, 0, new LinearLayout.LayoutParams(size, size));
			viewHolder.promotionTitle = (TextView) rowView.findViewById(R.id.promotionTitle);
			rowView.setTag(viewHolder);
		}

		// fill data
		ViewHolder holder = (ViewHolder) rowView.getTag();
		// The font is applied on every fill, reused rows included.
		prefs.setFont(holder.promotionTitle, true);
		PromotionItem item = mData.get(position);
		holder.promotionImage.setImageUrl(item.getImageURL());
		holder.promotionTitle.setText(item.getTitle());

		return rowView;
	}

	/**
	 * Caches one row's views so that reuse skips the lookups.
	 */
	class ViewHolder {
		public SmartImageView promotionImage;
		public TextView promotionTitle;
	}
}
