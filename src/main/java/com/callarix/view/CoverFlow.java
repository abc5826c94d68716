package com.callarix.view;

import android.content.Context;
import android.widget.Gallery;

/**
 * The promotion banner: a Gallery of the promotions' images, filled by ImageAdapter.
 */
public class CoverFlow extends Gallery {

	public CoverFlow(Context context) {
		super(context);
	}
}
