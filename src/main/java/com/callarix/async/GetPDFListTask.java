/*
 * Looks up the PDF list for each invoice link and returns the results keyed by link. onPostExecute
 * delivers the map to the Activity's PDFListListener. setParams must run before execution, because
 * it creates serverCmd and the result map.
 */
package com.callarix.async;

import android.app.Activity;

import com.callarix.comm.InvoiceItem;
import com.callarix.comm.PdfList;
import com.callarix.comm.ServerCommands;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GetPDFListTask extends ApiTask<Void, Void, Map<String,PdfList>> {

	private ServerCommands serverCmd;
	private PDFListListener listener;
	private Activity mActivity;
	private List <InvoiceItem> itens;
	private Map<String,PdfList> downloadPdfItens;

							
	public void setParams(Activity activity, List<InvoiceItem> itens){
		mActivity = activity;
		if(activity instanceof PDFListListener)  listener = (PDFListListener) activity;
		this.serverCmd = ServerCommands.getInstance();
		this.itens = itens;
		this.downloadPdfItens = new HashMap<String, PdfList>();
		
	}
	
	@Override
	protected Map<String, PdfList> doInBackground(Void... params) {
		
		if(itens != null){
			for(InvoiceItem invoice: itens){
				PdfList tempPdfList = serverCmd.getPdfList(invoice.getLink()); 
				// A link whose lookup returns null is left out of the map, and a duplicate link
				// keeps its last result. For example, three invoices where the second returns null
				// give a two-entry map.
				if(tempPdfList!=null) downloadPdfItens.put(invoice.getLink(), tempPdfList);
			}			
			return downloadPdfItens;
		}
		
		// A null item list skips the listener entirely, while an empty list delivers an empty map.
		return null;
	}

	@Override
	protected void onPostExecute(Map<String,PdfList> result) {
		super.onPostExecute(result);
		if(result != null){
			listener.handlePdfList(result);
		}
	}


}
