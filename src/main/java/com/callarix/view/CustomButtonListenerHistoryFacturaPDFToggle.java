/*
 * Each click on the bound button shows or hides the download list inside the row given at
 * construction, whichever view actually received the click.
 */
package com.callarix.view;

import android.view.View;

import ar.com.callarix.R;

public class CustomButtonListenerHistoryFacturaPDFToggle implements View.OnClickListener  {
	
	private View view;
	
	public CustomButtonListenerHistoryFacturaPDFToggle(View v){
		view = v;
	}

	@Override
	public void onClick(View parent) {
		
		toggleView(view.findViewById(R.id.llDownloadList));
		
	}

	/**
	 * GONE and VISIBLE swap; INVISIBLE is left as it is.
	 */
	public void toggleView(View v) {
		
        int visibility = v.getVisibility();
        
        if (visibility == View.GONE)
            visibility = View.VISIBLE;
        else if (visibility == View.VISIBLE)
            visibility = View.GONE;
        v.setVisibility(visibility);
	}

}
