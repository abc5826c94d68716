/*
 * Callback that receives GetPDFListTask's PDF lists, keyed by invoice link.
 */
package com.callarix.async;

import com.callarix.comm.PdfList;

import java.util.Map;

public interface PDFListListener {
	
	public void handlePdfList(Map<String,PdfList> list);

}
