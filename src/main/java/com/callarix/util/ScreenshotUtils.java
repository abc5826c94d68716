/*
 * Captures a view as a bitmap and writes it into a PDF at a fixed file in a directory on external
 * storage. getInstance returns a single lazily created instance, which keeps the last directory
 * and screenshot in its fields. saveScreenToPDF resolves the directory, compresses the bitmap to
 * JPEG, wraps the bytes in an iText Image and adds it to a new Document whose writer streams to
 * the file.
 */
package com.callarix.util;

import android.graphics.Bitmap;
import android.os.Environment;
import android.util.Log;
import android.view.View;

import com.itextpdf.text.Document;
import com.itextpdf.text.DocumentException;
import com.itextpdf.text.Image;
import com.itextpdf.text.pdf.PdfWriter;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class ScreenshotUtils {

	private static final String DIRECTORY_TO_SAVE_PDF = "movistar_argentina";
	private static final String FACTURAS_PDF_NAME = "mis_facturas";
	private static final String TAG = "ScreenShotUtils";

	private File mDirectory;
	private Bitmap mScreenshot;
	private String mPath;
	
	private static ScreenshotUtils instance;
	
	private ScreenshotUtils() {}
	
	public static ScreenshotUtils getInstance() {
		if (instance == null) {
			instance = new ScreenshotUtils();
		}
		return instance;
	}
	
	/**
	 * Creates the directory when storage is mounted and returns it; until storage has been seen
	 * mounted the field stays null, and the caller then skips saving.
	 */
	private File getPDFStorageDirectory() {

			if (Environment.getExternalStorageState().equals(
					Environment.MEDIA_MOUNTED)) {
				mDirectory = new File(Environment.getExternalStorageDirectory(),
						DIRECTORY_TO_SAVE_PDF);
				if (!mDirectory.exists()) {
					mDirectory.mkdirs();
				}
			}

		return mDirectory;
	}

	public void saveScreenToPDF(View rootView) {

		rootView.setDrawingCacheEnabled(true);
		mScreenshot = Bitmap.createBitmap(rootView.getDrawingCache());
		ByteArrayOutputStream stream = new ByteArrayOutputStream();
		OutputStream fout = null;
		try {
			// Nothing is saved while external storage is not mounted.
			if (getPDFStorageDirectory() == null)
				return;

			// The file name has no extension and is the same on every call, so each save
			// overwrites the previous one.
			fout = new FileOutputStream(getPDFStorageDirectory()
					.toString() + File.separator + FACTURAS_PDF_NAME);

			// Write image to output stream.
			mScreenshot.compress(Bitmap.CompressFormat.JPEG, 90, stream);

			// The JPEG, at quality 90, is written into memory first because the iText Image is
			// built from the encoded bytes.
			Image screenShotImage = Image.getInstance(stream.toByteArray());

			Document pdf = new Document();
			// The writer must be attached before open so that the document's content streams into
			// fout.
			PdfWriter.getInstance(pdf, fout);

			// Open to write
			pdf.open();

			// Add Image

			pdf.add(screenShotImage);

			// Closing the document finishes the PDF; the finally block then closes fout whether or
			// not an exception was thrown, and it swallows any failure on close.
			pdf.close();

		} catch (FileNotFoundException e) {
			e.printStackTrace();
			Log.d(TAG, "File Not Found Error");
		} catch (IOException e) {
			e.printStackTrace();
			Log.d(TAG, "I/O Error");
		} catch (DocumentException e) {
			e.printStackTrace();
			Log.d(TAG, "Document Error");
		} finally {
			try {
				if (fout != null)
					fout.close();
			} catch (IOException e) {
			}
		}

	}

}
