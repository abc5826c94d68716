package com.callarix.tma.tasks;

import android.app.AlertDialog;
import android.os.AsyncTask;
import android.util.Log;

import com.callarix.tma.activity.FacturacionYPagosActivityNew;
import com.callarix.tma.util.Utils;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Requests the final invoice URL only to check the document in it, and hands the outcome to
 * FacturacionYPagosActivityNew.validationResult. The body is not saved.
 */
public class CredentialsValidationTask extends AsyncTask<String, Void, Boolean> {

	private static final String TAG = CredentialsValidationTask.class.getSimpleName();
	private AlertDialog mDialog;
	private FacturacionYPagosActivityNew mActivity;

	public CredentialsValidationTask(FacturacionYPagosActivityNew activity) {
		super();
		mActivity = activity;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();

		if (mDialog == null) {
			mDialog = new AlertDialog.Builder(mActivity)
					.setMessage("Espere...").setCancelable(false).create();
		}

		if (!mDialog.isShowing()) {
			mDialog.show();
		}
	}

	/**
	 * params[0] is the final URL. True only for an HTTP 200 whose body does not contain
	 * INVALID_CREDENTIALS; any other status counts as rejected, and an I/O error gives null.
	 */
	@Override
	protected Boolean doInBackground(String... params) {

		InputStream is = null;
		try {
			URL url = new URL(params[0]);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.setRequestProperty("Accept",
					"text/html,application/xhtml+xml,application/xml;q=0.9,image/webp,*/*;q=0.8");
			conn.setConnectTimeout(150000);
			conn.setReadTimeout(100000);
			conn.setRequestMethod("GET");
			conn.setDoInput(true);
			conn.connect();

			int response = conn.getResponseCode();
			Log.d(TAG, "Credentials validation response code is: " + response);
			if (HttpURLConnection.HTTP_OK != response) {
				return false;
			}
			is = conn.getInputStream();
			return !Utils.readIt(is).contains("INVALID_CREDENTIALS");

		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	@Override
	protected void onPostExecute(Boolean result) {
		super.onPostExecute(result);

		if (mDialog != null) mDialog.dismiss();

		mActivity.validationResult(result);
	}
}
