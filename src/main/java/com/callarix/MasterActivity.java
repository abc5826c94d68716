/*
 * Base activity for screens with a menu button. It hides the action bar where one exists. Once a
 * subclass calls initMenu, the back button stops working and the menu button opens a slide-out
 * menu activity. Subclasses set their own layout after super.onCreate and then call initMenu,
 * which needs btnMenu in that layout.
 */
package com.callarix;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;

import ar.com.callarix.R;

import com.callarix.slideout.SlideoutActivity;

public class MasterActivity extends Activity {
	/**
	 * Stays true until initMenu runs. onBackPressed forwards only while it is true, so back does
	 * nothing on screens that set up the menu.
	 */
	private boolean mBackAllowed = true;
	

	@Override
	public void onBackPressed() {
		if (mBackAllowed)
			super.onBackPressed();
	}


	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.master_activity);
		
		// Any exception from hiding the action bar is ignored, and the screen carries on.
		try {
			if (Build.VERSION.SDK_INT >= 11) {
				getActionBar().hide();
			}
		} catch (Exception e) {
		}
	}

	
	
	public void initMenu(final Activity activity, final MenuFragment.MenuListFragment.ActiveScreen activeScreen) {	
		mBackAllowed = false;
		
		findViewById(R.id.btnMenu).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final int MENU_WIDTH_DP = 40;
				
				// Converts 40 dp to pixels for the screen density, for example 80 px at density
				// 2.0.
				int width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, MENU_WIDTH_DP, getResources().getDisplayMetrics());
				SlideoutActivity.prepare(activity, R.id.inner_content, width);

				Intent i = new Intent(activity, MenuActivity.class);	
				// The active screen reaches the menu through a static field set just before the
				// menu starts, not through the intent.
				MenuFragment.MenuListFragment.ACTIVE_SCREEN = activeScreen;
				startActivity(i);
			}
		});
	}
	

}
