/*
 * Turns horizontal flings into page changes on a ViewFlipper and keeps a row of indicator dots in
 * step with the page shown. On each fling, onFling first finds the current index from whichever
 * dot shows the selected drawable. It then ignores mostly vertical gestures, animates the flipper
 * forward or back, and moves the highlight, wrapping at either end. The four builders supply
 * matching slide-in and slide-out animations. Dots are addressed by list index, so the highlight
 * follows the page only while the dots' order matches the flipper's children.
 */
package com.callarix.util;

import android.graphics.drawable.Drawable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.ViewFlipper;

import java.util.ArrayList;

public class SwipeHandler extends GestureDetector.SimpleOnGestureListener {
	
	/**
	 * Compared directly with MotionEvent coordinates, which are in pixels, and with velocities in
	 * pixels per second, so these limits are not scaled for screen density.
	 */
	private static final int SWIPE_MIN_DISTANCE = 120;
	private static final int SWIPE_MAX_OFF_PATH = 250;
	private static final int SWIPE_THRESHOLD_VELOCITY = 200;
	Drawable selected;
	Drawable unselected;
	ViewFlipper flipper;
	ArrayList<ImageView> myDots;
	int current = 0;
	
	public SwipeHandler(ViewFlipper flip, ArrayList<ImageView> dots, Drawable unsel, Drawable sel){
		this.flipper = flip;
		this.myDots = dots;
		this.unselected = unsel;
		this.selected = sel;
	}
	
    
    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, 
            float velocityX, float velocityY) {
    	
    	// Rebuilds current from the dots on every fling. Drawable does not override equals, so a
    	// dot matches only if it holds the very instance passed as selected. If no dot matches,
    	// current keeps its previous value; if several match, the last one wins.
    	for (ImageView d : myDots){
    		if (d.getDrawable().equals(selected)){
    			current = myDots.indexOf(d);
    		}
    	}    	
    	
    	System.out.println(" in onFling() :: "); 
        // A drift of more than 250 px on the vertical axis is treated as a scroll, not a swipe,
        // and leaves page and dots untouched.
        if(Math.abs(e1.getY() - e2.getY()) > SWIPE_MAX_OFF_PATH)
            return false;

       //Next view
        if(e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE 
                        && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
                // Finger moved left, for example from x=400 to x=200: a 200 px distance passes the
                // 120 px minimum, provided the speed also exceeds 200 px/s.
                flipper.setInAnimation(inFromRightAnimation());
                flipper.setOutAnimation(outToLeftAnimation());
                flipper.showNext();
                // With 4 dots and current 3, the else branch moves the highlight back to dot 0,
                // matching ViewFlipper's own wrap from the last child to the first.
                if (current < myDots.size() - 1){
                	myDots.get(current).setImageDrawable(unselected);
                	myDots.get(current + 1).setImageDrawable(selected);
                	current += 1;
                }
                else{
                	myDots.get(current).setImageDrawable(unselected);
                	current = 0;
                	myDots.get(current).setImageDrawable(selected);
                }
                
        //Previous View
        } else  if (e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE       
                        && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY){
                // Finger moved right by more than 120 px at enough speed; this mirrors the forward
                // branch.
                flipper.setInAnimation(inFromLeftAnimation());
                flipper.setOutAnimation(outToRightAnimation());
                flipper.showPrevious();
                // At index 0 the highlight jumps to the last dot, just as showPrevious wraps to
                // the last child.
                if (current > 0){     
                	myDots.get(current).setImageDrawable(unselected);
                	myDots.get(current - 1).setImageDrawable(selected);
                	current -= 1;
                }
                else{
                	myDots.get(current).setImageDrawable(unselected);
                	current = myDots.size() - 1;
                	myDots.get(current).setImageDrawable(selected);
                	}
        }
        // SimpleOnGestureListener's default onFling returns false, so the fling is reported as not
        // consumed even after the page has changed.
        return super.onFling(e1, e2, velocityX, velocityY);
}
	
	//animations
	private Animation inFromRightAnimation() {
        // The x offset goes from +1.0 to 0 times the parent width, so the new page starts one full
        // width to the right and slides into place over 500 ms, speeding up as it goes.
        Animation inFromRight = new TranslateAnimation(
        Animation.RELATIVE_TO_PARENT,  +1.0f, Animation.RELATIVE_TO_PARENT,  0.0f,
        Animation.RELATIVE_TO_PARENT,  0.0f, Animation.RELATIVE_TO_PARENT,   0.0f
        );
        inFromRight.setDuration(500);
        inFromRight.setInterpolator(new AccelerateInterpolator());
        return inFromRight;
    }

    private Animation outToLeftAnimation() {
        // Pairs with inFromRightAnimation: the old page leaves toward -1.0 parent widths while the
        // new one arrives from the right.
        Animation outtoLeft = new TranslateAnimation(
        Animation.RELATIVE_TO_PARENT,  0.0f, Animation.RELATIVE_TO_PARENT,  -1.0f,
        Animation.RELATIVE_TO_PARENT,  0.0f, Animation.RELATIVE_TO_PARENT,   0.0f
        );
        outtoLeft.setDuration(500);
        outtoLeft.setInterpolator(new AccelerateInterpolator());
        return outtoLeft;
    }

    private Animation inFromLeftAnimation() {
        Animation inFromLeft = new TranslateAnimation(
        Animation.RELATIVE_TO_PARENT,  -1.0f, Animation.RELATIVE_TO_PARENT,  0.0f,
        Animation.RELATIVE_TO_PARENT,  0.0f, Animation.RELATIVE_TO_PARENT,   0.0f
        );
        inFromLeft.setDuration(500);
        inFromLeft.setInterpolator(new AccelerateInterpolator());
        return inFromLeft;
    }

    private Animation outToRightAnimation() {
        Animation outtoRight = new TranslateAnimation(
        Animation.RELATIVE_TO_PARENT,  0.0f, Animation.RELATIVE_TO_PARENT,  +1.0f,
        Animation.RELATIVE_TO_PARENT,  0.0f, Animation.RELATIVE_TO_PARENT,   0.0f
        );
        outtoRight.setDuration(500);
        outtoRight.setInterpolator(new AccelerateInterpolator());
        return outtoRight;
    }   
}
