package com.callarix.tma.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import ar.com.callarix.R;

/**
 * Rows of the navigation drawer: one icon and one title per DrawerMenuItem.
 */
public class NavigationDrawerAdapter extends ArrayAdapter<DrawerMenuItem> {

	public NavigationDrawerAdapter(Context context) {
		super(context, 0);
	}

	public View getView(final int position, View convertView, ViewGroup parent) {

		View resultView = convertView;
		final DrawerMenuItem item = getItem(position);

		// Recycled rows are reused; icon and title are both reset for this position.
		if (resultView == null) {
			LayoutInflater inflater = LayoutInflater.from(getContext());
			resultView = inflater.inflate(R.layout.drawer_list_item, parent, false);
		}

		((ImageView) resultView.findViewById(R.id.icon)).setImageResource(item.icon);
		((TextView) resultView.findViewById(R.id.title)).setText(item.title);

		return resultView;
	}

}
