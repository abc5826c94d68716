/*
 * Sets up a billing screen with the branded action bar, reads the invoice list from the starting
 * Intent and hands it to CuponListAdapter to fill the list. Parsing happens once, in onCreate.
 * Both the home item and any view wired to onOpenMenu just finish the activity, so the user goes
 * back to the screen below.
 */
package com.callarix.tma.activity;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ListView;

import ar.com.callarix.R;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.MenuItem;
import com.callarix.comm.SnitchUtils;
import com.callarix.tma.adapter.CuponListAdapter;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Lists the unpaid invoices passed as KEY_UNPAID_INVOICES, a JSONArray in text form. Each row
 * downloads its payment coupon.
 */
public class CuponesPagoActivity extends SherlockFragmentActivity {

	private static final String TAG = CuponesPagoActivity.class.getSimpleName();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_cupones_pago);

		SnitchUtils.trackView("Cupones de pago");

		// The title is blanked and a custom bar layout is shown instead with a transparent icon,
		// the same setup DocumentRequestActivity and HistorialActivity use.
		ActionBar actionBar = getSupportActionBar();
		actionBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.top_bar));
		actionBar.setTitle("");
		actionBar.setDisplayShowCustomEnabled(true);
		actionBar.setCustomView(R.layout.telefonica_action_bar);
		actionBar.setIcon(android.R.color.transparent);

		// An unreadable extra is only logged; the adapter then shows no rows.
		JSONArray unpaidInvoices = null;
		try {
			unpaidInvoices = new JSONArray(getIntent().getStringExtra(FacturacionYPagosActivityNew.KEY_UNPAID_INVOICES));
		} catch (JSONException e) {
			Log.e(TAG, "ERROR: Could not read the unpaid invoices");
			e.printStackTrace();
		}

		ListView listView = (ListView) findViewById(R.id.list);
		// unpaidInvoices is still null here when parsing failed.
		listView.setAdapter(new CuponListAdapter(this, unpaidInvoices));
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
		}

		// The home item still reaches the superclass after finish, and its result is what gets
		// returned.
		return super.onOptionsItemSelected(item);
	}

	public void onOpenMenu(View v) {
		finish();
	}
}
