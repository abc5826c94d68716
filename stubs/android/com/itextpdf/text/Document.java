// Stand-in for iText's Document, handing on to OpenPDF's com.lowagie.text.Document.
package com.itextpdf.text;

/**
 * Takes only images, unlike iText's Document, which adds any Element.
 */
public class Document {

	public final com.lowagie.text.Document mDocument = new com.lowagie.text.Document();

	public void open() {
		mDocument.open();
	}

	public boolean add(Image image) throws DocumentException {
		try {
			return mDocument.add(image.mImage);
		} catch (com.lowagie.text.DocumentException e) {
			throw new DocumentException(e);
		}
	}

	public void close() {
		mDocument.close();
	}
}
