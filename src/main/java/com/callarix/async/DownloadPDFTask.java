/*
 * Downloads one PDF to a folder on external storage in the background, then, in onPostExecute,
 * posts a completion notification and opens the file in a PDF viewer. doInBackground sets pdfFile
 * and bSucceeded, and onPostExecute reads both, so the viewer step runs only after the download
 * call returned without throwing. The host Context must implement ErrorListener, because the
 * constructor casts it, and download and viewer failures are reported through that listener.
 * getPdfIntent is shared by the notification and the direct launch, so both open the same file.
 */
package com.callarix.async;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;

import ar.com.callarix.R;

import com.callarix.comm.ServerCommands;
import com.callarix.interfaces.ErrorListener;

import java.io.File;
import java.util.List;

public class DownloadPDFTask extends ApiTask<Void, Void, Void> {

	/**
	 * Set only after downloadPDFFile returns without throwing. It stays false on the no-storage
	 * path and on any exception, which makes onPostExecute do nothing.
	 */
	private boolean bSucceeded;
	private File pdfFile;
	private String pdfUrl;
	private String pdfFileName;
	private ServerCommands serverCmd;
	private String TAG =  DownloadPDFTask.class.getName();
	/**
	 * Static, so it is shared by every instance in the process. Each completed download gets its
	 * own notification id (0, 1, 2, ...) instead of replacing the previous notification.
	 */
	private static int notificationCounter = 0;
	private final int PDF_DOWNLOAD_NOTIFICATION = 1000;
	
	
	public static final String URL = "url";
	public static final String FILENAME = "fileName";
	public static final String DEST_DIR = "movistar";

	ErrorListener mErrorListener = null;
	
	public DownloadPDFTask(Context ctx, String pdfUrl, String pdfFileName) {
		super();
		this.serverCmd = ServerCommands.getInstance();
		this.pdfUrl = pdfUrl;
		this.pdfFileName = pdfFileName;
		this.mContext = ctx;
		// The cast throws ClassCastException at construction if ctx does not implement
		// ErrorListener.
		this.mErrorListener = (ErrorListener) mContext;
	}

	@Override
	protected Void doInBackground(Void... arg0) {
		try {
			File destFolder = new File(Environment.getExternalStorageDirectory(), DEST_DIR);
			Log.d("__PDF DIRECTORY PATH ", destFolder.toString());
			// Stays true when the folder already exists; only a failed mkdirs turns it false.
			boolean createOrExists = true;
			String state = Environment.getExternalStorageState();
			if (!destFolder.exists()) {
				createOrExists = destFolder.mkdirs();
			}
			// Requires both the folder and a mounted medium. Otherwise the no-SD-card message is
			// shown and bSucceeded stays false.
			if (createOrExists && state.equalsIgnoreCase(Environment.MEDIA_MOUNTED)) {
				// For example, pdfFileName "factura" gives the file factura.pdf inside destFolder.
				pdfFile = new File(destFolder.toString(), pdfFileName + ".pdf");
				Log.d("__PDF  PATH ", pdfFile.toString());
				serverCmd.downloadPDFFile(pdfUrl, pdfFile);
				bSucceeded = true;
			} else {
				showError(mContext.getString(R.string.error_no_sd_card));
			}
		} catch (Exception e) {
			showError(mContext.getString(R.string.error_downloading_pdf));
		}
		return null;
	}
	
	/**
	 * Both overloads do nothing when no listener is set; this one passes the canceable flag
	 * through.
	 */
	private void showError(String sError, boolean canceable){
		if (mErrorListener != null) {
			mErrorListener.showError(sError, canceable);
		}
	}
	
	private void showError(String sError){
		if (mErrorListener != null) {
			mErrorListener.showError(sError);
		}
	}

	@Override
	protected void onPostExecute(Void result) {
		super.onPostExecute(result);
		try {
			// Nothing is shown after a failed download, because doInBackground already reported
			// the error.
			if (bSucceeded) {
		        addNotificatuion();
		        // Checking for a viewer first turns a missing app into the reader-required
		        // message. The inner catch still covers a launch that finds no activity.
		        if (handlerExists()) {
		        		try {
							mContext.startActivity(getPdfIntent());
						} catch (ActivityNotFoundException e) {
							showError(mContext.getString(R.string.error_downloading_pdf));
						}
		        } else {
		        		// Only this error path passes true for canceable.
		        		showError(mContext.getString(R.string.error_pdf_reader_required), true);
		        }
			}
		} catch (Exception e) {
			showError(mContext.getString(R.string.error_downloading_pdf));
		}
	}

	/**
	 * Builds an ACTION_VIEW intent for pdfFile with the PDF MIME type. pdfFile must already be set
	 * by doInBackground.
	 */
	private Intent getPdfIntent() {
		final Intent emptyIntent = new Intent();
        emptyIntent.setAction(Intent.ACTION_VIEW);
        Uri uri = Uri.fromFile(pdfFile);
        emptyIntent.setDataAndType(uri, "application/pdf");
        return emptyIntent;
	}

	/**
	 * Returns true when at least one activity can view the PDF MIME type under MATCH_DEFAULT_ONLY.
	 * Any PackageManager failure is logged and treated as no handler.
	 */
	private boolean handlerExists() {
		boolean retValue = false;
		try {
			PackageManager packageManager = mContext.getPackageManager();
	        Intent testIntent = new Intent(Intent.ACTION_VIEW);
	        testIntent.setType("application/pdf");
	        List<ResolveInfo> handlersList = packageManager.queryIntentActivities(testIntent, PackageManager.MATCH_DEFAULT_ONLY);
			if (handlersList != null && handlersList.size() > 0) {
				retValue = true;
			}
		} catch (Exception e) {
			Log.e(getClass().getName(), "Error calling package manager, probably issue with context", e);
		}
        return retValue;
	}

	private void addNotificatuion() {
		try {	
	        Context contextForNotification = mContext.getApplicationContext();
	        NotificationManager mNotificationManager =
	        		(NotificationManager)contextForNotification.getSystemService(Context.NOTIFICATION_SERVICE);
	        Notification systemNotification = new Notification();
	        systemNotification.icon = android.R.drawable.stat_notify_sync;
	        systemNotification.tickerText = contextForNotification.getText(R.string.download_complete);
	        systemNotification.when = System.currentTimeMillis();
	        
	        // The notification reuses the view intent, so tapping it opens the downloaded file.
	        final Intent notIntent = getPdfIntent(); 
	        
	        // The PendingIntent to launch our activity if the user selects this notification
	        PendingIntent contentIntent = PendingIntent.getActivity(contextForNotification, 0, notIntent, 0);

	        // For example, this gives the downloading text followed by " factura.pdf".
	        String notificationTitle = contextForNotification.getString(R.string.downloading) + " " + this.pdfFile.getName();
	        String notificationText = contextForNotification.getString(R.string.download_complete);
			systemNotification.setLatestEventInfo(contextForNotification, notificationTitle, notificationText, contentIntent);

			Log.v(DownloadPDFTask.class.getName(), "NotifificationCounter=" + notificationCounter);

	        // Send the notification.
	        mNotificationManager.notify(notificationCounter, systemNotification);
	        notificationCounter++;
		} catch (Exception e) {
			// A notification failure is only logged, and onPostExecute goes on to open the viewer.
			Log.v(TAG, "Error creating notification", e);
		}
	}
	
}
