/*
 * Builds one list row per invoice, showing its month and amount payable, with one download row
 * beneath it for each PDF of that invoice marked downloadable. The PDFs are looked up in pdfLists
 * by the invoice's link. Each download button gets a listener carrying a URL built for the current
 * phone, along with the document id used as the file name.
 */
package com.callarix.util;

import android.app.Activity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import ar.com.callarix.R;

import com.callarix.comm.InvoiceItem;
import com.callarix.comm.PdfList;
import com.callarix.comm.PdfListItem;
import com.callarix.comm.ServerCommands;
import com.callarix.view.CustomButtonListenerWithStartService;

import java.util.List;
import java.util.Map;

public class PerformanceInvoiceItensAdapter extends BaseAdapter {
	
	private String currentPhone;
	private List<InvoiceItem> mData;
	private Map<String, PdfList> pdfLists;
	private Activity mActivity;
	private MPrefs prefs;

	public PerformanceInvoiceItensAdapter(List<InvoiceItem> data, Map<String, PdfList> pdfLists, Activity act, MPrefs prefs, 
										  String currentPhone, boolean fromPerformance) {
		mData = data;
		mActivity = act;
		this.prefs = prefs;
		this.pdfLists = pdfLists;
		this.currentPhone = currentPhone;
	}

	
	
	@Override
	public int getCount() {
		return mData.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position, not the InvoiceItem itself.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = mActivity.getLayoutInflater();
		View rowView = null; 
		
		// A fresh row is inflated on every call and convertView is ignored, so the download rows
		// added below never pile up on a recycled view.
		rowView = inflater.inflate(R.layout.invoice_row_item, null);
		
		LinearLayout downloadItensSection = (LinearLayout) rowView.findViewById(R.id.llDownloadList);
		TextView column1 = (TextView) rowView.findViewById(R.id.tvMonth);
		prefs.setFont(column1, true);
		TextView column2 = (TextView) rowView.findViewById(R.id.tvDayMonthYear);
		prefs.setFont(column2, true);
		InvoiceItem invoiceItem = mData.get(position);
		column1.setText(invoiceItem.getMonthYear());
		column2.setText(invoiceItem.getAmountPayable());
		
		// Every invoice link must be a key in pdfLists; a missing key makes get return null, and
		// the loop then throws a NullPointerException.
		for(PdfListItem pdfItem : pdfLists.get(invoiceItem.getLink()).getPdfListItens()) {
			if (pdfItem.getDownload()) {
				View pdfRowView = inflater.inflate(R.layout.invoice_pdf_download_row_item , null);
				TextView label = (TextView) pdfRowView.findViewById(R.id.tvDownloadTitle);
				label.setText(pdfItem.getTitle());
				
				Button btn = (Button) pdfRowView.findViewById(R.id.btnDescarga);
				Log.d("__PDF TYPE", pdfItem.getType());
				Log.d("__PDF TITLE", pdfItem.getTitle());
				// The URL is built from the current phone and the item's auth value and type; the
				// docId is passed alongside it as the file name.
				String pdfUrl = ServerCommands.getInstance().getDownloadPdfUrl(currentPhone, pdfItem.getAuth(), pdfItem.getType());
				String pdfFileName = pdfItem.getDocId();
				Log.d("__PDF FILENAME", pdfFileName);
				Log.d("__PDF URL", pdfUrl);
				CustomButtonListenerWithStartService listener = new CustomButtonListenerWithStartService(mActivity, pdfUrl, pdfFileName);
				btn.setOnClickListener(listener);
				downloadItensSection.addView(pdfRowView);
				
			}
		}		
        
		return rowView;
	}
	

	 class ViewHolder {
	        public LinearLayout downloadItensSection;
	        public TextView column1;
	        public TextView column2;
	    }
	 
	
}
