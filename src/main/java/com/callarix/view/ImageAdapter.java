/*
 * Feeds CoverFlow. The count is the number of URLs, and getItem and getItemId both give the
 * position. Each getView builds a new SmartImageView that starts loading the URL at that position.
 */
package com.callarix.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import com.loopj.android.image.SmartImageView;

/**
 * One image per URL for the CoverFlow, each filling the banner.
 */
public class ImageAdapter extends BaseAdapter {
	private Context mContext;
	private String[] mImageUrls;

	public ImageAdapter(Context context, String[] imageUrls) {
		mContext = context;
		mImageUrls = imageUrls;
	}

	@Override
	public int getCount() {
		// mImageUrls must not be null.
		return mImageUrls.length;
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
		// convertView is ignored, so every call creates a new view and starts a new load.
		SmartImageView imageView = new SmartImageView(mContext);
		imageView.setImageUrl(mImageUrls[position]);
		imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		// Uses Gallery's own params type to match the parent the view is placed in.
		imageView.setLayoutParams(new Gallery.LayoutParams(Gallery.LayoutParams.MATCH_PARENT, Gallery.LayoutParams.MATCH_PARENT));
		return imageView;
	}
}
