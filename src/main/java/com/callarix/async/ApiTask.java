/*
 * Base for the app's background server calls, adding a spinner overlay while work runs and an
 * optional full-screen error page afterwards. Callers set the context before execute: without it
 * onPreExecute builds neither dialog and onPostExecute shows nothing. onPreExecute shows the
 * animated progress dialog and prepares an empty error dialog; onPostExecute closes the progress
 * dialog and, when the error flag is on, fills the error dialog with its layout, fonts, optional
 * custom text and a retry action. Start and end timestamps in static fields give a response time
 * shared by all tasks.
 */
package com.callarix.async;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import ar.com.callarix.R;

import com.teldenex.snitch.Snitch;
import com.callarix.LoginScreen;
import com.callarix.util.MPrefs;

public abstract class ApiTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {

	protected Dialog mDialog = null;
	public Context mContext = null;

	protected Dialog mDialogConnectionError = null;

	private boolean mDoShowErrorDialog = false;

	private Button mRetryButton = null;
	private Button mRetryButton2 = null;

	private String mErrorMsg = null;
	
	/**
	 * Defaults to true, so the retry button appears unless a caller turns this off or hides it
	 * with setShowRetryButton(false).
	 */
	private boolean isFromLoginScreen = true;
	
	private boolean showRetryButton = true;

	public boolean isFromLoginScreen() {
		return isFromLoginScreen;
	}


	public void setFromLoginScreen(boolean isFromLoginScreen) {
		this.isFromLoginScreen = isFromLoginScreen;
	}


	public boolean isShowRetryButton() {
		return showRetryButton;
	}


	public void setShowRetryButton(boolean showRetryButton) {
		this.showRetryButton = showRetryButton;
	}


	public Dialog getProgressDialog() {
		return mDialog;
	}

	public void setContext(Context c) {
		setContext(c, false);
	}

	public void setContext(Context c, boolean doShowErrorDialog) {
		mContext = c;
		doShowErrorDialog(doShowErrorDialog);
	}

	public void doShowErrorDialog(boolean show) {
		mDoShowErrorDialog = show;
	}

	public void setRetryButton(Button b) {
		setRetryButton(b, null);
	}

	public void setRetryButton(Button b, Button redoAction) {
		// Giving a retry button also turns on the error dialog.
		mDoShowErrorDialog = true;
		mRetryButton = b;
		setRetryButton2(redoAction);
	}

	public void setRetryButton2(Button b) {
		mRetryButton2 = b;
	}

	public void showConnectionError() {
		showConnectionError(null);
	}

	/**
	 * Only stores the text; onPostExecute later uses it in place of the default error lines.
	 */
	public void showConnectionError(String errorMessage) {
		mErrorMsg = errorMessage;
	}

	@Override
	protected void onPreExecute() {

		if(mContext != null){
			Dialog dialog = new Dialog(mContext, android.R.style.Theme_Translucent);
			mDialog = dialog;

			mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			mDialog.setContentView(R.layout.custom_spinner);
			mDialog.setCancelable(true);

			mDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

				@Override
				public void onCancel(DialogInterface dialog) {
					if(dialog != null){
						dialog.cancel();
						dialog.dismiss();
					}
				}
			});

			try {
				dialog.show();

				ImageView iv =(ImageView) dialog.findViewById(R.id.ivSpinner);

				
				final AnimationDrawable frameAnimation = (AnimationDrawable) iv.getBackground();

				// We need to call post() because the frame animation needs to be started after
				// the view has finished being laid out
				iv.post(new Runnable() {
					@Override
					public void run() {

						frameAnimation.start();
					}
				});


			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		if(mContext != null){
			mDialogConnectionError = new Dialog(mContext, android.R.style.Theme_Translucent);

			mDialogConnectionError.requestWindowFeature(Window.FEATURE_NO_TITLE);
			mDialogConnectionError.setCancelable(true);
			mDialogConnectionError.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					if(mDialogConnectionError != null) {
						mDialogConnectionError.cancel();
						mDialogConnectionError.dismiss();
						mDialogConnectionError = null;
					}
				}
			});
		}
		// Static, so a later task's start overwrites this and getReponseTime reflects the most
		// recently started task.
		reqStartTime = (int)System.currentTimeMillis();
	}

	@Override
	protected void onPostExecute(Result v) {
		if (mDialog != null) {
			try {
				mDialog.cancel();
			} catch (Exception e) {
				e.printStackTrace();
			}
			mDialog = null;
		}

		// The base class does not look at Result: the error page appears whenever the flag is on,
		// the context is an Activity and the error dialog still exists.
		if ((mContext instanceof Activity)) {
			if (mDialogConnectionError != null && mDoShowErrorDialog) {
				
				/**
				 * Tracking ERROR Screen
				 */
				Snitch.getInstance().trackView("Error Screen");

				mDialogConnectionError.setContentView(R.layout.error_screen);
				mDialogConnectionError.show();

				MPrefs mp = new MPrefs(mContext);
				mp.setFont((TextView) mDialogConnectionError.findViewById(R.id.tvErrorText1), true);
				mp.setFont((TextView) mDialogConnectionError.findViewById(R.id.tvErrorText2), true);
				mp.setFont((TextView) mDialogConnectionError.findViewById(R.id.btnErrorRefresh), true);

				// Retry shows when the task came from the login screen or has a retry button, and
				// showRetryButton is true; otherwise the button is hidden.
				if((isFromLoginScreen || mRetryButton != null) && showRetryButton) {
					((Button) mDialogConnectionError.findViewById(R.id.btnErrorRefresh)).setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {

							mDialogConnectionError.cancel();
							MPrefs mp = new MPrefs(mContext);

							// On the login screen, retry starts a fresh login task with the stored
							// relogin credentials; elsewhere it replays a click on the given retry
							// button.
							if(mContext instanceof LoginScreen) {
								// Nueva llamada, por si requiere reLogin.
								LoginScreen.DoLoginNew task  = ((LoginScreen)mContext).new DoLoginNew();
								task.setContext(mContext);
								task.setParams(mp.getReLoginUsername(), mp.getReLoginPassword());
								task.execute();
							} else if(mRetryButton != null)
								mRetryButton.performClick();
						}
					});
				} else
					mDialogConnectionError.findViewById(R.id.btnErrorRefresh).setVisibility(View.GONE);


				// A custom message hides the first line and replaces the second line's text.
				if (mErrorMsg != null) {
					TextView tv1 = (TextView) mDialogConnectionError.findViewById(R.id.tvErrorText1);
					tv1.setVisibility(View.GONE);
					TextView tv2 = (TextView) mDialogConnectionError.findViewById(R.id.tvErrorText2);
					tv2.setText(mErrorMsg);

				}
			}	

		}


	}

	private static int reqStartTime = 0;
	public static int reqEndTime = 0;
	/**
	 * Returns reqEndTime minus the start stamp; reqEndTime stays 0 until other code sets it.
	 */
	public static int getReponseTime() {

		int timeTaken = reqEndTime - reqStartTime;

		return timeTaken;
	}
}
