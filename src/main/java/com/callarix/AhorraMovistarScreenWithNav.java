/*
 * Shows a promotions screen inside the side navigation. onCreate sets fonts, wires the two buttons
 * and starts a PromotionTask that is handed this activity, which implements
 * PromotionItemsListener. When handlePromotionItems gets the list, makeCoverFlow adds a CoverFlow
 * of the first four banner images to the coverflow container, and makeDotIndicators binds four
 * paging dots to it. Dots and covers stay in step both ways: tapping a dot selects that cover, and
 * selecting a cover repaints the dots through setDotsFromPosition. The promotions button opens
 * MisPromociones, and each tap on the free-numbers button starts a new GetFreeNumbersTask.
 */
package com.callarix;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import ar.com.callarix.R;

import com.callarix.async.GetFreeNumbersTask;
import com.callarix.async.PromotionItemsListener;
import com.callarix.async.PromotionTask;
import com.callarix.comm.PromotionItem;
import com.callarix.util.MPrefs;
import com.callarix.view.CoverFlow;
import com.callarix.view.ImageAdapter;

import java.util.List;

/**
 * Feature screen.
 */
public class AhorraMovistarScreenWithNav extends SideNavActivity implements
		PromotionItemsListener {

	public static final String TAG = "AhorraMovistarScreen";

	/**
	 * Number of covers and paging dots. extractBannerImageUrls reads exactly this many items, so
	 * setDotsFromPosition and the four dot fields must change along with it.
	 */
	public static final int COVERFLOW_ITEMS = 4;

	private CoverFlow coverFlow;

	private List<PromotionItem> promoItens;

	/**
	 * Assigned only in makeDotIndicators, so they are null until the promotion list arrives.
	 */
	private ImageView dot1, dot2, dot3, dot4;

	private TextView headerAhoraMovistar;

	private TextView misPromocionesText;

	private TextView misNumerosFreeText;

	private RelativeLayout promotionButton;

	private RelativeLayout freeNumberButton;

	private PromotionTask mTask;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		initActiveScreen(ActiveScreen.AHORA_MOVISTAR);
		setContentView(R.layout.ahora_movistar);

		MPrefs mp = new MPrefs(this);

		headerAhoraMovistar = (TextView) findViewById(R.id.headerAhoraMovistar);
		mp.setFont(headerAhoraMovistar, true);

		misPromocionesText = (TextView) findViewById(R.id.misPromocionesText);
		mp.setFont(misPromocionesText, true);

		misNumerosFreeText = (TextView) findViewById(R.id.misNumeroFreeText);
		mp.setFont(misNumerosFreeText, true);

		makePromotionsButton();

		makeFreeNumberButton();

		// The task gets this activity both as its constructor argument and as its context.
		// handlePromotionItems is where the loaded list is used, so nothing that depends on the
		// promotions exists before then.
		mTask = new PromotionTask(this);
		mTask.setContext(this);
		mTask.execute();

	}

	public void onResume() {
		super.onResume();

	}

	public void onPause() {

		super.onPause();
	}

	private void makeFreeNumberButton() {

		freeNumberButton = (RelativeLayout) findViewById(R.id.misNumeroFree);
		freeNumberButton.setOnClickListener(

		new View.OnClickListener() {

			public void onClick(View v) {
				// A new task is built for each tap, because an AsyncTask instance can be executed
				// only once.
				GetFreeNumbersTask task = new GetFreeNumbersTask();
				task.setContext(AhorraMovistarScreenWithNav.this);
				task.execute();
			}
		});

	}

	private void makePromotionsButton() {

		promotionButton = (RelativeLayout) findViewById(R.id.misPromociones);
		promotionButton.setOnClickListener(

		new View.OnClickListener() {

			public void onClick(View v) {

				Intent i = new Intent(AhorraMovistarScreenWithNav.this,
						MisPromociones.class);
				startActivity(i);

			}
		});
	}

	/**
	 * Highlights the dot for covers 0 to 3 and clears the other three, and any other position
	 * leaves every dot unchanged. Example: position 2 selects dot3 and resets dot1, dot2 and dot4.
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
	 * Looks up the dots in the given content view and makes each one animate the cover flow to its
	 * own index, e.g. dot3 moves to position 2. coverFlow is read only when a dot is tapped.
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

	@Override
	public void handlePromotionItems(List<PromotionItem> promotionsItens) {

		promoItens = promotionsItens;
		// The cover flow is built before the dots are wired, so coverFlow is already set by the
		// time any dot can be tapped.
		makeCoverFlow(promoItens, mSlidingMenu.getContent());
		makeDotIndicators(mSlidingMenu.getContent());

	}

	/**
	 * Takes the image URL of items 0 to 3 in list order. The list must hold at least
	 * COVERFLOW_ITEMS entries, and any items beyond that are not shown.
	 */
	private String[] extractBannerImageUrls(List<PromotionItem> promoItens) {

		String[] imageUrls = new String[COVERFLOW_ITEMS];

		for (int i = 0; i < COVERFLOW_ITEMS; ++i) {

			imageUrls[i] = promoItens.get(i).getImageURL();
		}

		Log.d("__IMAGE URLS", imageUrls.toString());

		return imageUrls;
	}

	private void makeCoverFlow(List<PromotionItem> promoItens, View view) {

		String[] imageUrls = extractBannerImageUrls(promoItens);

		// Creating an instance of ImageAdapter
		ImageAdapter coverImageAdapter = new ImageAdapter(this, imageUrls);

		// used to get the pixel height based on screen density
		float density = getResources().getDisplayMetrics().density;

		// Creating an instance of CoverFlow

		coverFlow = new CoverFlow(this);

		coverFlow.setAdapter(coverImageAdapter);

		// The height is 150 dp converted to pixels and rounded by adding 0.5 before truncation,
		// e.g. density 1.5 gives 225.5, which becomes 225, and density 0.75 gives 113.
		coverFlow.setLayoutParams(new Gallery.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				(int) (150.0f * density + 0.5f)));
		coverFlow.setSpacing(0);
		// Starts on cover 0, the cover whose dot is the first to be highlighted.
		coverFlow.setSelection(0);

		coverFlow.setAnimationDuration(1000);
		// Covers other than the selected one are drawn at half opacity, and a change of selection
		// animates over 1000 ms.
		coverFlow.setUnselectedAlpha(0.5f);

		coverFlow.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1,
					int position, long arg3) {

				// Keeps the paging dots in step when the user swipes through the covers instead of
				// tapping a dot.
				setDotsFromPosition(position);
				coverFlow.setSelection(position);

			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {

			}
		});

		// The cover flow is appended to the coverflow container in this activity's layout.
		LinearLayout ll = (LinearLayout) findViewById(R.id.coverflow);
		ll.addView(coverFlow);

	}
}
