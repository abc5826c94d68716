/*
 * Downloads a file from a URL into a path under external storage on a background thread, then
 * opens it in a PDF viewer. execute takes two strings: the URL and the file path relative to the
 * external storage root. onPreExecute shows a non-cancelable wait dialog, and doInBackground
 * returns the absolute path or null. onPostExecute dismisses the dialog and chooses an outcome
 * from that path and the mFailed flag: an error toast, a refused-document flow that clears the
 * saved document data and calls back into the hosting activity, or a viewer intent.
 */
package com.callarix.tma.tasks;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;
import android.widget.Toast;

import ar.com.callarix.R;

import com.callarix.tma.activity.DocumentRequestActivity;
import com.callarix.tma.activity.FacturacionYPagosActivityNew;
import com.callarix.tma.util.PreferencesManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class PdfDownloadTask extends AsyncTask<String, Integer, String> {

	private static final String TAG = PdfDownloadTask.class.getSimpleName();
	private File pdfFile;
	private AlertDialog mDialog;
	/**
	 * Used for the dialog, toasts, preferences and starting the viewer; when it is one of the two
	 * document activities it also receives a callback on refusal.
	 */
	private Context mContext;
	/** Set when the download fails on an error, so it is not reported as a refused document. */
	private boolean mFailed;

	public PdfDownloadTask(Context context) {
		super();
		mContext = context;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();

		// Built lazily and shown only when hidden; setCancelable(false) keeps the user from
		// dismissing it before onPostExecute does.
		if (mDialog == null) {
			mDialog = new AlertDialog.Builder(mContext)
					.setMessage("Espere...").setCancelable(false).create();

		}

		if (!mDialog.isShowing()) {
			mDialog.show();
		}
	}

	@Override
	protected String doInBackground(String... params) {

		String pdfPath = null;

		try {
			// set the download URL, a URL that points to a file on the
			// internet
			// this is the file to be downloaded
			System.out.println("downloading "+params[0]+" to "+ params[1]);
			URL url = new URL(params[0]);

			// create the new connection
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.setRequestProperty("Accept",
					"text/html,application/xhtml+xml,application/xml;q=0.9,image/webp,*/*;q=0.8");
			conn.setRequestProperty("Content", "application/pdf");
			// Timeouts are in milliseconds: 150 s to connect and 100 s between reads.
			conn.setConnectTimeout(150000);
			conn.setReadTimeout(100000);
			conn.setUseCaches(false);
			conn.setDoInput(true);

			conn.connect();

			// Any status other than 200 skips the write and leaves pdfPath null without setting
			// mFailed, so onPostExecute treats it as a refused document rather than an error.
			if (HttpURLConnection.HTTP_OK == conn.getResponseCode()) {

				File sdcard = Environment.getExternalStorageDirectory();
				// create a new file, to save the downloaded file
				pdfFile = new File(sdcard, params[1]);
				// Rejects a relative path that resolves outside external storage, such as one
				// starting with "../"; this case also returns null with mFailed left false.
				if (!isWithinDirectory(sdcard, pdfFile)) {
					return pdfPath;
				}

				FileOutputStream fos = new FileOutputStream(pdfFile);

				// create a buffer...
				InputStream is = conn.getInputStream();
				Log.d(TAG, is.toString());
				byte[] buffer = new byte[1024];
				int bufferLength = 0;

				boolean invalidCreds = false;

				// Each chunk is written to the file and then searched as text for the
				// INVALID_CREDENTIALS marker; finding it stops the copy.
				while ((bufferLength = is.read(buffer)) > 0) {

					fos.write(buffer, 0, bufferLength);
					String buffToString = new String(buffer, 0, bufferLength);
					Log.d(TAG, buffToString);
					if (buffToString.contains("INVALID_CREDENTIALS")) {
						invalidCreds = true;
						break;
					}
				}
				fos.flush();
				fos.close();
				is.close();
				
				// When the credentials marker was found, null is returned with mFailed false,
				// which onPostExecute reports as an invalid document number.
				if(invalidCreds){
					return pdfPath;
				}
				pdfPath = pdfFile.getAbsolutePath();
			}

		} catch (MalformedURLException e) {
			// Any exception marks the task as failed, so onPostExecute shows the download error
			// instead of the refusal flow.
			mFailed = true;
			e.printStackTrace();
		} catch (IOException e) {
			mFailed = true;
			e.printStackTrace();
		} catch(Exception e){
			mFailed = true;
			e.printStackTrace();
		}
		
		return pdfPath;
	}

	/**
	 * Compares canonical paths, which resolve ".." and symbolic links. The separator is appended
	 * to the directory so that a sibling sharing its prefix is not accepted: with /sdcard,
	 * /sdcard2/a.pdf fails while /sdcard/a.pdf passes.
	 */
	private static boolean isWithinDirectory(File directory, File file) throws IOException {
		String directoryPath = directory.getCanonicalPath();
		if (!directoryPath.endsWith(File.separator)) {
			directoryPath = directoryPath + File.separator;
		}
		return file.getCanonicalPath().startsWith(directoryPath);
	}

	@Override
	protected void onPostExecute(String path) {
		super.onPostExecute(path);

		if (mDialog != null) mDialog.dismiss();

		// mFailed separates a thrown exception from a null path produced by the normal flow (a
		// non-200 status, a path outside storage, or the credentials marker).
		if (path == null && mFailed) {
			Toast.makeText(mContext, R.string.error_downloading_pdf, Toast.LENGTH_SHORT).show();
		} else if (path == null) {
			Toast.makeText(mContext,R.string.invalid_document_number_error,
					Toast.LENGTH_SHORT).show();
			// The stored document number and type are removed before the hosting activity is
			// called back; a context of any other type gets only the toast and the cleared data.
			new PreferencesManager(mContext).clearDocInfo();
			
			if(mContext instanceof FacturacionYPagosActivityNew)
				((FacturacionYPagosActivityNew)mContext).checkForDocumentNumber();
			else if(mContext instanceof DocumentRequestActivity)
				((DocumentRequestActivity)mContext).clearDocumentInfoAndExit();
			
			
		} else {
			try {
				Intent i = new Intent(Intent.ACTION_VIEW);
				i.setDataAndType(Uri.parse("file://" + path), "application/pdf");
				mContext.startActivity(i);
			} catch (ActivityNotFoundException e) {
				// PDF reader may not be installed
				Toast.makeText(mContext, R.string.pdf_reader_not_found, Toast.LENGTH_SHORT) .show();
			}
		}
	}
}
