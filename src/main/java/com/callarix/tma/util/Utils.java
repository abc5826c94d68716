package com.callarix.tma.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class Utils {

	/**
	 * Reads the stream to its end and returns it as UTF-8 text. The caller closes the stream.
	 */
	public static String readIt(InputStream stream) throws IOException {
		ByteArrayOutputStream content = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int read;
		while ((read = stream.read(buffer)) != -1) {
			content.write(buffer, 0, read);
		}
		return content.toString("UTF-8");
	}
}
