/*
 * Lists unpaid coupons from a JSONArray, one row per coupon showing its due date and amount.
 * Tapping a row's download button builds a getCoupon request URL from the phone line number in the
 * stored preferences and the coupon's cycle and post date. It then hands that URL and a file name
 * to PdfDownloadTask, which fetches the PDF.
 */
package com.callarix.tma.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import ar.com.callarix.R;

import com.callarix.tma.tasks.PdfDownloadTask;
import com.callarix.tma.util.PreferencesManager;

import java.util.LinkedList;
import java.util.List;

import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Adapter to load different coupon views for each unpaid coupon present inside
 * the data source
 * <p>
 * Data source must be a JSONArray with these parameters for each coupon:
 * KEY_COUPON_ID, KEY_COUPON_AMOUNT, KEY_COUPON_DUE_DATE, KEY_COUPON_POST_DATE
 * and KEY_COUPON_CYCLO.
 */
public class CuponListAdapter extends BaseAdapter {

	private Context mContext;
	private JSONArray mUnpaidCoupons;

	private static final String KEY_COUPON_ID = "id";
	private static final String KEY_COUPON_AMOUNT = "amount";
	private static final String KEY_COUPON_DUE_DATE = "dueDate";
	private static final String KEY_COUPON_POST_DATE = "postDate";
	private static final String KEY_COUPON_CYCLO = "cycle";

	public CuponListAdapter(final Context context, final JSONArray unpaidCoupons) {
		this.mContext = context;
		this.mUnpaidCoupons = unpaidCoupons;
	}

	@Override
	public int getCount() {
		return mUnpaidCoupons == null ? 0 : mUnpaidCoupons.length();
	}

	@Override
	public JSONObject getItem(final int position) {
		// opt returns null for an index out of range, and the cast passes that null through; any
		// element that is not a JSONObject makes the cast throw ClassCastException.
		return (JSONObject) (mUnpaidCoupons == null ? null : mUnpaidCoupons
				.opt(position));
	}

	@Override
	public long getItemId(final int position) {
		// The id string is parsed as a long, so a missing id (optString gives an empty string) or
		// a non-numeric id makes parseLong throw NumberFormatException; with a null array this
		// returns 0.
		return mUnpaidCoupons == null ? 0 : Long.parseLong(getItem(position)
				.optString(KEY_COUPON_ID));
	}

	@Override
	public View getView(final int position, View rowView, final ViewGroup parent) {
		final LayoutInflater inflater = LayoutInflater.from(mContext);

		rowView = inflater.inflate(R.layout.cell_unit_cupon, parent, false);
		final JSONObject item = getItem(position);

		((TextView) rowView.findViewById(R.id.labelCuponDate)).setText(item
				.optString(KEY_COUPON_DUE_DATE));
		((TextView) rowView.findViewById(R.id.labelCuponAmount)).setText(item
				.optString(KEY_COUPON_AMOUNT));

		rowView.findViewById(R.id.imageBtnDownloadCupon).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(final View v) {
						final List<BasicNameValuePair> params = new LinkedList<BasicNameValuePair>();

						params.add(new BasicNameValuePair("phone",
								new PreferencesManager(mContext)
										.getPhoneLineNumber()));
						params.add(new BasicNameValuePair("cyclo",
								item.optString(KEY_COUPON_CYCLO)));
						params.add(new BasicNameValuePair("date",
								item.optString(KEY_COUPON_POST_DATE)));

						// Pairs are joined in insertion order and URL-encoded as UTF-8: phone 123,
						// cycle 7 and post date x give phone=123&cyclo=7&date=x.
						String paramString = URLEncodedUtils.format(params,
								"utf-8");
						final String downloadUrl = mContext
								.getString(R.string.TELEFONICA_BASE_URL)
								+ "getCoupon?" + paramString;
						// The file name is the coupon id plus a c suffix, so id 42 gives 42c.pdf;
						// it goes through getItemId, so a non-numeric id throws here.
						final String filename = getItemId(position) + "c.pdf";

						PdfDownloadTask pdfDownloadTask = new PdfDownloadTask(
								mContext);
						// The task receives the download URL first and the file name second.
						pdfDownloadTask.execute(new String[] { downloadUrl,
								filename });
					}
				});

		return rowView;
	}
}
