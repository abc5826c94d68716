package com.callarix.tma.activity;

import android.os.Bundle;
import android.widget.ListView;

import ar.com.callarix.R;

import com.callarix.comm.SnitchUtils;
import com.callarix.tma.adapter.FAQItem;
import com.callarix.tma.adapter.FAQListAdapter;

/**
 * Lists the questions of faq_questions; a tapped row shows the answer at the same position of
 * faq_answers.
 */
public class FAQActivity extends BaseActivity {

	private ListView mListView;
	private FAQListAdapter mAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setMainView(R.layout.activity_faq);

		SnitchUtils.trackView("Preguntas frecuentes");

		// Questions and answers pair by index, so both arrays must have the same length and order.
		String[] questions = getResources().getStringArray(R.array.faq_questions);
		String[] answers = getResources().getStringArray(R.array.faq_answers);
		mAdapter = new FAQListAdapter(this);

		for (int i = 0; i < questions.length; i++) {
			FAQItem faqItem = new FAQItem();
			faqItem.title = questions[i];
			faqItem.description = answers[i];
			mAdapter.add(faqItem);
		}

		mListView = (ListView) findViewById(R.id.list);
		mListView.setAdapter(mAdapter);
	}
}
