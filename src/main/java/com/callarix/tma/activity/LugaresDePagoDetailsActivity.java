/*
 * Shows the title and HTML description of one payment place chosen by the position extra; with no
 * extra, entry 0 is shown.
 */
package com.callarix.tma.activity;

import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.TextView;

import ar.com.callarix.R;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.MenuItem;
import com.callarix.comm.SnitchUtils;

public class LugaresDePagoDetailsActivity extends SherlockFragmentActivity {
	
	public static final String EXTRA_POSITION = "position";
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_lugares_de_pago_details);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.top_bar));
        actionBar.setTitle("");
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setCustomView(R.layout.telefonica_action_bar);
        actionBar.setIcon(android.R.color.transparent);

		TextView title = (TextView) findViewById(R.id.title);
		TextView details = (TextView) findViewById(R.id.details);

		final String[] lugaresDePagoTitles = getResources().getStringArray(R.array.lugares_de_pago);
		String[] lugaresDePagoDescriptions = getResources().getStringArray(R.array.lugares_de_pago_descriptions);

		// The position indexes both lugares_de_pago and lugares_de_pago_descriptions, so the two
		// arrays need the same order and at least as many entries as the list has rows.
		SnitchUtils.trackView(lugaresDePagoTitles[getIntent().getIntExtra(EXTRA_POSITION, 0)]);
        title.setText(lugaresDePagoTitles[getIntent().getIntExtra(EXTRA_POSITION, 0)]);
        details.setText(Html.fromHtml(lugaresDePagoDescriptions[getIntent().getIntExtra(EXTRA_POSITION, 0)]));
        // LinkMovementMethod makes links in the HTML description tappable.
        details.setMovementMethod(LinkMovementMethod.getInstance());

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
		}

		return super.onOptionsItemSelected(item);
	}
	
	/**
	 * Close handler wired from the layout, like the home item above.
	 */
	public void onOpenMenu(View v) {
        finish();
    }

}
