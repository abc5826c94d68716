/*
 * Lists invoices from the invoices array inside a JSON object, one row per invoice with its due
 * date, amount and a paid or pending icon. Tapping a row's download button copies that invoice
 * into a FacturacionItem, which getSelectedItem then returns. It also builds a getInvoice URL from
 * the stored phone line number and the invoice's cycle and post date. Finally it starts
 * DocumentRequestActivity for a result, which requires the context to be an Activity.
 */
package com.callarix.tma.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import ar.com.callarix.R;

import com.callarix.tma.activity.DocumentRequestActivity;
import com.callarix.tma.activity.FacturacionYPagosActivityNew;
import com.callarix.tma.activity.HistorialActivity;
import com.callarix.tma.util.PreferencesManager;

import java.util.LinkedList;
import java.util.List;

import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Adapter to load different invoice entities for each invoice present inside a JSONObject
 * 
 * Data source must be a JSONObject holding a KEY_INVOICES array, with these
 * parameters for each invoice: KEY_ID, KEY_DUE_DATE, KEY_AMOUNT
 *
 */
public class InvoiceHistoryAdapter extends BaseAdapter {

	private Context mContext;
	private JSONObject mHistory;
	private JSONArray mInvoices;
	private FacturacionItem mCurrentItem;
	
	private static final String TAG = InvoiceHistoryAdapter.class.getSimpleName();
	private static final String KEY_ID 			= "id";	
	private static final String KEY_AMOUNT		= "amount";
	private static final String KEY_DUE_DATE 	= "dueDate";
	private static final String KEY_INVOICES	= "invoices";

	public InvoiceHistoryAdapter(final Context context, final JSONObject jsonFromBody) {
		this.mContext = context;
		this.mHistory = jsonFromBody;
		// If the key is missing or is not an array, mInvoices stays null and the adapter shows
		// zero rows; a null jsonFromBody throws NullPointerException instead.
		try {
			this.mInvoices = mHistory.getJSONArray(KEY_INVOICES);
		} catch (JSONException e) {
			Log.e(TAG, "ERROR: Could not get invoices from current json");
			e.printStackTrace();
		}
	}

	@Override
	public int getCount() {
		return mInvoices == null ? 0 : mInvoices.length();
	}

	@Override
	public JSONObject getItem(final int position) {
		return (JSONObject) (mInvoices == null ? null : mInvoices
				.opt(position));
	}

	@Override
	public long getItemId(final int position) {
		// Gives 0 when the position has no object or the id is missing or not numeric: id "42"
		// gives 42, and id "A1" is logged and gives 0.
		long id = 0;
		try {
			if(getItem(position) != null){
				id = Long.parseLong(getItem(position).getString(KEY_ID));
			}
		} catch (NumberFormatException e) {
			Log.e(TAG, "ERROR: Wrong input to create item id");
			e.printStackTrace();
		} catch (JSONException e){
			Log.e(TAG, "ERROR: Could not get id from item");
			e.printStackTrace();
		}
		
		return id;
	}
	
	private void setSelectedItem(FacturacionItem aItem) {
		this.mCurrentItem = aItem;
	}

	public FacturacionItem getSelectedItem() {
		return this.mCurrentItem;
	}
	
	@Override
	public View getView(final int position, View rowView, final ViewGroup parent) {
		final LayoutInflater inflater = LayoutInflater.from(mContext);	
		// A new row is inflated on every call, and the recycled view passed in is ignored.
		rowView = inflater.inflate(R.layout.cell_unit_history_new, parent, false);
		
		final JSONObject item = getItem(position);
		
		((TextView)rowView.findViewById(R.id.labelInvoiceDate)).setText(item.optString(KEY_DUE_DATE));
		((TextView)rowView.findViewById(R.id.labelInvoiceAmount)).setText(item.optString(KEY_AMOUNT));
		
		// Only status P gets the success icon; any other value, including a missing status (read
		// as an empty string), shows the pending icon.
		String itemStatus = item.optString("status");
		((ImageView)rowView.findViewById(R.id.imageInvoiceStatus)).setImageResource(itemStatus.equals("P")
				? R.drawable.download_success : R.drawable.download_pending);
		
		rowView.findViewById(R.id.imageBtnDownloadInvoice).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(final View v) {
			
				JSONObject selectedItem = getItem(position);
				// Creamos el item con los datos correspondientes y lo guardamos
				if (selectedItem != null) {
					FacturacionItem aModel = new FacturacionItem();
					aModel.amount = selectedItem.optString(KEY_AMOUNT);
					aModel.dueDate = selectedItem.optString(KEY_DUE_DATE);
					aModel.postDate = selectedItem.optString("postDate");
					aModel.status = selectedItem.optString("status");
					aModel.id = selectedItem.optString(KEY_ID);
					aModel.cycle = selectedItem.optString("cycle");
					// The selection is stored before the activity starts, so it is already set
					// when that activity's result comes back.
					InvoiceHistoryAdapter.this.setSelectedItem(aModel);
					final List<BasicNameValuePair> params = new LinkedList<BasicNameValuePair>();

					String linea = new PreferencesManager(mContext).getPhoneLineNumber();
					params.add(new BasicNameValuePair("phone", linea));
					params.add(new BasicNameValuePair("cyclo", aModel.cycle));
					params.add(new BasicNameValuePair("date", aModel.postDate));
					// This adds a fourth parameter, quantityOfPagesToRetrive, sent as the literal
					// string 0, after phone, cyclo and date.
					params.add(new BasicNameValuePair("quantityOfPagesToRetrive", "0"));

					String paramString = URLEncodedUtils.format(params, "utf-8");
					String downloadUrl = mContext.getString(R.string.TELEFONICA_BASE_URL) + "getInvoice?" + paramString;

					// DocumentRequestActivity receives the full URL under partialUrl plus the
					// complete-invoice action; the Activity cast that follows throws
					// ClassCastException if mContext is not an Activity.
					Intent i = new Intent(mContext, DocumentRequestActivity.class);
					i.putExtra("partialUrl", downloadUrl);
					i.putExtra("actionType", FacturacionYPagosActivityNew.ACTION_TYPE_FACTURA_COMPLETA);
					((Activity) mContext).startActivityForResult(i, HistorialActivity.INVOICE_REQUEST_CODE);
					
				}
			

			}
		});

		return rowView;
	}
}
