/*
 * Shows plan-change options. onCreate starts a GetPlanListTask, sets fonts, schedules a scroll to
 * the top, and builds an auto-advancing banner in a ViewFlipper with two paging dots. The plan
 * list arrives later through handlePlanList, which fills the ListView with a
 * PerformancePlanListAdapter, and tapping any row opens PlanPerPriceListScreen. DoAutoFlipping
 * advances the banner every two seconds until stopFlipping is called by the first touch on the
 * flipper or by onDestroy. Swipes go to a SwipeHandler that is given the same flipper, dots and
 * drawables.
 */
package com.callarix;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import ar.com.callarix.R;

import com.callarix.async.GetPlanListTask;
import com.callarix.async.PlanListListener;
import com.callarix.comm.PlanItem;
import com.callarix.comm.SnitchUtils;
import com.callarix.util.MPrefs;
import com.callarix.util.PerformancePlanListAdapter;
import com.callarix.util.SwipeHandler;
import com.callarix.util.Util;

import java.util.ArrayList;
import java.util.List;

public class CambiarMiPlanScreen extends MasterActivity implements PlanListListener {

	private TextView tvPlanesMasConvenientes;

	private List<PlanItem> planItens;

	private ListView planList;

	private ScrollView scrollView;

	private ViewFlipper flippy = null;

	/**
	 * Created in makeFlipper, which onCreate always runs, so onDestroy can call stopFlipping on it
	 * without a null check.
	 */
	private DoAutoFlipping autoflip = null;

	private TextView tvCambiarMiPlanHeader;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		SnitchUtils.trackView("Cambiar mi plan");

		setContentView(R.layout.cambiar_mi_plan);

		MPrefs mp = new MPrefs(this);

		// The list is made when GetPlanListTask hands the plans to handlePlanList.
		GetPlanListTask task = new GetPlanListTask(this);
		task.setContext(this);
		task.execute();

		makeUI(mp);

		makeFlipper();

	}

	@Override
	public void onDestroy() {
		autoflip.stopFlipping();
		super.onDestroy();
	}

	@Override
	public void handlePlanList(List<PlanItem> planList) {
		planItens = planList;
		// A new MPrefs is created here because the one made in onCreate is local to that method.
		makeListView(new MPrefs(this));
	}

	private void makeListView(MPrefs mp) {
		planList = (ListView) findViewById(R.id.cambiarMiPlanScreenPlanList);

		PerformancePlanListAdapter adapter = new PerformancePlanListAdapter(
				planItens, this, mp);
		planList.setAdapter(adapter);
		Util.setListViewHeightBasedOnChildren(planList);

		// Every row opens the same screen, and neither the position nor the id is put in the
		// Intent.
		planList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> rootView, View view,
					int position, long id) {

				Intent i = new Intent(CambiarMiPlanScreen.this,
						PlanPerPriceListScreen.class);
				startActivity(i);

			}
		});

	}

	private void makeUI(MPrefs mp) {

		scrollView = (ScrollView) findViewById(R.id.scrollView);
		// The scroll runs once, 500 ms after makeUI, on the UI thread through the view's message
		// queue.
		scrollView.postDelayed(new Runnable() { // delay needed

			@Override
			public void run() {
				scrollView.scrollTo(0, 0); // zero on top

			}
		}, 500); // time

		tvPlanesMasConvenientes = (TextView) findViewById(R.id.tvPlanesMasConvenientes);
		mp.setFont(tvPlanesMasConvenientes, true);

		tvCambiarMiPlanHeader = (TextView) findViewById(R.id.tvCambiarMiPlanHeader);
		mp.setFont(tvCambiarMiPlanHeader, true);
	}

	private void makeFlipper() {

		flippy = (ViewFlipper) findViewById(R.id.flip);

		// The dot order must match the flipper's children, because DoAutoFlipping highlights dot i
		// as it steps to child i.
		ArrayList<ImageView> myDots = new ArrayList<ImageView>();
		myDots.add((ImageView) findViewById(R.id.paging_dot0));
		myDots.add((ImageView) findViewById(R.id.paging_dot1));

		Drawable unselected = getResources().getDrawable(R.drawable.paging_dot);
		Drawable selected = getResources().getDrawable(
				R.drawable.paging_dot_selected);

		autoflip = new DoAutoFlipping();
		autoflip.setDots(myDots, unselected, selected);
		// It loops until a touch or onDestroy, so from API 11 (one task at a time by default) it gets
		// a pool thread of its own, or it would hold back every later task, such as the plan list's.
		if (Build.VERSION.SDK_INT >= 11)
			autoflip.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		else
			autoflip.execute();

		final GestureDetector gestureDetector = new GestureDetector(
				new SwipeHandler(flippy, myDots, unselected, selected));
		flippy.setOnTouchListener(new View.OnTouchListener() {

			// Any touch stops auto-flipping for the rest of this activity's life, since nothing
			// sets isFlipping back to true.
			public boolean onTouch(View v, MotionEvent event) {
				// If detected some touch by user then stop auto flipping
				autoflip.stopFlipping();
				if (gestureDetector.onTouchEvent(event)) {
					return false;
				} else
					return true;
			}
		});
	}

	/**
	 * Background loop that keeps the banner and the dots in step. current is the index of the
	 * highlighted dot and is changed only inside the Runnable posted to the UI thread.
	 */
	private class DoAutoFlipping extends AsyncTask<Void, Void, Void> {

		private ArrayList<ImageView> myDots;

		private Drawable unselected;

		private Drawable selected;

		private boolean isFlipping = true;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		private int current = 0;

		public void setDots(ArrayList<ImageView> dots, Drawable unsel,
				Drawable sel) {
			this.myDots = dots;
			unselected = unsel;
			selected = sel;
		}

		public void stopFlipping() {
			isFlipping = false;
		}

		@Override
		protected Void doInBackground(Void... v) {

			while (true) {
				try {
					// The stop flag is checked after each sleep, so a stop made during the wait
					// ends the task before another flip. An interrupted sleep simply moves on to
					// that check.
					Thread.sleep(2000);
				} catch (Exception exe) {
				}

				if (!isFlipping)
					return null;

				runOnUiThread(new Runnable() {

					@Override
					public void run() {

						flippy.showNext();
						// Advances the highlighted dot and wraps to 0 after the last one. With two
						// dots, current 0 moves the highlight to dot 1, and current 1 clears dot 1
						// and reselects dot 0.
						if (current < myDots.size() - 1) {
							myDots.get(current).setImageDrawable(unselected);
							myDots.get(current + 1).setImageDrawable(selected);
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
