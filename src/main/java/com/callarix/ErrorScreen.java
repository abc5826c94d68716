/*
 * Error screen that shows an empty header and a menu button. The button opens the slide-out menu
 * over this screen.
 */
package com.callarix;

import android.content.Intent;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;

import ar.com.callarix.R;

import com.callarix.slideout.SlideoutActivity;
import com.callarix.util.Util;

public class ErrorScreen extends MasterActivity {
	public static final String TAG = "ErrorScreen";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.error_screen);
		Util.setupHeaderText(this, "");
		
        findViewById(R.id.btnMenu).setOnClickListener(new View.OnClickListener() {
    		@Override
    		public void onClick(View v) {
    			// Converts 40 dp to pixels for this display; the value is handed to
    			// SlideoutActivity.prepare with the inner content view before the menu activity
    			// starts.
    			int width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40, ErrorScreen.this.getResources().getDisplayMetrics());
    			SlideoutActivity.prepare(ErrorScreen.this, R.id.inner_content, width);
    			startActivity(new Intent(ErrorScreen.this, MenuActivity.class));
    			// Zero animations replace the default activity transition when the menu opens.
    			overridePendingTransition(0, 0);
    		}
        });
	}

	@Override
	public void onResume() {
		super.onResume();		
	}
}
