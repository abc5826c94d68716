/*
 * Lists the free numbers from ServerCommands.FREE_NUMBERS in three groups (plan, promo and
 * everything else), chosen by the first word of each number's category. onResume rebuilds every
 * group through setupXmlElements. Each row opens FreeNumberInfoScreen with the number's position
 * in the full list, not its position within its group.
 */
package com.callarix;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import ar.com.callarix.R;

import com.callarix.comm.FreeNumber;
import com.callarix.comm.ServerCommands;
import com.callarix.util.MPrefs;

public class MisNumerosFreeScreen extends MasterActivity {

	public static final String TAG = "MisNumerosFreeScreen";
	private static final String DEFAULT_SUB_TYPE = "Lista nro free";
	
	public static final String TYPE_PLAN  = "Plan";
	public static final String TYPE_PROMO = "Promo";
	
	private LinearLayout llPlan = null;
    private LinearLayout llPromo = null;
    private LinearLayout llMisc = null;
	
    /**
     * Position of the current number in the full free-number list, reset to 0 before each rebuild.
     */
    private int mIdx = 0;
    
	@Override
	public void onCreate( Bundle savedInstanceState )
	{
	    super.onCreate( savedInstanceState );
		setContentView( R.layout.mis_numeros_free_screen );
		initMenu( this, MenuFragment.MenuListFragment.ActiveScreen.MIS_NUMEROS_FREE );
	}
	
	private void setupXmlElements()
	{
		MPrefs mp = new MPrefs( this );
		mp.setFont( (TextView) findViewById( R.id.tvMisNumerosFree ), true );
		mp.setFont( (TextView) findViewById( R.id.tvFreeNumbersEmpty ), false );
		
		// onResume rebuilds the three groups every time, so the old rows are cleared first.
		llPlan = (LinearLayout) findViewById( R.id.llPlan );
		llPlan.removeAllViews();
		llPromo = (LinearLayout) findViewById( R.id.llPromo );
		llPromo.removeAllViews();
		llMisc = (LinearLayout) findViewById( R.id.llMisc );
		llMisc.removeAllViews();
		
		mIdx = 0;
		
		for( FreeNumber fn : ServerCommands.FREE_NUMBERS.getFreeNumberList() ) {
			
			// The empty-list placeholder is hidden as soon as one number exists, and with no
			// numbers it keeps its layout visibility.
			findViewById( R.id.llFreeNumberEmptyItem ).setVisibility( View.GONE );
			
			// The category is split at the first space only: "Plan Voz Extra" gives "Plan" and
			// "Voz Extra", and the second part becomes the row title. A one-word category gives a
			// single element and goes to the misc group under its full text.
			String[] arr = fn.getCategory().split(" ", 2);
			for( String s : arr ) {
				System.err.println( s );
			}
			System.err.println( "arr.length: " + arr.length );
			System.err.println( "arr[0].toLowerCase().contains( TYPE_PLAN.toLowerCase() ): " + arr[0].toLowerCase().contains( TYPE_PLAN.toLowerCase()) );
			System.err.println( "arr[0].toLowerCase().contains( TYPE_PROMO.toLowerCase() ): " + arr[0].toLowerCase().contains( TYPE_PROMO.toLowerCase()) );
			
			// The match is a case-insensitive substring test on the first word, so "Planes" also
			// counts as plan, and plan is tested before promo.
			if( arr.length >= 2 && arr[0].toLowerCase().contains( TYPE_PLAN.toLowerCase() ) ) {
				addRowItem( llPlan, arr[1], null, fn, mIdx );
				
			} else if( arr.length >= 2 && arr[0].toLowerCase().contains( TYPE_PROMO.toLowerCase() ) ) {
				addRowItem( llPromo, arr[1], null, fn, mIdx );
				
			} else {
				addRowItem( llMisc, fn.getCategory(), null, fn, mIdx );
			}
			System.err.println( "incrementing mIdx (pre): " + mIdx );
			// Every number is counted, whatever group it went to, so idx equals its index in
			// getFreeNumberList.
			mIdx +=1;
			System.err.println( "incrementing mIdx (post): " + mIdx );
		}
		
	}
	
	private void addRowItem( LinearLayout list, String pType, String subType, FreeNumber n, final int idx )
	{
		MPrefs mp = new MPrefs( this );
		View row = getLayoutInflater().inflate( R.layout.menu_item_vert_text_btn, list, false );
		TextView t = (TextView) row.findViewById( R.id.tvVoz );
		mp.setFont( t, true );
		t.setText( pType );
		
		TextView t1 = (TextView) row.findViewById( R.id.tvLista );
		// A null subType shows DEFAULT_SUB_TYPE on the second line, and both callers pass null.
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
					// idx is final, so each row's listener keeps its own value and sends it as
					// FreeNumberInfoScreen.EXTRA_IDX.
					Intent info = new Intent( MisNumerosFreeScreen.this, FreeNumberInfoScreen.class );
					System.err.println( "pushing Number mIdx: " + idx );
					info.putExtra( FreeNumberInfoScreen.EXTRA_IDX, idx );
					startActivity( info );
				}
		});
	}
	
	@Override
	public void onResume()
	{
		super.onResume();
		setupXmlElements();
	}
}
