/*
 * Supplies the buttons of the welcome screen, choosing a public or a full set by the access flag
 * given to the constructor. Labels come from a string-array resource and icons from a matching
 * drawable array. Both are read by the same position, so each icon array must be at least as long
 * as its label array. getView inflates a row, then setTextAndIcon fills in the label and icon for
 * that position.
 */
package com.callarix.tma.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import ar.com.callarix.R;

public class BienvenidosButtonsAdapter extends BaseAdapter {

	private Context mContext;
	private String[] mButtonsList;

	/**
	 * Icons for the full set, in the same order as the labels of bienvenidos_buttons_arr_all:
	 * position 0 gets bill and position 4 gets tecnical.
	 */
	private int[] allButtonsIds = new int[] { R.drawable.bill, R.drawable.place, R.drawable.qestion, R.drawable.forum,
			R.drawable.tecnical }; /* Despues de user/password */

	/**
	 * Icons for the public set, matched by position with the labels of
	 * bienvenidos_buttons_arr_public.
	 */
	private int[] publicButtonsIds = new int[] { R.drawable.place, R.drawable.forum };

	private boolean mPublicAccess;

	public BienvenidosButtonsAdapter(final Context context, boolean publicAccess) {
		this.mContext = context;
		mPublicAccess = publicAccess;

		mButtonsList = mPublicAccess ? mContext.getResources().getStringArray(R.array.bienvenidos_buttons_arr_public)
				: mContext.getResources().getStringArray(R.array.bienvenidos_buttons_arr_all);
	}

	@Override
	public int getCount() {
		return mButtonsList == null ? 0 : mButtonsList.length;
	}

	@Override
	public Object getItem(final int position) {
		return mButtonsList == null ? null : mButtonsList[position];
	}

	@Override
	public long getItemId(final int position) {
		// Every item reports id 0, so ids cannot tell rows apart.
		return 0;
	}

	private int getButtonIcon(final int position) {
		return mPublicAccess ? publicButtonsIds[position] : allButtonsIds[position];
	}

	/**
	 * Returns the current access level for this accessor.
	 * @return true for non-logged, false otherwise
	 */
	public boolean getAccessLevel() {
		return mPublicAccess;
	}

	@Override
	public View getView(final int position, View rowView, final ViewGroup parent) {

		final LayoutInflater inflater = LayoutInflater.from(mContext);

		// A new row is inflated on every call, and the recycled view passed in is ignored.
		rowView = inflater.inflate(R.layout.cell_bienvenido_button, parent, false);

		return setTextAndIcon(rowView, (String) getItem(position), getButtonIcon(position));
	}

	private View setTextAndIcon(final View view, String text, int resourceId) {
		TextView textTitle = (TextView) view.findViewById(R.id.textBienvenidosButton);
		textTitle.setText(text);
		ImageView imgIcon = (ImageView) view.findViewById(R.id.imageBienvenidosIcon);
		imgIcon.setImageDrawable(mContext.getResources().getDrawable(resourceId));
		return view;
	}

}
