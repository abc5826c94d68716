/*
 * Shows FAQ entries as an accordion in which at most one answer is open at a time. The open row is
 * kept as a position in mSelectedPosition. A click toggles that position, logs each opening
 * through SnitchUtils and calls notifyDataSetChanged. Every visible row is then rebound, and
 * getView shows or hides each answer and sets the up or down arrow from that position.
 */
package com.callarix.tma.adapter;

import android.content.Context;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import ar.com.callarix.R;

import com.teldenex.snitch.Event;
import com.callarix.comm.SnitchUtils;

public class FAQListAdapter extends ArrayAdapter<FAQItem> {

	/**
	 * 999 marks that no answer is open; the click handler writes the same value back when it
	 * closes a row.
	 */
	private int mSelectedPosition = 999;

	public FAQListAdapter(Context context) {
		super(context, 0);
	}

	public View getView(final int position, View convertView, ViewGroup parent) {

		View resultView = convertView;
		final FAQItem item = getItem(position);
		int layoutToInflate = R.layout.faq_row;
		
		// Rows are recycled when convertView is given, so the title, listener, answer visibility
		// and arrow are all set again on each call.
		if (resultView == null) {
			LayoutInflater inflater = LayoutInflater.from(getContext());
			resultView = inflater.inflate(layoutToInflate, null);
		}
		
		final TextView textViewTitle = (TextView) resultView.findViewById(R.id.title);
		final TextView textViewAnswer = (TextView) resultView.findViewById(R.id.answer);
		final ImageView arrow = (ImageView)resultView.findViewById(R.id.arrow);
		textViewTitle.setText(item.title);
		
		resultView.setClickable(true);
		resultView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// The open state comes from the adapter field, not from the view, so a recycled
				// row cannot carry a stale state into a new position.
				if(getSelectedPosition()==position){
					// actualmente seleccionado -> se cierra
					setSelectedPosition(999);
					notifyDataSetChanged();
					textViewAnswer.setVisibility(View.GONE);
				}else{
					// actualmente cerrado -> se abre
					setSelectedPosition(position);
					textViewAnswer.setVisibility(View.VISIBLE);
					SnitchUtils.trackEvent("FAQ", "Click", item.title, 0, Event.EventStatus.SUCCESS);
					notifyDataSetChanged();
				}
				
			}
		});

		// The description is parsed as HTML, and LinkMovementMethod makes the links inside it
		// tappable.
		textViewAnswer.setText(Html.fromHtml(item.description));
		textViewAnswer.setMovementMethod(LinkMovementMethod.getInstance());
		if (mSelectedPosition == position) {
			
			textViewAnswer.setVisibility(View.VISIBLE);
			arrow.setImageResource(R.drawable.arrow_up_gray);
		}else{
			textViewAnswer.setVisibility(View.GONE);
			arrow.setImageResource(R.drawable.arrow_down_gray);
		}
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

	public void setSelectedPosition(int selectedPosition) {
		mSelectedPosition = selectedPosition;
	}

	public int getSelectedPosition() {
		return mSelectedPosition;
	}
}
