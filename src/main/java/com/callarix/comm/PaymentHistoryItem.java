/*
 * Holds one payment history row as date and total strings; each setter returns this so
 * PaymentHistory can chain them.
 */
package com.callarix.comm;

public class PaymentHistoryItem {

	private String paymentDate;
	private String totalValue;
	
	public String getPaymentDate() {
		return paymentDate;
	}
	
	public PaymentHistoryItem setPaymentDate(String paymentDate) {
		this.paymentDate = paymentDate;
		return this;
	}
	
	public String getTotalValue() {
		return totalValue;
	}
	
	public PaymentHistoryItem setTotalValue(String totalValue) {
		this.totalValue = totalValue;
		return this;
	}
	
}
