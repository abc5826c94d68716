// Stand-in for iText's DocumentException, carrying an OpenPDF failure.
package com.itextpdf.text;

public class DocumentException extends Exception {

	public DocumentException(Exception cause) {
		super(cause);
	}
}
