// Stand-in for iText's Image, handing on to OpenPDF's com.lowagie.text.Image.
package com.itextpdf.text;

import java.io.IOException;

public class Image {

	final com.lowagie.text.Image mImage;

	private Image(com.lowagie.text.Image image) {
		this.mImage = image;
	}

	/**
	 * Reads an image (JPEG, PNG, GIF...) from its bytes.
	 */
	public static Image getInstance(byte[] imageBytes) throws DocumentException, IOException {
		try {
			return new Image(com.lowagie.text.Image.getInstance(imageBytes));
		} catch (com.lowagie.text.DocumentException e) {
			throw new DocumentException(e);
		}
	}
}
