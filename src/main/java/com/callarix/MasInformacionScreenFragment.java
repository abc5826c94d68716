/*
 * Builds an information screen as a retained fragment. Two buttons log an outbound-link event and
 * then open a web page in a browser. An image flipper with two paging dots advances by itself
 * every two seconds. A background AsyncTask sleeps, then posts flipper and dot updates to the UI
 * thread through the host activity. Touching the flipper stops the auto-advance and passes
 * gestures to a swipe handler that shares the same dots and drawables.
 */
package com.callarix;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import ar.com.callarix.R;

import com.teldenex.snitch.Event;
import com.teldenex.snitch.Snitch;
import com.callarix.comm.ServerCommands;
import com.callarix.util.MPrefs;
import com.callarix.util.SwipeHandler;

import java.util.ArrayList;

public class MasInformacionScreenFragment extends Fragment {
	public static final String TAG = "MasInformacionScreenFragment";
	private View mBaseView = null;
	private ViewFlipper flippy = null;
	/**
	 * Created anew for every view in setupFlipper. onDestroyView and the touch listener call
	 * stopFlipping through it, so both rely on onCreateView having run.
	 */
	private DoAutoFlipping autoflip = null;


    public MasInformacionScreenFragment() {
        super();        
        // Keeps this fragment object when the activity is recreated. The view is still rebuilt, so
        // onCreateView wires the buttons and starts a new flip task each time.
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mBaseView = inflater.inflate(R.layout.mas_informacion, null);             
        setupXmlElements(mBaseView, getActivity());
        return mBaseView;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);   
    }


	/**
	 * Runs once per new view: fonts first, then the two button listeners, then the flipper and its
	 * task.
	 */
	private void setupXmlElements(View view, Context context) {		
		MPrefs mp = new MPrefs(context);
		mp.setFont((TextView)view.findViewById(R.id.tvMasInformacion), true);
		mp.setFont((TextView)view.findViewById(R.id.tvWebBtn), true);
		mp.setFont((TextView)view.findViewById(R.id.tvSupportBtn), true);
		
		view.findViewById(R.id.tvWebBtn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				launchWebsiteMovistar();				
			}
		});

		view.findViewById(R.id.tvSupportBtn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				launchWebsiteSupport();			
			}
		});
		
		setupFlipper(view);
	}
	

	@Override
	public void onResume() {
		super.onResume();	
	}

	@Override
	public void onDestroyView() {
		// The next onCreateView starts a new task for the new view.
		autoflip.stopFlipping();
		super.onDestroyView();
	}

	private void launchWebsiteMovistar() {
		String url = "http://www.callarix.com.ar";
		// The event is logged before startActivity, so it is recorded even when no app can open
		// the link.
		trackLink(url);
	    Intent i = new Intent(Intent.ACTION_VIEW);
	    i.setData(Uri.parse(url));
	    startActivity(i); 		
	}
	
	private void launchWebsiteSupport() {
		String url = ServerCommands.getInstance().URL_SUPPORT_AND_EQUIPMENT;
		trackLink(url);
	    Intent i = new Intent(Intent.ACTION_VIEW);
	    i.setData(Uri.parse(ServerCommands.getInstance().URL_SUPPORT_AND_EQUIPMENT));
	    startActivity(i); 		
	}
	
	public void trackLink(String url) {
		Snitch.getInstance().trackEvent("OutboundLink","AdditionalLinks", url,
				0.0, Event.EventStatus.SUCCESS, Event.EventOrigin.UI);
	}

	
	private void setupFlipper(View view) {
		// paging dots
		flippy = (ViewFlipper)view.findViewById(R.id.flip);		
        
        // List index equals page index. The task and the swipe handler both index this list, so
        // each flipper child needs a dot here or the highlight falls out of step.
        final ArrayList<ImageView> myDots = new ArrayList<ImageView>();
        
       
        myDots.add((ImageView)view.findViewById(R.id.paging_dot0));
        myDots.add((ImageView)view.findViewById(R.id.paging_dot1));
        
        final Drawable unselected = getResources().getDrawable(R.drawable.paging_dot);
        final Drawable selected = getResources().getDrawable(R.drawable.paging_dot_selected);

		// The task is started here and stopped by a touch on the flipper, by onDestroyView or by
		// the fragment detaching. It gets a pool thread of its own from API 11 (one task at a time
		// by default), or it would hold back every later task.
		autoflip = new DoAutoFlipping();
        
		// The dots are handed over before the task starts, because the runnables it posts read
		// them.
		autoflip.setDots(myDots, unselected, selected); 
		if (Build.VERSION.SDK_INT >= 11)
			autoflip.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		else
			autoflip.execute();
		
        // The swipe handler gets the same flipper, dots and drawables as the task, so manual and
        // automatic flips change the same images.
        final GestureDetector gestureDetector = new GestureDetector(new SwipeHandler(flippy, myDots, unselected, selected));
        flippy.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// stop auto flipping once the user touches the flipper
				autoflip.stopFlipping();
				return !gestureDetector.onTouchEvent(event);
			}
        });
	}

	/**
	 * Loops on a background thread until it is stopped or the fragment detaches. Its result is
	 * unused, and every flip is posted to the UI thread.
	 */
	private class DoAutoFlipping extends AsyncTask<Void, Void, Void> {
		boolean isFlipping = true;	
		ArrayList<ImageView> myDots;
		Drawable unselected, selected;
		/**
		 * Index of the highlighted dot. It is read and written only inside the posted runnable, on
		 * the UI thread.
		 */
		int current = 0;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		public void setDots(ArrayList<ImageView> dots, Drawable unsel, Drawable sel) {
			myDots = dots;
			unselected = unsel;
			selected = sel;
		}

		public void stopFlipping() {
			isFlipping = false;
		}

		@Override
		protected Void doInBackground(Void... v) {

			while (true) {	
				try {
					// Sleeping first delays the first flip by two seconds. An interrupt only cuts
					// the wait short and falls through to the checks below.
					Thread.sleep(2000);
				} catch (Exception e) {
				}
				// A stop takes effect at the next wake-up, up to two seconds later.
				if (!isFlipping) {		
					return null;
				}		

				Activity activity = getActivity();
				if (activity == null) {
					// fragment is no longer attached
					return null;
				}

				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {	
						flippy.showNext();

						// With two dots, current 0 moves the highlight to dot 1 and becomes 1. On
						// the next round 1 is the last index, so dot 1 clears, current wraps to 0
						// and dot 0 lights. This matches showNext wrapping from the last child
						// back to the first.
						if (current < myDots.size() - 1) {
							myDots.get(current).setImageDrawable(unselected);
							myDots.get(current+1).setImageDrawable(selected);
							++current;
						} else {
							myDots.get(current).setImageDrawable(unselected);
							current=0;
							myDots.get(current).setImageDrawable(selected);
						}
					}
				});
			}
		}

		@Override
		protected void onPostExecute(Void v) {
			super.onPostExecute(null);
		}
	}

}
