package com.callarix;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ImageView;

import ar.com.callarix.R;

import com.callarix.slideout.SlideoutActivity;
import com.callarix.slideout.SlideoutHelper;

/**
 * The slide-out menu of the MasterActivity screens: MenuFragment.MenuListFragment, with the strip
 * of the screen below that SlideoutActivity.prepare kept on its right. Tapping the strip closes
 * the menu.
 */
public class MenuActivity extends FragmentActivity {
	public static final String TAG = "MenuActivity";

	private SlideoutHelper mSlideoutHelper;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.menu_activity);
		mSlideoutHelper = new SlideoutHelper(this);

		ImageView ivSlideoutCover = (ImageView) findViewById(R.id.ivSlideoutCover);
		ivSlideoutCover.getLayoutParams().width = SlideoutActivity.getWidth();
		ivSlideoutCover.setImageBitmap(SlideoutActivity.getCover());
		ivSlideoutCover.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mSlideoutHelper.close();
			}
		});

		// After re-creation the fragment manager restores the menu, so it is added only once.
		if (getSupportFragmentManager().findFragmentById(R.id.menu_content) == null) {
			getSupportFragmentManager().beginTransaction().add(R.id.menu_content, new MenuFragment.MenuListFragment()).commit();
		}
	}

	public SlideoutHelper getSlideoutHelper() {
		return mSlideoutHelper;
	}
}
