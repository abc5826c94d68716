package com.callarix;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Not a test: the start as the host does it here (see README). Creates SplashScreen with
 * MovistarApp, prints the texts it shows and saves a picture of it to target/splash.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		SplashScreen splash = Robolectric.setupActivity(SplashScreen.class);
		View root = splash.getWindow().getDecorView();
		print(root);
		root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 480, 800);
		Bitmap b = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(b));
		FileOutputStream out = new FileOutputStream("target/splash.png");
		b.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("Saved target/splash.png");
	}

	private static void print(View v) {
		if (v instanceof TextView && v.getVisibility() == View.VISIBLE)
			System.out.println(((TextView) v).getText());
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				print(((ViewGroup) v).getChildAt(i));
	}
}
