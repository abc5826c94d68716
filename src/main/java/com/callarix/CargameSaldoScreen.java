/*
 * Lets the user top up a line. Enviar checks that the number split over two fields has ten
 * characters and that the amount is not empty, then runs DoTopup. DoTopup calls
 * ServerCommands.topup off the UI thread, reports successful top-ups to Snitch and shows the
 * result. Messages appear in the llFreeNumberEmptyItem banner through showMessage, which chooses
 * how long the banner stays. When ServerCommands.phoneNumberType() is "C", the screen also lists
 * the balance history from the TOPUP2 details; for any other type that section is hidden.
 */
package com.callarix;

import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import ar.com.callarix.R;

import com.teldenex.snitch.Event;
import com.teldenex.snitch.Snitch;
import com.callarix.async.ApiTask;
import com.callarix.comm.HistoryTable;
import com.callarix.comm.ServerCommands;
import com.callarix.comm.SnitchUtils;
import com.callarix.comm.TableItem;
import com.callarix.comm.Topup;
import com.callarix.comm.XTable;
import com.callarix.util.MPrefs;

public class CargameSaldoScreen extends MasterActivity {

	public static final String TAG = "CargameSaldoScreen";

	/**
	 * In milliseconds this is about 16.7 minutes, so error results stay up until a later message
	 * replaces them or that time passes.
	 */
	private static final int SHOW_MESSAGE_DURATION_LONG = 999999;

	private static final int SHOW_MESSAGE_DURATION = 5000;

	public static final String TRACKER_PRODUCT_CATEGORY = "Cargame";

	public static final String TRACKER_TOPUP = "TopUp";

	public static final String TRACKER_AFFILIATION_ANDROID = "ANDROID";

	/**
	 * Converts whole currency units to millionths, e.g. 50 becomes 50,000,000.
	 */
	public static final long TRACKER_COST_MULTIPLIER = 1000000;

	private LinearLayout llTable = null;
	/**
	 * Created along with the activity on the UI thread, so the delayed hides posted to it run on
	 * that thread.
	 */
	private Handler mMessageHandler = new Handler();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		SnitchUtils.trackView("Cargame saldo");

		setContentView(R.layout.cargame_saldo_screen);
		// The keyboard stays hidden when the screen opens, even though the screen has text fields.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		setupXmlElements();

		// equals is called on the result of phoneNumberType(), so that result must not be null
		// here.
		if (ServerCommands.phoneNumberType().equals("C")) {
			System.err.println("populateTable() called");
			populateTable();
		} else {
			findViewById(R.id.llTablePart).setVisibility(View.GONE);
		}

	}

	private void setupXmlElements() {

		MPrefs mp = new MPrefs(this);

		mp.setFont((TextView) findViewById(R.id.tvCargameSaldo), true);

		mp.setFont((TextView) findViewById(R.id.tvFreeNumbersEmpty), false);
		mp.setFont((TextView) findViewById(R.id.tvLine), false);
		mp.setFont((TextView) findViewById(R.id.tvImporte), false);

		mp.setFont((TextView) findViewById(R.id.tvHeader2Sub), true);
		mp.setFont((TextView) findViewById(R.id.tvLowerText));

		mp.setFont((TextView) findViewById(R.id.tvPrefix1), true);
		mp.setFont((TextView) findViewById(R.id.tvPrefix2), true);
		mp.setFont((TextView) findViewById(R.id.tvPrefix3), true);

		mp.setFont((TextView) findViewById(R.id.tvHeader2), true);
		mp.setFont((TextView) findViewById(R.id.tvTableEmpty), false);

		mp.setFont((TextView) findViewById(R.id.tvClarifications), true);

		mp.setFont((TextView) findViewById(R.id.btnBack), true);
		findViewById(R.id.btnBack).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});

		mp.setFont((TextView) findViewById(R.id.btnEnviar), true);
		findViewById(R.id.btnEnviar).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				String part1 = ((EditText) findViewById(R.id.etLine1)).getText().toString();
				String part2 = ((EditText) findViewById(R.id.etLine2)).getText().toString();

				String amount = ((EditText) findViewById(R.id.etAmount)).getText().toString();

				// Only the combined length is checked, e.g. "11" and "23456789" pass, while "011"
				// and "23456789" (11 characters) fail. Validation messages pass true, so they hide
				// after SHOW_MESSAGE_DURATION.
				if ((part1.length() + part2.length()) != 10) {
					showMessage(getString(R.string.err_at_least_10_digits), true);
				} else if (amount == null || amount.length() <= 0) {
					showMessage(getString(R.string.err_amount_zero_digits), true);
				} else {
					DoTopup task = new DoTopup();
					task.setContext(CargameSaldoScreen.this);
					// The two parts are joined with no separator, so the server receives a single
					// ten-character string.
					task.setParams(part1 + part2, amount);
					task.execute();
				}
			}
		});
	}

	/**
	 * TOPUP2, its details and the history table are all dereferenced directly, so each must be
	 * present when onCreate runs.
	 */
	private void populateTable() {
		HistoryTable historyTable = ServerCommands.TOPUP2.getTopup2Details().getHistoryTable();
		populateTable((LinearLayout) findViewById(R.id.llHistoryTable), historyTable);
	}

	/**
	 * Rows are added when the table has at least one entry. With none, the empty label stays
	 * visible. Columns 0, 1 and 2 go to type, state and balance, and the date view is hidden.
	 */
	private void populateTable(LinearLayout ll, XTable table) {
		System.err.println("populateTable() table size: " + table.size());
		MPrefs mp = new MPrefs(this);
		System.err.println("table.isEmpty(): " + table.isEmpty());
		if (table.size() > 0) {
			((TextView) findViewById(R.id.tvTableEmpty)).setVisibility(View.GONE);
			System.err.println("table.getTableItems().size(): " + Integer.toString(table.getTableItems().size()));
			for (TableItem ti : table.getTableItems()) {
				// Inflated with ll as the parent for layout params but with attachToRoot set to
				// false, so the row is added only by the addView call below.
				View row = getLayoutInflater().inflate(R.layout.tipo_saldo_list_item, ll, false);

				TextView tv = (TextView) row.findViewById(R.id.tvTipoSaldo);
				mp.setFont(tv, true);
				setText(tv, ti, 0);

				tv = (TextView) row.findViewById(R.id.tvBalanceState);
				mp.setFont(tv, true);
				setText(tv, ti, 1);

				tv = (TextView) row.findViewById(R.id.tvBalance);
				mp.setFont(tv, true);
				setText(tv, ti, 2);

				tv = (TextView) row.findViewById(R.id.tvDate);
				tv.setVisibility(View.GONE);

				ll.addView(row);

			}
		}
	}

	/**
	 * When the cell is not empty, sets its text with two leading spaces, e.g. "Activo" becomes "
	 * Activo", and returns false. An empty cell leaves the view untouched and returns true, and an
	 * exception clears the text and returns true.
	 */
	private boolean setText(TextView tv, TableItem ti, int position) {
		try {
			System.err.println("ti.get( " + Integer.toString(position) + " [" + ti.get(position) + "]");
			String s = ti.get(position);
			if (!s.equals("")) {
				tv.setText("  " + s);
				return false;
			}
		} catch (Exception e) {
			e.printStackTrace();
			System.err.println("CargameSaldo tableItem.get( " + Integer.toString(position) + " ) error!  [" + ti.get(position) + "]");
			tv.setText("");
		}
		return true;
	}

	private void toggleMessage(boolean show) {
		if (show)
			findViewById(R.id.llFreeNumberEmptyItem).setVisibility(View.VISIBLE);
		else
			findViewById(R.id.llFreeNumberEmptyItem).setVisibility(View.GONE);
	}

	/**
	 * Runs on the UI thread so it can be called from DoTopup's background work. The previous
	 * message's pending hide is cancelled, so it cannot hide this one early.
	 */
	private void showMessage_h(final String message, final int millis) {
		this.runOnUiThread(new Runnable() {
			public void run() {
				((TextView) findViewById(R.id.tvFreeNumbersEmpty)).setText(message);
				toggleMessage(true);
				mMessageHandler.removeCallbacksAndMessages(null);
				mMessageHandler.postDelayed(new Runnable() {
					public void run() {
						toggleMessage(false);
					}
				}, millis);
			}
		});
	}

	/**
	 * success only chooses the display time: true hides the banner after 5 s, and false uses
	 * SHOW_MESSAGE_DURATION_LONG.
	 */
	private void showMessage(String message, boolean success) {
		if (success)
			showMessage_h(message, SHOW_MESSAGE_DURATION);
		else
			showMessage_h(message, SHOW_MESSAGE_DURATION_LONG);
	}

	public void onResume() {
		super.onResume();

	}

	/**
	 * setParams must be called before execute; without it the defaults send an empty phone and the
	 * amount "0".
	 */
	public class DoTopup extends ApiTask<Void, Void, Void> {
		private String currentPhone = "";
		private String amount = "0";
		public void setParams(String currentPhone, String amount) {
			this.currentPhone = currentPhone;
			this.amount = amount;
		}
		@Override
	    protected Void doInBackground(Void... v) {

			ServerCommands serverCommands = ServerCommands.getInstance();

			Topup item = serverCommands.topup(currentPhone, amount);

			boolean isError = item.isError();
			String message = item.getMessage(mContext);
			Log.d("__IS ERROR VALUE", Boolean.toString(isError));

			Log.d("__MESSAGE", String.valueOf(message));

			// An error with no message falls back to a generic transaction-error string, while a
			// successful result's message is shown as returned.
			if (isError && message == null) {
				message = CargameSaldoScreen.this.getString(R.string.cargame_saldo_screen_transaction_error_message);
			}

			// Long.parseLong reads the amount as whole units, e.g. "50" becomes 50, and this runs
			// only for successful top-ups.
			if (!isError)
				trackPurchaseCompleted(item.getTransactionId(), Long.parseLong(amount));

			// A success hides after 5 s while an error stays for the long duration.
			showMessage(message, !isError);

			return null;
		}
	}

	/**
	 * Passes TRACKER_PRODUCT_CATEGORY, TRACKER_TOPUP, the whole-unit price and the transaction id
	 * to Snitch's trackMoneyEvent, with status UNDEFINED and origin UI.
	 */
	public void trackPurchaseCompleted(String transactionId, long price) {
		long priceInMicro = price * TRACKER_COST_MULTIPLIER;

		Snitch.getInstance().trackMoneyEvent(TRACKER_PRODUCT_CATEGORY, "", TRACKER_TOPUP, price, "", transactionId, "", "", Event.EventStatus.UNDEFINED,
				Event.EventOrigin.UI);
	}

}
