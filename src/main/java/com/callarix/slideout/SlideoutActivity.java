package com.callarix.slideout;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

/**
 * Readies the slide-out menu (MenuActivity) over a screen: keeps a picture of the screen's
 * content and the width of it that stays in view beside the menu.
 */
public class SlideoutActivity {
	private static Bitmap sCover;
	private static int sWidth;

	/**
	 * id is the view of the activity that the menu covers, width in pixels. A view not yet laid
	 * out gives no picture.
	 */
	public static void prepare(Activity activity, int id, int width) {
		View view = activity.findViewById(id);
		sCover = null;
		if (view.getWidth() > 0 && view.getHeight() > 0) {
			sCover = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
			view.draw(new Canvas(sCover));
		}
		sWidth = width;
	}

	public static Bitmap getCover() {
		return sCover;
	}

	public static int getWidth() {
		return sWidth;
	}
}
