/*
 * Shows plans in a list that the user can narrow by monthly fee with a two-thumb range slider.
 * onCreate starts a GetPlanListTask; its handlePlanList callback keeps the full list in
 * planItensList and fills the ListView. Each slider change filters that kept list and builds a new
 * adapter from the result, so the full list is kept for the next change. Tapping the fee section
 * header shows or hides the slider panel and flips its arrow icon.
 */
package com.callarix;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import ar.com.callarix.R;

import com.callarix.async.GetPlanListTask;
import com.callarix.async.PlanListListener;
import com.callarix.comm.PlanItem;
import com.callarix.util.MPrefs;
import com.callarix.util.PerformancePlanPerPriceListAdapter;
import com.callarix.view.RangeSeekBar;

import java.util.ArrayList;
import java.util.List;

public class PlanPerPriceListScreen extends MasterActivity implements PlanListListener
{
	public static final String 		TAG = PlanPerPriceListScreen.class.getName();
	
	/**
	 * Holds the task that loads the plans; it reports back through handlePlanList because this
	 * activity is passed in as the PlanListListener.
	 */
	private GetPlanListTask			mTask;
	/**
	 * The full list as delivered, set only in handlePlanList; every filter pass starts from it.
	 */
	private List<PlanItem>        	planItensList;
	/**
	 * Looked up again on each makePlanList call.
	 */
	private ListView              	planPerPriceList;
	private MPrefs 					preferences;
	
	private LinearLayout llPlanSliderSection;
	private LinearLayout llPlanSliderPlace;
	private ScrollView	scrollView;
	private LinearLayout llAbonoSection;
	private ImageView toggleArrowIcon;
	
	private TextView tvMinRangeSlider;
	private TextView tvMaxRangeSlider;
	private TextView tvStartRangeSlider;
	private TextView tvEndRangeSlider;
	
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.plan_per_price_list);

        preferences = new MPrefs(this);        
        
        // The list is filled when GetPlanListTask hands the plans to handlePlanList.
        mTask = new GetPlanListTask(this);
        mTask.setContext(this);
        mTask.execute();
        
        
        // slider range values setup
        tvMinRangeSlider = (TextView) findViewById(R.id.tvMinRangeSlider);
        preferences.setFont(tvMinRangeSlider,true);
        tvMaxRangeSlider = (TextView) findViewById(R.id.tvMaxRangeSlider);
        preferences.setFont(tvMaxRangeSlider, true);
        
        tvStartRangeSlider = (TextView) findViewById(R.id.tvStartRangeSlider);
        preferences.setFont(tvStartRangeSlider, true);
        tvEndRangeSlider = (TextView) findViewById(R.id.tvEndRangeSlider);
        preferences.setFont(tvEndRangeSlider, true);
        
        // insertera o slider dentro o LinearLayout
        llAbonoSection 			= (LinearLayout) findViewById(R.id.llAbonoSection);
        llPlanSliderSection 	= (LinearLayout) findViewById(R.id.llPlanSliderSection);
        
        
        // Empty container that receives the slider built in code below.
        llPlanSliderPlace	= (LinearLayout) findViewById(R.id.llPlanSliderPlace);
        
        //---Range slider---------
        	// Create the slider
        	@SuppressWarnings({ "unchecked", "rawtypes" })
			RangeSeekBar<Integer> seekBar = new RangeSeekBar<Integer>(0, 500, this);
	        // The slider limits are 0 and 500, so after any change a plan whose fee is above 500
	        // never passes the filter.
	        seekBar.setOnRangeSeekBarChangeListener(new RangeSeekBar.OnRangeSeekBarChangeListener<Integer>() {
	                @Override
	                public void onRangeSeekBarValuesChanged(RangeSeekBar<?> bar, final Integer minValue, final Integer maxValue) {
	                        // handle changed range values
	                        Log.i(TAG, "User selected new range values: MIN=" + minValue + ", MAX=" + maxValue);
	                        
	                        // The labels and the list, filtered to the range, are updated on the UI thread.
	                        // For example, a range of 99 to 159 shows "$ 99" and "$ 159".
	                        runOnUiThread( new Runnable() {
								@Override
								public void run() {
									tvMinRangeSlider.setText("$ " + Integer.toString(minValue));
			                        tvMaxRangeSlider.setText("$ " + Integer.toString(maxValue));
			                        // A new adapter is built on every change instead of updating
			                        // the existing one.
			                        makePlanList(filterByAbonoMensualRange(planItensList, minValue, maxValue), preferences);
								}
		                    } );
	                        
	                }
	        });
	        // The slider is added to its container at runtime.
	        llPlanSliderPlace.addView(seekBar);
        //------------------------------
        
        toggleArrowIcon 	= (ImageView) findViewById(R.id.toggleArrowIcon);
              
        // The whole fee section header is the tap target for opening and closing the slider panel.
        llAbonoSection.setOnClickListener( new View.OnClickListener()
        {
                @Override
                public void onClick(View v)
                {
                        togglePlanSliderView(llPlanSliderSection, toggleArrowIcon);
                      
                }
        });
        
        
           

    }
    
    /**
     * Parses each plan's fee string with Integer.parseInt and keeps items inside the range, bounds
     * included. For example, fees "99", "150" and "200" with a range of 99 to 159 keep the first
     * two. planItensList must already be set by handlePlanList, and a fee that isn't a plain
     * integer, such as "99.90", makes parseInt throw NumberFormatException.
     */
    private List<PlanItem> filterByAbonoMensualRange(List<PlanItem> plansItens, int minValue, int maxValue) {
    	
        List<PlanItem> tempList = new ArrayList<PlanItem>();        
        
        for(PlanItem item : plansItens) {
        	
        	int abonoMensualInteger = Integer.parseInt(item.getAbonoMensual());
    		
    		// The empty branch drops items outside the range; only the else branch keeps one.
    		if (	(abonoMensualInteger < minValue) ||
    				(abonoMensualInteger > maxValue)
    			) {
    		} else {
    			tempList.add(item);
    		}
        
        }
        
        return tempList;
    	
    }
    
    /**
     * Switches between GONE and VISIBLE and sets the arrow to match: up when shown, down when
     * hidden. From INVISIBLE neither branch runs, so next_state stays View.VISIBLE and the
     * image is cleared to null.
     */
    private void togglePlanSliderView(View v, ImageView img) {
    	int state = v.getVisibility();
    	int next_state = View.VISIBLE;
    	Drawable res = null;
    	if(state == View.GONE){
    		next_state = View.VISIBLE;
    		res = getResources().getDrawable(R.drawable.arrow_up_white);
    	} else if(state == View.VISIBLE){
    		next_state = View.GONE;
    		res = getResources().getDrawable(R.drawable.arrow_dwn_white);
    	}
        
        v.setVisibility(next_state);
        img.setImageDrawable(res);
    }
	
	/**
	 * Called by GetPlanListTask with the loaded plans; the reference is kept for later filtering,
	 * and the full list is shown at once.
	 */
	@Override
        public void handlePlanList(List<PlanItem> planList) {
                planItensList = planList;
                makePlanList(planList, preferences);
        }
        
        /**
         * Replaces whatever adapter the ListView had, so the list shows exactly planList.
         */
        private void makePlanList(List<PlanItem> planList, MPrefs mp){
                planPerPriceList = (ListView) findViewById(R.id.planPerPriceList);
                @SuppressWarnings({ "unchecked", "rawtypes" })
				PerformancePlanPerPriceListAdapter adapter = new PerformancePlanPerPriceListAdapter(planList, this, mp);
                planPerPriceList.setAdapter(adapter);
        }

}
