package com.callarix.tma.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import ar.com.callarix.R;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.MenuItem;
import com.callarix.comm.SnitchUtils;
import com.callarix.tma.adapter.InvoiceHistoryAdapter;
import com.callarix.tma.tasks.PdfDownloadTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lists the invoice history passed as KEY_INVOICE_HISTORY, a JSONObject in text form. A row's
 * download goes through DocumentRequestActivity, whose answer comes back under
 * INVOICE_REQUEST_CODE.
 */
public class HistorialActivity extends SherlockFragmentActivity {

	private static final String TAG = HistorialActivity.class.getSimpleName();

	/** The request code InvoiceHistoryAdapter starts DocumentRequestActivity with. */
	public static final int INVOICE_REQUEST_CODE = 3460;

	private InvoiceHistoryAdapter mAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_historial);

		SnitchUtils.trackView("Historial de facturas");

		ActionBar actionBar = getSupportActionBar();
		actionBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.top_bar));
		actionBar.setTitle("");
		actionBar.setDisplayShowCustomEnabled(true);
		actionBar.setCustomView(R.layout.telefonica_action_bar);
		actionBar.setIcon(android.R.color.transparent);

		// An unreadable extra is only logged; an empty history then shows no rows.
		JSONObject history = new JSONObject();
		try {
			history = new JSONObject(getIntent().getStringExtra(FacturacionYPagosActivityNew.KEY_INVOICE_HISTORY));
		} catch (JSONException e) {
			Log.e(TAG, "ERROR: Could not read the invoice history");
			e.printStackTrace();
		}

		mAdapter = new InvoiceHistoryAdapter(this, history);
		ListView listView = (ListView) findViewById(R.id.list);
		listView.setAdapter(mAdapter);
	}

	/***
	 * Handle document response here
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		if(INVOICE_REQUEST_CODE == requestCode){

			switch (resultCode) {
			case Activity.RESULT_OK:
				if(data != null && data.hasExtra(FacturacionYPagosActivityNew.KEY_FINAL_URL)){
					String downloadUrl = data.getExtras().getString(FacturacionYPagosActivityNew.KEY_FINAL_URL);
					// The file is named after the row whose download was tapped, e.g. id "123"
					// gives "123i.pdf".
					String filename = mAdapter.getSelectedItem().id + "i.pdf";
					new PdfDownloadTask(this).execute(downloadUrl, filename);
				}else{
					Log.e(TAG, "ERROR: not enough parameters to download PDF");
				}
				break;
			case Activity.RESULT_CANCELED:
				// A cancel can come back without an Intent.
				if(data != null && data.hasExtra(FacturacionYPagosActivityNew.KEY_DOCUMENT_ERROR)){
					Toast.makeText(this, "Se ha producido un error.", Toast.LENGTH_LONG).show();
				}
				break;
			}
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
		}

		return super.onOptionsItemSelected(item);
	}

	public void onOpenMenu(View v) {
		finish();
	}
}
