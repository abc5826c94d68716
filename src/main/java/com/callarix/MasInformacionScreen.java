/*
 * Shows the more-information screen. Two buttons open external web pages through ACTION_VIEW
 * intents and log each link, and a ViewFlipper advances its pages by itself every two seconds with
 * matching paging dots. The auto-flip is an AsyncTask loop that sleeps off the UI thread and posts
 * each flip back to it. A touch on the flipper or onDestroy stops it, after which swipes handled
 * by SwipeHandler move the pages. autoflip is set only in setupFlipper, called from onCreate,
 * which onDestroy relies on.
 */
package com.callarix;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import ar.com.callarix.R;

import com.teldenex.snitch.Event;
import com.teldenex.snitch.Snitch;
import com.callarix.comm.ServerCommands;
import com.callarix.comm.SnitchUtils;
import com.callarix.util.MPrefs;
import com.callarix.util.SwipeHandler;

import java.util.ArrayList;

public class MasInformacionScreen extends MasterActivity {

	public static final String TAG = "MasInformacionScreen";
	private ViewFlipper flippy = null;
	private DoAutoFlipping autoflip = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mas_informacion);
		SnitchUtils.trackView("Mas informacion");
		this.initMenu(this, MenuFragment.MenuListFragment.ActiveScreen.MAS_INFORMACION);
		setupXmlElements();
	}

	private void setupXmlElements() {
		MPrefs mp = new MPrefs(this);
		mp.setFont((TextView)findViewById(R.id.tvMasInformacion), true);
		mp.setFont((TextView)findViewById(R.id.tvWebBtn), true);
		mp.setFont((TextView)findViewById(R.id.tvSupportBtn), true);
		findViewById(R.id.tvWebBtn).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				launchWebsiteMovistar();
			}
		});
		findViewById(R.id.tvSupportBtn).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				launchWebsiteSupport();
			}
		});

		setupFlipper();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onDestroy() {
		// Stops the loop, so the background task ends after its current sleep instead of posting
		// flips to a destroyed screen.
		autoflip.stopFlipping();
		super.onDestroy();
	}
	// instrumentation code
	public void trackLink(String url) {
		Snitch.getInstance().trackEvent("OutboundLink", "AdditionalLinks", url, 0D, Event.EventStatus.SUCCESS, Event.EventOrigin.UI);
	}
	private void launchWebsiteMovistar() {
		String url = "http://www.callarix.com.ar";
		trackLink(url);
		Intent i = new Intent(Intent.ACTION_VIEW);
		i.setData(Uri.parse(url));
		startActivity(i);
	}
	private void launchWebsiteSupport() {
		String url = ServerCommands.getInstance().URL_SUPPORT_AND_EQUIPMENT;
		trackLink(url);
		Intent i = new Intent(Intent.ACTION_VIEW);
		i.setData(Uri.parse(ServerCommands.getInstance().URL_SUPPORT_AND_EQUIPMENT));
		startActivity(i);
	}

	private void setupFlipper() {
		flippy = (ViewFlipper)findViewById(R.id.flip); 

		// The dot order must match the flipper's child order, since current indexes the dot that
		// marks the page shown.
		ArrayList<ImageView> myDots = new ArrayList<ImageView>();
		myDots.add((ImageView)findViewById(R.id.paging_dot0));
		myDots.add((ImageView)findViewById(R.id.paging_dot1));

		Drawable unselected = getResources().getDrawable(R.drawable.paging_dot);
		Drawable selected = getResources().getDrawable(R.drawable.paging_dot_selected);

		autoflip = new DoAutoFlipping();
		autoflip.setDots(myDots, unselected, selected);
		// It loops until a touch or onDestroy, so from API 11 (one task at a time by default) it
		// gets a pool thread of its own, or it would hold back every later task.
		if (Build.VERSION.SDK_INT >= 11)
			autoflip.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		else
			autoflip.execute();

		// SwipeHandler gets the same dot list and drawables as the auto-flip task.
		final GestureDetector gestureDetector = new GestureDetector(new SwipeHandler(flippy, myDots, unselected, selected));

		// Any touch stops automatic flipping for good, since nothing restarts the task.
		flippy.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				autoflip.stopFlipping();
				return !gestureDetector.onTouchEvent(event);
			}
		});
	}

	private class DoAutoFlipping extends AsyncTask<Void, Void, Void> {

		/**
		 * Read by the background loop and written from the UI thread by stopFlipping.
		 */
		boolean isFlipping = true;
		ArrayList<ImageView> myDots;
		Drawable unselected;
		Drawable selected;
		/**
		 * Index of the selected dot, changed only inside runnables that run on the UI thread.
		 */
		int current = 0;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		public void setDots(ArrayList<ImageView> dots, Drawable unsel, Drawable sel) {
			myDots = dots;
			unselected = unsel;
			selected = sel;
		}

		public void stopFlipping() {
			isFlipping = false;
		}

		@Override
		protected Void doInBackground(Void... v) {
			// It sleeps first and checks the flag afterwards, so a stop can take up to two seconds
			// to end the task but no flip is posted once stopped. Interruptions of the sleep are
			// ignored.
			while (true) {
				try {
					Thread.sleep(2000);
				} catch(Exception e) {
				}
				if (!isFlipping) return null;
				runOnUiThread(new Runnable() {
					public void run() {
						flippy.showNext();
						// With two dots, current 0 moves the selection to dot 1. Then current 1
						// wraps the selection back to dot 0, matching showNext wrapping from the
						// last page to the first.
						if(current < myDots.size()-1) {
							myDots.get(current).setImageDrawable(unselected);
							myDots.get(current+1).setImageDrawable(selected);
							current++;
						} else {
							myDots.get(current).setImageDrawable(unselected);
							current = 0;
							myDots.get(current).setImageDrawable(selected);
						}
					}
				});
			}
		}

		@Override
		protected void onPostExecute(Void v) {
			super.onPostExecute(null);
		}
	}
}
