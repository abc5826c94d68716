/*
 * IntentService that downloads one PDF per queued intent. It reads the URL and the base file name
 * from the URL and FILENAME extras and saves the file as "<name>.pdf" in a folder under external
 * storage. Intents are handled one at a time on the service's worker thread.
 */
package com.callarix.async;

import android.app.IntentService;
import android.content.Intent;
import android.os.Environment;
import android.util.Log;

import com.callarix.comm.ServerCommands;

import java.io.File;

public class PDFDownloader extends IntentService {
	
	private ServerCommands serverCmd;
	
	/**
	 * Extra keys that callers put on the start intent.
	 */
	public static final String URL = "url";
	public static final String FILENAME = "fileName";
	public static final String TAG = "PDFDownloader";
	public static final String DEST_DIR = "download";
	
	public PDFDownloader() {
		super("PDFDownloader");
		serverCmd = ServerCommands.getInstance();
	}

	/**
	 * This method is in charge of handling download of the willing pdf.
	 */
	@Override
	protected void onHandleIntent(Intent intent) {
		final String url = intent.getStringExtra(URL);
		final String fileName = intent.getStringExtra(FILENAME);
		
		File destFolder = new File(Environment.getExternalStorageDirectory(), DEST_DIR);
		Log.d("__PDF DIRECTORY PATH ",destFolder.toString());
		if (destFolder.exists() == false){
			destFolder.mkdirs();
		}
		// A missing FILENAME extra gives "null.pdf", since string concatenation turns null into
		// "null".
		File pdfFile = new File(destFolder.toString(),fileName+".pdf");
		Log.d("__PDF  PATH ",pdfFile.toString());
		serverCmd.downloadPDFFile(url, pdfFile);
	}



}
