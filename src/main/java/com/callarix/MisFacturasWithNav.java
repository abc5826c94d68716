/*
 * Shows the latest invoice's month, total to pay and due date, plus a short list of earlier
 * invoice amounts, with links to a history screen, a payments screen and an online payment page.
 * onCreate takes the account and invoice from saved state when there is one, and setupXmlElements
 * otherwise falls back to the copies held in ServerCommands. onResume runs setupXmlElements and
 * then populateTable, so both run again on every return to the screen. onSaveInstanceState parcels
 * the two objects so that a recreated activity shows the same data.
 */
package com.callarix;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import ar.com.callarix.R;

import com.callarix.comm.Account;
import com.callarix.comm.AccountInfo;
import com.callarix.comm.Invoice;
import com.callarix.comm.InvoiceItem;
import com.callarix.comm.ServerCommands;
import com.callarix.comm.SnitchUtils;
import com.callarix.util.MPrefs;

import java.util.ArrayList;

public class MisFacturasWithNav extends SideNavActivity {

	public static final String TAG = "MisFacturasWithNav";
	
	/**
	 * Text color for the amount in each invoice row built by populateTable.
	 */
	public static final int textColorCyan = Color.rgb( 0, 198, 215 );
	
	/**
	 * Passed as the limit to populateTable, where the skipped first item still counts, so 4 yields
	 * at most 3 rows.
	 */
	public static int NUM_INVOICE_ITEMS = 4;
    
    /**
     * Both stay null until they are restored in onCreate or filled in setupXmlElements, and a
     * restored value takes priority over the ServerCommands copy.
     */
    private Account mAccount = null;
	private Invoice mInvoice = null;
	
	private LinearLayout historySection;
	
	@Override
	public void onCreate( Bundle savedInstanceState )
	{
	    super.onCreate( savedInstanceState );
	    
	    SnitchUtils.trackView("Mis facturas y pagos");
	    
	    Log.v( TAG, "OnCreate" );
	    
	    // Restore previous fragment data (if available)
	    if (savedInstanceState != null) {
        	Log.v( TAG, "Restore parcelled objects" );
        	// The keys are the class names, the same ones onSaveInstanceState writes.
        	mAccount = savedInstanceState.getParcelable( Account.class.getName() );
        	mInvoice = savedInstanceState.getParcelable( Invoice.class.getName() );
    	}
		

		initActiveScreen( ActiveScreen.MIS_FACTURAS );

		setContentView( R.layout.mis_facturas_screen );
		
	}
	
	@Override
	public void onResume() { 
		super.onResume();
		setupXmlElements( mSlidingMenu.getContent() );
		// This has to run after setupXmlElements, which is what assigns mInvoice when nothing was
		// restored.
		populateTable( (LinearLayout) findViewById( R.id.llInvoiceItems ), mInvoice.getInvoiceInner().getInvoiceList(), NUM_INVOICE_ITEMS ); 
	}
	
    @Override
    protected void onSaveInstanceState(Bundle outState) {
    	Log.v( TAG, "Saving Parcelables" );
        super.onSaveInstanceState(outState);
        outState.putParcelable( Account.class.getName(), mAccount );
        outState.putParcelable( Invoice.class.getName(), mInvoice );
    }
	
	private void setupXmlElements( View findViewContext )
	{
		
		
		if( mAccount == null ) {
			mAccount = ServerCommands.ACCOUNT;
		}
		
		AccountInfo account = null;
		
		if( mAccount != null ) {
			account = mAccount.getAccount();
		}

		String lastMonth = "";

		// mInvoice must be non-null after this fallback, because getLastMonth is called before the
		// account check below.
		if( mInvoice == null ) {
			mInvoice = ServerCommands.INVOICE;
		}
		lastMonth = mInvoice.getLastMonth();
		
		// With no account at all the side menu has started the logout; nothing is filled in.
		if( account == null ) {
			return;
		}
		
		MPrefs mp = new MPrefs(this);
			
		// -- Ultima Factura
		mp.setFont( (TextView) findViewContext.findViewById( R.id.tvMisFacturas ), true );
		mp.setFont( (TextView) findViewContext.findViewById( R.id.tvLastInvoice ), true );
		
		// -- <mes y año> (ej: SETIEMBRE 2013)
		mp.setFont( (TextView) findViewContext.findViewById( R.id.tvMonthAndYear ), true );
		((TextView) findViewContext.findViewById( R.id.tvMonthAndYear ) ).setText( lastMonth );

		// -- <Total A Pagar>
		mp.setFont( (TextView) findViewContext.findViewById( R.id.tvAmount ), true );
		((TextView) findViewContext.findViewById( R.id.tvAmount ) ).setText( account.getTotalToPay() );
		
		
		// -- Fecha de vencimiento (dd mes)
		((TextView) findViewContext.findViewById( R.id.tvDueDate ) ).setText( " " + account.getExpiryDate() );
		
		mp.setFont( (TextView) findViewContext.findViewById( R.id.tvDueDatePrefix ) );
		mp.setFont( (TextView) findViewContext.findViewById( R.id.tvDueDate ) );
		
		// -- Facturas historicas/listado
		historySection = (LinearLayout) findViewById( R.id.historySection );
		
		// The invoice list inside the history section is hidden here, and the null check lets
		// layouts without that view pass.
		LinearLayout l = (LinearLayout) historySection.findViewById( R.id.llInvoiceItems );
		
		if ( l != null ) {
			l.setVisibility(View.GONE);
		}
		
		mp.setFont( (TextView) findViewContext.findViewById( R.id.tvHistorical ), true );
		
		// -- Mis pagos
		mp.setFont( (TextView) findViewContext.findViewById( R.id.tvMisPagos ), true );
		
		// -- Donde pagar Online?
		mp.setFont( (TextView) findViewContext.findViewById( R.id.tvrlDondePagarOnline ), true );
		
		// -- Notificaciones
		mp.setFont( (TextView) findViewContext.findViewById( R.id.tvNotif ), true );
		mp.setFont( (TextView) findViewContext.findViewById( R.id.tvNotifBalance ), true );
		
		// Each row starts its screen and then sets a slide-in-from-right, fade-out transition,
		// which applies only when called right after startActivity.
		findViewContext.findViewById( R.id.rlHistory ).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
								
						Intent i = new Intent( MisFacturasWithNav.this, HistoryScreen.class );
						startActivity( i );
						MisFacturasWithNav.this.overridePendingTransition( R.anim.right_slide_in, R.anim.fade_out );
					}
				}
		);
		
		findViewContext.findViewById( R.id.rlMisPagos ).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
								
						Intent i = new Intent( MisFacturasWithNav.this, MisPagosScreen.class );
						startActivity( i );
						MisFacturasWithNav.this.overridePendingTransition( R.anim.right_slide_in, R.anim.fade_out );
					}
				}
		);
		
		
		findViewContext.findViewById( R.id.rlDondePagarOnline ).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Opens the payment page URI from a string resource in whichever app
						// handles ACTION_VIEW for it.
						Intent browserIntent = new Intent( Intent.ACTION_VIEW, Uri.parse( getResources().getString( R.string.mis_pagos_donde_pagar_online_link )  ) );
						browserIntent.setFlags( Intent.FLAG_ACTIVITY_SINGLE_TOP );
						startActivity( browserIntent );
					}
				}
		);
	}
	
	/**
	 * Shorthand that always skips the first item.
	 */
	public void populateTable( LinearLayout ll, ArrayList<InvoiceItem> invoiceItems, int limit )
	{
		populateTable( ll, invoiceItems, limit, true );
	}
	
	/**
	 * ctr counts the skipped item and the shown items together, and rows stop once ctr reaches
	 * limit. Example: with 6 items, limit 4 and ignoreFirst true, item 0 is skipped (ctr 1), items
	 * 1 to 3 are shown (ctr 4) and item 4 hits the break, giving 3 rows. With ignoreFirst false,
	 * the same call shows items 0 to 3.
	 */
	public void populateTable( LinearLayout ll, ArrayList<InvoiceItem> invoiceItems, int limit, boolean ignoreFirst )
	{
		MPrefs mp = new MPrefs(this);
		
		// An empty list leaves the rows that ll already holds instead of clearing them.
		if( invoiceItems.size() > 0 ) {
			ll.removeAllViews();
		}
				
		int ctr = 0;
		
		for( InvoiceItem item : invoiceItems ) {
			
			// Ignore first row
			if( ctr == 0 && ignoreFirst ) { ctr++; continue; }
			
			if( ctr >= limit ) { break; }
			
			// The row is inflated against ll without being attached, so it gets ll's layout
			// params, and addView below attaches it.
			View row = getLayoutInflater().inflate( R.layout.invoice_row_item, ll, false );
			
			TextView tv = (TextView) row.findViewById( R.id.tvMonth );
			mp.setFont( tv, true );
			tv.setText( item.getMonthYear() );
			
			TextView tv1 = (TextView) row.findViewById( R.id.tvDayMonthYear );
			mp.setFont( tv1, true );
			tv1.setText( item.getAmountPayable() );
			// The amount goes into the view named tvDayMonthYear, in cyan.
			tv1.setTextColor( textColorCyan );
			
			ll.addView( row );
			ctr++;
		}		
	}

	
}
