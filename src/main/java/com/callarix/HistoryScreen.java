/*
 * Builds the billing history screen from the invoice list cached in ServerCommands.INVOICE:
 * populateTable inflates one tappable row per invoice, and each tap starts a GetPdfListForInvoice
 * task for that invoice's link. The task fetches the invoice's PDF list, fills the row's download
 * list with buttons that hand a URL and file name to a download listener, and expands that row.
 * The shared mSelectedRow field remembers the last expanded row so the previous one is collapsed
 * and a second tap on the same row closes it. Errors from the ErrorListener interface go to a
 * message box that showMessage hides again after SHOW_MESSAGE_DURATION.
 */
package com.callarix;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import ar.com.callarix.R;

import com.callarix.async.ApiTask;
import com.callarix.comm.InvoiceItem;
import com.callarix.comm.PdfList;
import com.callarix.comm.PdfListItem;
import com.callarix.comm.ServerCommands;
import com.callarix.comm.SnitchUtils;
import com.callarix.interfaces.ErrorListener;
import com.callarix.util.MPrefs;
import com.callarix.view.CustomButtonListenerWithStartService;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * Pantalla de historia de facturacion 
 */
public class HistoryScreen extends MisFacturasScreen implements ErrorListener {
	public static final String TAG = "HistoryScreen";
    /**
     * Milliseconds the message box stays visible in showMessage (5 * 1000 = 5000 ms).
     */
    public static final int SHOW_MESSAGE_DURATION = 5 * 1000;
    
	/**
	 * Row cap passed to populateTable from onCreate; it is high enough that in practice every
	 * invoice in the list gets a row.
	 */
	public static int NUM_INVOICE_ITEMS = 999;
	public static final int textColorCyan = Color.rgb(0,198,215);
    
    /**
     * Row whose download list is currently expanded, or null when none is; it is read and written
     * only inside the UI-thread runnable of GetPdfListForInvoice.
     */
    private View mSelectedRow = null;
 
    /**
     * History screen creator. 
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
        SnitchUtils.trackView("Historial de facturacion");
        setContentView(R.layout.history_screen);
        setupXmlElements();
        // false keeps the first invoice, so the full server list is shown, capped at
        // NUM_INVOICE_ITEMS.
        populateTable((LinearLayout) this.findViewById(R.id.llInvoiceItems), ServerCommands.INVOICE.getInvoiceInner().getInvoiceList(), NUM_INVOICE_ITEMS, false);
    }
    
    /**
     * Closes the screen when the back button is pressed. 
     */
    public void onBackPressed() {
        this.finish();
    }
    
    /**
     * Hide or show the message 
     * @param isVisible
     */
    public void toggleMessage(boolean isVisible) {
    	if (isVisible) {
    		findViewById(R.id.llFreeNumberEmptyItem).setVisibility(View.VISIBLE);
    	} else {
    		findViewById(R.id.llFreeNumberEmptyItem).setVisibility(View.GONE);
    	}
    }

    /**
     * Shows a message and hides it again after a short delay 
     */
    public void showMessage(final String message) {
    	// Views may only be touched on the UI thread, and showMessage can be called from any
    	// thread, for example through showError.
    	this.runOnUiThread(new Runnable() {
    		public void run() {
    			((TextView) findViewById(R.id.tvFreeNumbersEmpty)).setText(message);
    			toggleMessage(true);
    			// The Handler is created inside the UI-thread runnable, so the hide callback also
    			// runs on the UI thread.
    			new Handler().postDelayed(new Runnable() {
    				public void run() {
    					toggleMessage(false);
    				}
    			}, SHOW_MESSAGE_DURATION);
    		}
    	});
	}
    
	/**
	 * 
	 * Sets up the error modifying a specific box passed as argument. If or not need an error message 
	 * @param etBox
	 * @param tvError
	 * @param error
	 */
	protected void showError(EditText etBox, TextView tvError, boolean error) {
		if (error) {
			etBox.setBackgroundResource(R.drawable.rounded_corners_red_error);
			tvError.setVisibility(View.VISIBLE);
		} else {
			etBox.setBackgroundResource(R.drawable.edit_text_smallestier);
			tvError.setVisibility(View.GONE);
		}
	}

    /**
     * Sets up all the visual elements in the layout xml. 
     */
	private void setupXmlElements() {
		MPrefs mp = new MPrefs(this);
		mp.setFont((TextView) findViewById(R.id.tvHistoryTitle),true);
		mp.setFont((TextView) findViewById(R.id.tvHistoryTitleSub),true);
		// The back button is hidden; leaving the screen goes through onBackPressed, which finishes
		// the activity.
		findViewById(R.id.btnBack). setVisibility(View.GONE);

	}

	/**
	 * Populates the table with all the information coming from the server  
	 */
	@Override
	public void populateTable(LinearLayout llMainContainer, ArrayList<InvoiceItem> itemListToWorkWith, int itemListCount, boolean discardFirstSinceItsCurrent) {
		final MPrefs mp = new MPrefs(this);
		// With an empty list the old rows stay in place, so the container is never cleared to an
		// empty table.
		boolean listHasChildren = (itemListToWorkWith.size() > 0);
		if (listHasChildren) {
			llMainContainer.removeAllViews();
		}
		final String currentPhone = ServerCommands.ACCOUNT.getCurrentPhone();
		int ctr = 0;
		for (final InvoiceItem item : itemListToWorkWith) {
			// ctr still advances for the skipped item, so it counts toward itemListCount; for 5
			// items, a count of 3 and discard true, only items 1 and 2 get rows.
			if (ctr == 0 && discardFirstSinceItsCurrent) {
				ctr++;
				continue;
			} 
			if (ctr >= itemListCount) {
				break;
			}
			View monthlyBillRow = getLayoutInflater().inflate(R.layout.invoice_row_item_with_arrow, llMainContainer, false);
			TextView tv = (TextView) monthlyBillRow.findViewById(R.id.tvMonth);
			mp.setFont(tv,true);
			tv.setText(item.getMonthYear());
			tv = (TextView) monthlyBillRow.findViewById(R.id.tvDayMonthYear);
			mp.setFont(tv,true);
			tv.setText(item.getAmountPayable());
			tv.setTextColor(textColorCyan);
			((ImageView)monthlyBillRow.findViewById(R.id.ivArrow)).setVisibility(View.VISIBLE);
			
			// Final copies so the click listener can capture the row and the activity.
			final View rowToShowPdf = monthlyBillRow;
            final HistoryScreen screen = this;
			monthlyBillRow.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// A new task is built on every tap, so each expand triggers a fresh server
					// request.
					GetPdfListForInvoice getPdfListForInvoice = new GetPdfListForInvoice(screen, item.getLink(), (LinearLayout) rowToShowPdf, currentPhone, item.getMonthYear());
					getPdfListForInvoice.execute();
				}
			});
			// The row is tagged with its month text, which lets the row be identified by that
			// value.
			monthlyBillRow.setTag(item.getMonthYear());
			llMainContainer.addView(monthlyBillRow);
			ctr++;
		}
	}
	
	/**
	 * Per-row task that loads the PDF list for one invoice link and rebuilds that row's download
	 * area.
	 */
	public class GetPdfListForInvoice extends ApiTask<Void, Void, Void> {
		
		private String mUrlInvoice = null;
		private String mCurrentPhone = null;
		private LinearLayout mRow = null;
		private String mMonthYear = "";
        private View mCurSelectedRow;
		
		public GetPdfListForInvoice(Context ctx, String urlInvoice, LinearLayout row, String currentPhone, String monthYear) {
			mContext = ctx;
			mUrlInvoice = urlInvoice;
			mRow = row;
			mCurrentPhone = currentPhone;
			mMonthYear = monthYear;
		}
		
		/**
		 * Replaces the same values the constructor sets; the context is not changed here.
		 */
		public void setParams(String urlInvoice, LinearLayout row, String currentPhone, String monthYear) {
			mUrlInvoice = urlInvoice;
			mRow = row;
			mCurrentPhone = currentPhone;
			mMonthYear = monthYear;
		}
		
		@Override
		protected Void doInBackground(Void... v) {
		    // The download area is looked up inside the tapped row, so each row has its own list.
		    final LinearLayout llDownloadList = (LinearLayout) mRow.findViewById(R.id.llDownloadList);

			PdfList pdfList = ServerCommands.getInstance().getPdfList(mUrlInvoice);
			// The list is hidden and emptied before new rows are added, so repeated taps do not
			// duplicate entries.
			runOnUiThread(new Runnable(){
				public void run(){
					llDownloadList.setVisibility(View.GONE);
					llDownloadList.removeAllViews();
				}
			});
			if (pdfList != null) {
				List<PdfListItem> pdfListItens = pdfList.getPdfListItens();
				for (PdfListItem item : pdfListItens) {
					// Iteration for each pdf download inside the current invoice item
					final View dwnldRow = getLayoutInflater().inflate(R.layout.invoice_pdf_download_row_item, null);
					// Items whose download flag is false get no row; they are inflated but never
					// added.
					if (item.getDownload()) {
						TextView label = (TextView) dwnldRow.findViewById(R.id.tvDownloadTitle);
						label.setText(item.getTitle());
						Button btn = (Button) dwnldRow.findViewById(R.id.btnDescarga);
						String pdfUrl = ServerCommands.getInstance().getDownloadPdfUrl(mCurrentPhone, item.getAuth(), item.getType());
						StringBuffer pdfFileName = new StringBuffer();
						// Spaces become underscores in the file name; for example phone "123",
						// title "Factura" and month "Mes Anio" give "123_Factura_Mes_Anio".
						String monthYear = mMonthYear.replaceAll(" ", "_"); 
						pdfFileName.append(mCurrentPhone).append("_").append(item.getTitle()).append("_").append(monthYear);
						CustomButtonListenerWithStartService listener = new CustomButtonListenerWithStartService(mContext, pdfUrl, pdfFileName.toString());
						btn.setOnClickListener(listener);
						dwnldRow.setTag(item.getTitle());
						runOnUiThread(new Runnable(){
							public void run(){
								llDownloadList.addView(dwnldRow);
							}
						});
					}
				}
	            // This block runs only when the list was fetched; on a null result the row stays
	            // collapsed and empty.
	            runOnUiThread(new Runnable(){
					public void run(){
						llDownloadList.setVisibility(View.VISIBLE);
						llDownloadList.setTag("Expanded");
						ImageView ivArrow = (ImageView)mRow.findViewById(R.id.ivArrow);
						ivArrow.setImageDrawable(getResources().getDrawable(R.drawable.ico_arrow_up));
						// Collapses the previously expanded row; if that is this same row, the
						// list just opened is closed again, which makes a second tap a toggle.
						if (mSelectedRow != null) {
							View hide = mSelectedRow.findViewById(R.id.llDownloadList);
							ImageView hideArrow = (ImageView)mSelectedRow.findViewById(R.id.ivArrow);
							hide.setVisibility(View.GONE);
							hideArrow.setImageDrawable(getResources().getDrawable(R.drawable.ico_arrow_down));
						}
						// The stored row is cleared after a toggle-close, or otherwise replaced by
						// this row, so later taps collapse the right row.
						if (mSelectedRow == mRow) {
							mSelectedRow = null;
						} else {
							mSelectedRow = mRow;
						}
					}
				});
			}
    		return null;
		}
		
	}

	public void onResume() {
        super.onResume();
    }

	@Override
	public void showError(String txMessage) {
		showMessage(txMessage);
	}

	@Override
	public void showError(String txMessage, boolean txReplacing) {
		// A replacing message stays visible, because no hide timer is posted; otherwise it goes
		// through the timed showMessage path.
		if (txReplacing) {
			toggleMessage(true);
			((TextView) findViewById(R.id.tvFreeNumbersEmpty)).setText(txMessage);
		} else {
			showError(txMessage);
		}
	}
}
