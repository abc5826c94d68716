package com.callarix.tma.activity;

import android.content.Intent;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import ar.com.callarix.R;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.MenuItem;
import com.teldenex.snitch.Event;
import com.callarix.comm.SnitchUtils;
import com.callarix.tma.util.PreferencesManager;

import java.util.LinkedList;
import java.util.List;

import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;

/**
 * Completes the partial invoice URL with the user's document type and number and returns it as
 * KEY_FINAL_URL with RESULT_OK. Leaving without a document returns RESULT_CANCELED and no data;
 * clearDocumentInfoAndExit returns RESULT_CANCELED with KEY_DOCUMENT_ERROR.
 */
public class DocumentRequestActivity extends SherlockFragmentActivity implements AdapterView.OnItemSelectedListener {

	private String mPartialUrl;
	private String mDocumentTypeId;
	private String mDocumentTypeName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mPartialUrl = getIntent().getStringExtra(FacturacionYPagosActivityNew.KEY_PARTIAL_URL);

		// A document saved by an earlier request is sent again without asking. A rejected one has
		// been cleared by then, so the form is shown.
		PreferencesManager prefMan = new PreferencesManager(this);
		if (prefMan.getDocumentType() != null && prefMan.getDocumentNumber() != null) {
			returnFinalUrl(prefMan.getDocumentType(), prefMan.getDocumentNumber());
			return;
		}

		setContentView(R.layout.activity_document_request);

		SnitchUtils.trackView("Insert ID");

		ActionBar actionBar = getSupportActionBar();
		actionBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.top_bar));
		actionBar.setTitle("");
		actionBar.setDisplayShowCustomEnabled(true);
		actionBar.setCustomView(R.layout.telefonica_action_bar);
		actionBar.setIcon(android.R.color.transparent);

		// The heading names what is requested: first sheet, full invoice or invoice history, in
		// the order of the ACTION_TYPE_* values.
		String[] titles = getResources().getStringArray(R.array.document_request_titles);
		((TextView) findViewById(R.id.textDocumentRequestTitle)).setText(titles[getIntent().getIntExtra(
				FacturacionYPagosActivityNew.KEY_ACTION_TYPE, FacturacionYPagosActivityNew.ACTION_TYPE_PRIMERA_HOJA)]);

		Spinner spinner = (Spinner) findViewById(R.id.spinner);
		ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(
				this, R.array.document_types_array, android.R.layout.simple_spinner_item);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner.setAdapter(adapter);
		spinner.setOnItemSelectedListener(this);
		// Loads position 0 so the type is set before any listener callback.
		onItemSelected(null, null, 0, 0);
	}

	/**
	 * The document number must have at least six characters. Empty and short input get different
	 * error messages, and neither returns a URL.
	 */
	public void sendDocument(View v) {
		EditText documentIdField = (EditText) findViewById(R.id.editBoxDocumentId);
		String documentNumber = documentIdField.getText().toString();
		if(documentNumber.length()==0) {
			documentIdField.setError(getString(R.string.must_fill_field_error));
			return;
		}
		if(6 > documentNumber.length()) {
			documentIdField.setError(getString(R.string.number_too_short_error));
			return;
		}
		PreferencesManager prefMan = new PreferencesManager(this);
		prefMan.saveDocumentType(mDocumentTypeId);
		prefMan.saveDocumentNumber(documentNumber);
		SnitchUtils.trackEvent("Invoices and payments", "Click", mDocumentTypeName + "/Sent", 0, Event.EventStatus.SUCCESS);
		returnFinalUrl(mDocumentTypeId, documentNumber);
	}

	/**
	 * Appends "&docType=<id>&docId=<number>", URL-encoded as UTF-8, to the partial URL, which
	 * already holds a query string, and returns it to the caller.
	 */
	private void returnFinalUrl(String documentTypeId, String documentNumber) {
		List<BasicNameValuePair> params = new LinkedList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("docType", documentTypeId));
		params.add(new BasicNameValuePair(FacturacionYPagosActivityNew.KEY_DOCUMENT_NUMBER, documentNumber));
		String paramString = URLEncodedUtils.format(params, "utf-8");

		Intent data = new Intent();
		data.putExtra(FacturacionYPagosActivityNew.KEY_FINAL_URL, mPartialUrl + "&" + paramString);
		setResult(RESULT_OK, data);
		finish();
	}

	/**
	 * Drops the saved document and returns RESULT_CANCELED with KEY_DOCUMENT_ERROR.
	 */
	public void clearDocumentInfoAndExit() {
		new PreferencesManager(this).clearDocInfo();
		Intent data = new Intent();
		data.putExtra(FacturacionYPagosActivityNew.KEY_DOCUMENT_ERROR, getString(R.string.invalid_document_number_error));
		setResult(RESULT_CANCELED, data);
		finish();
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
		// One position indexes both arrays, so document_ids_array and document_types_array must
		// have the same length and order.
		TypedArray document_ids = getResources().obtainTypedArray(R.array.document_ids_array);
		mDocumentTypeId = document_ids.getString(pos);
		document_ids.recycle();

		TypedArray document_names = getResources().obtainTypedArray(R.array.document_types_array);
		mDocumentTypeName = document_names.getString(pos);
		document_names.recycle();
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {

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
