/*
 * Shows a payments screen with three button tabs: a payment-place picker driven by spinners, a
 * payment history list and a panel of two external web links. onCreate binds every view and wires
 * the tabs through setupXmlElements, which ends by clicking the middle tab so the history panel
 * shows first. Only then does it start PaymentHistoryTask, which fetches the history off the UI
 * thread and posts either an error message or the item list back through runOnUiThread, where
 * populateTable inflates one row per item. Tab clicks toggle visibility and styling of the three
 * section layouts, and the link panel is rebuilt on each visit.
 */
package com.callarix;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import ar.com.callarix.R;

import com.callarix.async.ApiTask;
import com.callarix.comm.PaymentHistory;
import com.callarix.comm.PaymentHistoryItem;
import com.callarix.comm.ServerCommands;
import com.callarix.comm.SnitchUtils;
import com.callarix.util.MPrefs;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Its view fields are filled by setupXmlElements and read later by tab, spinner and task
 * callbacks, so they hold views only after that call has run.
 */
public class MisPagosScreen extends MasterActivity {

	/**
	 * Text colour of the selected tab.
	 */
	public static final int	textColorBlueDark	= Color.rgb(0, 92, 132);
	/**
	 * White is both the text colour of unselected tabs and the background of the selected one.
	 */
	public static final int	textColorWhite		= Color.rgb(255, 255, 255);
	/**
	 * Background colour of unselected tabs.
	 */
	public static final int	tabButtonColorLightGray	= Color.rgb(121, 121, 123);

	/**
	 * Background fetch of the payment history, created and started once per onCreate.
	 */
	private PaymentHistoryTask mTask;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Reports a screen view under a fixed label before the layout is set.
		SnitchUtils.trackView("Historial de pagos");
		setContentView(R.layout.mis_pagos_screen);
		// Keeps the soft keyboard hidden when the screen opens.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		// Must run before the task starts, because the task's UI callbacks write into
		// noHistoryItemsMessage, which is bound here.
		setupXmlElements();

		// Payment History Records Task
		mTask = new PaymentHistoryTask(this);
		mTask.setContext(this);
		mTask.execute();
	}

	private TextView misPagosHeader;

	private LinearLayout dondePagarOnlineSection;

	private LinearLayout historialDelPagoSection;

	private TextView noHistoryItemsMessage;

	private LinearLayout historyPagosTableHeader;

	private TextView historyPagosTableHeaderColumn1;
	private TextView historyPagosTableHeaderColumn2;

	private ListView historyPagosList;

	private LinearLayout llContainer;

	private Spinner spinnerTipoEntidad;

	private Spinner spinnerBancos;

	private Spinner spinnerFormaDePago;

	private LinearLayout misPagoSection;

	private LinearLayout entidadesSection;

	private LinearLayout bancosSection;

	private LinearLayout tarjetaSection;

	private LinearLayout afterSpinnerSelectionSection;

	/**
	 * The position of each entry is what the selection switch in makeTipoEntidadSpinner branches
	 * on, so index 0 must stay the placeholder prompt and any reordering needs matching changes to
	 * the switch cases.
	 */
	private String[] tipoEntidadData = { "Seleccione una entidad", "Bancos", "Tarjeta de credito/d\u00e9bito", "Oficina Movistar", "Otras entidades" };

	private String[] bancosData = { "Banco de la pampa", "Banco Patagonia" };

	private String[] tarjetasData = { "Carta Franca", "MasterCard", "VISA", "American Express" };

	private String[] entidadesData = { "Cobro Express (megatone)" };

	/**
	 * The first entry is a placeholder prompt, as in the entity-type list.
	 */
	private String[] formaDePagoData = { "Seleccione una entidad", "MOL" };

	private String[][] dondePagarOnlineData = null;

	/**
	 * Binds the views, fills the drop-down spinners and builds the tabs
	 */
	public void setupXmlElements() {

		// One MPrefs instance sets the fonts for the header, the table headers and, through
		// makeButtonTabs, the tab listeners.
		MPrefs mp = new MPrefs(this);

		misPagosHeader = (TextView) findViewById(R.id.misPagosHeader);
		mp.setFont(misPagosHeader, true);
		
		llContainer = (LinearLayout)findViewById(R.id.llContainer);

		// Mis Pagos Section
		makeMisPagosSection();

		// The section layouts this spinner's listener toggles were bound just above, which the
		// listener needs before any selection event arrives.
		makeTipoEntidadSpinner(Arrays.asList(tipoEntidadData));
		
		// The remaining four spinners only get adapters; no selection listener is attached to
		// them.
		makeBancosSpinner(Arrays.asList(bancosData));

		makeTarjetasSpinner(Arrays.asList(tarjetasData));

		makeEntidadesSpinner(Arrays.asList(entidadesData));
		
		makeFormaDePagoSpinner(Arrays.asList(formaDePagoData));
		
		
		// Historial Del Pago
		historialDelPagoSection = (LinearLayout) findViewById(R.id.historialDelPagoSection);
		
		noHistoryItemsMessage = (TextView) findViewById(R.id.noHistoryItemsMessage);
		historyPagosTableHeader = (LinearLayout) findViewById(R.id.historyPagosTableHeader);
		
		historyPagosTableHeaderColumn1 = (TextView) findViewById(R.id.historyPagosTableHeaderColumn1);
		mp.setFont(historyPagosTableHeaderColumn1);
		historyPagosTableHeaderColumn2 = (TextView) findViewById(R.id.historyPagosTableHeaderColumn2);
		mp.setFont(historyPagosTableHeaderColumn2);

		// donde pagar online
		dondePagarOnlineSection = (LinearLayout) findViewById(R.id.dondePagarOnlineSection);
		
		// Tabs
		
		makeButtonTabs(mp);
		
		
	}
	
	public void makePaymentHistoryItensList() {
		historyPagosList = (ListView) findViewById(R.id.historyPagosList);
	}
 
	/**
	 * Binds the first tab's container and the sub-sections that the entity-type spinner shows and
	 * hides.
	 */
	private void makeMisPagosSection() {

		misPagoSection = (LinearLayout) findViewById(R.id.misPagoSection);
		afterSpinnerSelectionSection = (LinearLayout) findViewById(R.id.afterSpinnerSelectionSection);
		bancosSection = (LinearLayout) findViewById(R.id.bancosSection);
		tarjetaSection = (LinearLayout) findViewById(R.id.tarjetaSection);
		entidadesSection = (LinearLayout) findViewById(R.id.entidadesSection);
	
	}

	/**
	 * Puts each row of the two-dimensional array into a list, keeping the same row array
	 * references, so a change to a row shows through both; {{"a","b"},{"c"}} gives a list of two
	 * rows, an empty array gives an empty list, and a null array throws on length.
	 */
	private List<String[]> convertTwoDimensionArrayOnList(String dondePagarData[][]){
		List<String[]> strMatrixData = new ArrayList<String[]>();
		for (int i = 0; i < dondePagarData.length; i++) {
			strMatrixData.add(dondePagarData[i]);
		}
		return strMatrixData;
	}
	
	/**
	 * Uses the app's item layout for the closed spinner and the platform dropdown layout for the
	 * open list.
	 */
	private void makeTipoEntidadSpinner(List<String> strData) {

		spinnerTipoEntidad = (Spinner) findViewById(R.id.spinnerTipoEntidad);

		ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this, R.layout.simple_spinner_item, strData);

		dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		spinnerTipoEntidad.setAdapter(dataAdapter);

		spinnerTipoEntidad.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

				// Any real choice (positions 1 to 4) reveals the area below the spinner; position
				// 0 goes to case 0, which hides it again along with all three sub-sections.
				if(afterSpinnerSelectionSection != null && position != 0)
					afterSpinnerSelectionSection.setVisibility(LinearLayout.VISIBLE);
				switch (position) {
				// Primera seleccion: no hay seleccionada
				case 0:
					bancosSection.setVisibility(LinearLayout.GONE);
					tarjetaSection.setVisibility(LinearLayout.GONE);
					entidadesSection.setVisibility(LinearLayout.GONE);
					afterSpinnerSelectionSection.setVisibility(LinearLayout.GONE);
					break;
					// Segunda seleccion: Banco
				case 1:
					bancosSection.setVisibility(LinearLayout.VISIBLE);
					tarjetaSection.setVisibility(LinearLayout.GONE);
					entidadesSection.setVisibility(LinearLayout.GONE);
					break;
					// Tercera seleccion: Tarjeta de credito/debito
				case 2:
					bancosSection.setVisibility(LinearLayout.GONE);
					tarjetaSection.setVisibility(LinearLayout.VISIBLE);
					entidadesSection.setVisibility(LinearLayout.GONE);
					break;
					// Cuarta seleccion: Oficinas Movistar
				case 3:
					// Position 3 leaves the area below the spinner visible but shows none of the
					// three sub-sections.
					bancosSection.setVisibility(LinearLayout.GONE);
					tarjetaSection.setVisibility(LinearLayout.GONE);
					entidadesSection.setVisibility(LinearLayout.GONE);
					break;
					// Quinta seleccion: Otras entidades
				case 4:
					bancosSection.setVisibility(LinearLayout.GONE);
					tarjetaSection.setVisibility(LinearLayout.GONE);
					entidadesSection.setVisibility(LinearLayout.VISIBLE);
					break;

				// With five entries no position beyond 4 can be selected.
				default:
					break;
				}

			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});

	}

	/**
	 * Fills the bank spinner; unlike the entity-type spinner it gets no selection listener.
	 */
	private void makeBancosSpinner(List<String> strData) {

		spinnerBancos = (Spinner) findViewById(R.id.spinnerBancos);

		ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this, R.layout.simple_spinner_item, strData);

		dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		spinnerBancos.setAdapter(dataAdapter);

	}
	
	private void makeTarjetasSpinner(List<String> strData) {

		spinnerTarjetas = (Spinner) findViewById(R.id.spinnerTarjetas);

		ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this, R.layout.simple_spinner_item, strData);

		dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		spinnerTarjetas.setAdapter(dataAdapter);

	}
	
	private Spinner spinnerTarjetas;

	private void makeEntidadesSpinner(List<String> strData) {

		spinnerEntidades = (Spinner) findViewById(R.id.spinnerEntidades);

		ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this, R.layout.simple_spinner_item, strData);

		dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		spinnerEntidades.setAdapter(dataAdapter);

	}
	
	private void makeFormaDePagoSpinner(List<String> strData) {

		spinnerFormaDePago = (Spinner) findViewById(R.id.spinnerFormaDePago);

		ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this, R.layout.simple_spinner_item, strData);

		dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		spinnerFormaDePago.setAdapter(dataAdapter);

	}
	
	private Spinner spinnerEntidades;

	
	/**
	 * Each tab's click listener reads all three buttons, so no tab may be clicked before all three
	 * are bound.
	 */
	private Button tab1, tab2, tab3;

	/**
	 * Each listener styles its own tab as selected (dark blue text, white background, zero bottom
	 * margin) and the other two as unselected (white text, gray background, bottom margin 10),
	 * then shows only its own section. misPagoSection, historialDelPagoSection and
	 * dondePagarOnlineSection must already be bound, because the click at the end of this method
	 * sets their visibility.
	 */
	private void makeButtonTabs(final MPrefs mp) {

		tab1 = (Button) findViewById(R.id.btnTabLeft);
		mp.setFont(tab1, true);

		tab1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) { 

				// tab1 becomes the selected tab
				tab1.setTextColor(textColorBlueDark);
				mp.setFont(tab1, true);
				tab1.setBackgroundColor(textColorWhite);
				// Margins run left, top, right, bottom; dropping the bottom margin lets the
				// selected tab reach down to the content, while unselected tabs keep 10 below. The
				// params are set back so the new margins take effect.
				LinearLayout.LayoutParams params1 = (LinearLayout.LayoutParams) tab1.getLayoutParams();
				params1.setMargins(10,10, 0, 0);
				tab1.setLayoutParams(params1);

				// tab2 becomes unselected
				tab2.setTextColor(textColorWhite);
				mp.setFont(tab2, true);
				tab2.setBackgroundColor(tabButtonColorLightGray);
				LinearLayout.LayoutParams params2 = (LinearLayout.LayoutParams) tab2.getLayoutParams();
				params2.setMargins(10, 10, 0, 10);
				tab2.setLayoutParams(params2);

				// tab3 becomes unselected
				tab3.setTextColor(textColorWhite);
				mp.setFont(tab3, true);
				tab3.setBackgroundColor(tabButtonColorLightGray);
				LinearLayout.LayoutParams params3 = (LinearLayout.LayoutParams) tab3.getLayoutParams();
				// The rightmost tab keeps a right margin of 10 in every state, while the other two
				// keep a right margin of 0.
				params3.setMargins(10,10,10,10); 
				tab3.setLayoutParams(params3); 

				misPagoSection.setVisibility(LinearLayout.VISIBLE);
				historialDelPagoSection.setVisibility(LinearLayout.GONE);
				dondePagarOnlineSection.setVisibility(LinearLayout.GONE);

			}
		});

		tab2 = (Button) findViewById(R.id.btnTabMiddle);
		mp.setFont(tab2, true);

		tab2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) { 
				// tab2 becomes the selected tab
				tab2.setTextColor(textColorBlueDark);
				mp.setFont(tab1, true);
				tab2.setBackgroundColor(textColorWhite);
				LinearLayout.LayoutParams params2 = (LinearLayout.LayoutParams) tab2.getLayoutParams();
				params2.setMargins(10,10,0, 0);
				tab2.setLayoutParams(params2);

				// tab1 becomes unselected
				tab1.setTextColor(textColorWhite);
				mp.setFont(tab2, true);
				tab1.setBackgroundColor(tabButtonColorLightGray);
				LinearLayout.LayoutParams params1 = (LinearLayout.LayoutParams) tab1.getLayoutParams();
				params1.setMargins(10, 10, 0, 10);
				tab1.setLayoutParams(params1);

				// tab3 becomes unselected
				tab3.setTextColor(textColorWhite);
				mp.setFont(tab3, true);
				tab3.setBackgroundColor(tabButtonColorLightGray);
				LinearLayout.LayoutParams params3 = (LinearLayout.LayoutParams) tab3.getLayoutParams();
				params3.setMargins(10,10,10,10); 
				tab3.setLayoutParams(params3); 

				misPagoSection.setVisibility(LinearLayout.GONE);
				historialDelPagoSection.setVisibility(LinearLayout.VISIBLE);
				dondePagarOnlineSection.setVisibility(LinearLayout.GONE);
				 
			}
		});

		tab3 = (Button) findViewById(R.id.btnTabRight);
		mp.setFont(tab3, true);

		tab3.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) { 
				// tab3 becomes the selected tab
				tab3.setTextColor(textColorBlueDark);
				mp.setFont(tab3, true);
				tab3.setBackgroundColor(textColorWhite);
				LinearLayout.LayoutParams params3 = (LinearLayout.LayoutParams) tab3.getLayoutParams();
				params3.setMargins(10,10, 10, 0);
				tab3.setLayoutParams(params3);

				// tab2 becomes unselected
				tab2.setTextColor(textColorWhite);
				mp.setFont(tab2, true);
				tab2.setBackgroundColor(tabButtonColorLightGray);
				LinearLayout.LayoutParams params2 = (LinearLayout.LayoutParams) tab2.getLayoutParams();
				params2.setMargins(10, 10, 0, 10);
				tab2.setLayoutParams(params2);

				// tab1 becomes unselected
				tab1.setTextColor(textColorWhite);
				mp.setFont(tab1, true);
				tab1.setBackgroundColor(tabButtonColorLightGray);
				LinearLayout.LayoutParams params1 = (LinearLayout.LayoutParams) tab1.getLayoutParams();
				params1.setMargins(10,10,0,10); 
				tab1.setLayoutParams(params1); 

				misPagoSection.setVisibility(LinearLayout.GONE);
				historialDelPagoSection.setVisibility(LinearLayout.GONE);
				dondePagarOnlineSection.setVisibility(LinearLayout.VISIBLE);
				// Rebuilt on every click of this tab; populateDondePagarOnline clears the section
				// first, so repeated clicks do not stack rows.
				populateDondePagarOnline(dondePagarOnlineSection, mp);
			}
		});

		// Selects the history tab at startup. It runs last because its listener touches tab1 and
		// tab3, which would still be null if the click came earlier.
		tab2.performClick();
	}

	/**
	 * Inflates two link rows into section, each with its own label and icon, and each opening the
	 * URL from a string resource in whatever app handles ACTION_VIEW.
	 */
	private void populateDondePagarOnline(LinearLayout section, final MPrefs mp) {
		
		// Make sure section is empty before inflating
		section.removeAllViews();
		LayoutInflater inflater = getLayoutInflater();
		
		// Passing section as parent with attachToRoot false lets the row's layout attributes
		// resolve against the LinearLayout, while the addView call below does the attaching.
		View row1 = inflater.inflate(R.layout.mis_pagos_online_row_item, section, false);
		
		row1.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// startActivity throws if no installed app can open the URL.
				Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(getResources().getString(R.string.mis_pagos_sitio_web_link_link_celular)));
				startActivity(browserIntent);
			}
		});

		TextView linkDesc1 = (TextView) row1.findViewById(R.id.linkDescription);
		mp.setFont(linkDesc1, true);
		linkDesc1.setText(getResources().getString(R.string.mis_pagos_sitio_web_link));

		ImageView linkIcon1 = (ImageView) row1.findViewById(R.id.linkIcon);
		linkIcon1.setImageDrawable(getResources().getDrawable(R.drawable.link_vector));

		section.addView(row1);
		
		// The second row follows the same pattern with a different link, label and icon.
		View row2 = inflater.inflate(R.layout.mis_pagos_online_row_item, section, false);
		row2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(getResources().getString(R.string.mis_pagos_sitio_web_banelco_movel_link)));
				startActivity(browserIntent);
			}
		});
		TextView linkDesc2 = (TextView) row2.findViewById(R.id.linkDescription);
		mp.setFont(linkDesc2, true);
		linkDesc2.setText(getResources().getString(R.string.mis_pagos_sitio_web_banelco_movel));

		ImageView linkIcon2 = (ImageView) row2.findViewById(R.id.linkIcon);
		linkIcon2.setImageDrawable(getResources().getDrawable(R.drawable.banelco));

		section.addView(row2);
	
	}

	/**
	 * Set by handlePaymentHistoryItems; null until a fetch succeeds.
	 */
	private List<PaymentHistoryItem> pmtHstryItens;
	
	/**
	 * An inner class, so its posted runnables can reach the screen's views and
	 * handlePaymentHistoryItems.
	 */
	public class PaymentHistoryTask extends ApiTask<Void, Void, Void> {

		private ServerCommands serverCmd;

		private Activity mActivity;

		public PaymentHistoryTask(Activity activity) {
			this.mActivity = activity;
		}
		
		/**
		 * Runs on a background thread, so the server call may block; every view change is posted
		 * with runOnUiThread because views may only be touched on the UI thread.
		 */
		@Override
		protected Void doInBackground(Void... arg0) {
			
			serverCmd = ServerCommands.getInstance();
			
			Log.d("__START TASK PAYMENT HISTORY RECORDS", "Starting Task to Fetch Payment History");

			// Only the error flag and message are read from this result; on success the items
			// shown come from ServerCommands.PAYMENT_HISTORY.
			final PaymentHistory paymentHistory = serverCmd.getPaymentHistory();

			if (paymentHistory.isError()) {

				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						// could not retrieve payment history items, the message says why
						noHistoryItemsMessage.setText(paymentHistory.getMessage(MisPagosScreen.this));
					}
				});

			} else {

				runOnUiThread(new Runnable() {

					@Override
					public void run() {

						Log.d("__PAYMENT HISTORY RECORDS FROM SERVER", ServerCommands.PAYMENT_HISTORY.getPaymentHistoryItens().toString());
						
						MisPagosScreen.this.handlePaymentHistoryItems(ServerCommands.PAYMENT_HISTORY.getPaymentHistoryItens());

					}
				});
			}

			// The task returns nothing; results reach the screen only through the posted
			// runnables.
			return null;

		}

	}

	/**
	 * Called on the UI thread from the task's success runnable. It stores the list, then fills the
	 * history container with at most 100 rows and skips none.
	 */
	private void handlePaymentHistoryItems(List<PaymentHistoryItem> paymentHistoryItems) {
		
		// keep the payment history records for the rest of the screen
		this.pmtHstryItens = paymentHistoryItems;
		// Get user phone information
				ServerCommands.phoneNumberType();
				LinearLayout historyPagosListll = (LinearLayout)findViewById(R.id.historyPagosList);
				// With 150 items this shows the first 100; with 30 it shows all 30.
				populateTable(historyPagosListll, paymentHistoryItems, 100, false);

	}

	/**
	 * Replaces ll's children with one inflated row per item, showing its payment date and total
	 * value. If data is empty, ll is left untouched, so any existing children stay; null data
	 * throws on size().
	 */
	public void populateTable(LinearLayout ll,List<PaymentHistoryItem> data, int limit, boolean ignoreFirst) {
		MPrefs mp = new MPrefs(this);
		if (data.size() > 0) ll.removeAllViews();
				
		// ctr also counts the skipped first item, so with ignoreFirst true and limit 100 at most
		// 99 rows appear, for items 2 to 100.
		int ctr = 0;
		for (PaymentHistoryItem item : data) {
			if (ctr == 0 && ignoreFirst) {
				ctr++;
				continue;
			}

			// Checked before inflating, so exactly limit rows are added when data has more items
			// than that, for example 100 of 150.
			if (ctr >= limit) break;
			View row = getLayoutInflater().inflate(R.layout.mis_pagos_history_row, ll, false);
			TextView tv = (TextView) row.findViewById(R.id.pmtHstryDate);
			mp.setFont(tv, true);
			tv.setText(item.getPaymentDate());
			TextView tv1 = (TextView) row.findViewById(R.id.pmtHstryTotalValue);
			mp.setFont(tv1, true);
			tv1.setText(item.getTotalValue());
			
			ll.addView(row);
			ctr++;
		}
	}

}
