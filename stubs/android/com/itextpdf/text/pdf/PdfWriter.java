// Stand-in for iText's PdfWriter, handing on to OpenPDF's com.lowagie.text.pdf.PdfWriter.
package com.itextpdf.text.pdf;

import com.itextpdf.text.Document;
import com.itextpdf.text.DocumentException;

import java.io.OutputStream;

public class PdfWriter {

	private final com.lowagie.text.pdf.PdfWriter mWriter;

	private PdfWriter(com.lowagie.text.pdf.PdfWriter writer) {
		this.mWriter = writer;
	}

	/**
	 * Makes the document write itself as PDF to the stream once it is opened.
	 */
	public static PdfWriter getInstance(Document document, OutputStream os) throws DocumentException {
		try {
			return new PdfWriter(com.lowagie.text.pdf.PdfWriter.getInstance(document.mDocument, os));
		} catch (com.lowagie.text.DocumentException e) {
			throw new DocumentException(e);
		}
	}
}
