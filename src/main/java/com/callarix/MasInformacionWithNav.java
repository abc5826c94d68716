/*
 * Shows the same information screen as an activity under the side-navigation base class, with a
 * ViewPager carousel instead of a flipper. makeUI loads the dot and slide drawables, styles and
 * wires the two link buttons, then builds the pager. Tapping a slide opens the same page as the
 * matching button. The pager imitates an endless loop: it reports PAGES * LOOPS items, starts in
 * the middle and maps each position to a slide with position % PAGES. A page-change listener sets
 * the two dots from the parity of the selected position.
 */
package com.callarix;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import ar.com.callarix.R;

import com.callarix.comm.ServerCommands;
import com.callarix.comm.SnitchUtils;
import com.callarix.ga.Analytics;
import com.callarix.util.MPrefs;

import java.util.ArrayList;
import java.util.List;

public class MasInformacionWithNav extends SideNavActivity {
	public static final String TAG = "MasInformacionScreen";
	private MPrefs mPreferences;
	
    // Slide variables
	public static final int FIRST_PAGE = 100; // large number to avoid scrolling left from page 0
	/**
	 * Must equal the number of slides and of dots. onPageSelected tests position % 2 directly, so
	 * that test has to change together with this value.
	 */
	public static final int PAGES = 2;
	public static final int LOOPS = 100;
		
	private Handler mHandler;
	private Drawable mSelected;
	private Drawable mUnselected;
	private int mCurrentPosition;

	private ViewPager mViewPager;
	private ArrayList<ImageView> myDots;
	/**
	 * Index i holds the drawable for slide i, and the adapter reads it by position % PAGES.
	 */
	private List<Drawable> mSlides;
	private PagerAdapter mViewPagerAdapter;

	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Runs on every onCreate, so a recreated activity logs the view again.
		SnitchUtils.trackView("Mas informacion");
		initActiveScreen(ActiveScreen.MAS_INFORMACION);
		setContentView(R.layout.mas_informacion);	
		makeUI();
	}
	
    /**
     * Needs the layout set in onCreate. It builds the pager last because the adapter and listener
     * read the dots, the slides and the link methods.
     */
    private void makeUI() {
		mHandler = new Handler(); 

        myDots = new ArrayList<ImageView>();
        myDots.add((ImageView)findViewById(R.id.paging_dot0));
        myDots.add((ImageView)findViewById(R.id.paging_dot1));
        mUnselected = getResources().getDrawable(R.drawable.paging_dot);
        mSelected = getResources().getDrawable(R.drawable.paging_dot_selected);
        
        mSlides = new ArrayList<Drawable>();
        Drawable slide1 = getResources().getDrawable(R.drawable.slideshow_banner1);
        mSlides.add(slide1);
		Drawable slide2 = getResources().getDrawable(R.drawable.slideshow_banner2);
        mSlides.add(slide2);

        		
		mPreferences = new MPrefs(this);
		mPreferences.setFont((TextView)findViewById(R.id.tvMasInformacion), true);
		mPreferences.setFont((TextView)findViewById(R.id.tvWebBtn), true);
		mPreferences.setFont((TextView)findViewById(R.id.tvSupportBtn), true);
		
		findViewById(R.id.tvWebBtn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				launchWebsiteMovistar();				
			}
		});
		
		findViewById(R.id.tvSupportBtn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				launchWebsiteSupport();		
			}
		});
		
		makeViewPager();
	}
	
	@Override
	public void onResume() {
		super.onResume();	
	}
	
	@Override
	public void onPause() {
		super.onPause();
	}

	private void launchWebsiteMovistar() {
		String url = "http://www.callarix.com.ar";
		Analytics.trackLink(url);
	    Intent i = new Intent(Intent.ACTION_VIEW);
	    i.setData(Uri.parse(url));
	    startActivity(i); 		
	}
	
	private void launchWebsiteSupport() {
		String url = ServerCommands.getInstance().URL_SUPPORT_AND_EQUIPMENT;
		Analytics.trackLink(url);
	    Intent i = new Intent(Intent.ACTION_VIEW);
	    i.setData(Uri.parse(ServerCommands.getInstance().URL_SUPPORT_AND_EQUIPMENT));
	    startActivity(i); 		
	}
	
	private void makeViewPager() {
		mViewPager = (ViewPager) findViewById(R.id.mViewPager);
		mViewPagerAdapter = new SlidePagerAdapter().setContext(this);
		mViewPager.setAdapter(mViewPagerAdapter);
		// The listener is attached after this jump, so no callback fires for it and the dots keep
		// the images the layout gives them.
		mViewPager.setCurrentItem(FIRST_PAGE);
		
		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {	
				// Position 100 is even and lights the first dot, while 101 lights the second. This
				// matches slideIndex 0 and 1 in the adapter.
				if (position % 2 == 0) {
					myDots.get(0).setImageDrawable(mSelected);
					myDots.get(1).setImageDrawable(mUnselected);
				} else {
					myDots.get(1).setImageDrawable(mSelected);
					myDots.get(0).setImageDrawable(mUnselected);
				}
			}


			@Override
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {			
			}

			@Override
			public void onPageScrollStateChanged(int state) {		
			}
		});
	}
	
	

	/**
	 * Builds a new ImageView for each position the pager asks for and removes it in destroyItem.
	 * The returned view is itself the key, which isViewFromObject compares by identity.
	 */
	private class SlidePagerAdapter extends PagerAdapter {
		private Activity mActivity;
		
		public SlidePagerAdapter setContext(Activity activity) {
			mActivity = activity;
			return this;
		}

		@Override
		public int getCount() {
			return PAGES * LOOPS; // 2 pages, 100 loops
		}
		
		@Override
		public Object instantiateItem(View collection, int position) {
			ImageView imageView = new ImageView(mActivity);
			// Captured per view, so a tap on slide 0 opens the site page and a tap on any other
			// slide opens the support page.
			final int slideIndex = position % PAGES;
			imageView.setImageDrawable(mSlides.get(slideIndex%PAGES));
			((ViewPager) collection).addView(imageView, 0);
			// Each view's id is its pager position, for example 101 for the second slide after one
			// swipe right.
			imageView.setId(position);
			imageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (slideIndex == 0) {
						launchWebsiteMovistar();
					} else {
						launchWebsiteSupport();
					}
				}
			});
			
			return imageView;
		}
        
		@Override
		public void destroyItem(View collection, int position, Object view) {
			((ViewPager) collection).removeView((View) view);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == ((View) object);
		}

		@Override
		public void finishUpdate(View container) {}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {
		}

		@Override
		public Parcelable saveState() {
			return null;
		}

		@Override
		public void startUpdate(View container) {}
	}
}
