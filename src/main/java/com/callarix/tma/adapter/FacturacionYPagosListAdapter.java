/*
 * Lists billing entries with their due date and amount, and adds invoice and coupon actions only
 * to entries whose status is "I". Both actions share one query built from the phone given to the
 * constructor and the item's cycle and post date; they differ only in the getInvoice or getCoupon
 * endpoint. A click opens InsertaNumeroDeDocumentoDialog with the URL, a file name and a type
 * constant, then logs the click through SnitchUtils.
 */
package com.callarix.tma.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import ar.com.callarix.R;

import com.teldenex.snitch.Event;
import com.callarix.comm.SnitchUtils;
import com.callarix.tma.activity.InsertaNumeroDeDocumentoDialog;
import com.callarix.tma.util.CookieManager;

import java.util.LinkedList;
import java.util.List;

import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;

public class FacturacionYPagosListAdapter extends ArrayAdapter<FacturacionItem> {

	private CookieManager mCookieManager;
	private String mCliente;
	private String mCuenta;
	private String mFacturador;
	private String mPhone;
	private Context mContext;

	public FacturacionYPagosListAdapter(Context context, String phone, String facturador, String cliente, String cuenta, CookieManager cookieManager) {
		super(context, 0);
		this.mContext = context;
		this.mPhone = phone; 
		this.mFacturador = facturador;
		this.mCliente = cliente;
		this.mCuenta = cuenta;
		this.mCookieManager = cookieManager;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {

		View resultView = convertView;
		final FacturacionItem item = getItem(position);
		int layoutToInflate = R.layout.facturacion_y_pagos_row;
		
		// convertView is reused when the list supplies one, so the text and both button listeners
		// are set again below for the current item.
		if (resultView == null) {
			LayoutInflater inflater = LayoutInflater.from(getContext());
			resultView = inflater.inflate(layoutToInflate, null);
		}
		
		final TextView textViewDate = (TextView) resultView.findViewById(R.id.date);
		textViewDate.setText(item.dueDate);
		
		final TextView textViewAmount = (TextView) resultView.findViewById(R.id.amount);
		textViewAmount.setText(item.amount);
		
		final ImageView buttonInvoice = (ImageView) resultView.findViewById(R.id.buttonInvoice);
		final ImageView buttonCoupon = (ImageView) resultView.findViewById(R.id.buttonCoupon);
		
		// status must be non-null or this throws. Rows with any other status lose the click
		// listeners a recycled row may still hold.
		if(item.status.equals("I")){
			
			// Pair order sets the query order: phone 123, cycle 7 and post date x give
			// phone=123&cyclo=7&date=x, encoded as UTF-8.
			final List<BasicNameValuePair> params = new LinkedList<BasicNameValuePair>();
			
			params.add(new BasicNameValuePair("phone", mPhone));
			params.add(new BasicNameValuePair("cyclo", item.cycle));
			params.add(new BasicNameValuePair("date", item.postDate));

			String paramString = URLEncodedUtils.format(params, "utf-8");
			
			// Both URLs use the same query string and differ only in the endpoint name, so they
			// always point at the same cycle and date.
			final String couponURL = "https://tma-qa2.example/server/carrier/data/v1/getCoupon?" + paramString;
			final String invoiceURL = "https://tma-qa2.example/server/carrier/data/v1/getInvoice?" + paramString;

			buttonInvoice.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(final View v) {
					Intent intent = new Intent(mContext, InsertaNumeroDeDocumentoDialog.class);
					intent.putExtra("url", invoiceURL);
					// The file name is the item id plus i for an invoice, so id 42 gives 42i.pdf;
					// the coupon button uses a c suffix instead.
					intent.putExtra("filename", item.id + "i.pdf");
					intent.putExtra("type", InsertaNumeroDeDocumentoDialog.TYPE_INVOICE);
					mContext.startActivity(intent);
					
					// The event is logged after the dialog starts, with label Factura, value 0 and
					// a success status; the coupon button logs Cupon.
					SnitchUtils.trackEvent("Invoices and payments", "Click", "Factura", 0, Event.EventStatus.SUCCESS);
				}
			});
			
			buttonCoupon.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(final View v) {
					Intent intent = new Intent(mContext, InsertaNumeroDeDocumentoDialog.class);
					intent.putExtra("url", couponURL);
					intent.putExtra("filename", item.id + "c.pdf");
					intent.putExtra("type", InsertaNumeroDeDocumentoDialog.TYPE_COUPON);
					mContext.startActivity(intent);
					
					SnitchUtils.trackEvent("Invoices and payments", "Click", "Cupon", 0, Event.EventStatus.SUCCESS);
				}
			});
		
		}else{
			buttonInvoice.setOnClickListener(null);
			buttonCoupon.setOnClickListener(null);
		}

		return resultView;
	}

	public static class ViewHolder {
		public final TextView textHolder;
		public final ImageView imageHolder;

		public ViewHolder(TextView text, ImageView image, TextView answer) {
			textHolder = text;
			imageHolder = image;
		}
	}
}
