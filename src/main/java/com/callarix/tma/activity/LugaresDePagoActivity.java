/*
 * Lists payment places from the lugares_de_pago string array and opens
 * LugaresDePagoDetailsActivity for the tapped row, passing only its position. The detail screen
 * indexes its own arrays by that position, so row order here has to match them. The action-bar
 * home item and the onOpenMenu view handler both close the screen.
 */
package com.callarix.tma.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import ar.com.callarix.R;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.MenuItem;
import com.teldenex.snitch.Event;
import com.callarix.comm.SnitchUtils;
import com.callarix.tma.adapter.FAQItem;
import com.callarix.tma.adapter.LugaresDePagoListAdapter;

public class LugaresDePagoActivity extends SherlockFragmentActivity {

    private ListView mListView;
    private LugaresDePagoListAdapter mAdapter;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_lugares_de_pago);

        SnitchUtils.trackView("Lugares de Pago");

        // The bar shows a custom layout instead of a title or icon.
        ActionBar actionBar = getSupportActionBar();
        actionBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.top_bar));
        actionBar.setTitle("");
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setCustomView(R.layout.telefonica_action_bar);
        actionBar.setIcon(android.R.color.transparent);

        // final so the click listener can read the tapped title as the tracking label.
        final String[] lugaresDePago = getResources().getStringArray(R.array.lugares_de_pago);
        mAdapter = new LugaresDePagoListAdapter(this);

        for (String item: lugaresDePago) {

            // Only each FAQItem's title is filled; the adapter gets one item per array entry, in
            // array order.
            FAQItem faqItem = new FAQItem();
            faqItem.title = item;
            mAdapter.add(faqItem);

        }

        mListView = (ListView) findViewById(R.id.list);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            	Intent intent = new Intent(LugaresDePagoActivity.this, LugaresDePagoDetailsActivity.class);
            	// The position is the only data passed; the detail screen looks everything else up
            	// by it.
            	intent.putExtra(LugaresDePagoDetailsActivity.EXTRA_POSITION, position);
            	startActivity(intent);
            	SnitchUtils.trackEvent("Payment Location", "Selected", lugaresDePago[position], 0, Event.EventStatus.SUCCESS);

            }

        });

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }

        return super.onOptionsItemSelected(item);
    }


    public void onOpenMenu(View v) {
        finish();
    }
}
