/*
 * Shows the last invoice (month, amount and due date) and a short list of invoices, with a row
 * that opens the history screen. When the activity is recreated, account and invoice come from the
 * saved state, and otherwise from ServerCommands. onSaveInstanceState writes them back under their
 * class names so the next onCreate can read them. setupXmlElements must run before populateTable,
 * because that is where mInvoice gets its fallback.
 */
package com.callarix;

import android.content.Intent;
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
import com.callarix.util.MPrefs;

import java.util.ArrayList;

public class MisFacturasScreen extends MasterActivity {
	public static final String TAG = MisFacturasScreen.class.getSimpleName();

	/**
	 * Upper bound on the counter in populateTable. With the first item skipped, it yields two
	 * rows, not three.
	 */
	public static int NUM_INVOICE_ITEMS = 3;
	
	private Account mAccount; 
	private Invoice mInvoice;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mis_facturas_screen);
		if (savedInstanceState != null) {
			// Restore value of members from saved state
			try {
				mAccount = (Account) savedInstanceState.get(Account.class.getName());
				mInvoice = (Invoice) savedInstanceState.get(Invoice.class.getName());

			} catch (Exception e) {
				// A failed restore only logs. The null members then take their ServerCommands
				// values in setupXmlElements.
				Log.e(TAG, "Exception unmarshalling member varaiabes", e);
			}
		}
		
		initMenu(this, MenuFragment.MenuListFragment.ActiveScreen.MIS_FACTURAS);

		setupXmlElements();
		

		populateTable(
				(LinearLayout) findViewById(R.id.llInvoiceItems), 
				mInvoice.getInvoiceInner().getInvoiceList(),
				NUM_INVOICE_ITEMS
		);
	}

	@Override
	public void onResume() {
		super.onResume();

	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		Log.v(TAG, "Saving Parcelables");
		super.onSaveInstanceState(outState);
		outState.putParcelable(Account.class.getName(), mAccount);
		outState.putParcelable(Invoice.class.getName(), mInvoice);
		
	}	
	
	private void setupXmlElements() {

		if (mAccount == null) {
			mAccount = ServerCommands.ACCOUNT;
		}
		
		AccountInfo accountInfo = mAccount.getAccount();

		if (mInvoice == null) {
			mInvoice = ServerCommands.INVOICE;
		}		
		
		MPrefs mp = new MPrefs(this);
		mp.setFont((TextView) findViewById(R.id.tvMisFacturas), true);
		mp.setFont((TextView) findViewById(R.id.tvLastInvoice), true);
		mp.setFont((TextView) findViewById(R.id.tvMonthAndYear), true);
		((TextView) findViewById(R.id.tvMonthAndYear)).setText(mInvoice.getLastMonth());
		mp.setFont((TextView) findViewById(R.id.tvAmount), true);
		((TextView) findViewById(R.id.tvAmount)).setText(mInvoice.getLastAmount());
		((TextView) findViewById(R.id.tvDueDate)).setText(accountInfo.getExpiryDate());

		mp.setFont((TextView) findViewById(R.id.tvHistorical), true);
		mp.setFont((TextView) findViewById(R.id.tvNotif), true);
		mp.setFont((TextView) findViewById(R.id.tvNotifBalance), true);
		
		findViewById(R.id.rlHistory).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent i = new Intent(MisFacturasScreen.this,
								HistoryScreen.class);
						startActivity(i);
					}
				}
		);
	}
	
	/**
	 * Defaults to skipping the first item of the list.
	 */
	public void populateTable (LinearLayout ll, ArrayList<InvoiceItem> invoiceItems, int limit) {
		populateTable(ll, invoiceItems, limit, true);
	}
	
	/**
	 * The counter includes the skipped first item, so limit 3 with ignoreFirst renders items 1 and
	 * 2. An empty list leaves the layout's current children in place, since removeAllViews runs
	 * only for a non-empty list.
	 */
	public void populateTable (LinearLayout ll, ArrayList<InvoiceItem> invoiceItems, int limit, boolean ignoreFirst) {
		MPrefs mp = new MPrefs(this);
		if (invoiceItems.size() > 0) ll.removeAllViews();
		int ctr = 0;
		
		for (InvoiceItem item : invoiceItems) {
			if (ctr==0 && ignoreFirst) { ctr++; continue; }
			if (ctr >= limit) break;
			
			View row = getLayoutInflater().inflate(R.layout.invoice_row_item, ll, false);
		
			TextView tv = (TextView) row.findViewById(R.id.tvMonth);
			mp.setFont(tv, true);
			tv.setText(item.getMonthYear());
	
			tv = (TextView) row.findViewById(R.id.tvDayMonthYear);
			mp.setFont(tv, true);
			tv.setText(item.getAmountPayable());

			ll.addView(row);
			
			ctr++;
		}		
	}
}
