/*
 * Looks fonts up by name in one static map and creates one from assets only on a miss. Access is
 * synchronized on the map, so concurrent callers never load the same name twice.
 */
package com.callarix.util;

import android.content.Context;
import android.graphics.Typeface;

import java.util.HashMap;

/**
 * Fonts from assets/fonts/<name>.ttf, each loaded once and shared.
 */
public class Typefaces {
	private static final HashMap<String, Typeface> cache = new HashMap<String, Typeface>();

	public static Typeface get(Context context, String name) {
		synchronized (cache) {
			Typeface typeface = cache.get(name);
			if (typeface == null) {
				typeface = Typeface.createFromAsset(context.getAssets(), "fonts/" + name + ".ttf");
				cache.put(name, typeface);
			}
			return typeface;
		}
	}
}
