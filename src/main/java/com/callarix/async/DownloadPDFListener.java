/*
 * Callback that receives the address from which a PDF should be downloaded.
 */
package com.callarix.async;

public interface DownloadPDFListener {
	public void handleFetchUrlToDownload(String url);
}
