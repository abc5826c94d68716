/*
 * Lists payment places using FAQItem entries, showing only each entry's title in the
 * lugares_de_pago_row layout; the description is never displayed. Rows are reused when the list
 * passes a convertView, and only the title text is set again.
 */
package com.callarix.tma.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import ar.com.callarix.R;

public class LugaresDePagoListAdapter extends ArrayAdapter<FAQItem> {

	public LugaresDePagoListAdapter(Context context) {
		// Resource id 0 is passed because getView inflates its own layout.
		super(context, 0);
	}

	public View getView(final int position, View convertView, ViewGroup parent) {

		View resultView = convertView;
		final FAQItem item = getItem(position);
		int layoutToInflate = R.layout.lugares_de_pago_row;
		
		if (resultView == null) {
			LayoutInflater inflater = LayoutInflater.from(getContext());
			resultView = inflater.inflate(layoutToInflate, null);
		}
		
		final TextView textViewTitle = (TextView) resultView.findViewById(R.id.title);
		textViewTitle.setText(item.title);
		
		return resultView;
	}

	public static class ViewHolder {
		public final TextView textHolder;
		public final ImageView imageHolder;

		public ViewHolder(TextView text, ImageView image, TextView answer) {
			textHolder = text;
			imageHolder = image;
		}
	}

}
