/*
 * Shows the user's plan summary with two entry rows, one starting a usage fetch and one a top-up
 * fetch, plus an optional timed status message. onCreate shows a message passed in the extras from
 * the plan-and-services screen. onResume rebuilds the views each time from the shared account, or
 * from the side menu's copy after a restore. The message view's visibility is driven by one
 * Handler, so only the most recent message's hide is pending.
 */
package com.callarix;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import ar.com.callarix.R;

import com.callarix.async.ApiTask;
import com.callarix.async.GetUsageMisConsumosTask;
import com.callarix.comm.Account;
import com.callarix.comm.AccountInfo;
import com.callarix.comm.ServerCommands;
import com.callarix.comm.SnitchUtils;
import com.callarix.interfaces.ErrorListener;
import com.callarix.util.MPrefs;

public class MisConsumosYRecargasScreen extends SideNavActivity implements ErrorListener {

	public static final String TAG = MiPlanYServiciosScreen.class
			.getSimpleName();

	public static final int textColorBlueDark = Color.rgb(0, 92, 132);
	public static final int textColorBlack = Color.rgb(0, 0, 0);
	public static final int textColorCyan = Color.rgb(0, 198, 215);
	public static final int textColorBlueLight = Color.rgb(0, 134, 195);

	/**
	 * Hide delays in milliseconds: 8000 is 8 seconds and 999999 is about 16.7 minutes.
	 */
	private static final int SHOW_MESSAGE_DURATION = 8000;
	private static final int SHOW_MESSAGE_DURATION_LONG = 999999;
	
	private TextView tvPlanName;
	private TextView tvTotalBalance;
	private TextView tvTotalBalanceText;

	private Account mAccount;
	/**
	 * Created along with the activity on the main thread, so its delayed hides run where views may
	 * be changed.
	 */
	private Handler mMessageHandler = new Handler();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		SnitchUtils.trackView("Mis consumo y recargas");
		
		setContentView(R.layout.mis_consumos_y_recargas_screen);

		initActiveScreen(ActiveScreen.MIS_CONSUMOS);

		// Receive a status Bundle to check for a status message.
		Bundle extras = getIntent().getExtras();
		// When extras exist but carry neither key, the empty string is still passed to
		// showMessage. Only a null from getString skips it.
		String successMessageFromMiServicios = "";
		if (extras != null) {
			// Show a status message if a success status message is received.
			if (extras.containsKey(MiPlanYServiciosScreen.SUCCESS_MESSAGE_ADD_PLAN_SERVICE)) {
				successMessageFromMiServicios = extras
						.getString(MiPlanYServiciosScreen.SUCCESS_MESSAGE_ADD_PLAN_SERVICE);
			} else if (extras.containsKey(MiPlanYServiciosScreen.SUCCESS_MESSAGE_REMOVE_PLAN_SERVICE)) {
				successMessageFromMiServicios = extras
						.getString(MiPlanYServiciosScreen.SUCCESS_MESSAGE_REMOVE_PLAN_SERVICE);
			}

			if (successMessageFromMiServicios != null) {
				showMessage(successMessageFromMiServicios, true);
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();

		makeUI(mSlidingMenu.getContent());
	}

	private void makeUI(final View view) {

		// After a restore the shared account is null and the side menu's restored one is used.
		mAccount = ServerCommands.ACCOUNT != null ? ServerCommands.ACCOUNT : super.mAccount;

		AccountInfo accountInfo = null;
		// Without any account the side menu has already started the logout.
		if (mAccount != null) {

			accountInfo = mAccount.getAccount();
			accountInfo.getPhoneNumberType();

		} else {
			// Returning here leaves the views and click listeners from any earlier build
			// unchanged.
			return;
		}

		tvPlanName = (TextView) view.findViewById(R.id.tvPlanName);

		tvTotalBalanceText = (TextView) view
				.findViewById(R.id.tvTotalBalanceText);
		tvTotalBalance = (TextView) view.findViewById(R.id.tvTotalBalance);

		final MPrefs mp = new MPrefs(this);
		mp.setFont((TextView) view.findViewById(R.id.tvMiLinea), true);
		mp.setFont(tvPlanName, true);
		mp.setFont(tvTotalBalanceText, true);
		mp.setFont(tvTotalBalance, true);
		mp.setFont((TextView) view.findViewById(R.id.tvMisConsumos), true);
		mp.setFont((TextView) view.findViewById(R.id.tvCargameSaldo), true);

		tvTotalBalanceText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
		tvTotalBalanceText.setText(accountInfo.getPlanDescription());
		tvTotalBalance.setTextSize(TypedValue.COMPLEX_UNIT_SP, 30);
		tvTotalBalance.setTextColor(textColorBlueDark);
		// An empty subscription string shows the placeholder "$ --" instead of a blank.
		tvTotalBalance
				.setText((!accountInfo.getMonthlySubscription().equals("")) ? accountInfo
						.getMonthlySubscription() : "$ --");

		view.findViewById(R.id.rlMisConsumos).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				GetUsageMisConsumosTask task = new GetUsageMisConsumosTask(
						MisConsumosYRecargasScreen.this, mp);
				task.setContext(MisConsumosYRecargasScreen.this);
				task.execute();
				overridePendingTransition(R.anim.right_slide_in, R.anim.fade_out);
			}
		});

		view.findViewById(R.id.rlCargameSaldo).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				GetTopup2 task = new GetTopup2();
				task.setContext(MisConsumosYRecargasScreen.this);
				task.execute();
			}
		});
	}

	/**
	 * Each call cancels the previous message's pending hide and schedules its own.
	 */
	private void showMessageTimed(final String message, final int millis) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				((TextView) findViewById(R.id.tvFreeNumbersEmpty))
						.setText(message);
				// Show the view (if initially hidden).
				toggleMessage(true);

				// Toggle visibility of the status message TextView after the
				// timeout.
				mMessageHandler.removeCallbacksAndMessages(null);
				mMessageHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						toggleMessage(false);
					}
				}, millis);
			}
		});
	}

	private void toggleMessage(boolean show) {
		if (show)
			findViewById(R.id.llFreeNumberEmptyItem).setVisibility(
					View.VISIBLE);
		else
			findViewById(R.id.llFreeNumberEmptyItem).setVisibility(View.GONE);
	}

	/**
	 * success picks the 8-second delay, and any other call keeps the message for the long delay.
	 */
	private void showMessage(String message, boolean success) {
		if (success) {
			showMessageTimed(message, SHOW_MESSAGE_DURATION);
		}
		// Set the message to remain visible for a long time.
		else {
			showMessageTimed(message, SHOW_MESSAGE_DURATION_LONG);
		}
	}

	@Override
	public void showError(String errorMessage) {
		// Errors go through the success path, so they hide after 8 seconds like any status
		// message.
		showMessage(errorMessage, true);
	}

	/**
	 * The retry variant shows nothing.
	 */
	@Override
	public void showError(String errorMessage, boolean retry) {
		
	}
	
	public class GetTopup2 extends ApiTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... v) {
			// On error, the message from TOPUP2 goes to apiErrorAndResetNavButtons. Otherwise the
			// top-up screen is opened.
			if (ServerCommands.getInstance().topup2().isError()) {
				apiErrorAndResetNavButtons(ServerCommands.TOPUP2.getMessage(mContext), this);
			} else {
				Intent i = new Intent(MisConsumosYRecargasScreen.this, CargameSaldoScreen.class);
				startActivity(i);
			}
			return null;
		}
	}
}
