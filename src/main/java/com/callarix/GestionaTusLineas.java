/*
 * Activity for managing the phone lines on an account, using two tabs: a form to associate a new
 * line and a list of active lines with a delete button. On resume it either starts GetAccountLines
 * or redraws the list restored from saved state. The handlerGetAccountLines callback fills the
 * list and gives the send button its listener, which runs AddLineTask. Ticking a row records one
 * line in accountLinesToRemove, and the delete button hands that line to RemoveLineTask, whose
 * success callback redraws the list and moves to another screen. Messages appear in a banner that
 * hides itself after a delay.
 */
package com.callarix;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import ar.com.callarix.R;

import com.callarix.async.AddLineTask;
import com.callarix.async.GetAccountLines;
import com.callarix.async.RemoveLineTask;
import com.callarix.comm.SnitchUtils;
import com.callarix.interfaces.CommonValidation;
import com.callarix.interfaces.FieldValidation;
import com.callarix.interfaces.GetAccountLinesListener;
import com.callarix.interfaces.SuccessListener;
import com.callarix.interfaces.SuccessRemoveLineHandler;
import com.callarix.util.MPrefs;
import com.callarix.util.Util;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class GestionaTusLineas extends MasterActivity implements
		CommonValidation, SuccessListener, GetAccountLinesListener,
		SuccessRemoveLineHandler, FieldValidation {

	public static final String SUCCESS_MESSAGE = "success_submit_pin_message";
	public static final String OPERATION_TYPE = "operation_type";
	public static final String OPERATION_ELIMINAR_ACCOUNT_LINE = "eliminar_account_line";
	private CheckBox isMainNumber;
	public static final String TAG = "GestionaTusLineasScreen";

	/**
	 * Tab colours: the selected tab gets blue-dark text on a white background, and the other tab
	 * gets white text on the light gray background.
	 */
	public static final int textColorBlueDark = Color.rgb(0, 92, 132), textColorWhite = Color
			.rgb(255, 255, 255), tabButtonColorLightGray = Color.rgb(121, 121,
			123), textColorCyan = Color.rgb(0, 198, 215);
	/**
	 * Five labels shown in the document type spinner. DOCUMENT_TYPE also holds five entries, so
	 * the two arrays can be matched by position.
	 */
	public static final String[] DOCUMENT_TYPE_LABEL = new String[] { "DNI",
			"LC", "LE", "CI", "PAS", };
	public static final String[] DOCUMENT_TYPE = new String[] { "DOCUMENT",
			"ID_CARD", "ENROLLMENT_BOOK", "CIVIC_BOOK", "PASSPORT", };

	private TextView domicilioFacturaHeaderText;
	private TextView domicilioFacturaHeaderText2;
	private EditText prefix1EditText;
	private EditText prefix2EditText;
	private EditText prefix3EditText;
	private Spinner mSpinner;
	private Spinner mSpinnerTipodocumento;
	private TextView tvPrefix1;
	private TextView tvPrefix2;
	private TextView tvPrefix3;
	private TextView tvPrefix3Error;
	private EditText numeroDocumentoTextValue;
	private TextView codigoAreaMessage;
	private TextView esteMeuNumeroPrincipal;
	private TextView tvNumeroDocumentoLabel;
	private TextView enviaremosSmsMessage;
	private Button sendDataButton;
	private Button btnEliminar;
	private Button tab1;
	private Button tab2;
	private LinearLayout listaLineasSection;
	private LinearLayout asociarLineaFormSection;
	private LinearLayout movistarLineForm;
	private LinearLayout otherCompanyLineForm;
	private LinearLayout documentAssociationSection;
	private LinearLayout listaLineasList;

	/**
	 * Lines currently known for the account. This field is set only when restored in onCreate and
	 * in handleRemoveLineSuccess; while it is null, onResume fetches the lines from the server.
	 */
	private List<String> accountLines;
	/**
	 * The line picked for deletion. The row checkbox handler keeps at most one entry here, and the
	 * delete button only reads index 0.
	 */
	private List<String> accountLinesToRemove;

	/**
	 * Tag passed to Util.getViewsByTag to find the row checkboxes so they can all be unchecked.
	 */
	private static final String CHKBOX_ACTIVAS_STATUS = "CHKBOX_ACTIVAS_STATUS";
	/**
	 * Milliseconds the banner stays visible for success and validation messages (8 s). The long
	 * value, 999999 ms, is about 16.7 minutes.
	 */
	private static final int SHOW_MESSAGE_DURATION = 8000;
    private static final int SHOW_MESSAGE_DURATION_LONG = 999999;

	// Line types shown in the line type dropdown
	private String[] tiposLinea = { "Línea de Movistar",
			"Línea de otra compañía" };
	
	
	@Override
	public void onResume() {
		// Mark the tabs' selected and unselected text colour and background.
		super.onResume();
		// onCreate always runs before onResume, so the list already exists here. Clearing it drops
		// any selection made before the activity was paused, and the delete button with it.
		accountLinesToRemove.clear();
		btnEliminar.setVisibility(View.GONE);
		// A null list means nothing was restored, so fetch it asynchronously;
		// handlerGetAccountLines receives the result. Otherwise the saved lines are redrawn
		// without a request.
		if (this.accountLines == null) {
		GetAccountLines getLinesTask = new GetAccountLines(this);
		// Set the activity where this is running (for display error)
		getLinesTask.setContext(this);
		getLinesTask.execute();
		} else {
			populateActiveLineas(this.listaLineasList, this.accountLines);
		}
	}
	

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SnitchUtils.trackView("Gestiona tus lineas");
		setContentView(R.layout.gestiona_tus_lineas);

		// The success text comes from the SUCCESS_MESSAGE extra; an empty or absent value shows no
		// banner. A non-empty value is shown for 8 s because showMessage is called with success
		// true.
		String successForAddAccountLine = "";
		// Check if a success message was passed in
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			if (extras.containsKey(SUCCESS_MESSAGE)) {
				successForAddAccountLine = extras.getString(SUCCESS_MESSAGE);
			}
			if (successForAddAccountLine != null
					&& !successForAddAccountLine.equals("")) {
				showMessage(successForAddAccountLine, true);
			}
		}
		
		// The cast is unchecked; it relies on onSaveInstanceState having stored a List<String>
		// under the same key.
		if (savedInstanceState != null && savedInstanceState.containsKey("accountLines")) {
			// Restore the lines saved before, e.g. when the orientation changes
			this.accountLines = (List<String>)savedInstanceState.getSerializable("accountLines");
		}
		// makeUI only registers listeners here. The list they use is created on the next line,
		// before any click or onResume can reach it.
		makeUI();
		accountLinesToRemove = new ArrayList<String>();
	}

	/**
	 * Binds every view, applies fonts from MPrefs, attaches empty-field watchers to the three
	 * prefix fields and the document number, builds both spinners, and wires the delete button and
	 * the tabs. The last tab setup selects the first tab.
	 */
	private void makeUI() {
		MPrefs mp = new MPrefs(this);

		isMainNumber = (CheckBox) findViewById(R.id.checkBoxNumeroPrincipal);

		domicilioFacturaHeaderText = (TextView) findViewById(R.id.domicilioFacturaHeaderText);
		mp.setFont(domicilioFacturaHeaderText, true);
		domicilioFacturaHeaderText2 = (TextView) findViewById(R.id.domicilioFacturaHeaderText2);
		mp.setFont(domicilioFacturaHeaderText2, true);

		prefix1EditText = (EditText) findViewById(R.id.prefix1);
		mp.setFont(prefix1EditText, true);
		tvPrefix1 = (TextView) findViewById(R.id.tvPrefix1);
		mp.setFont(tvPrefix1, true);
		tvPrefix2 = (TextView) findViewById(R.id.tvPrefix2);
		mp.setFont(tvPrefix2, true);
		prefix2EditText = (EditText) findViewById(R.id.prefix2);
		mp.setFont(prefix2EditText, true);
		tvPrefix3 = (TextView) findViewById(R.id.tvPrefix3);
		mp.setFont(tvPrefix3, true);
		prefix3EditText = (EditText) findViewById(R.id.prefix3);
		mp.setFont(prefix3EditText, true);
		// Each watcher turns its own field red whenever it becomes empty.
		prefix1EditText.addTextChangedListener(new ValidateEmptyErrorWatcher(
				prefix1EditText));
		prefix2EditText.addTextChangedListener(new ValidateEmptyErrorWatcher(
				prefix2EditText));
		prefix3EditText.addTextChangedListener(new ValidateEmptyErrorWatcher(
				prefix3EditText));
		tvPrefix3Error = (TextView) findViewById(R.id.tvPrefix3Error);
		mp.setFont(tvPrefix3Error, true);

		numeroDocumentoTextValue = (EditText) findViewById(R.id.numeroDocumentoTextValue);
		mp.setFont(numeroDocumentoTextValue, true);
		numeroDocumentoTextValue
				.addTextChangedListener(new ValidateEmptyErrorWatcher(
						numeroDocumentoTextValue));

		codigoAreaMessage = (TextView) findViewById(R.id.codigoAreaMessage);
		mp.setFont(codigoAreaMessage, false);

		esteMeuNumeroPrincipal = (TextView) findViewById(R.id.esteMeuNumeroPrincipal);
		mp.setFont(esteMeuNumeroPrincipal, false);
		tvNumeroDocumentoLabel = (TextView) findViewById(R.id.tvNumeroDocumentoLabel);
		mp.setFont(tvNumeroDocumentoLabel, false);
		enviaremosSmsMessage = (TextView) findViewById(R.id.enviaremosSmsMessage);
		mp.setFont(enviaremosSmsMessage, true);

		sendDataButton = (Button) findViewById(R.id.btnEnviar);

		asociarLineaFormSection = (LinearLayout) findViewById(R.id.asociarLineaFormSection);
		listaLineasSection = (LinearLayout) findViewById(R.id.listaLineasSection);
		// Listado de TUS NUMEROS ACTIVOS
		listaLineasList = (LinearLayout) findViewById(R.id.listaLineasList);

		// Type of Line Movistar/Other Company
		movistarLineForm = (LinearLayout) findViewById(R.id.movistarLineForm);
		otherCompanyLineForm = (LinearLayout) findViewById(R.id.otherCompanyLineForm);
		// Document Type
		documentAssociationSection = (LinearLayout) findViewById(R.id.documentAssociationSection);

		// Dropdowns
		makeSpinner(Arrays.asList(tiposLinea));
		makeSpinnerTipoDocumento(Arrays.asList(DOCUMENT_TYPE_LABEL));

		// Eliminar linea button
		btnEliminar = (Button) findViewById(R.id.btnEliminar);
		mp.setFont(btnEliminar, true);

		// The selection is limited to one line, so index 0 is the whole selection. With nothing
		// selected an empty string is sent, although the button is hidden in that state.
		btnEliminar.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				//Send to delete the first element
				RemoveLineTask task = new RemoveLineTask(GestionaTusLineas.this,
						accountLinesToRemove.size() > 0 ? accountLinesToRemove.get(0): "");
				task.setContext(GestionaTusLineas.this);
				task.execute();

			}

		});

		makeButtonTabs(mp);
	}



	/**
	 * Switches the field between the red error background and the normal one. Callers must be on
	 * the UI thread, because this changes the view directly.
	 */
	protected void showError(EditText etBox, boolean show) {

		if (show) {

			etBox.setBackgroundResource(R.drawable.rounded_corners_red_error);
		} else {
			etBox.setBackgroundResource(R.drawable.edit_text_smallestier);
		}

	}

	private void makeSpinnerTipoDocumento(List<String> strData) {
		// Get reference of Spinner
		mSpinnerTipodocumento = (Spinner) findViewById(R.id.spinnerTipodocumento);

		// Using the modified simple_spinner_item uploaded to be a centered and
		// cursive text view. It's better than use hard-coded in the java code.
		ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this,
				R.layout.simple_spinner_item, strData);
		dataAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		// attaching data adapter to spinner
		mSpinnerTipodocumento.setAdapter(dataAdapter);
	}

	@Override
	public void onBackPressed() {
		finish();
	}

	private void makeSpinner(List<String> strData) {
		// Get reference of Spinner
		mSpinner = (Spinner) findViewById(R.id.spinnerTipoLinea);

		// Using the modified simple_spinner_item uploaded to be a centered and
		// cursive text view. It's better than use hard-coded in the java code.
		ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this,
				R.layout.simple_spinner_item, strData);
		dataAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		// attaching data adapter to spinner
		mSpinner.setAdapter(dataAdapter);

		// Position 0 ("Línea de Movistar") shows the Movistar form, and position 1 shows the
		// other-company form. handleSucess reads the same position to choose the next screen.
		mSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			public void onItemSelected(AdapterView<?> adapterView, View view,
					int position, long id) {
				if (position == 1) {// 0 - Linea de Movistar / 1 - Linea de otra
									// compañía
					// Se muestra asociar otra compañía
					movistarLineForm.setVisibility(View.GONE);
					otherCompanyLineForm.setVisibility(View.VISIBLE);
				} else {
					// Se muestra si es de Movistar
					movistarLineForm.setVisibility(View.VISIBLE);
					otherCompanyLineForm.setVisibility(View.GONE);
				}
			}

			public void onNothingSelected(AdapterView<?> parent) {

			}
		});

	}

	/**
	 * Both tab listeners flip the colours and margins of the two buttons and show exactly one of
	 * the two sections: tab1 shows the association form, tab2 the list of lines.
	 */
	private void makeButtonTabs(final MPrefs mp) {
		// Get reference to tab button
		tab1 = (Button) findViewById(R.id.btnTabLeft);
		mp.setFont(tab1, true);
		tab1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Change Visual feedback
				tab1.setTextColor(textColorBlueDark);
				mp.setFont(tab1, true);

				tab1.setBackgroundColor(textColorWhite);

				LinearLayout.LayoutParams params1 = (LinearLayout.LayoutParams) tab1.getLayoutParams();
				params1.setMargins(10, 10, 0, 0);
				tab1.setLayoutParams(params1);

				tab2.setTextColor(textColorWhite);
				mp.setFont(tab2, true);

				tab2.setBackgroundColor(tabButtonColorLightGray);

				LinearLayout.LayoutParams params2 = (LinearLayout.LayoutParams) tab2.getLayoutParams();
				params2.setMargins(10, 10, 10, 10);
				tab2.setLayoutParams(params2);

				// Alternate screens visibility as selected tab
				asociarLineaFormSection.setVisibility(View.VISIBLE);
				listaLineasSection.setVisibility(View.GONE);
			}
		});

		tab2 = (Button) findViewById(R.id.btnTabRight);
		mp.setFont(tab2, true);
		tab2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Change Visual feedback
				tab2.setTextColor(textColorBlueDark);
				mp.setFont(tab1, true);

				tab2.setBackgroundColor(textColorWhite);
				LinearLayout.LayoutParams params1 = (LinearLayout.LayoutParams) tab2.getLayoutParams();
				params1.setMargins(10, 10, 10, 0);
				tab2.setLayoutParams(params1);

				tab1.setTextColor(textColorWhite);
				mp.setFont(tab2, true);
				tab1.setBackgroundColor(tabButtonColorLightGray);

				LinearLayout.LayoutParams params2 = (LinearLayout.LayoutParams) tab1.getLayoutParams();
				params2.setMargins(10, 10, 0, 10);
				tab1.setLayoutParams(params2);

				// Alternate screens visibility as selected tab
				asociarLineaFormSection.setVisibility(View.GONE);
				listaLineasSection.setVisibility(View.VISIBLE);

			}
		});

		// Set button1 as pressed
		tab1.performClick();

	}

	/**
	 * Rebuilds the container from scratch: it removes all rows, then inflates one row per line
	 * with a checkbox and a title, and hides the info button. An empty list leaves the container
	 * empty.
	 */
	private void populateActiveLineas(LinearLayout listaLineasList,
			List<String> activeLineas) {
		MPrefs mp = new MPrefs(this);
		// First clear the container
		listaLineasList.removeAllViews();
		for (final String line : activeLineas) { 
			View row = this.getLayoutInflater().inflate(
					R.layout.gestiona_mi_lineas_activas_row, null, false);

			CheckBox checkBoxActiveStatus = (CheckBox) row
					.findViewById(R.id.serviciosActivosCheckBox);

			// By the time onClick runs, the checkbox has already toggled itself. Ticking a new
			// line clears the selection, unchecks every tagged box and re-checks this one, so a
			// single box stays ticked. Example: with A selected, clicking B leaves [B] and only B
			// checked. Clicking the selected line again removes it and hides the delete button.
			checkBoxActiveStatus.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					if (!accountLinesToRemove.contains(line)) {

						// Only one line can be selected for removal, so clear the selection and uncheck the other boxes
						accountLinesToRemove.clear();
						ArrayList<View> chkboxesToUncheck = Util.getViewsByTag(listaLineasList, GestionaTusLineas.CHKBOX_ACTIVAS_STATUS);
						for (View chkBox : chkboxesToUncheck) {
							if (chkBox instanceof CheckBox) {
								((CheckBox) chkBox).setChecked(false);
							}
						}
						if (view instanceof CheckBox) {
							((CheckBox) view).setChecked(true);
						}

						accountLinesToRemove.add(line);
						Log.d("__ADD LINEA FROM CONFIRM REMOVE LIST",
								"Added: " + line + " Remove Account Line List Size: " + accountLinesToRemove.size());
						// After the clear and the add, the size is always 1 here, so the delete
						// button is shown.
						if (accountLinesToRemove.size() == 1) {
							btnEliminar.setVisibility(View.VISIBLE);
						}
					} else {
						Log.d("__REMOVE LINEA FROM CONFIRM ELIMINATE LIST", "Removed: " + line + " Remove Account Line List Size: " + accountLinesToRemove.size());
						accountLinesToRemove.remove(line);

						if (accountLinesToRemove.isEmpty()) {
							btnEliminar.setVisibility(View.GONE);
						}
					}
				}
			});

			
			TextView tvServiciosActivosTitle = (TextView) row
					.findViewById(R.id.serviciosActivosTitle);
			mp.setFont(tvServiciosActivosTitle, true);
			tvServiciosActivosTitle.setText(line);

			((Button) row.findViewById(R.id.serviciosActivosInfo))
					.setVisibility(View.GONE);

			TextView tvServiciosActivosTaxValue = (TextView) row
					.findViewById(R.id.serviciosActivosTaxValue);
			mp.setFont(tvServiciosActivosTaxValue, true);

			listaLineasList.addView(row);

		}

	}

	// Marks the field as erroneous while it is empty
	public class ValidateEmptyErrorWatcher implements TextWatcher {
		EditText mField = null;
		TextView mFieldError = null;

		public ValidateEmptyErrorWatcher(EditText field) {
			mField = field;
		}

		@Override
		public void afterTextChanged(Editable s) {
			// Writes the current text to stderr on every change.
			System.err.println("afterTextChanged: "
					+ mField.getText().toString());

			boolean hasError = mField.getText().toString().length() <= 0;

			showError(mField, hasError);
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}
	}

	// When the line was added, move to the next screen
	public void handleSucess(String message) {
		if (mSpinner.getSelectedItemPosition() == 0) {
			// Go to the PIN submission screen
			Intent intent = new Intent(this, SubmitClaveScreen.class);

			this.startActivity(intent);
		} else {
			Intent intent = new Intent(this, HomeScreenWithNav.class);
			intent.putExtra(SUCCESS_MESSAGE, message);
			startActivity(intent);

			finish();
		}
	}

	public void showValidateErrorMessage(final String message) {
		this.showMessage(message, true);
	}

	@Override
	public void handlerGetAccountLines(final List<String> accountLines, final boolean needDocument) {

		Log.d("ACCOUNT LINES FROM SERVER: ", "" + accountLines.size());
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				populateActiveLineas(listaLineasList, accountLines);

			//Set listener
				sendDataButton.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						// When a document is required, the document section is revealed on the
						// first tap. The task still runs with the current, possibly empty,
						// document field.
						if (needDocument) {
							documentAssociationSection.setVisibility(View.VISIBLE);
						}

						AddLineTask task = new AddLineTask(GestionaTusLineas.this, mSpinner, mSpinnerTipodocumento, false,
								needDocument, isMainNumber, prefix1EditText, prefix2EditText, prefix3EditText, numeroDocumentoTextValue);
						// The task receives this call's list of lines. The accountLines field is
						// not assigned here.
						task.setListOfLines(accountLines);
						// Set the activity where this is running (for display error)
						task.setContext(GestionaTusLineas.this);
						task.execute();
					}
				});
			}
		});

	}

	@Override
	protected void onSaveInstanceState(Bundle outState){
	    // A null list is not saved, so after a restore onResume fetches the lines again. The cast
	    // requires the list's runtime type to be Serializable.
	    if (this.accountLines != null) {
	    	outState.putSerializable("accountLines", (Serializable)this.accountLines);
	    }
	    super.onSaveInstanceState(outState);
	}

	/**
	 * Must be given a view hierarchy containing tvFreeNumbersEmpty and llFreeNumberEmptyItem. The
	 * Handler is created inside the UI runnable, so the delayed hide also runs on the main thread.
	 */
	private void showMessage_h(final String message, final int millis){
		this.runOnUiThread(new Runnable() {
			public void run() {
				
				((TextView) findViewById(R.id.tvFreeNumbersEmpty)).setText(message);
				
				toggleMessage(true);
				// And now hide it after 'millis' milliseconds
				new Handler().postDelayed(new Runnable() {
					public void run() {
						toggleMessage(false);
					}
				}, millis);
			}
		});
	}
	
	/**
	 * Only the container's visibility changes. The text set by showMessage_h stays in place.
	 */
	private void toggleMessage(boolean show){
		if (show)
			findViewById(R.id.llFreeNumberEmptyItem).setVisibility(View.VISIBLE);
		else
			findViewById(R.id.llFreeNumberEmptyItem).setVisibility(View.GONE);
	}
	
	/**
	 * Shows a message for 8 seconds on success, or for a much longer time otherwise
	 * @param message
	 * @param success
	 */
	private void showMessage(String message, boolean success) {

		if (success) {
			showMessage_h(message, SHOW_MESSAGE_DURATION);
		} else {
			showMessage_h(message, SHOW_MESSAGE_DURATION_LONG);
		}
	}
	
	
	@Override
	public void handleRemoveLineSuccess(String message, final List<String> updatedLines) {
		// Store the new lines and drop the selection before redrawing, so no removed line stays
		// selected.
		accountLines = updatedLines;
		this.accountLinesToRemove.clear();
		Log.d("__HANDLE REMOVE UPDATED LINES SIZE:", "" + updatedLines.size());
		this.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				populateActiveLineas(listaLineasList, updatedLines);
			}
		});
		Intent intent;
		// An empty list means no line is left, so the message goes to LoginScreen under its
		// MESSAGE_EXTRA key. Otherwise it goes home under SUCCESS_MESSAGE. Either way this
		// activity finishes.
		if (updatedLines.size() == 0) {
			intent = new Intent(this, LoginScreen.class);
		} else {
			intent = new Intent(this, HomeScreenWithNav.class);
		}
		intent.putExtra(updatedLines.size() == 0 ? LoginScreen.MESSAGE_EXTRA : SUCCESS_MESSAGE, message);
		startActivity(intent);
		finish();
	}
	
	@Override
	public void showValidateErrorMessage(final String message,
			final EditText... fieldsWithErrors) {
		// Validation errors use the 8-second duration, because success is passed as true. With no
		// fields given, only the message is shown.
		this.showMessage(message, true);
		// Mark each field with errors
		
		for (final EditText et : fieldsWithErrors) {
			// Each field is marked on the UI thread in its own posted runnable, because this may
			// be called from a background task.
			this.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					GestionaTusLineas.this.showError(et, true);
				}
			});
			
		}

	}
}
