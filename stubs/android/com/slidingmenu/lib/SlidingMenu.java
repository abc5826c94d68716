// Stand-in for the SlidingMenu library's side menu (com.slidingmenu.lib.SlidingMenu).
package com.slidingmenu.lib;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * A layout holding the menu behind and the activity's content in front. The menu is hidden until
 * toggle() shows it; the content then moves right, leaving the behind offset of it on screen.
 */
public class SlidingMenu extends FrameLayout {

	public static final int LEFT = 0;
	public static final int SLIDING_CONTENT = 1;
	public static final int TOUCHMODE_FULLSCREEN = 1;

	private View mMenu;
	private View mContent;
	private int mBehindOffset;
	private int mShadowWidth;
	private Drawable mShadowDrawable;

	public SlidingMenu(Context context) {
		super(context);
	}

	/**
	 * Only LEFT is used: the menu lies on the left.
	 */
	public void setMode(int mode) {
	}

	/**
	 * The menu opens and closes at once, with no dragging and nothing to fade.
	 */
	public void setTouchModeAbove(int touchMode) {
	}

	public void setFadeEnabled(boolean enabled) {
	}

	public void setFadeDegree(float degree) {
	}

	public void setShadowWidthRes(int resId) {
		mShadowWidth = getResources().getDimensionPixelSize(resId);
	}

	public void setShadowDrawable(int resId) {
		mShadowDrawable = getResources().getDrawable(resId);
	}

	/**
	 * The width of the content left on screen while the menu shows.
	 */
	public void setBehindOffsetRes(int resId) {
		mBehindOffset = getResources().getDimensionPixelSize(resId);
	}

	/**
	 * Takes the activity's content view (set before this call) into this layout and puts this
	 * layout in its place. If a SlidingMenu is already attached, its content is taken and it is
	 * dropped with its menu, so the activity keeps one menu.
	 */
	public void attachToActivity(Activity activity, int slideStyle) {
		ViewGroup contentParent = (ViewGroup) activity.findViewById(android.R.id.content);
		View content = contentParent.getChildAt(0);
		contentParent.removeView(content);
		if (content instanceof SlidingMenu) {
			SlidingMenu attached = (SlidingMenu) content;
			content = attached.getContent();
			attached.removeView(content);
		}
		mContent = content;
		addView(mContent);
		contentParent.addView(this, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
	}

	/**
	 * Inflates the menu behind the content, hidden.
	 */
	public void setMenu(int layoutResId) {
		mMenu = LayoutInflater.from(getContext()).inflate(layoutResId, this, false);
		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		params.rightMargin = mBehindOffset;
		mMenu.setVisibility(View.GONE);
		addView(mMenu, 0, params);
	}

	public View getMenu() {
		return mMenu;
	}

	public View getContent() {
		return mContent;
	}

	public boolean isMenuShowing() {
		return mMenu.getVisibility() == View.VISIBLE;
	}

	public void toggle() {
		if (isMenuShowing()) {
			showContent();
		} else {
			mMenu.setVisibility(View.VISIBLE);
			mContent.setTranslationX(getWidth() - mBehindOffset);
			invalidate();
		}
	}

	public void showContent() {
		mMenu.setVisibility(View.GONE);
		mContent.setTranslationX(0);
		invalidate();
	}

	/**
	 * Draws the shadow along the left edge of the moved content.
	 */
	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (isMenuShowing() && mShadowDrawable != null) {
			int left = (int) mContent.getTranslationX();
			mShadowDrawable.setBounds(left - mShadowWidth, 0, left, getHeight());
			mShadowDrawable.draw(canvas);
		}
	}
}
