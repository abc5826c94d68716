package com.callarix.util;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import ar.com.callarix.R;

import java.util.ArrayList;

public class Util {

	/**
	 * Upper-cases the first letter of each word and lower-cases the rest, e.g. "JUAN PEREZ" gives
	 * "Juan Perez".
	 */
	public static String capitalize(String text) {
		char[] chars = text.toLowerCase().toCharArray();
		boolean wordStart = true;
		for (int i = 0; i < chars.length; i++) {
			if (Character.isWhitespace(chars[i])) {
				wordStart = true;
			} else if (wordStart) {
				chars[i] = Character.toUpperCase(chars[i]);
				wordStart = false;
			}
		}
		return new String(chars);
	}

	/**
	 * An amount such as "$ 12,50" shows in tvBalance; any other text (a message from the server)
	 * shows in tvBalanceAlternate instead. The unused view is hidden.
	 */
	public static void displayBalance(String balance, TextView tvBalance, TextView tvBalanceAlternate) {
		if (balance.contains("$")) {
			tvBalance.setText(balance);
			tvBalance.setVisibility(View.VISIBLE);
			tvBalanceAlternate.setVisibility(View.GONE);
		} else {
			tvBalanceAlternate.setText(balance);
			tvBalanceAlternate.setVisibility(View.VISIBLE);
			tvBalance.setVisibility(View.GONE);
		}
	}

	/**
	 * Sets the text and bold font of the screen's header, the TextView tvHeader.
	 */
	public static void setupHeaderText(Activity activity, String text) {
		TextView tvHeader = (TextView) activity.findViewById(R.id.tvHeader);
		new MPrefs(activity).setFont(tvHeader, true);
		tvHeader.setText(text);
	}

	/**
	 * All views under root, at any depth, whose tag equals the given one.
	 */
	public static ArrayList<View> getViewsByTag(ViewGroup root, String tag) {
		ArrayList<View> views = new ArrayList<View>();
		for (int i = 0; i < root.getChildCount(); i++) {
			View child = root.getChildAt(i);
			if (child instanceof ViewGroup) {
				views.addAll(getViewsByTag((ViewGroup) child, tag));
			}
			if (tag.equals(child.getTag())) {
				views.add(child);
			}
		}
		return views;
	}

	/**
	 * Gives a ListView inside a ScrollView the height of all its rows and dividers, so it shows
	 * every row without scrolling of its own. Must run after setAdapter.
	 */
	public static void setListViewHeightBasedOnChildren(ListView listView) {
		ListAdapter adapter = listView.getAdapter();
		int totalHeight = 0;
		for (int i = 0; i < adapter.getCount(); i++) {
			View item = adapter.getView(i, null, listView);
			item.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
			// one divider between each two rows
			if (i > 0) {
				totalHeight += listView.getDividerHeight();
			}
			totalHeight += item.getMeasuredHeight();
		}
		ViewGroup.LayoutParams params = listView.getLayoutParams();
		params.height = totalHeight;
		listView.setLayoutParams(params);
		listView.requestLayout();
	}
}
