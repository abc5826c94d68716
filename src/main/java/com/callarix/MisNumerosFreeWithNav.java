/*
 * Shows free numbers in two tabs, plan on the left and promo on the right, grouped by the first
 * word of each category; numbers whose category matches neither are not shown. On each resume,
 * setupXmlElements wires both tab buttons, rebuilds the rows and records whether each group came
 * out empty. It then clicks the left tab so that the plan tab starts selected. The tab listeners
 * show or hide the empty-message container from those flags, and showMessage schedules a delayed
 * hide through mHandler, whose pending work onDestroy cancels.
 */
package com.callarix;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import ar.com.callarix.R;

import com.callarix.comm.FreeNumber;
import com.callarix.comm.ServerCommands;
import com.callarix.comm.SnitchUtils;
import com.callarix.util.MPrefs;

/************
 * 
 * Categorias:
 * 
 * – Plan
 * – Promo
 * 
 */

public class MisNumerosFreeWithNav extends MasterActivity {

	public static final String TAG = "MisNumerosFreeWithNav";
	private static final String DEFAULT_SUB_TYPE = "Lista nro free";
	/**
	 * Hide delays in milliseconds: 5000 for a success message, and 999999 (about 16.7 minutes)
	 * otherwise.
	 */
	private static final int SHOW_MESSAGE_DURATION = 5000;
	private static final int SHOW_MESSAGE_DURATION_LONG = 999999;
	
	public static final String TYPE_PLAN  = "Plan";
	public static final String TYPE_PROMO = "Promo";
	
	/**
	 * The selected tab gets a white background and dark blue text, and the other tab a light gray
	 * background and white text.
	 */
	public static final int textColorWhite = Color.rgb( 255, 255, 255 );
	public static final int textColorBlueDark = Color.rgb( 0, 92, 132 );
    public static final int tabButtonColorLightGray = Color.rgb( 121, 121, 122 );
    public static final int tabBackgroundColorGray = Color.rgb( 81, 85, 89 );
    
	private LinearLayout llPlan  = null;
    private LinearLayout llPromo = null;

    private Button btnTabLeft;
    private Button btnTabRight;
	
    /**
     * Position in the full free-number list, which includes numbers that are not shown.
     */
    private int mIdx = 0;
    private Handler mHandler = new Handler();
    
    /**
     * True when the matching group got no rows on the last rebuild, and read each time a tab is
     * clicked.
     */
    private boolean planEmptyFreeNumbersFlag  = false;
    private boolean promoEmptyFreeNumbersFlag = false;
    
	@Override
	public void onCreate( Bundle savedInstanceState )
	{
	    super.onCreate( savedInstanceState );
		    
	    SnitchUtils.trackView("Mis numeros free");
	    
	    setContentView( R.layout.mis_numeros_free_screen );
	}
	
	@Override
	public void onResume() { 
		super.onResume();
		setupXmlElements();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// A null token removes every callback and message queued on mHandler.
		mHandler.removeCallbacksAndMessages( null );
	}
	
	private void setupXmlElements()
	{
		
		MPrefs mp = new MPrefs( this );
		mp.setFont( (TextView) findViewById( R.id.tvMisNumerosFree ), true );
		mp.setFont( (TextView) findViewById( R.id.tvFreeNumbersEmpty ), false );
		
		llPlan = (LinearLayout) findViewById( R.id.llPlan );
		llPlan.removeAllViews();
		
		llPromo = (LinearLayout) findViewById( R.id.llPromo );
		llPromo.removeAllViews();
		
		btnTabLeft = (Button) findViewById( R.id.btnTabLeft );
		mp.setFont( btnTabLeft, true );
		// This listener uses btnTabRight, which is assigned further down. That only works because
		// the first click, performClick at the end, comes after both assignments.
		btnTabLeft.setOnClickListener( 
				new View.OnClickListener() {
					@Override
					public void onClick( View v ) {
						System.err.println( "btnTabLeft in click" );
						MPrefs mp = new MPrefs( MisNumerosFreeWithNav.this );
						
						btnTabLeft.setTextColor( textColorBlueDark );
						mp.setFont( btnTabLeft, true );
						btnTabLeft.setBackgroundColor( textColorWhite );
                        
						LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) btnTabLeft.getLayoutParams();
                        // Margins are in pixels: the selected tab gets a zero bottom margin and
                        // the other tab a 10-pixel one. The casts need both buttons to sit in a
                        // LinearLayout.
                        params.setMargins( 10, 10, 0, 0 );
                        btnTabLeft.setLayoutParams( params );
                        
                        llPromo.setVisibility( View.GONE );
						llPlan.setVisibility(View.VISIBLE);
                        
	                    // The empty message is shown only when the plan group had no rows.
	                    toggleMessage( planEmptyFreeNumbersFlag );
                        
                        btnTabRight.setTextColor( textColorWhite );
	                    mp.setFont( btnTabRight, false );
	                    btnTabRight.setBackgroundColor( tabButtonColorLightGray );
	                    
	                    params = (LinearLayout.LayoutParams) btnTabRight.getLayoutParams();
                        params.setMargins( 10, 10, 10, 10 );
                        btnTabRight.setLayoutParams( params );
                        
					}
				}
		);
		
		// tab2
		btnTabRight = (Button) findViewById( R.id.btnTabRight );
		mp.setFont( btnTabRight, false );
		btnTabRight.setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick( View v ) {
						System.err.println( "btnTabRight in click" );

						MPrefs mp = new MPrefs( MisNumerosFreeWithNav.this );
						
						btnTabLeft.setTextColor( textColorWhite );
	                    mp.setFont( btnTabLeft, true );
	                    btnTabLeft.setBackgroundColor( tabButtonColorLightGray );

	                    LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) btnTabLeft.getLayoutParams();
                        params.setMargins( 10, 10, 0, 10 );
                        btnTabLeft.setLayoutParams( params );
                        
                        llPlan.setVisibility( View.GONE );
                        llPromo.setVisibility(View.VISIBLE);
                        
	                    // Same rule for the promo group's flag.
	                    toggleMessage( promoEmptyFreeNumbersFlag );
                        
	                    btnTabRight.setTextColor( textColorBlueDark );
						mp.setFont( btnTabRight, true );
						btnTabRight.setBackgroundColor( textColorWhite );
						
						params = (LinearLayout.LayoutParams) btnTabRight.getLayoutParams();
                        params.setMargins( 10, 10, 10, 0 );
                        btnTabRight.setLayoutParams( params );
                        
					}
				}
		);
		
		int planRowCount = 0;
		int promoRowCount = 0;
		planEmptyFreeNumbersFlag = false;
		promoEmptyFreeNumbersFlag = false;
		mIdx = 0;
		
		for( FreeNumber fn : ServerCommands.FREE_NUMBERS.getFreeNumberList() ) {
			
			// This is hidden for each number, and the final left-tab click then sets its
			// visibility from the plan flag.
			findViewById( R.id.llFreeNumberEmptyItem ).setVisibility( View.GONE );
			
			// The category is split at the first space: "Promo Verano" goes to the promo group
			// with the row title "Verano". A one-word category matches no group and is skipped.
			String[] arr = fn.getCategory().split(" ", 2);
			Log.d( "__FREENUMBERS CATEGORY", arr[0].toLowerCase() );
			if( arr.length >= 2 ) {
				Log.d( "__FREENUMBERS INFO", arr[1].toLowerCase() );
			}
			if( arr.length >= 2 && arr[0].toLowerCase().contains( TYPE_PLAN.toLowerCase() ) ) {
				addRowItem( llPlan, arr[1], null, fn, mIdx );
				planRowCount++;
				
			} else if( arr.length >= 2 && arr[0].toLowerCase().contains( TYPE_PROMO.toLowerCase() ) ) {
				addRowItem( llPromo, arr[1], null, fn, mIdx );
				promoRowCount++;
			}
			// Counted for every number, shown or not, so idx stays the number's index in
			// getFreeNumberList.
			mIdx++;
		}
		
		// The flags, cleared above, are set only when their group got no rows on this resume.
		if( planRowCount == 0 ) {
			planEmptyFreeNumbersFlag = true;
		}
		
		if( promoRowCount == 0 ) {
			promoEmptyFreeNumbersFlag = true;
		}
		
		// This runs on the UI thread, so showMessage sets the text and shows the container at
		// once, and the performClick below then hides it again if the plan group has rows.
		// Example: plan has 2 rows and promo has 0, so the text is set and the container shown,
		// the left tab hides it, and clicking the right tab shows it again.
		if( planEmptyFreeNumbersFlag || promoEmptyFreeNumbersFlag ) {
			showMessage( getResources().getString( R.string.mis_numeros_free_screen_empty ), false );
		}
		
		System.err.println( "clicking btnTabLeft" );
		btnTabLeft.performClick(); // show first tab
	}
	
	private void addRowItem( LinearLayout list, String pType, String subType, FreeNumber n, final int idx )
	{
		MPrefs mp = new MPrefs( this );
		View row = getLayoutInflater().inflate( R.layout.menu_item_vert_text_btn, list, false );
		TextView t = (TextView) row.findViewById( R.id.tvVoz );
		mp.setFont( t, true );
		t.setText( pType );
		
		TextView t1 = (TextView) row.findViewById( R.id.tvLista );
		if( subType == null ) {
			t1.setText( DEFAULT_SUB_TYPE );
			
		} else {
			t1.setText( subType );
		}
		mp.setFont( t1, true );
		setClickHandler( row, idx ); 
		
		list.addView( row );
	}
	
	private void setClickHandler( View v, final int idx )
	{
		v.setOnClickListener(
			new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent info = new Intent( MisNumerosFreeWithNav.this, FreeNumberInfoScreen.class );
					System.err.println( "pushing Number mIdx: " + idx );
					info.putExtra( FreeNumberInfoScreen.EXTRA_IDX, idx );
					startActivity( info );
					// Called right after startActivity so that the slide-in and fade-out apply to
					// this launch.
					overridePendingTransition( R.anim.right_slide_in, R.anim.fade_out );
				}
		});
	}
	
    private void showMessage_h( final String message, final int millis )
    {
        // runOnUiThread runs the block at once when it is called on the UI thread, and otherwise
        // posts it there.
        runOnUiThread(
            new Runnable() {
                public void run()
                {
                    ((TextView) findViewById( R.id.tvFreeNumbersEmpty )).setText( message );
                    toggleMessage( true );
                    // The activity's Handler runs the hide step on the UI thread; onDestroy drops
                    // a hide still pending.
                    mHandler.postDelayed(
                        new Runnable() {
                            public void run() {
                                toggleMessage( false );
                            }
                        },
                        millis
                    );
                }
            }
        );
    }

    private void toggleMessage( boolean show )
    {
        if( show ) {
        	findViewById( R.id.llFreeNumberEmptyItem ).setVisibility( View.VISIBLE );
        } else {
        	findViewById( R.id.llFreeNumberEmptyItem ).setVisibility( View.GONE );
        }
    }

    /**
     * success only picks the hide delay, 5000 ms when true and 999999 ms when false, and this
     * screen only passes false.
     */
    private void showMessage( final String message, final boolean success )
    {
        if( success ) {
            showMessage_h( message, SHOW_MESSAGE_DURATION );
            return;
        }
        showMessage_h( message, SHOW_MESSAGE_DURATION_LONG );
    }
	
}
