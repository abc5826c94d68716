/*
 * Shows phone usage: a total, a month picker and two tabs that list the rows of the first and
 * second service summaries. onCreate sets fonts and calls setupXmlElements with
 * ServerCommands.USAGE. Picking a month runs GetUsageForMonth, which fetches that month in the
 * background and calls setupXmlElements again with ServerCommands.USAGE_MONTH on the UI thread.
 * The spinner and its label-to-value table are built only on the first call, so the month list
 * stays the one from the initial data while the total and tabs follow each new fetch.
 */
package com.callarix;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import ar.com.callarix.R;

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

public class MisConsumosScreen extends MasterActivity {

	public static final String TAG = "MisConsumosScreen";
	public static final int textColorBlueDark = Color.rgb(0, 92, 132);
	public static final int textColorWhite = Color.rgb(255, 255, 255);
	private Button btnTabLeft = null;
	private Button btnTabRight =  null;
	private LinearLayout llHistoryTable = null;
	/**
	 * Set by the first setupXmlElements call, so later calls keep the existing adapter and
	 * listener.
	 */
	private boolean spinnerSet = false;
	/**
	 * Maps each month label shown in the spinner to the value the server expects back. As a
	 * Hashtable it rejects null labels or values, and a repeated label keeps only its last value.
	 */
	private Hashtable<String, String> labelToValueTable = new Hashtable<String, String>();
	
	/** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		SnitchUtils.trackView("Mis consumos");
        setContentView(R.layout.mis_consumos_screen);
        initMenu(this, MenuFragment.MenuListFragment.ActiveScreen.MIS_CONSUMOS);
        
        init();
        
        setupXmlElements(ServerCommands.USAGE);
    }
    
	private void init() {
		MPrefs mp = new MPrefs(this);
        mp.setFont((TextView) findViewById(R.id.tvMisConsumosHeader), true);
        mp.setFont((TextView) findViewById(R.id.tvTotalAmountText), true);
        mp.setFont((TextView) findViewById(R.id.tvTotalBalance), true);
        mp.setFont((TextView) findViewById(R.id.tvClarifications), true);
	}

	/**
	 * Called again after every month fetch; the tab listeners are replaced each time, so they
	 * capture the newest usage object.
	 */
	private void setupXmlElements(final Usage usage) {
        llHistoryTable = (LinearLayout) findViewById(R.id.llHistoryTable);        
		MPrefs mp = new MPrefs(this);

        ((TextView) findViewById(R.id.tvTotalBalance)).setText(usage.getUsageInfo().getServiceTotal());

        final Spinner s = (Spinner) findViewById(R.id.spinnerLine);
        
        if (!spinnerSet) // Don't do all this again every time screen is shown
        {
            spinnerSet = true;
            ArrayAdapter<CharSequence> adapter = 
            		new ArrayAdapter<CharSequence>
            					(this, R.layout.simple_spinner_item);
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            // Map the labels coming from server to a value that needs to be sent back to server
            for (ServiceDate sd : usage.getUsageInfo().getServiceDates())
            {
                labelToValueTable.put(sd.getLabel(), sd.getValue());
    		    adapter.add(sd.getLabel());
            }
            s.setAdapter(adapter);
            s.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                @Override
                public void onItemSelected(AdapterView<?> parent, View view,
                        int position, long id) 
                {
                    final Spinner s = (Spinner) findViewById(R.id.spinnerLine);
                    // Get selected label, and get the value back from the table
                    String selectedYearMonth = s.getSelectedItem().toString();
                    GetUsageForMonth task = new GetUsageForMonth();
                    task.setContext(MisConsumosScreen.this);
                    // The label is turned back into its server value before the fetch; a label
                    // missing from the table passes null.
                    task.execute(labelToValueTable.get(selectedYearMonth));
                    
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            });
    	}
		
		btnTabLeft = (Button) findViewById(R.id.btnTabLeft);
		mp.setFont(btnTabLeft, true);
		// The selected tab gets dark blue text on white and the other tab white text on dark blue;
		// the setFont flag switches along with it.
		btnTabLeft.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				System.err.println("btnTabLeft in click");
				MPrefs mp = new MPrefs(MisConsumosScreen.this);
				populateTab(llHistoryTable,usage.getUsageInfo().getServiceSummaries(),0);
				btnTabLeft.setTextColor(textColorBlueDark);
				mp.setFont(btnTabLeft, true);
				btnTabLeft.setBackgroundColor(textColorWhite);
				btnTabRight.setTextColor(textColorWhite);
				mp.setFont(btnTabRight, false);
				btnTabRight.setBackgroundColor(textColorBlueDark);
			}
		});
		
		btnTabRight = (Button) findViewById(R.id.btnTabRight);
		mp.setFont(btnTabRight, false);
		btnTabRight.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{	
				System.err.println("btnTabRight in click");
				MPrefs mp = new MPrefs(MisConsumosScreen.this);
				populateTab(llHistoryTable,usage.getUsageInfo().getServiceSummaries(),1);
				btnTabLeft.setTextColor(textColorWhite);
				mp.setFont(btnTabLeft, false);
				btnTabLeft.setBackgroundColor(textColorBlueDark);
				btnTabRight.setTextColor(textColorBlueDark);
				mp.setFont(btnTabRight, true);
				btnTabRight.setBackgroundColor(textColorWhite);
			}
		});
		System.err.println("clicking btnTabLeft");
		// Clicking the left tab renders its rows and sets both tab styles. This must come after
		// btnTabRight is assigned, because the left tab's handler styles that button too, and the
		// field is null on the first call.
		btnTabLeft.performClick();
		
	}

	
	/**
	 * tabIndex is 0 for the left tab and 1 for the right. Without a summary for the tab the table
	 * stays empty.
	 */
	private void populateTab(LinearLayout ll, ArrayList<ServiceSummary> serviceSummaries, int tabIndex)
	{
		MPrefs mp = new MPrefs(this);
		// Clearing first keeps repeated tab clicks and new months from stacking rows.
		ll.removeAllViews();
		// A tab needs tabIndex + 1 summaries; with one summary, tabIndex 1 gives 1 <= 1 and
		// returns with the table cleared.
		if (serviceSummaries.size() <= tabIndex)
			return;
		ServiceSummary ss = serviceSummaries.get(tabIndex);
    	ArrayList<SummarySection> sections = ss.getSections();
    	
    	for (SummarySection section : sections)
		{
			ArrayList<SummaryDetail> details = section.getDetails();
			
			for (SummaryDetail detail : details)
			{
				// Inflate a row view
				View row = 
						getLayoutInflater()
										.inflate(R.layout.mis_consumos_row, ll, false);
				// Columns hold the detail name, quantity, amount and subtotal, in that order.
				TextView tv = ((TextView) row.findViewById(R.id.tvCol1));
				mp.setFont(tv, false);
				tv.setText(detail.getDetailName());
				tv = ((TextView) row.findViewById(R.id.tvCol2));
				mp.setFont(tv, true);
				tv.setText(detail.getQuantity());
				tv = ((TextView) row.findViewById(R.id.tvCol3));
				mp.setFont(tv, true);
				tv.setText(detail.getAmount());
				tv = ((TextView) row.findViewById(R.id.tvCol4));
				mp.setFont(tv, true);
				tv.setText(detail.getSubtotal());
				
				// Rows are inflated against ll without being attached, so this addView is what
				// adds each one.
				ll.addView(row);
			}
		}
    	
    	// Closing row with the summary's total
    	if(sections.size() > 0)        	
        {
        	// Added whenever the summary has at least one section, even if those sections have no
        	// details; the middle columns are left blank.
        	View row = getLayoutInflater().inflate(R.layout.mis_consumos_row, ll, false);
            TextView tv = ((TextView) row.findViewById(R.id.tvCol1));
			mp.setFont(tv, true);
			tv.setText("Total "+ss.getName());
			tv = ((TextView) row.findViewById(R.id.tvCol2));
			tv.setText("");
			tv = ((TextView) row.findViewById(R.id.tvCol3));
			tv.setText("");
			tv = ((TextView) row.findViewById(R.id.tvCol4));
			mp.setFont(tv, true);
			tv.setText(ss.getTotal());
			ll.addView(row);
        }
	}
	
	
	
	
    
    @Override
	public void onResume() 
	{	
		super.onResume();
	}
    
    @Override
    public void onDestroy()
    {
    	super.onDestroy();
    }
	
    public class GetUsageForMonth extends ApiTask<String, Void, Void> 
	{
		protected Void doInBackground(String ...dates) 
		{	    
		    // With no argument, a toast is shown and nothing is fetched.
		    if (dates.length <= 0)	// if no date specified,
		    {
		        runOnUiThread(new Runnable() { public void run() {
		            Toast.makeText(MisConsumosScreen.this, "Month for usage not selected.", Toast.LENGTH_SHORT).show(); }});
		    }
		    else
		    {
		        // Views are only touched inside runOnUiThread, since doInBackground runs off the
		        // UI thread; on success the screen is rebuilt from ServerCommands.USAGE_MONTH.
		        if(ServerCommands.getInstance().usageForMonth(dates[0]).isError())
		        {
		            runOnUiThread(new Runnable() { public void run() {
		                Toast.makeText(MisConsumosScreen.this, "Monthly usage not avaiable right now!", Toast.LENGTH_SHORT).show(); }});
		        }
		        else
		        {
		            runOnUiThread(new Runnable() { public void run() {
		                setupXmlElements(ServerCommands.USAGE_MONTH);
		            }});
		        }
            }
			return null;
		}
	}

}
