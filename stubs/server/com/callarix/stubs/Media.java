// Stand-in for the files the servers hand out: PDF invoices and coupons, the captcha JPEG, promotion images.
package com.callarix.stubs;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

/**
 * Builds small valid files from the data they show.
 */
public class Media {

	private static final Charset LATIN1 = Charset.forName("ISO-8859-1");

	/**
	 * One A4 page per entry of pages, each a list of text lines in Helvetica.
	 */
	public static byte[] pdf(List<List<String>> pages) {
		int n = pages.size();
		List<String> objects = new ArrayList<String>();
		StringBuilder kids = new StringBuilder();
		for (int i = 0; i < n; i++) {
			kids.append(4 + 2 * i).append(" 0 R ");
		}
		objects.add("<< /Type /Catalog /Pages 2 0 R >>");
		objects.add("<< /Type /Pages /Kids [" + kids.toString().trim() + "] /Count " + n + " >>");
		objects.add("<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica /Encoding /WinAnsiEncoding >>");
		for (int i = 0; i < n; i++) {
			StringBuilder text = new StringBuilder("BT /F1 14 Tf 50 790 Td 20 TL");
			for (String line : pages.get(i)) {
				text.append(" (").append(line.replace("\\", "\\\\").replace("(", "\\(").replace(")", "\\)")).append(") Tj T*");
			}
			text.append(" ET");
			objects.add("<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] /Resources << /Font << /F1 3 0 R >> >> /Contents "
					+ (5 + 2 * i) + " 0 R >>");
			objects.add("<< /Length " + text.toString().getBytes(LATIN1).length + " >>\nstream\n" + text + "\nendstream");
		}

		StringBuilder out = new StringBuilder("%PDF-1.4\n");
		List<Integer> offsets = new ArrayList<Integer>();
		for (int i = 0; i < objects.size(); i++) {
			offsets.add(out.toString().getBytes(LATIN1).length);
			out.append(i + 1).append(" 0 obj\n").append(objects.get(i)).append("\nendobj\n");
		}
		int xref = out.toString().getBytes(LATIN1).length;
		out.append("xref\n0 ").append(objects.size() + 1).append("\n0000000000 65535 f \n");
		for (Integer offset : offsets) {
			out.append(String.format("%010d 00000 n \n", offset));
		}
		out.append("trailer\n<< /Size ").append(objects.size() + 1).append(" /Root 1 0 R >>\nstartxref\n").append(xref).append("\n%%EOF\n");
		return out.toString().getBytes(LATIN1);
	}

	// Segments a-g of each digit, as x, y, width, height on a 10 x 18 cell.
	private static final int[][] SEGMENTS = {
		{1, 0, 8, 2}, {8, 1, 2, 8}, {8, 9, 2, 8}, {1, 16, 8, 2}, {0, 9, 2, 8}, {0, 1, 2, 8}, {1, 8, 8, 2}
	};
	private static final String[] DIGITS = {
		"abcdef", "bc", "abdeg", "abcdg", "bcfg", "acdfg", "acdefg", "abc", "abcdefg", "abcdfg"
	};

	/**
	 * A JPEG showing the digits of text as seven-segment figures.
	 */
	public static byte[] captcha(String text) {
		int scale = 2;
		BufferedImage image = new BufferedImage(20 + text.length() * 14 * scale, 18 * scale + 20, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		g.setColor(Color.WHITE);
		g.fillRect(0, 0, image.getWidth(), image.getHeight());
		g.setColor(new Color(0x0D, 0x47, 0xA1));
		for (int i = 0; i < text.length(); i++) {
			String segments = DIGITS[text.charAt(i) - '0'];
			int left = 10 + i * 14 * scale;
			for (int s = 0; s < segments.length(); s++) {
				int[] r = SEGMENTS[segments.charAt(s) - 'a'];
				g.fillRect(left + r[0] * scale, 10 + r[1] * scale, r[2] * scale, r[3] * scale);
			}
		}
		g.dispose();
		return encode(image, "jpg");
	}

	/**
	 * A PNG of one solid colour, given as "#RRGGBB".
	 */
	public static byte[] solid(String color) {
		BufferedImage image = new BufferedImage(200, 100, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		g.setColor(Color.decode(color));
		g.fillRect(0, 0, image.getWidth(), image.getHeight());
		g.dispose();
		return encode(image, "png");
	}

	private static byte[] encode(BufferedImage image, String format) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			ImageIO.write(image, format, out);
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
		return out.toByteArray();
	}
}
