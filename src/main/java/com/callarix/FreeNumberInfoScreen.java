/*
 * Shows one entry of the shared free-number list, picked by the index passed in the "idx" extra,
 * with two tabs drawn into a single container: the left tab lists label/value info rows, the right
 * tab lists the entry's numbers. Listeners on the number rows call back into this activity through
 * its three listener interfaces. onDoAction starts a background task that sends the add or edit to
 * the server, shows the reply, and on success replaces the static ServerCommands.FREE_NUMBERS and
 * redraws the numbers. mNumberIdx, changeCost and isAppendable are the state shared between the
 * tabs, the rows and the task.
 */
package com.callarix;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import ar.com.callarix.R;

import com.teldenex.snitch.Snitch;
import com.callarix.async.ApiTask;
import com.callarix.comm.FreeNumbers;
import com.callarix.comm.Info;
import com.callarix.comm.ServerCommands;
import com.callarix.comm.SnitchUtils;
import com.callarix.util.MPrefs;
import com.callarix.view.CustomButtonListenerFreeNumberToggle;
import com.callarix.view.CustomButtonListenerFreeNumberValidationOrAction;
import com.callarix.view.FreeNumberChangeStateListener;
import com.callarix.view.FreeNumberDoAction;
import com.callarix.view.FreeNumberShowMessageListener;

import java.util.ArrayList;

public class FreeNumberInfoScreen extends Activity implements
		FreeNumberShowMessageListener, FreeNumberChangeStateListener,
		FreeNumberDoAction {
	
	public static final String FREE_NUMBERS_INFO_SCREEN = "Free Numbers Info Screen";
	public static final String FREE_NUMBERS_LIST_SCREEN = "Free Numbers List Screen";

	/**
	 * Tab colours: the selected tab gets dark blue text on white, the other gets white text on
	 * light gray.
	 */
	public static final int textColorBlueDark = Color.rgb(0, 0x5C, 0x84);
	public static final int textColorWhite = Color.rgb(255, 255, 255);
	public static final int textColorCyan = Color.rgb(0, 0xC6, 0xD7);
	public static final int textColorRed = Color.rgb(255, 0x1C, 0x1C);
	public static final int tabButtonColorLightGray = Color.rgb(0x79, 0x79,
			0x7B);

	public static final String TAG = "FreeNumberInfoScreen";
	public static final String EXTRA_IDX = "idx";
	/**
	 * Holds the value of the first info row from the last left-tab display; it stays empty when
	 * that list is empty. It is handed to each number row when the right tab is built.
	 */
	private String changeCost = "";

	private static final int SHOW_MESSAGE_DURATION = 8000;
	/**
	 * Failure messages use this length, 999999 ms (about 16.7 minutes), so they stay visible in
	 * practice; success messages hide after 8000 ms.
	 */
	private static final int SHOW_MESSAGE_DURATION_LONG = 999999;
	private Button btnTabLeft = null;
	private Button btnTabRight = null;
	private LinearLayout llFreeNumberInfo = null;
	/**
	 * Stays -1 until read from the extras; onCreate finishes the activity while it is still -1, so
	 * later code can index the list with it.
	 */
	private int mNumberIdx = -1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.free_number_info);
		Bundle bundle = getIntent().getExtras();
		// A missing bundle or a missing "idx" key shows "Error" and closes the screen before any
		// view is set up.
		if (bundle == null) {
			Toast.makeText(this, "Error", Toast.LENGTH_SHORT).show();
			finish();
			return;
		} else {
			mNumberIdx = bundle.getInt(EXTRA_IDX, -1);
			if (mNumberIdx == -1) {
				Toast.makeText(this, "Error", Toast.LENGTH_SHORT).show();
				finish();
				return;
			}
		}
		setupXmlElements();
	}

	/**
	 * Wraps its work in runOnUiThread so it can be called from the background task; the hide timer
	 * is posted from the UI thread too.
	 */
	private void showMessage_h(final String message, final int millis) {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {

				TextView tvMessage = (TextView) findViewById(R.id.tvFreeNumbersEmpty);
				tvMessage.setText(message);
				toggleMessage(true);
				new Handler().postDelayed(new Runnable() {

					@Override
					public void run() {
						toggleMessage(false);

					}
				}, millis);

			}
		});

	}

	private void toggleMessage(boolean show) {
		if (show) {
			findViewById(R.id.llFreeNumberEmptyItem).setVisibility(View.VISIBLE);
		} else {
			findViewById(R.id.llFreeNumberEmptyItem).setVisibility(View.GONE);
		}
	}

	private void showMessage(final String message, final boolean success) {
		if (success) {
			showMessage_h(message, SHOW_MESSAGE_DURATION);
		} else {
			showMessage_h(message, SHOW_MESSAGE_DURATION_LONG);
		}
	}

	/**
	 * Sets fonts and click handlers, then selects the left tab by simulating a click.
	 */
	private void setupXmlElements() {
		MPrefs mp = new MPrefs(this);
		mp.setFont((TextView) findViewById(R.id.btnBack), true);
		findViewById(R.id.btnBack).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		mp.setFont((TextView) findViewById(R.id.tvFreeNumberPlan), true);
		((TextView) findViewById(R.id.tvFreeNumberPlan)).setText(ServerCommands.FREE_NUMBERS.getFreeNumberList().get(mNumberIdx).getCategory());
		SnitchUtils.trackView(ServerCommands.FREE_NUMBERS.getFreeNumberList().get(mNumberIdx).getCategory());
		btnTabLeft = (Button) findViewById(R.id.btnTabLeft);
		mp.setFont(btnTabLeft, true);
		btnTabLeft.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				System.err.println("btnTabLeft in click");
				Snitch.getInstance().trackView(FREE_NUMBERS_INFO_SCREEN);
				MPrefs mp = new MPrefs(FreeNumberInfoScreen.this);
				ArrayList<Info> infos = ServerCommands.FREE_NUMBERS.getFreeNumberList().get(mNumberIdx).getInfo();
				Log.d("INFOS_SIZE", String.valueOf(infos.size()));
				// Only a non-empty list updates changeCost and redraws; otherwise the container
				// keeps whatever it showed before.
				if (infos != null && infos.size() > 0) {
					
					changeCost = infos.get(0).getValue();
					
					populateInfo(llFreeNumberInfo, infos);
				}
				Log.d("__CUSTO MODIFICACION", changeCost);
				findViewById(R.id.llFreeNumberEmptyItem).setVisibility(View.GONE);
				btnTabLeft.setTextColor(textColorBlueDark);
				mp.setFont(btnTabLeft, true);
				btnTabLeft.setBackgroundColor(textColorWhite);
				// Swaps styles so the left tab looks selected; the right tab's margins change as
				// well.
				LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) btnTabLeft
						.getLayoutParams();
				params.setMargins(10, 10, 0, 0);
				btnTabLeft.setLayoutParams(params);

				btnTabRight.setTextColor(textColorWhite);
				mp.setFont(btnTabRight, true);
				btnTabRight.setBackgroundColor(tabButtonColorLightGray);
				params = (LinearLayout.LayoutParams) btnTabRight
						.getLayoutParams();
				params.setMargins(10, 10, 10, 10);
				btnTabRight.setLayoutParams(params);

			}
		});

		btnTabRight = (Button) findViewById(R.id.btnTabRight);
		mp.setFont(btnTabRight, true);
		// Fills the container with the entry's numbers and gives the right tab the selected style.
		btnTabRight.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Snitch.getInstance().trackView(FREE_NUMBERS_LIST_SCREEN);
				System.err.println("btnTabRight in click");
				MPrefs mp = new MPrefs(FreeNumberInfoScreen.this);
				populateNumbers(llFreeNumberInfo, ServerCommands.FREE_NUMBERS
						.getFreeNumberList().get(mNumberIdx).getNumbers());
				btnTabLeft.setTextColor(textColorWhite);
				mp.setFont(btnTabLeft, true);
				btnTabLeft.setBackgroundColor(tabButtonColorLightGray);
				LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) btnTabLeft
						.getLayoutParams();
				params.setMargins(10, 10, 0, 10);
				btnTabLeft.setLayoutParams(params);

				btnTabRight.setTextColor(textColorBlueDark);
				mp.setFont(btnTabRight, true);
				btnTabRight.setBackgroundColor(textColorWhite);
				params = (LinearLayout.LayoutParams) btnTabRight
						.getLayoutParams();
				params.setMargins(10, 10, 10, 0);
				btnTabRight.setLayoutParams(params);

			}
		});

		// Both buttons and this container must be assigned before the simulated click below,
		// because the left-tab handler styles btnTabRight and draws into llFreeNumberInfo.
		llFreeNumberInfo = (LinearLayout) findViewById(R.id.llFreeNumberInfo);
		System.err.println("clicking btnTabLeft");
		btnTabLeft.performClick();
	}

	private void populateNumbers(LinearLayout ll,
			ArrayList<com.callarix.comm.Number> numberList) {
		MPrefs mp = new MPrefs(this);
		// Clears the container first, so repeated tab switches or a redraw after a server reply
		// replace the rows instead of adding to them.
		llFreeNumberInfo.removeAllViews();
		for (com.callarix.comm.Number num : numberList) {
			View v = getLayoutInflater().inflate(
					R.layout.freenumber_form_row_item, llFreeNumberInfo, false);

			TextView tvMonth = (TextView) v.findViewById(R.id.tvMonth);
			mp.setFont(tvMonth, true);
			// Appendable rows show their info text; other rows show the phone number itself.
			tvMonth.setText(num.isAppendable() ? num.getInfo() : num.getNumber());
			// Disabled rows get a red status label and lose the arrow icon.
			if (num.isDisabled()) {
				TextView tvRedDetails = (TextView) v.findViewById(R.id.tvDayMonthYear);
				mp.setFont(tvRedDetails, true);
				tvRedDetails.setText("Bloqueada");
				tvRedDetails.setTextColor(textColorRed);
				
				
				v.findViewById(R.id.arrowButton).setVisibility(View.GONE);
			}

			Button btnFreeNumber = (Button) v.findViewById(R.id.btnEditEnviar);
			
			// Appendable rows pass an empty number to the listener. isAppendable is read now, so a
			// later onStateChange only affects rows built after it.
			btnFreeNumber
					.setOnClickListener(new CustomButtonListenerFreeNumberValidationOrAction(
							FreeNumberInfoScreen.this, v, num.isAppendable() ? "" : num.getNumber(), isAppendable));
			
			
			
			// Each row gets its own toggle listener with the row's number, the entry's free flag
			// and the current changeCost.
			v.setOnClickListener(new CustomButtonListenerFreeNumberToggle(
					FreeNumberInfoScreen.this, v, num,
					ServerCommands.FREE_NUMBERS.getFreeNumberList()
							.get(mNumberIdx).isFree(), changeCost));
			
			ll.addView(v);
		}

	}
	
	/**
	 * Clears the container and adds one row per info item, with the label in default colour and
	 * the value in cyan.
	 */
	private void populateInfo(LinearLayout ll,
			ArrayList<Info> infoList) {
		MPrefs mp = new MPrefs(this);
		llFreeNumberInfo.removeAllViews();
		for (Info info : infoList) {
			View v = getLayoutInflater().inflate(R.layout.freenumbers_info_row, llFreeNumberInfo, false);
			
			TextView tvLabel = (TextView) v.findViewById(R.id.pmtHstryDate);
			mp.setFont(tvLabel, true);
			tvLabel.setText(info.getLabel());
			
			TextView tvValue = (TextView) v.findViewById(R.id.pmtHstryTotalValue);
			mp.setFont(tvValue, true);
			tvValue.setText(info.getValue());
			tvValue.setTextColor(textColorCyan);
			
			ll.addView(v);
		}
	}

	@Override
	public void onResume() {
		super.onResume();

	}

	/**
	 * Written by onStateChange and read only when number rows are built.
	 */
	private boolean isAppendable;
	@Override
	public void onStateChange(String oldNum, boolean isAppendable) {
		this.isAppendable = isAppendable;

	}

	@Override
	public void onShowMessage(String message) {
		showMessage(message, true);
	}

	@Override
	public void onDoAction(String newNumber, String oldNumber) {
		// The list code comes from the entry at mNumberIdx at the moment of the call, so it
		// follows any list replaced by an earlier successful task.
		String listCode = ServerCommands.FREE_NUMBERS
				.getFreeNumberList().get(mNumberIdx).getListCode();
		AddOrEditFreeNumberTask task = new AddOrEditFreeNumberTask(this,
				listCode, newNumber, oldNumber);
		// Sets the context that doInBackground passes to getMessage.
		task.setContext(this);
		task.execute();
	}
	
	public class AddOrEditFreeNumberTask extends
			ApiTask<Void, Void, Void> {

		private Activity mActivity;
		private String listCode;
		private String newPhone;
		private String oldPhone;

		private ServerCommands serverCmd;

		/**
		 * params holds the list code, the new number and an optional old number. For example,
		 * ("L1", "555") leaves oldPhone null, while onDoAction always passes three values.
		 */
		public AddOrEditFreeNumberTask(Activity activity, String... params) {
			super();
			mActivity = activity;
			serverCmd = ServerCommands.getInstance();
			listCode = params[0];
			newPhone = params[1];
			if (params.length == 3) {
				oldPhone = params[2];
			}
		}

		@Override
		protected Void doInBackground(Void... arg0) {
			final FreeNumbers addOrEditFreeNumberResponse = serverCmd
					.addOrEditFreeNumbers(listCode, newPhone, oldPhone);
			Log.d("___RESPONSE FROM TASK", addOrEditFreeNumberResponse.toString());

			boolean isError = addOrEditFreeNumberResponse.isError();
			String message = addOrEditFreeNumberResponse
					.getMessage(mContext);
			
			// A null server message falls back to the internal_server_error string; errors get the
			// long display time.
			showMessage(message == null ? mActivity.getResources().getString(
					R.string.internal_server_error) : message, !isError);
			if (!isError) {
				// On success the server reply replaces the shared static list, which the tab
				// handlers and onDoAction read later, and the numbers tab is redrawn from it at
				// the same index.
				ServerCommands.FREE_NUMBERS = addOrEditFreeNumberResponse;
				mActivity.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						populateNumbers(llFreeNumberInfo, addOrEditFreeNumberResponse
								.getFreeNumberList().get(mNumberIdx).getNumbers());
					}
				});
			}
			return null;
		}

	}
	
	

}
