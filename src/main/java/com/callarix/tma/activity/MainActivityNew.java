/*
 * Only shows the activity_main_activity_new layout, with no behavior of its own.
 */
package com.callarix.tma.activity;

import android.app.Activity;
import android.os.Bundle;

import ar.com.callarix.R;

public class MainActivityNew extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main_activity_new);
    }

}
