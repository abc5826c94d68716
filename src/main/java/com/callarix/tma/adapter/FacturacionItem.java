package com.callarix.tma.adapter;

/**
 * Mutable record of one billing entry's dates, amount, cycle, status and ids;
 * InvoiceHistoryAdapter fills it from invoice JSON.
 */
public class FacturacionItem {
	public String dueDate;
	public String amount;

	public String postDate;
	public String cycle;
	public String status;
	public String coupon;
	public String factura;
	public String id;

}
