/*
 * Shows a promotions screen whose content arrives asynchronously. onCreate starts a PromotionTask
 * with this activity as its PromotionItemsListener. When handlePromotionItems is called with the
 * items, it builds a clickable list, a cover-flow banner from the first COVERFLOW_ITEMS image URLs
 * and four paging dots, then scrolls. The dots and the cover flow drive each other: tapping a dot
 * selects that cover-flow index, and each cover-flow selection re-highlights the matching dot. The
 * builders look up their views inside the sliding menu's content view rather than the activity
 * root.
 */
package com.callarix;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import ar.com.callarix.R;

import com.loopj.android.image.SmartImageView;
import com.callarix.async.PromotionItemsListener;
import com.callarix.async.PromotionTask;
import com.callarix.comm.PromotionItem;
import com.callarix.comm.SnitchUtils;
import com.callarix.util.MPrefs;
import com.callarix.util.PerformancePromotionItensListAdapter;
import com.callarix.util.Util;
import com.callarix.view.CoverFlow;
import com.callarix.view.ImageAdapter;

import java.util.List;

public class MisPromociones extends SideNavActivity implements
		PromotionItemsListener {

	/**
	 * Number of banners in the cover flow and of paging dots; extractBannerImageUrls reads exactly
	 * this many items, so the promotion list must hold at least four.
	 */
	public static final int COVERFLOW_ITEMS = 4;
	public static final String TAG = "MasPromocionesScreen";

	//specifics for coverflow
	private List<PromotionItem> promoItens;
	private CoverFlow coverFlow;
	private ImageView dot1;
	private ImageView dot2;
	private ImageView dot3;
	private ImageView dot4;
	private String[] mBannerImageUrls;
	/**
	 * Last position reported by the cover flow's selection listener; holds 1 until the first
	 * selection arrives.
	 */
	private int curPosition = 1;
	private ScrollView mScrollView;
	private ListView promocionesList;
	private TextView tvPromocionesHeader;
	
	//promotion list download task variable
	private PromotionTask mTask;
	private ViewPager promocionesViewPager;

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		SnitchUtils.trackView("Mis Promociones");

		initActiveScreen(SideNavActivity.ActiveScreen.MIS_PROMOCIONES);
		setContentView(R.layout.mis_promociones);

		MPrefs mp = new MPrefs(this);
		
		tvPromocionesHeader = (TextView)findViewById(R.id.tvPromocionesHeader);
		mp.setFont(tvPromocionesHeader, true);
		
		// The task gets this activity both as listener and as context; the promotion views are
		// built later in handlePromotionItems, not here.
		mTask = new PromotionTask(this);
		mTask.setContext(this);
		mTask.execute();		
		
	}

	/**
	 * Wires the four dots in the given view so that dot N (paging_dot0 to paging_dot3) selects
	 * cover-flow index N with animation. It must run after makeCoverFlow, since the listeners use
	 * coverFlow, and before any selection callback reaches setDotsFromPosition, which uses the dot
	 * fields.
	 */
	private void makeDotIndicators(View view) {
		dot1 = (ImageView) view.findViewById(R.id.paging_dot0);
		dot1.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				coverFlow.setSelection(0, true);
			}
		});

		dot2 = (ImageView) view.findViewById(R.id.paging_dot1);
		dot2.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				coverFlow.setSelection(1, true);
			}
		});

		dot3 = (ImageView) view.findViewById(R.id.paging_dot2);
		dot3.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				coverFlow.setSelection(2, true);
			}
		});

		dot4 = (ImageView) view.findViewById(R.id.paging_dot3);
		dot4.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				coverFlow.setSelection(3, true);
			}
		});
	}

	/**
	 * Shows the selected drawable on the dot matching position and the plain drawable on the other
	 * three; a position outside 0 to 3 leaves all dots as they were.
	 */
	private void setDotsFromPosition(int position) {
		if (position == 0) {
			dot1.setImageDrawable(getResources().getDrawable(
					R.drawable.paging_dot_selected));
			dot2.setImageDrawable(getResources().getDrawable(
					R.drawable.paging_dot));
			dot3.setImageDrawable(getResources().getDrawable(
					R.drawable.paging_dot));
			dot4.setImageDrawable(getResources().getDrawable(
					R.drawable.paging_dot));
		} else if (position == 1) {
			dot2.setImageDrawable(getResources().getDrawable(
					R.drawable.paging_dot_selected));
			dot1.setImageDrawable(getResources().getDrawable(
					R.drawable.paging_dot));
			dot3.setImageDrawable(getResources().getDrawable(
					R.drawable.paging_dot));
			dot4.setImageDrawable(getResources().getDrawable(
					R.drawable.paging_dot));
		} else if (position == 2) {
			dot3.setImageDrawable(getResources().getDrawable(
					R.drawable.paging_dot_selected));
			dot1.setImageDrawable(getResources().getDrawable(
					R.drawable.paging_dot));
			dot2.setImageDrawable(getResources().getDrawable(
					R.drawable.paging_dot));
			dot4.setImageDrawable(getResources().getDrawable(
					R.drawable.paging_dot));
		} else if (position == 3) {
			dot4.setImageDrawable(getResources().getDrawable(
					R.drawable.paging_dot_selected));
			dot1.setImageDrawable(getResources().getDrawable(
					R.drawable.paging_dot));
			dot2.setImageDrawable(getResources().getDrawable(
					R.drawable.paging_dot));
			dot3.setImageDrawable(getResources().getDrawable(
					R.drawable.paging_dot));
		}
	}

	/**
	 * Keeps the banner URLs in mBannerImageUrls, builds a CoverFlow backed by an ImageAdapter over
	 * them and appends it to the coverflow LinearLayout.
	 */
	private void makeCoverFlow(List<PromotionItem> promoItens, View view) {
		String[] imageUrls = extractBannerImageUrls(promoItens);
		mBannerImageUrls = imageUrls;

		final float density = getResources().getDisplayMetrics().density;

		ImageAdapter coverImageAdapter = new ImageAdapter(this, imageUrls);

		coverFlow = new CoverFlow(this);

		coverFlow.setAdapter(coverImageAdapter);

		// The height is 150 dp converted to pixels and rounded to nearest: at density 1.5 it is
		// 150 * 1.5 + 0.5 = 225.5, cast to 225 px; at density 2.0 it is 300 px.
		coverFlow.setLayoutParams(new Gallery.LayoutParams(
				Gallery.LayoutParams.MATCH_PARENT, (int) (150 * density + .5f)));

		coverFlow.setSpacing(0);
		coverFlow.setSelection(0);
		// Selection changes animate over one second, and unselected banners draw at half opacity.
		coverFlow.setAnimationDuration(1000);
		coverFlow.setUnselectedAlpha(0.5f);
		coverFlow
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
					public void onItemSelected(AdapterView<?> parent,
							View view, int position, long id) {
						// Each selection keeps the dots and curPosition in step with the cover
						// flow, so a swipe and a dot tap end in the same state.
						setDotsFromPosition(position);
						updatePosition(position);
						coverFlow.setSelection(position);
					}

					public void onNothingSelected(AdapterView<?> parent) {
					}

				});

		LinearLayout ll = (LinearLayout) view.findViewById(R.id.coverflow);
		ll.addView(coverFlow);
	}

	private void updatePosition(int position) {
		curPosition = position;
	}

	/**
	 * Returns the image URLs of the first COVERFLOW_ITEMS promotions in list order; a list shorter
	 * than that makes get(i) throw IndexOutOfBoundsException, and items after the fourth do not
	 * appear in the banner.
	 */
	private String[] extractBannerImageUrls(List<PromotionItem> promoItens) {
		String[] imageUrls = new String[COVERFLOW_ITEMS];

		for (int i = 0; i < COVERFLOW_ITEMS; i++) {
			imageUrls[i] = promoItens.get(i).getImageURL();
		}
		Log.d("__IMAGE URLS", imageUrls.toString());
		return imageUrls;
	}

	public void handlePromotionItems(List<PromotionItem> promotionsItens) {
		promoItens = promotionsItens;
		mScrollView = (ScrollView) findViewById(R.id.mScrollView);
		// Builds the list, then the cover flow, then the dots, which is the order
		// makeDotIndicators needs because its listeners use coverFlow.
		makePromotionsItensList(promoItens, mSlidingMenu.getContent());
		makeCoverFlow(promoItens, mSlidingMenu.getContent());
		makeDotIndicators(mSlidingMenu.getContent());
		
		// The scroll is posted through runOnUiThread so it runs on the UI thread; the vertical
		// offset used is mScrollView.getTop(), the view's top edge within its parent.
		MisPromociones.this.runOnUiThread(new Runnable() {
            @Override
            public void run() {           
                mScrollView.scrollTo(0, mScrollView.getTop());
            }
		});
	}

	/**
	 * Shows every promotion in the given list through PerformancePromotionItensListAdapter;
	 * tapping row N parses data.get(N)'s description as a URI and opens it with ACTION_VIEW.
	 */
	public void makePromotionsItensList(final List<PromotionItem> data,
			View view) {
		PerformancePromotionItensListAdapter adapter = new PerformancePromotionItensListAdapter(
				data, MisPromociones.this);

		promocionesList = (ListView) view.findViewById(R.id.promociones_list);

		promocionesList.setAdapter(adapter);

		promocionesList
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						PromotionItem promoItem = data.get(position);
						Intent browserIntent = new Intent(Intent.ACTION_VIEW,
								Uri.parse(promoItem.getDescription()));
						startActivity(browserIntent);
					}
				});

		Util.setListViewHeightBasedOnChildren(promocionesList);
	}
	
  /**
   * ViewPager adapter that shows one 120 by 120 pixel SmartImageView per promotion, loaded from
   * its image URL; each page's view also serves as its key object.
   */
  private class PromotionAdapter extends PagerAdapter {
        private List<PromotionItem> mData;
        private Activity mActivity;
        private int currentPos;
        
        public PromotionAdapter(Activity activity, List<PromotionItem> data) {
            mActivity = activity;
            mData = data;
        }
        
        @Override
        public void startUpdate(View container) {
        }

        @Override
        public Object instantiateItem(View collection, int position) {
            SmartImageView imageView = new SmartImageView(mActivity);
            imageView.setImageUrl(mData.get(position).getImageURL());
            imageView.setLayoutParams(new LinearLayout.LayoutParams(120, 120)); //in pixels
            ((ViewPager) collection).addView(imageView, 0);
            currentPos = position;
            
            imageView.setId(position);
            
            imageView.setOnClickListener(new View.OnClickListener() {
                
                @Override
                public void onClick(View v) {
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
        public int getCount() {
            return mData.size();
        }

        @Override
        public void finishUpdate(View container) {
        }

        @Override
        public Parcelable saveState() {
            return null;
        }

        @Override
        public void restoreState(Parcelable state, ClassLoader loader) {
        }    
    }
}
