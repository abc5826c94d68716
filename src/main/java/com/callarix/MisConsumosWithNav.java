/*
 * Shows a usage screen: a header with the service total, a month spinner, and two tab buttons that
 * fill a table from one of the first two service summaries. onResume builds the screen from
 * ServerCommands.USAGE. Picking a month runs GetUsageForMonth, which fetches that month in the
 * background and, on success, rebuilds the same views from ServerCommands.USAGE_MONTH on the UI
 * thread. Each build rewires both tab listeners to the usage it was given and clicks the left tab,
 * so the table starts on summary 0. The spinner is wired once per activity instance, guarded by
 * spinnerSet.
 */
package com.callarix;

import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import ar.com.callarix.R;

import com.teldenex.snitch.Snitch;
import com.callarix.async.ApiTask;
import com.callarix.comm.ServerCommands;
import com.callarix.comm.ServiceDate;
import com.callarix.comm.ServiceSummary;
import com.callarix.comm.SnitchUtils;
import com.callarix.comm.SummaryDetail;
import com.callarix.comm.SummarySection;
import com.callarix.comm.Usage;
import com.callarix.util.MPrefs;

import java.util.ArrayList;
import java.util.Hashtable;

public class MisConsumosWithNav extends SideNavActivity {
	public static final String TAG = MisConsumosWithNav.class.getSimpleName();

	public static final int textColorBlueDark = Color.rgb(0, 92, 132);
	public static final int textColorWhite = Color.rgb(255, 255, 255);
	public static final int tabButtonColorLightGray = Color
			.rgb(121, 121, 123);
	private Button btnTabLeft = null;
	private Button btnTabRight = null;
	private LinearLayout llHistoryTable = null;
	/**
	 * Set on the first build so that later builds, from onResume or from a finished month request,
	 * reuse the spinner's adapter and listener instead of adding every month label again.
	 */
	private boolean spinnerSet = false;
	/**
	 * Maps each spinner label to the value sent to usageForMonth and is filled once. A repeated
	 * label keeps the last value, and as a Hashtable it throws on a null label or value.
	 */
	private Hashtable<String, String> labelToValueTable = new Hashtable<String, String>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		SnitchUtils.trackView("Mis consumos");
		
		initActiveScreen(ActiveScreen.MIS_CONSUMOS);
		setContentView(R.layout.mis_consumos_screen);
	}

	@Override
	public void onResume() {
		super.onResume();

		// Every resume rebuilds from the current-period usage, so a month picked earlier is
		// replaced by the default data when the user comes back.
		setupXmlElements(ServerCommands.USAGE, mSlidingMenu.getContent());
	}

	/**
	 * Binds one usage result to the views under view. The tab listeners created here capture that
	 * usage until the next call replaces them.
	 */
	private void setupXmlElements(final Usage usage, final View view) {

		MPrefs mp = new MPrefs(this);
		mp.setFont((TextView) view.findViewById(R.id.tvMisConsumosHeader), true);
		mp.setFont((TextView) view.findViewById(R.id.tvTotalAmountText), true);
		mp.setFont((TextView) view.findViewById(R.id.tvTotalBalance), true);
		mp.setFont((TextView) view.findViewById(R.id.tvClarifications), true);

		llHistoryTable = (LinearLayout) view.findViewById(R.id.llHistoryTable);
		((TextView) view.findViewById(R.id.tvTotalBalance)).setText(usage
				.getUsageInfo().getServiceTotal());

		final Spinner spinnerLine = (Spinner) view
				.findViewById(R.id.spinnerLine);

		if (!spinnerSet) {
			spinnerSet = true;
			// Create an ArrayAdapter using the string array and a default
			// spinner layout
			ArrayAdapter<CharSequence> adapter = new ArrayAdapter<CharSequence>(
					this, R.layout.simple_spinner_item);
			// Specify the layout to use when the list of choices appears
			adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			// Apply the adapter to the spinner

			for (ServiceDate sd : usage.getUsageInfo().getServiceDates()) {
				labelToValueTable.put(sd.getLabel(), sd.getValue());
				adapter.add(sd.getLabel());
			}
			spinnerLine.setAdapter(adapter);
			spinnerLine
					.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

						@Override
						public void onItemSelected(AdapterView<?> parent,
								View selectedView, int position, long id) {

							final Spinner spinnerLine = (Spinner) view
									.findViewById(R.id.spinnerLine);
							// The selected label is turned back into a request value through
							// labelToValueTable, so a label missing from the table would send
							// null.
							String selectedYearMonth = spinnerLine
									.getSelectedItem().toString();

							GetUsageForMonth task = new GetUsageForMonth();
							task.setContext(MisConsumosWithNav.this);
							task.execute(new String[] { labelToValueTable
									.get(selectedYearMonth) });
						}

						@Override
						public void onNothingSelected(AdapterView<?> parent) {
						}
					});
		}
		btnTabLeft = (Button) view.findViewById(R.id.btnTabLeft);
		mp.setFont(btnTabLeft, true);
		btnTabLeft.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				System.err.println("btnTabLeft in click");
				MPrefs mp = new MPrefs(MisConsumosWithNav.this);
				// The left tab shows summary 0 and becomes the active tab, with dark blue bold
				// text on white, while the right tab is greyed. The active tab gets a bottom
				// margin of 0 and the inactive one 10.
				populateTab(llHistoryTable, usage.getUsageInfo()
						.getServiceSummaries(), 0);

				btnTabLeft.setTextColor(textColorBlueDark);
				mp.setFont(btnTabLeft, true);
				btnTabLeft.setBackgroundColor(textColorWhite);

				LinearLayout.LayoutParams params1 = (LinearLayout.LayoutParams) btnTabLeft
						.getLayoutParams();

				// Pixels, pixels, pixels and pixels, in that order.
				params1.setMargins(10, 10, 0, 0);
				btnTabLeft.setLayoutParams(params1);

				btnTabRight.setTextColor(textColorWhite);
				mp.setFont(btnTabRight, false);
				btnTabRight.setBackgroundColor(tabButtonColorLightGray);

				LinearLayout.LayoutParams params2 = (LinearLayout.LayoutParams) btnTabRight
						.getLayoutParams();

				params2.setMargins(10, 10, 10, 10);
				btnTabRight.setLayoutParams(params2);
			}
		});

		btnTabRight = (Button) view.findViewById(R.id.btnTabRight);
		mp.setFont(btnTabRight, false);
		btnTabRight.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				System.err.println("btnTabRight in click");
				MPrefs mp = new MPrefs(MisConsumosWithNav.this);
				// Mirror of the left tab: summary 1 is shown, and the styling and bottom margins
				// trade places.
				populateTab(llHistoryTable, usage.getUsageInfo()
						.getServiceSummaries(), 1);
				btnTabLeft.setTextColor(textColorWhite);
				mp.setFont(btnTabLeft, false);
				btnTabLeft.setBackgroundColor(tabButtonColorLightGray);
				LinearLayout.LayoutParams params1 = (LinearLayout.LayoutParams) btnTabLeft
						.getLayoutParams();

				// Pixels, pixels, pixels and pixels, in that order.
				params1.setMargins(10, 10, 0, 10);
				btnTabLeft.setLayoutParams(params1);
				btnTabRight.setTextColor(textColorBlueDark);

				mp.setFont(btnTabRight, true);
				btnTabRight.setBackgroundColor(textColorWhite);

				LinearLayout.LayoutParams params2 = (LinearLayout.LayoutParams) btnTabRight
						.getLayoutParams();

				params2.setMargins(10, 10, 10, 0);
				btnTabRight.setLayoutParams(params2);
			}
		});

		System.err.println("clicking btnTabLeft");
		// This click must come after btnTabRight is assigned, because the left listener styles it.
		// On the first build an earlier click would reach a null field.
		btnTabLeft.performClick();
	}

	private void populateTab(LinearLayout ll,
			ArrayList<ServiceSummary> serviceSummaries, int tabIndex) {

		// A null or empty list leaves the table's existing rows in place.
		if (serviceSummaries != null && serviceSummaries.size() > 0) {

			MPrefs mp = new MPrefs(this);
			// Rows are cleared before the index check. So with one summary and tabIndex 1, the
			// table ends up empty.
			ll.removeAllViews();
			LayoutInflater inflater = getLayoutInflater();

			Log.d("SERVICE_SUMMARY_SIZE", serviceSummaries.size() + " "
					+ tabIndex);

			if (serviceSummaries.size() > tabIndex) {
				ServiceSummary ss = serviceSummaries.get(tabIndex);

				ArrayList<SummarySection> sections = ss.getSections();
				View row;
				// Adds one row per detail across all sections, in order, with name, quantity,
				// amount and subtotal in the four columns. Section boundaries are not marked.
				for (SummarySection section : sections) {
					for (SummaryDetail detail : section.getDetails()) {
						row = inflater.inflate(R.layout.mis_consumos_row, ll,
								false);
						TextView tv = (TextView) row.findViewById(R.id.tvCol1);
						mp.setFont(tv, false);
						tv.setText(detail.getDetailName());

						tv = (TextView) row.findViewById(R.id.tvCol2);
						mp.setFont(tv, true);
						tv.setText(detail.getQuantity());

						tv = (TextView) row.findViewById(R.id.tvCol3);
						mp.setFont(tv, true);
						tv.setText(detail.getAmount());

						tv = (TextView) row.findViewById(R.id.tvCol4);
						mp.setFont(tv, true);
						tv.setText(detail.getSubtotal());
						ll.addView(row);
					}
				}

				// The total row depends on there being sections, not details. Sections with no
				// details still produce a "Total <name>" row showing ss.getTotal() in the last
				// column.
				if (sections.size() > 0) {
					// add a summary row
					row = inflater.inflate(R.layout.mis_consumos_row, ll, false);
					TextView tv = (TextView) row.findViewById(R.id.tvCol1);
					mp.setFont(tv, true);
					tv.setText("Total " + ss.getName());

					tv = (TextView) row.findViewById(R.id.tvCol2);
					tv.setText("");

					tv = (TextView) row.findViewById(R.id.tvCol3);
					tv.setText("");

					tv = (TextView) row.findViewById(R.id.tvCol4);
					mp.setFont(tv, true);
					tv.setText(ss.getTotal());

					ll.addView(row);
				}

				ll.invalidate();
			}

		}

	}

	/**
	 * Takes one value from labelToValueTable and makes the request in doInBackground. Every view
	 * change, whether the rebuild or a toast, is posted with runOnUiThread.
	 */
	public class GetUsageForMonth extends ApiTask<String, Void, Void> {
		@Override
		protected Void doInBackground(String... dates) {

			Snitch.getInstance().trackView("Billing Period Picker");

			if (dates.length > 0) {
				if (ServerCommands.getInstance()
						.usageForMonth(dates[0]).isError()) {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(MisConsumosWithNav.this,
									"Monthly usage not avaiable right now!", Toast.LENGTH_SHORT)
							.show();
						}

					});
				} else {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// Rebuilds from the fetched month. spinnerSet keeps the spinner as it
							// is, while the tab listeners now capture USAGE_MONTH and the left tab
							// is selected again.
							setupXmlElements(ServerCommands.USAGE_MONTH, mSlidingMenu.getContent());
						}
					});
				}

			}
			 else {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(MisConsumosWithNav.this,
								"Month for usage not selected.", Toast.LENGTH_SHORT)
								.show();
					}
				});
			}

			return null;
		}
	}

}
