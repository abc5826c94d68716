/*
 * Lets a user with no associated line add one to the account. onCreate builds the form and its
 * spinners, and every onResume starts a GetAccountLines task with this screen as listener.
 * handlerGetAccountLines reveals the document section when required and arms the send button to
 * run an AddLineTask over the form widgets. handleSucess moves on to the next screen depending on
 * the selected line type, while the validation callbacks show a timed message banner and paint
 * failing fields red. Each watched field sets or clears its red background on every edit.
 */
package com.callarix;

import android.app.Activity;
import android.content.Intent;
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

import com.teldenex.snitch.Snitch;
import com.callarix.async.AddLineTask;
import com.callarix.async.GetAccountLines;
import com.callarix.interfaces.CommonValidation;
import com.callarix.interfaces.FieldValidation;
import com.callarix.interfaces.GetAccountLinesListener;
import com.callarix.interfaces.SuccessListener;
import com.callarix.util.MPrefs;

import java.util.Arrays;
import java.util.List;

public class NoLineScreen extends Activity implements CommonValidation,
		SuccessListener, FieldValidation, GetAccountLinesListener {

	private CheckBox isMainNumber;
	private TextView enviaremosSmsMessage;
	private TextView domicilioFacturaHeaderText;
	private TextView domicilioFacturaHeaderText2;
	private LinearLayout movistarLineForm;
	private LinearLayout otherCompanyLineForm;
	private Spinner spinnerTipodocumento;
	private Button sendDataButton;
	private TextView tvHeader;
	private TextView tvSubText;
	private TextView tvSubText1;
	private TextView tvSubText2;
	private EditText numeroDocumentoTextValue;
	private TextView tvNumeroDocumentoLabel;
	private EditText prefix1EditText;
	private EditText prefix2EditText;
	private EditText prefix3EditText;
	private TextView codigoAreaMessage;
	private TextView esteMeuNumeroPrincipal;
	private TextView tvPrefix1;
	private TextView tvPrefix2;
	private TextView tvPrefix3;
	private LinearLayout documentAssociationSection;

	/**
	 * Display time in milliseconds for non-success messages: 999999 ms is about 16.7 minutes.
	 */
	private static final int SHOW_MESSAGE_DURATION_LONG = 999999;
	/**
	 * Display time for success messages: eight seconds.
	 */
	private static final int SHOW_MESSAGE_DURATION = 8000;
	
	private Spinner mSpinner;
	/**
	 * Line types offered by mSpinner; with this single entry the selected position is always 0.
	 */
	private String[] tiposLinea = { "Línea de Movistar" };

	/**
	 * Same length and order as DOCUMENT_TYPE, so a label's index gives its matching value; for
	 * example, index 4 pairs "PAS" with "PASSPORT". The document spinner shows these labels.
	 */
	public static final String[] DOCUMENT_TYPE_LABEL = { "DNI", "LC", "LE",
			"CI", "PAS" };

	public static final String[] DOCUMENT_TYPE = { "DOCUMENT", "ID_CARD",
			"ENROLLMENT_BOOK", "CIVIC_BOOK", "PASSPORT" };

	/** Logging tag */
	public static final String TAG = "NoLineScreen";

	/** Tracker tag */
	public static final String TRACKER_SCREEN_TAG = "No Lines Associated Screen";

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// setup
		setContentView(R.layout.no_line_screen);
		makeUI();

	}

	@Override
	public void onResume() {
		super.onResume();

		// A fresh task starts on each resume, so returning to this screen reloads the account
		// lines and rewires the send button.
		GetAccountLines getLinesTask = new GetAccountLines(NoLineScreen.this);
		getLinesTask.setContext(this);
		getLinesTask.execute();
		Snitch.getInstance().trackView(TRACKER_SCREEN_TAG);

	}

	/**
	 * Looks up every form view and applies fonts through MPrefs. It also attaches an empty-field
	 * watcher to the three prefix fields and the document number, and fills both spinners. The
	 * send button is left without a click listener here.
	 */
	private void makeUI() {

		final MPrefs mp = new MPrefs(this);

		tvHeader = (TextView) findViewById(R.id.tvHeader);
		mp.setFont(tvHeader, true);

		tvSubText = (TextView) findViewById(R.id.tvSubHeader);
		mp.setFont(tvSubText, true);

		tvSubText1 = (TextView) findViewById(R.id.tvSubText1);
		mp.setFont(tvSubText1);

		tvSubText2 = (TextView) findViewById(R.id.tvSubText2);
		mp.setFont(tvSubText2, true);

		isMainNumber = (CheckBox) findViewById(R.id.checkBoxNumeroPrincipal);

		prefix1EditText = (EditText) findViewById(R.id.prefix1);
		mp.setFont(prefix1EditText, true);

		tvPrefix1 = (TextView) findViewById(R.id.tvPrefix1);
		mp.setFont(tvPrefix1, true);
		tvPrefix2 = (TextView) findViewById(R.id.tvPrefix2);
		mp.setFont(tvPrefix2, true);
		tvPrefix3 = (TextView) findViewById(R.id.tvPrefix3);
		mp.setFont(tvPrefix3, true);

		prefix2EditText = (EditText) findViewById(R.id.prefix2);
		mp.setFont(prefix2EditText, true);
		prefix3EditText = (EditText) findViewById(R.id.prefix3);
		mp.setFont(prefix3EditText, true);

		prefix1EditText.addTextChangedListener(new ValidateEmptyErrorWatcher(
				prefix1EditText));
		prefix2EditText.addTextChangedListener(new ValidateEmptyErrorWatcher(
				prefix2EditText));
		prefix3EditText.addTextChangedListener(new ValidateEmptyErrorWatcher(
				prefix3EditText));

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

		otherCompanyLineForm = (LinearLayout) findViewById(R.id.otherCompanyLineForm);
		movistarLineForm = (LinearLayout) findViewById(R.id.movistarLineForm);

		documentAssociationSection = (LinearLayout) findViewById(R.id.documentAssociationSection);
		makeSpinner(Arrays.asList(tiposLinea));
		makeSpinnerTipoDocumento(Arrays.asList(DOCUMENT_TYPE_LABEL));
	}

	// add items into spinner dynamically
	private void makeSpinner(List<String> strData) {
		mSpinner = (Spinner) findViewById(R.id.spinnerTipoLinea);
		// Creating adapter for spinner
		ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this,
				R.layout.simple_spinner_item, strData);

		// Drop down layout style - list view with radio button
		dataAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		// attaching data adapter to spinner
		mSpinner.setAdapter(dataAdapter);
		mSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> adapterView, View view,
					int position, long id) {
				// Position 1 swaps to the other-company form; any other position, including the
				// only one tiposLinea offers, shows movistarLineForm and hides the other.
				if (position == 1) {
					movistarLineForm.setVisibility(View.GONE);
					otherCompanyLineForm.setVisibility(View.VISIBLE);
				} else {
					movistarLineForm.setVisibility(View.VISIBLE);
					otherCompanyLineForm.setVisibility(View.GONE);
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
	}

	// add items into spinner dynamically
	private void makeSpinnerTipoDocumento(List<String> strData) {
		// get reference to the spinner
		spinnerTipodocumento = (Spinner) findViewById(R.id.spinnerTipodocumento);
		// Creating adapter for spinner
		ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this,
				R.layout.simple_spinner_item, strData);

		// Drop down layout style - list view with radio button
		dataAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		// attaching data adapter to spinner
		spinnerTipodocumento.setAdapter(dataAdapter);

	}

	@Override
	public void onBackPressed() {
		// Back goes to LoginScreen and finishes this activity, so this screen is not left on the
		// back stack.
		Intent i = new Intent(NoLineScreen.this, LoginScreen.class);
		startActivity(i);
		finish();
	}

	/**
	 * If an external task causes a successful outcome, as a condition to
	 * initiate other initializations - use an event to signify.
	 */
	public void handleSucess(String message) {
		Intent intent = null;
		// Position 0 of the line-type spinner leads to SubmitClaveScreen flagged with NEED_RELOGIN
		// = 1; any other position opens HomeScreenWithNav with a success message extra.
		if (mSpinner.getSelectedItemPosition() == 0) {
			intent = new Intent(NoLineScreen.this, SubmitClaveScreen.class);
			intent.putExtra(SubmitClaveScreen.NEED_RELOGIN, 1);
		} else {
			String successMessage = "";
			// A null message or the literal text "null" becomes the
			// gestiona_tu_linea_success_message resource; any other message leaves the extra as an
			// empty string.
			if (message == null || message.equals("null")) {
				successMessage = getResources().getString(
						R.string.gestiona_tu_linea_success_message);
			}

			intent = new Intent(NoLineScreen.this, HomeScreenWithNav.class);
			intent.putExtra(GestionaTusLineas.SUCCESS_MESSAGE, successMessage);
		}

		startActivity(intent);
		finish();
	}

	public void handlerGetAccountLines(final List<String> accountLines,
			final boolean needDocument) {
		Log.d(TAG,
				"Now we have the cookies to associate a new line to account");
		Log.d("__NEED DOCUMENT FLAG", "Value: " + needDocument);
		// The UI work is posted with runOnUiThread so it runs on the UI thread.
		runOnUiThread(new Runnable() {
			public void run() {
				// update UI...

				if (needDocument) {
					// needDocument only ever shows the section; a later call with false does not
					// hide it again.
					documentAssociationSection.setVisibility(View.VISIBLE);
				}

				// Until this listener is set the button starts no task. Each click builds a new
				// AddLineTask from the widgets themselves, together with needDocument from this
				// call.
				sendDataButton.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						AddLineTask task = new AddLineTask(NoLineScreen.this,
								mSpinner, spinnerTipodocumento, true,
								needDocument, isMainNumber, prefix1EditText,
								prefix2EditText, prefix3EditText,
								numeroDocumentoTextValue);
						task.setContext(NoLineScreen.this);
						task.execute();

					}
				});
			}
		});
	}

	@Override
	public void showValidateErrorMessage(final String message) {
		// Validation errors pass success = true, so they use the eight-second duration.
		showMessage(message, true);
	}

	/**
	 * help function to handle messages
	 * 
	 * @param message
	 * @param millis
	 */
	private void showMessage_h(final String message, final int millis) {

		// Sets the banner text, shows the banner on the UI thread and schedules its hiding after
		// millis. The Handler is created inside the UI-thread runnable, so the hide also runs
		// there. Each call schedules its own hide, so an earlier pending hide can close a newer
		// message first.
		runOnUiThread(new Runnable() {
			public void run() {
				TextView noLinesAssociataedMessage = ((TextView) findViewById(R.id.tvFreeNumbersEmpty));
				noLinesAssociataedMessage.setText(message);
				toggleMessage(true);
				Handler handler = new Handler();
				handler.postDelayed(new Runnable() {

					@Override
					public void run() {
						toggleMessage(false);

					}
				}, millis);
			}
		});
	}

	/**
	 * Shows or removes the llFreeNumberEmptyItem container that holds the message text; GONE also
	 * frees its layout space.
	 */
	private void toggleMessage(boolean show) {
		if (show) {
			findViewById(R.id.llFreeNumberEmptyItem).setVisibility(View.VISIBLE);
		} else {
			findViewById(R.id.llFreeNumberEmptyItem).setVisibility(View.GONE);
		}

	}

	/**
	 * 
	 * @param message
	 * @param success
	 *            - isSuccess or error
	 */
	private void showMessage(final String message, final boolean success) {

		// true picks SHOW_MESSAGE_DURATION (8000 ms), false picks SHOW_MESSAGE_DURATION_LONG
		// (999999 ms).
		if (success) {
			showMessage_h(message, SHOW_MESSAGE_DURATION);
		} else {
			showMessage_h(message, SHOW_MESSAGE_DURATION_LONG);
		}
	}

	@Override
	public void showValidateErrorMessage(final String message,
			final EditText... fieldsWithErrors) {
		// The message is shown first, then each listed field is marked red on the UI thread; with
		// no fields passed, only the message appears.
		showMessage(message, true);
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				for (EditText errorField : fieldsWithErrors) {
					showError(errorField, true);
				}

			}
		});
	}

	/**
	 * true paints the red error background, false restores the normal edit text background.
	 */
	protected void showError(EditText etBox, boolean show) {
		if (show) {
			etBox.setBackgroundResource(R.drawable.rounded_corners_red_error);
		} else {
			etBox.setBackgroundResource(R.drawable.edit_text_smallestier);
		}
	}

	/**
	 * Listen on the proper ID box & check for required field
	 */
	public class ValidateEmptyErrorWatcher implements TextWatcher {

		/**
		 * The field this watcher checks; each instance serves the one EditText given to its
		 * constructor.
		 */
		EditText mField = null;
		TextView mFieldError = null;

		public ValidateEmptyErrorWatcher(EditText field) {
			mField = field;
		}

		@Override
		public void afterTextChanged(final Editable s) {
			System.err.println("afterTextChanged: "
					+ mField.getText().toString());
			// Runs after every edit: an empty field turns red, and typing any character restores
			// its normal background, so errors clear as the user corrects them.
			boolean empty = mField.getText().toString().length() <= 0;
			showError(mField, empty);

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
}
