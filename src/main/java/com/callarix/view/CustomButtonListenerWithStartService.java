/*
 * Each click builds a new DownloadPDFTask for the fixed URL and file name given at construction,
 * then starts it with execute. No service is started here, whatever the class name says.
 */
package com.callarix.view;

import android.content.Context;
import android.util.Log;
import android.view.View;

import com.callarix.async.DownloadPDFTask;
import com.callarix.comm.ServerCommands;

public class CustomButtonListenerWithStartService implements View.OnClickListener {

	private final String url;
	private final String fileName;
	private ServerCommands serverCmd;
	private DownloadPDFTask mTask;
	private Context mContext;
	
	public CustomButtonListenerWithStartService(Context ctx, String url, String fileName) {
		this.url = url;
		this.fileName = fileName;
		mContext = ctx;
		serverCmd = ServerCommands.getInstance();
	}

	@Override
	public void onClick(View v) {
		
		Log.d("__PDF FILENAME", fileName);
				
		// A new task is created on each click, and the field keeps only the latest one.
		mTask = new DownloadPDFTask(mContext, url, fileName);
		mTask.execute();
	}
}
