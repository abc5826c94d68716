/*
 * Shows the invoices-and-payments menu for the phone line kept in preferences. On creation it
 * reads the line and document number, then, if a network is up, starts three background downloads:
 * the filtered invoice list, the balance, and an invoice history requested with maxInvoices=6. All
 * three share one cookie manager. The list and history downloads fill lastCoupon, lastInvoice and
 * the raw JSON fields from worker threads, and the menu handlers read those fields later, showing
 * a toast while they are unset. PDF and history choices go through DocumentRequestActivity for a
 * final URL, which onActivityResult passes to PdfDownloadTask or CredentialsValidationTask.
 * validationResult turns a Boolean check outcome into the history screen or a cleared document.
 */
package com.callarix.tma.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import ar.com.callarix.R;

import com.teldenex.snitch.Event;
import com.callarix.comm.SnitchUtils;
import com.callarix.tma.adapter.FacturacionItem;
import com.callarix.tma.tasks.CredentialsValidationTask;
import com.callarix.tma.tasks.PdfDownloadTask;
import com.callarix.tma.util.PreferencesManager;
import com.callarix.tma.util.Utils;
import com.callarix.util.MPrefs;

import java.io.IOException;
import java.io.InputStream;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class will display a menu to choose between the different posible actions for the invoices and payment selection.
 * To display the invoices it will download info from the server  using a @DownloadInvoicesTask AsyncTask.
 * 
 * The final PDF location wll be get using @DocumentRequestActivity
 * After getting the final PDF location it will use @PdfDownloadTask AsyncTask to fetch the final PDF.
 */
public class FacturacionYPagosActivityNew extends BaseActivity {

	//################## tags ##################
	
	public static final String KEY_ACTION_TYPE = "actionType";
	/**
	 * Intent extra names. Here KEY_PARTIAL_URL and KEY_ACTION_TYPE go out to the document request
	 * screen, KEY_FINAL_URL and KEY_DOCUMENT_ERROR are read back from its result, and
	 * KEY_UNPAID_INVOICES and KEY_INVOICE_HISTORY carry JSON text to the next screens.
	 */
	public static final String KEY_FILENAME = "filename";
	public static final String KEY_FINAL_URL = "finalUrl";
	public static final String KEY_PARTIAL_URL = "partialUrl";
	public static final String KEY_URL = "url";
	public static final String KEY_TYPE = "type";
	public static final String KEY_DOCUMENT_NUMBER = "docId";
	public static final String KEY_UNPAID_INVOICES = "unpaidInvoices";
	public static final String KEY_DOCUMENT_ERROR ="docError";
	public static final String LINEA = "linea";
	public static final String KEY_INVOICE_HISTORY = "INVOICE_HISTORY";
	
	public static final int VAL_TYPE_COUPON = 0;
	public static final int VAL_TYPE_INVOICE = 1;
	
	/**
	 * Tells onActivityResult which launch a result belongs to. A DOCUMENT result starts a PDF
	 * download and a HISTORY result starts a credentials check, so the two values only need to
	 * differ from each other.
	 */
	private static final int DOCUMENT_REQUEST_CODE = 6740;
	private static final int HISTORY_REQUEST_CODE = 3470;

	private static final String TAG = FacturacionYPagosActivityNew.class.getSimpleName();
	
	/**
	 * Sent to DocumentRequestActivity as KEY_ACTION_TYPE. loadInvoicePDF also uses the first two
	 * to decide when lastInvoice must be present.
	 */
	public static final int ACTION_TYPE_PRIMERA_HOJA = 0;
	public static final int ACTION_TYPE_FACTURA_COMPLETA = 1;
	public static final int ACTION_TYPE_HISTORIA_FACTURA = 2;
	
	//################## service stuff ##################

	private FacturacionItem lastCoupon;
	/**
	 * Set as the process-wide CookieHandler default before every request in the three download
	 * tasks, so cookies one response sets are sent with the later requests.
	 */
	private CookieManager mCookieManager;
	/**
	 * Newest history entry by post date, chosen by updateLastInvoice on a worker thread. It stays
	 * null until the history download parses at least one date, and every PDF, history and result
	 * path reads its cycle, postDate or id.
	 */
	private FacturacionItem lastInvoice;
	private String balance;
	/**
	 * Whole invoice-list response, kept only when its status is "OK". loadCouponsScreen reads its
	 * "invoices" array later on the UI thread.
	 */
	private JSONObject invoiceListJson;
	/**
	 * Phone line from preferences, loaded in setUpLineaText before the downloads start. It is the
	 * phone parameter of every request this screen builds.
	 */
	private String linea;
	/**
	 * Whole history response, kept only when its status is "OK". It is needed both to open the
	 * history flow and, on successful validation, to hand the JSON on.
	 */
	private JSONObject invoiceHistoryJson;
	
	//################## Activity methods ##################

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setMainView(R.layout.activity_facturacion_ypagos_activity_new);
		SnitchUtils.trackView("Invoices and payments");
		// The cookie manager must exist before setUpInformationDisplay starts the tasks that
		// install it. The list listener is set before any data arrives, so its handlers check the
		// fields for null.
		initCookies();
		setUpOptionsList();
		setUpConsultarOtraLinea();
		setUpInformationDisplay();

	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every return to this screen, so the document fields follow any change to the
		// stored document made elsewhere, such as after a failed validation clears it.
		checkForDocumentNumber();
	}

	/**
	 * Checks if the document number was set before and displays it
	 */
	public void checkForDocumentNumber() {
		String documentNumber = new PreferencesManager(this).getDocumentNumber();
		TextView tvCUITDNI = (TextView)findViewById(R.id.textCUITDNI);
		TextView etCUITDNI = (TextView)findViewById(R.id.editCUITDNI);
		// With no stored document number, both the label and the value are hidden instead of
		// showing an empty field.
		if(tvCUITDNI != null && etCUITDNI != null){
			if(documentNumber == null){
				tvCUITDNI.setVisibility(View.GONE);
				etCUITDNI.setVisibility(View.GONE);
			}else{
				tvCUITDNI.setVisibility(View.VISIBLE);
				etCUITDNI.setVisibility(View.VISIBLE);
				etCUITDNI.setText(documentNumber);
			}
			
		}
	}

	private void initCookies() {
		// Created once per activity instance, so repeated calls keep the cookies already
		// collected.
		if(mCookieManager==null){
			mCookieManager = new CookieManager();
		}
		
	}

	/**
	 * Here we set up the View to display the information. It uses a simple adapter for the option list
	 */
	private void setUpOptionsList() {
		
		ListView optionsList = (ListView) findViewById(R.id.optionsList);
		// Each cell shows one entry of R.array.fp_btns. The click positions below follow that
		// array's order, so reordering the array changes which action each row starts.
		ArrayAdapter<String> optionsAdapter = new ArrayAdapter<String>(this, R.layout.cell_option_list,
				getResources().getStringArray(R.array.fp_btns));
		
		if (optionsList != null && optionsAdapter != null){
			optionsList.setAdapter(optionsAdapter);
			optionsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					Intent intent = null;
					// Row 0 opens the unpaid coupons, row 1 asks for one page of the newest
					// invoice, row 2 sends "0" pages for the full invoice, and row 3 starts the
					// history flow.
					switch(position){
						case 0:
							loadCouponsScreen();
							SnitchUtils.trackEvent("Invoices and payments", "Click", "Cupon", 0, Event.EventStatus.SUCCESS);
							break;
						case 1:
							loadInvoicePDF("1",ACTION_TYPE_PRIMERA_HOJA);
							SnitchUtils.trackEvent("Invoices and payments", "Click", "Factura", 0, Event.EventStatus.SUCCESS);
							break;
						case 2:
							loadInvoicePDF("0",ACTION_TYPE_FACTURA_COMPLETA);
							SnitchUtils.trackEvent("Invoices and payments", "Click", "Factura Full", 0, Event.EventStatus.SUCCESS);
							break;
						case 3:
							loadInvoiceHistoryScreen(ACTION_TYPE_HISTORIA_FACTURA);
							SnitchUtils.trackEvent("Invoices and payments", "Click", "Factura History", 0, Event.EventStatus.SUCCESS);
							if(intent!=null){
								startActivity(intent);
							} else {
								Log.w(TAG, "WARNING: Intent is null, check this is intentional");
							}
							break;
					}
					
				}

				
				private void loadCouponsScreen() {
					
					// The array is null until DownloadInvoicesTask has parsed a response with
					// status "OK", so a tap during loading or after a failed download shows the
					// no-unpaid toast.
					JSONArray unpaidInvoices = invoiceListJson != null ? invoiceListJson.optJSONArray("invoices") : null;
					
					if(unpaidInvoices != null && unpaidInvoices.length() != 0){
						Intent i = new Intent(FacturacionYPagosActivityNew.this,CuponesPagoActivity.class);
						// The array is sent as its JSON text because a JSONArray cannot itself be
						// stored in an Intent extra.
						i.putExtra(KEY_UNPAID_INVOICES, unpaidInvoices.toString());

						startActivity(i);
					}else{
						Toast.makeText(FacturacionYPagosActivityNew.this, getString(R.string.err_no_tiene_impagas), Toast.LENGTH_LONG).show();
					}
					
				}
				
				
				private void loadInvoiceHistoryScreen(int actionType) {

					// Without history data or an invoice in it, the toast is shown and nothing is requested.
					if(invoiceHistoryJson == null || lastInvoice == null){
						Log.e(TAG,"ERROR: Invoice history is null");
						Toast.makeText(FacturacionYPagosActivityNew.this, getString(R.string.err_historial_nd), Toast.LENGTH_LONG).show();
					}else{
						List<BasicNameValuePair> params = new LinkedList<BasicNameValuePair>();
						
						// Same query as loadInvoicePDF, with one page. It identifies the newest
						// history invoice by its cycle and post date.
						params.add(new BasicNameValuePair("phone", linea));
						
						params.add(new BasicNameValuePair("cyclo", lastInvoice.cycle));
						params.add(new BasicNameValuePair("date", lastInvoice.postDate));
						params.add(new BasicNameValuePair("quantityOfPagesToRetrive", "1"));
						
						// Names and values are URL-encoded and joined with '&'. For example, a
						// dd/MM/yyyy post date has each '/' written as %2F, giving
						// phone=…&cyclo=…&date=..%2F..%2F....&quantityOfPagesToRetrive=1.
						String paramString = URLEncodedUtils.format(params, "utf-8");
						
						
						String downloadUrl = getString(R.string.TELEFONICA_BASE_URL) + "getInvoice?" + paramString;

						Intent i = new Intent(FacturacionYPagosActivityNew.this,DocumentRequestActivity.class);
						i.putExtra(KEY_PARTIAL_URL,downloadUrl);
						i.putExtra(KEY_ACTION_TYPE,actionType);
						// The HISTORY code routes the returned URL to a credentials check in
						// onActivityResult instead of straight to a PDF download.
						startActivityForResult(i, HISTORY_REQUEST_CODE);
					}
					
				}

				private void loadInvoicePDF(String pages, int actionType) {

					switch (actionType) {
						case ACTION_TYPE_PRIMERA_HOJA:
							// Both read lastInvoice; without it, a toast is shown and nothing
							// is requested.
							if(lastInvoice == null){
								Toast.makeText(FacturacionYPagosActivityNew.this, getString(R.string.err_no_tiene_impagas), Toast.LENGTH_LONG).show();
								return;
							}
							break;
						case ACTION_TYPE_FACTURA_COMPLETA:
							if(lastInvoice == null){
								Toast.makeText(FacturacionYPagosActivityNew.this, getString(R.string.err_no_tiene_impagas), Toast.LENGTH_LONG).show();
								return;
							}
							break;
						default:
							break;
					}
					
					// For both menu action types, execution reaches this point only when
					// lastInvoice is set, because the switch above returns otherwise.
					List<BasicNameValuePair> params = new LinkedList<BasicNameValuePair>();
					
					params.add(new BasicNameValuePair("phone", linea));
					params.add(new BasicNameValuePair("cyclo", lastInvoice.cycle));
					params.add(new BasicNameValuePair("date", lastInvoice.postDate));
					params.add(new BasicNameValuePair("quantityOfPagesToRetrive", pages));
					
					String paramString = URLEncodedUtils.format(params, "utf-8");
					
					
					// The base URL comes from a string resource, so changing the server means
					// editing that resource, not this code.
					String downloadUrl = getString(R.string.TELEFONICA_BASE_URL) + "getInvoice?" + paramString;

					Intent i = new Intent(FacturacionYPagosActivityNew.this,DocumentRequestActivity.class);
					i.putExtra(KEY_PARTIAL_URL,downloadUrl);
					i.putExtra(KEY_ACTION_TYPE, actionType);
					// The DOCUMENT code makes onActivityResult download the PDF from the final URL
					// the document screen returns.
					startActivityForResult(i, DOCUMENT_REQUEST_CODE);
				}
			});
		}else{
			Log.e(TAG,"ERROR: could not generate options list");
		}
		
	}
	
	
	/**
	 * This sets ups and handles the consultar otra linea button, it must clear all the data taken
	 */
	private void setUpConsultarOtraLinea() {
		// Tapping the button clears the stored line data and returns to the login screen through
		// consultarOtraLinea.
		findViewById(R.id.buttonConsultarLinea).setOnClickListener( new View.OnClickListener() {
			
			public void onClick(View v) {
				consultarOtraLinea();
				
			}
		});
		
	}
	
	/**
	 * This clears the user preferences data
	 */
	private void clearData(){
		PreferencesManager prefMan = new PreferencesManager(this);
		// Clears whatever PreferencesManager keeps for the session, including the line and
		// document number this screen reads on creation.
		prefMan.clearSavedData();
	}
	
	/***
	 * Handle document response here
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		if(DOCUMENT_REQUEST_CODE == requestCode){
			
			switch (resultCode) {
			case Activity.RESULT_OK:
				// A success result still needs the final URL extra; without it, only an error is
				// logged and nothing is downloaded.
				if(data != null && data.hasExtra(KEY_FINAL_URL)){
					String downloadUrl = data.getExtras().getString(KEY_FINAL_URL);
					// The local file name is the newest history invoice id plus "i.pdf". For
					// example, id "4711" gives "4711i.pdf".
					String filename = lastInvoice.id + "i.pdf";
					new PdfDownloadTask(this).execute(downloadUrl,filename);
				}else{
					Log.e(TAG, "ERROR: not enough parameters to download PDF");
				}
				break;
			case Activity.RESULT_CANCELED:
				// A cancel with no data, or with data lacking the error extra, passes silently.
				// Only the error extra produces the toast.
				if(data!=null){
					if(data.hasExtra(KEY_DOCUMENT_ERROR)){
						Toast.makeText(this, "Se ha producido un error.", Toast.LENGTH_LONG).show();
					}
				}
				break;
			}
		}
		
		if(HISTORY_REQUEST_CODE == requestCode){
			switch (resultCode) {
			case Activity.RESULT_OK:
				if(data != null && data.hasExtra(KEY_FINAL_URL)){
					
					String downloadUrl = data.getExtras().getString(KEY_FINAL_URL);
					String filename = lastInvoice.id + "i.pdf";
					// Gets the same URL and file name as a PDF download, but a credentials task
					// handles them instead.
					new CredentialsValidationTask(this).execute(downloadUrl,filename);
				}else{
					Log.e(TAG, "ERROR: not enough parameters to download PDF");
				}
				break;
			}
		}			
	}
	
	//#################### Logic methods ####################
	
	
	/**
	 * Sets up the the Amounts and Dates using as a base the invoice list,
	 * this updates the views
	 */
	private void setUpInformationDisplay() {
		// The line must be read first, because downloadInvoices sends linea as the phone parameter
		// of all three requests.
		setUpLineaText();
		setUpDocumentNumber();
		downloadInvoices();
	}

	
	/**
	 * Sets up the current line number at the top of the view
	 */
	private void setUpLineaText() {
		// Read once at creation. A line changed later in preferences is not seen until the
		// activity is recreated.
		linea = new PreferencesManager(this).getPhoneLineNumber();
		
		if(linea == null){
			Log.e(TAG, "ERROR: could not find line number");
		}else{
			Log.d(TAG,"Current phone number: " + linea);
			TextView textLinea = (TextView) findViewById(R.id.labelLinea);
			if(textLinea!=null){
				textLinea.setText(linea);
			}
		}
		
	}

	/**
	 * Sets up the document number they used when validating the line number
	 */
	private void setUpDocumentNumber() {
		String documentNum = new PreferencesManager(this).getDocumentNumber();
		// Only fills the value. Showing or hiding the document fields is left to
		// checkForDocumentNumber in onResume.
		if(documentNum!=null){
			TextView cuitEdit =	 (TextView) findViewById(R.id.editCUITDNI);
			if(cuitEdit != null){
				cuitEdit.setText(documentNum);
			}
		}
		
	}

	/**
	 * Checks for network conectivity and if possible downloads the information
	 * form the server and sets up the Amounts and Date
	 */
	private void downloadInvoices() {
		// Without an active connection, no task starts and the fields that depend on downloads
		// stay null, so the menu actions show their toasts.
		if(! isNetworkAvailable()){
			showConnectionError();
		}else{
			// Each task runs through AsyncTask.execute, which uses the default serial executor on
			// current platform versions. The downloads therefore run one after another in this
			// order, each with its own waiting dialog.
			new DownloadInvoicesTask().execute(linea);
			new DownloadBalanceTask().execute(linea);
			new DownloadInvoiceHistoryTask().execute(linea);
		}
	}


	/**
	 * This method should handle the action of the Consultar Otra Linea button
	 */
	private void consultarOtraLinea() {
		// The saved data is cleared before the login screen opens, so that screen starts without
		// the previous line and document.
		clearData();
		
		Intent i = new Intent(this,LoginNewActivity.class);
        // If the login activity is already in the back stack, CLEAR_TOP finishes everything above
        // it, including this screen, and SINGLE_TOP delivers the intent to that instance instead
        // of creating a new one.
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|  
				Intent.FLAG_ACTIVITY_SINGLE_TOP);
		startActivity(i);
		
		SnitchUtils.trackEvent("Invoices and payments", "Click", "Check New Line", 0, Event.EventStatus.SUCCESS);
	}
	
	/**
	 * Opens the payment places screen
	 */
	public void openLugaresDePago(View v) {
		Intent intent = new Intent(this,LugaresDePagoActivity.class);
		startActivity(intent);
		
		SnitchUtils.trackEvent("Invoices and payments", "Click", "Lugares de pago", 0, Event.EventStatus.SUCCESS);
	}
	
	private boolean isNetworkAvailable() {
	    ConnectivityManager connectivityManager 
	          = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
	    // getActiveNetworkInfo returns null when there is no default network, and that case counts
	    // as unavailable.
	    NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
	    return activeNetworkInfo != null && activeNetworkInfo.isConnected();
	}
	


	/**
	 * This displays a warning message when there is connectivity problems
	 */
	private void showConnectionError() {
		String errorServerMessage = getResources().getString(R.string.server_error_message) 
				+ " " + getResources().getString(R.string.error_no_network_available);

		// A translucent full-screen dialog. It is cancelable, so Back closes it through the cancel
		// listener.
		final Dialog mDialogConnectionError = new Dialog(this,android.R.style.Theme_Translucent);
		mDialogConnectionError.requestWindowFeature(Window.FEATURE_NO_TITLE);
		mDialogConnectionError.setCancelable(true);
		mDialogConnectionError.setOnCancelListener(new DialogInterface.OnCancelListener() {

            public void onCancel(DialogInterface dialog) {
            	if (mDialogConnectionError!=null){
            		mDialogConnectionError.cancel();	
            		mDialogConnectionError.dismiss();
            	}
                
            }
        });
		mDialogConnectionError.setContentView(R.layout.telefonica_error_screen);
		
		mDialogConnectionError.show();
		
		MPrefs mp= new MPrefs (this);
		mp.setFont((TextView)mDialogConnectionError.findViewById(R.id.tvErrorText1), true);
		mp.setFont((TextView)mDialogConnectionError.findViewById(R.id.tvErrorText2), true);
		mp.setFont((TextView)mDialogConnectionError.findViewById(R.id.btnErrorRefresh), true);
		
		// The refresh button is hidden and only the second text line is shown. That line holds the
		// server message followed by the no-network message, joined by a space.
		mDialogConnectionError.findViewById(R.id.btnErrorRefresh).setVisibility(View.GONE);
		((Button)mDialogConnectionError.findViewById(R.id.btnErrorRefresh)).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				//Close the popUpDialog
				mDialogConnectionError.cancel();
				mDialogConnectionError.dismiss();
				
				// After closing the dialog, this runs the connectivity check again and, if it
				// passes, starts the three downloads again.
				downloadInvoices();
			}
		});
		
		
		((TextView)mDialogConnectionError.findViewById(R.id.tvErrorText1)).setVisibility(View.GONE);
		
		TextView tv = (TextView)mDialogConnectionError.findViewById(R.id.tvErrorText2);
		tv.setText(errorServerMessage);	
	}

	/**
	 * Uses the invoice list to show the most recent coupon billing amount and its due date
	 * this may have problems where payment coupons are handled with a different threads... 
	 * please check for testing
	 * @param invoices
	 */
	private void setUpOwedAmountAndDate(JSONArray invoices) {
		// Called on the worker thread from getInvoicesFromJSON, so view updates are posted with
		// runOnUiThread. An empty array shows "$0". Otherwise the views change only if some post
		// date was parsed into lastCoupon; if none was, they keep their previous text.
		if(invoices!=null){
			
			if(invoices.length() == 0){
				runOnUiThread(new Runnable() {
		            public void run() {
		            	((TextView) findViewById(R.id.textDeudaActualAmount)).setText("$0");
		            }
		        });
				
			}else if(lastCoupon != null){
				runOnUiThread(new Runnable() {
		            public void run() {
		            	
		            	((TextView) findViewById(R.id.textDeudaActualAmount)).setText(lastCoupon.amount);
		    			((TextView) findViewById(R.id.textVenceDate)).setText(lastCoupon.dueDate);
		            }
		        });
				
			}
			
			
			
		}
	}

	/**
	 * Uses the invoice list to show the full owed amount of the current billing cycle,
	 * this may have problems where payment coupons are handled with a different threads... 
	 * please check for testing
	 * @param invoices
	 */
	private void setUpFullOwedAmount(JSONArray invoices) {
		
		if(invoices!=null){
			if(invoices.length() == 0){
				runOnUiThread(new Runnable() {
		            public void run() {
		            	((TextView) findViewById(R.id.textDeudaAmount)).setText("$0");
		            }
		        });
				
			}
			
			int invoicesLength = invoices.length();
			double totalAmount = 0.0;
			
			// The French locale reads ',' as the decimal separator, and both parsing and display
			// use this same instance.
			final NumberFormat format = NumberFormat.getInstance(Locale.FRENCH);
			
			for(int i=0;i<invoicesLength;i++){
				String amountString = invoices.optJSONObject(i).optString("amount");
				try {
				    // The first character of each amount is dropped before parsing. For example,
				    // "$150,50" becomes "150,50", which parses as 150.5. An unparsable amount is
				    // logged and left out of the total.
				    Number number = format.parse(amountString.substring(1, amountString.length()));
				    double d = number.doubleValue();
				    totalAmount+=d;
				} catch (ParseException e) {
					e.printStackTrace();
				}				
			}
			// Copied into a final local so the Runnable can read the sum.
			final double auxTotalAmount = totalAmount;
			runOnUiThread(new Runnable() {
	            public void run() {
	            	
	            	
	    			((TextView) findViewById(R.id.textDeudaAmount)).setText("$"+format.format(auxTotalAmount));
	            }
	        });
			
		}
	}
	
	/**
	 * Uses the balance to show the full owed amount of the current billing cycle,
	 * this may have problems where payment coupons are handled with a different threads... 
	 * please check for testing
	 * @param owedAmount - The full owed amount
	 */
	
	private void setUpFullOwedAmount(final String owedAmount){
		// Called from onPostExecute with the balance text. A null result from a failed request
		// sets empty text, and a JSON failure sets "".
		runOnUiThread(new Runnable() {
            public void run() {
    			((TextView) findViewById(R.id.textDeudaAmount)).setText(owedAmount);
            }
        });
	}
	
	
	//################## Inner classes ##################
	
	
	/**
	 * This Task downloads info from the server
	 * Returns null when the info couldn't be retrieved, the result has to be handled.
	 *
	 */
	private class DownloadInvoicesTask extends AsyncTask<String, Void, ArrayList<FacturacionItem>> {
		 
		/**
		 * Each task instance builds its own non-cancelable "Espere..." dialog, which onPostExecute
		 * dismisses. While tasks overlap, several such dialogs can be stacked.
		 */
		private AlertDialog mDialog;
		
		/**
		 * Starting point from the deprecated Date(0, 0, 0) constructor, early in the year-1900
		 * range. Any later parsed post date replaces it on first comparison.
		 */
		private Date lastDate = new Date(0, 0, 0);

		@Override
		protected void onPreExecute(){
			if( mDialog==null ) {				
				mDialog = new AlertDialog.Builder(FacturacionYPagosActivityNew.this).setMessage("Espere...").setCancelable(false).create();	
			}
			if( !mDialog.isShowing() ){
				mDialog.show();
			}
		}

		@Override
		protected ArrayList<FacturacionItem> doInBackground(String... phone) {

			ArrayList<FacturacionItem> invoices = null;

			try {
				// Any exception, whether network, stream or runtime, is caught here and turned
				// into a null result. handleResult reports that as a number not belonging to the
				// user.
				invoices = getInvoices(phone[0]);
			} catch (Exception e) {
				Log.e(TAG,"ERROR: No se pudo obtener lista de facturas");
				e.printStackTrace();
			}
			
			return invoices;
		}

		@Override
		protected void onPostExecute(ArrayList<FacturacionItem> result) {
			if( mDialog!=null ) {				
				mDialog.dismiss();
			}
			
			// The waiting dialog is closed before the result toast, so the message is not hidden
			// behind it.
			handleResult(result);
		}
		
		public ArrayList<FacturacionItem> getInvoices(String phone)
				throws IOException {
			InputStream is = null;
			
			try {
				// Installs this activity's cookie manager as the JVM-wide handler, so
				// HttpURLConnection stores and sends cookies through it for this and any later
				// request.
				CookieHandler.setDefault(mCookieManager);
				
				// filtered=true asks for the list that feeds the coupons screen and the
				// current-debt figures.
				URL url = new URL(getString(R.string.TELEFONICA_BASE_URL) + "getInvoiceList?phone=" + phone + "&filtered=true");

				HttpURLConnection conn = (HttpURLConnection) url.openConnection();
	            conn.setRequestProperty("Accept", "text/html,application/xhtml+xml,application/xml;q=0.9,image/webp,*/*;q=0.8");
	            // The read timeout is 100 s and the connect timeout is 150 s, so a stalled server
	            // keeps the waiting dialog up for minutes.
	            conn.setReadTimeout(100000 /* milliseconds */);
				conn.setConnectTimeout(150000 /* milliseconds */);
				conn.setRequestMethod("GET");
				conn.setDoInput(true);
				conn.connect();
				// The code is only logged. For error statuses, getInputStream throws an
				// IOException, which ends in a null result.
				int response = conn.getResponseCode();
				Log.d(TAG, "GetInvoices server response code is: " + response);
				is = conn.getInputStream();

				// The stream is closed in the finally block even when reading or parsing fails.
				String contentAsString = Utils.readIt(is);
				Log.d(TAG, "GetInvoices server resoponse is: " + contentAsString);
				
				return getInvoicesFromJSON(contentAsString);

			} finally {
				if (is != null) {
					is.close();
				}
			}

		}

		private ArrayList<FacturacionItem> getInvoicesFromJSON(String contentAsString) {
			ArrayList<FacturacionItem> invoicesList = new ArrayList<FacturacionItem>();
			JSONObject json = null;
			try {
				json = new JSONObject(contentAsString);
				// getString throws a JSONException when "status" is missing, which gives a null
				// result just like a non-"OK" status.
				String status = json.getString("status");
				if("OK".equals(status)){
					// Stored before the items are read. If a later field is missing, the result is
					// still null while this JSON and any coupon already chosen remain set.
					invoiceListJson  = json;
					JSONArray invoices = json.getJSONArray("invoices");
					for(int i=0;i<invoices.length();i++){
						JSONObject invoice = invoices.getJSONObject(i);
						FacturacionItem item = new FacturacionItem();
						item.amount = invoice.getString("amount");
						item.dueDate =invoice.getString("dueDate");
						item.postDate = invoice.getString("postDate");
						item.status = invoice.getString("status");
						item.id = invoice.getString("id");
						item.cycle = invoice.getString("cycle");
						invoicesList.add(item);
						// The newest coupon is updated as each item is read, so the choice depends
						// only on post dates, not on where items sit in the array.
						updateLastCoupon(item);
					}
					try{
						// Any failure while posting the amount and date is logged, but the parsed
						// list is still returned.
						setUpOwedAmountAndDate(invoices);
					}catch(Exception e){
						Log.e(TAG,"ERROR: error processing invoices");
						e.printStackTrace();
					}
					return invoicesList;
				}else{
					return null;
				}
			} catch (JSONException e) {

				e.printStackTrace();
				return null;
			}

		}

		private void updateLastCoupon(FacturacionItem item) {
			
			// The pattern dd/MM/yyyy is parsed with the default locale and lenient rules. A string
			// that does not match throws, is logged, and leaves lastCoupon unchanged for that
			// item.
			SimpleDateFormat formatter = new SimpleDateFormat("dd/MM/yyyy");

			String dateInString = item.postDate;
			Date itemDate;
			try {
				itemDate = formatter.parse(dateInString);
				// compareTo returns -1 only when lastDate is strictly earlier. A later date
				// replaces the coupon, while an equal or earlier date keeps the one seen first.
				if(-1==lastDate.compareTo(itemDate)){
					lastCoupon = item;
					lastDate = itemDate;
				}			
			} catch (Exception e) {
				e.printStackTrace();
			}

			
		}

		private void handleResult(ArrayList<FacturacionItem> result) {
			String message = null;
			// A null result means a failed request or a non-"OK" status, and shows the
			// not-belonging message. An empty list shows the no-invoices message, and a non-empty
			// one shows nothing.
			if(result == null){
				message= getString(R.string.not_belong_number_error);

			}else if(result.size()>0){
				//do nothing
			}else{
				message= getString(R.string.error_no_invoices);

			}
			if(message!=null){
				Toast.makeText(FacturacionYPagosActivityNew.this,message, Toast.LENGTH_LONG).show();
			}
		}

	}

	/**
	 * This Task downloads info about the current bill session
	 *
	 */
	private class DownloadBalanceTask extends AsyncTask<String, Void, String> {
		 
		private AlertDialog mDialog;

		@Override
		protected void onPreExecute(){
			if( mDialog==null ) {				
				mDialog = new AlertDialog.Builder(FacturacionYPagosActivityNew.this).setMessage("Espere...").setCancelable(false).create();	
			}
			if( !mDialog.isShowing() ){
				mDialog.show();
			}
		}

		@Override
		protected String doInBackground(String... phone) {

			String balance = null;

			try {
				balance = getBalance(phone[0]);
			} catch (IOException e) {
				Log.e(TAG,"ERROR: No se pudo obtener el balance de la cuenta");
				e.printStackTrace();
			}
			
			return balance;
		}

		@Override
		protected void onPostExecute(String result) {
			// The amount is set before the dialog closes. Both steps run on the UI thread, so the
			// runOnUiThread inside setUpFullOwedAmount runs the update immediately.
			setUpFullOwedAmount(result);
			
			if( mDialog!=null ) {				
				mDialog.dismiss();
			}
			
		}
		
		private String getBalance(String phone)throws IOException {
			InputStream is = null;
			
			try {
				
				CookieHandler.setDefault(mCookieManager);
				
				// The balance response is expected to be JSON with a "balance" field, which is
				// shown as-is in the debt amount view.
				URL url = new URL(getString(R.string.TELEFONICA_BASE_URL) + "getSaldo?phone=" + phone);
				
				HttpURLConnection conn = (HttpURLConnection) url.openConnection();
				conn.setRequestProperty("Accept", "text/html,application/xhtml+xml,application/xml;q=0.9,image/webp,*/*;q=0.8");
				conn.setReadTimeout(100000 /* milliseconds */);
				conn.setConnectTimeout(150000 /* milliseconds */);
				conn.setRequestMethod("GET");
				conn.setDoInput(true);
				conn.connect();
				int response = conn.getResponseCode();
				Log.d(TAG, "GetBalance server response is: " + response);
				is = conn.getInputStream();

				String contentAsString = Utils.readIt(is);

				// Only IOException is caught in doInBackground. A network failure yields null,
				// while a body without a valid "balance" yields "".
				return getBalanceFromJSON(contentAsString);

			} finally {
				if (is != null) {
					is.close();
				}
			}

		}

		private String getBalanceFromJSON(String contentAsString) {
			String balance = "";
			JSONObject json = null;
			try {
				json = new JSONObject(contentAsString);
				
				balance = json.getString("balance");
				
			} catch (JSONException e) {

				e.printStackTrace();
			}
			
			return balance;
		}
	}
	
	/**
	 * This Task downloads info about past invoices
	 *
	 */
	private class DownloadInvoiceHistoryTask extends AsyncTask<String, Void, ArrayList<FacturacionItem>> {
		 
		private AlertDialog mDialog;
		
		/**
		 * Same early starting point as in DownloadInvoicesTask. Each history task starts fresh, so
		 * lastInvoice is chosen from this response's dates alone.
		 */
		private Date lastDate = new Date(0, 0, 0);

		@Override
		protected void onPreExecute(){
			if( mDialog==null ) {				
				mDialog = new AlertDialog.Builder(FacturacionYPagosActivityNew.this).setMessage("Espere...").setCancelable(false).create();	
			}
			if( !mDialog.isShowing() ){
				mDialog.show();
			}
		}

		@Override
		protected ArrayList<FacturacionItem> doInBackground(String... phone) {

			ArrayList<FacturacionItem> invoices = null;

			try {
				// An IOException leaves the result null. invoiceHistoryJson and lastInvoice keep
				// whatever values an earlier run gave them.
				invoices = getInvoiceHistory(phone[0]);
			} catch (IOException e) {
				Log.e(TAG,"ERROR: No se pudo obtener el historial de la cuenta");
				e.printStackTrace();
			}
			
			return invoices;
		}

		@Override
		protected void onPostExecute(ArrayList<FacturacionItem> result) {
			if( mDialog!=null ) {				
				mDialog.dismiss();
			}
		}
		
		private ArrayList<FacturacionItem> getInvoiceHistory(String phone)throws IOException {
			InputStream is = null;
			
			try {

				CookieHandler.setDefault(mCookieManager);
				
				// filtered=false with maxInvoices=6 requests the history list, and the newest
				// entry of that list supplies lastInvoice for every PDF and history request.
				URL url = new URL(getString(R.string.TELEFONICA_BASE_URL) + "getInvoiceList?phone=" + phone + "&filtered=false&maxInvoices=6");
				
				HttpURLConnection conn = (HttpURLConnection) url.openConnection();
				conn.setRequestProperty("Accept", "text/html,application/xhtml+xml,application/xml;q=0.9,image/webp,*/*;q=0.8");
				conn.setReadTimeout(100000 /* milliseconds */);
				conn.setConnectTimeout(150000 /* milliseconds */);
				conn.setRequestMethod("GET");
				conn.setDoInput(true);
				conn.connect();
				
				int response = conn.getResponseCode();
				Log.d(TAG, "GetInvoicesHistory server response code is: " + response);
				
				is = conn.getInputStream();
	
				String contentAsString = Utils.readIt(is);
				
				Log.d(TAG, "GetInvoiceHistory server resoponse is: " + contentAsString);
				
				return getInvoicesHistoryFromJSON(contentAsString);

			} finally {
				if (is != null) {
					is.close();
				}
			}
		}
		
		private ArrayList<FacturacionItem> getInvoicesHistoryFromJSON(
				String contentAsString) {
			ArrayList<FacturacionItem> invoicesList = new ArrayList<FacturacionItem>();
			JSONObject json = null;
			try {
				json = new JSONObject(contentAsString);
				String status = json.getString("status");
				if("OK".equals(status)){
					// Stored as soon as the status is "OK", so validationResult can later pass the
					// full JSON to the history screen.
					invoiceHistoryJson = json;
					JSONArray invoices = json.getJSONArray("invoices");
					for(int i=0;i<invoices.length();i++){
						JSONObject invoice = invoices.getJSONObject(i);
						FacturacionItem item = new FacturacionItem();
						item.amount = invoice.getString("amount");
						item.dueDate =invoice.getString("dueDate");
						item.postDate = invoice.getString("postDate");
						item.status = invoice.getString("status");
						item.id = invoice.getString("id");
						item.cycle = invoice.getString("cycle");
						invoicesList.add(item);
						updateLastInvoice(item);
					}
					
				}else{
					return null;
				}
			} catch (JSONException e) {

				e.printStackTrace();
				return null;
			}
			
			return invoicesList;
		}
		
		/**
		 * Same date rule as updateLastCoupon: a strictly later dd/MM/yyyy post date replaces
		 * lastInvoice, and unparsable dates are logged and skipped.
		 */
		private void updateLastInvoice(FacturacionItem item) {

			SimpleDateFormat formatter = new SimpleDateFormat("dd/MM/yyyy");

			String dateInString = item.postDate;
			Date itemDate;
			try {
				itemDate = formatter.parse(dateInString);
				if(-1==lastDate.compareTo(itemDate)){
					lastInvoice = item;
					lastDate = itemDate;
				}			
			} catch (Exception e) {
				e.printStackTrace();
			}

			
		}
	}
	
	/**
	 * This method checks if the documents id was verified and performs action just for history of invoices
	 * @param result
	 */
	public void validationResult(Boolean result) {
		
		
		
		// true opens the history screen with the downloaded history JSON; false drops the stored
		// document data and refreshes the document fields before telling the user it was invalid;
		// null (the check could not reach the server) keeps the document and says so.
		if(result == null){
			Toast.makeText(this, getString(R.string.internal_server_error),Toast.LENGTH_LONG).show();
		}else if(result){
			// The history screen gets the whole response as text under KEY_INVOICE_HISTORY and
			// reads the invoice entries from it.
			Intent i = new Intent(this,HistorialActivity.class);
			i.putExtra(KEY_INVOICE_HISTORY,invoiceHistoryJson.toString());
			startActivity(i);
		}else{
			PreferencesManager prefMan = new PreferencesManager(this);
			prefMan.clearDocInfo();
		
			
			checkForDocumentNumber();
			Toast.makeText(this, getString(R.string.invalid_document_number_error),Toast.LENGTH_LONG).show();
		}
	}
	
	
	


}
