/*
 * Reads an invoice reply through the inherited response object: the childAccount, changePhone and
 * refreshRequested flags, the current phone, the last amount and month, and the nested invoice
 * object. InvoiceInner turns that nested object into a list of InvoiceItem. The class is also
 * Parcelable, with both marshalling directions handed to ResponseParser. Getters catch their own
 * failures and return false, marker text or an empty list; getLastAmount and getLastMonth first
 * try the first invoice item before returning their marker.
 */
package com.callarix.comm;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import java.util.ArrayList;

public class Invoice extends ResponseParser implements android.os.Parcelable {

    private String TAG = "Invoice";

    private static final String INVOICE = "invoice";
    private static final String CHANGE_PHONE = "changePhone";
    private static final String CURRENT_PHONE = "currentPhone";
    private static final String CHILD_ACCOUNT = "childAccount";
    private static final String REFRESH_REQUESTED = "refreshRequested";
    private static final String LAST_AMOUNT = "lastAmount";
    private static final String LAST_MONTH = "lastMonth";

 // Parcelable code 
 public static final Parcelable.Creator<Invoice> CREATOR
    = new Parcelable.Creator<Invoice>() {
            @Override
            public Invoice createFromParcel(Parcel in) {
                // Rebuilds an instance through the private Parcel constructor below.
                return new Invoice(in);
            }

            @Override
            public Invoice[] newArray(int size) {
                return new Invoice[size];
            }
 };

 /**
  * State is read entirely by the superclass's Parcel constructor, reached only through CREATOR.
  */
 private Invoice(Parcel in) {
  super(in, 0);
  Log.v(TAG, "Init account");
 }



 /**
  *describeContents methods if there are any special
  * kinds of objects included in the Parcelable's
  * marshaled data
  */
 @Override
 public int describeContents() {
  return 0;
 }

 @Override
 public void writeToParcel(Parcel dest, int flags) {
  // Writes nothing beyond what the superclass writes, which matches the Parcel constructor reading
  // nothing extra.
  super.writeToParcel(dest, flags);
 }

    public Invoice(ArrayList<String> serverResponse) {
        super(serverResponse);

    }

    // isChildAccount()
    public boolean isChildAccount() {
        try {
            // optBoolean gives false for a missing key; the catch only matters for a null
            // response.
            return response.optBoolean(CHILD_ACCOUNT);
        } catch (Exception ex) {
            System.err.println("Invoice.isChildAccount(): JSON Response not properly formatted " + response);
            return false;
        }
    }

    // getChangePhone()
    public boolean getChangePhone() {
        try {
            // getBoolean, unlike optBoolean above, throws for a missing or unconvertible value,
            // and the catch maps that to false as well.
            return response.getBoolean(CHANGE_PHONE);
        } catch (Exception ex) {
            System.err.println("Invoice.getChangePhone(): JSON Response not properly formatted " + response);
            return false;
        }
    }

    // getCurrentPhone()
    public String getCurrentPhone() {
        try {
            return response.get(CURRENT_PHONE).toString();
        } catch (Exception ex) {
            System.err.println("Invoice.getCurrentPhone(): JSON Response not properly formatted " + response);
            return "Error";
        }
    }

    // getRefreshRequested()
    public boolean getRefreshRequested() {
        try {
            return response.getBoolean(REFRESH_REQUESTED);
        } catch (Exception ex) {
            System.err.println("Invoice.getChangePhone(): JSON Response not properly formatted " + response);
            return false;
        }
    }

    public String getLastAmount() {
        try {
            // The top-level lastAmount key is preferred; the invoice list is parsed only when it
            // is missing.
            return response.get(LAST_AMOUNT).toString();
        } catch (Exception ex) {
            System.err.println("Invoice.getLastAmount(): JSON Response not properly formatted " + response);
            System.err.println("...trying to getLastAmount() info from getInvoiceList() item");
                // The loop returns on its first pass, so only the first invoice item is used; with
                // no items it ends and the marker text is returned.
                for (InvoiceItem item : this.getInvoiceList()){
                    return item.getAmountPayable();
                }
            return "lastAmountError";
        }

    }

    public String getLastMonth() {
        try {
            return response.get(LAST_MONTH).toString();
        } catch (Exception ex) {
            System.err.println("Invoice.getLastMonth(): JSON Response not properly formatted " + response);
            System.err.println("...trying to getLastMonth() info from getInvoiceList() item");
                // Same first-item fallback as getLastAmount, using that item's month/year.
                for (InvoiceItem item : this.getInvoiceList()){
                    return item.getMonthYear();
                }
            return "lastMonthError";
        }
    }

    public InvoiceInner getInvoiceInner() {
        try {
            // The invoice object is serialized and reparsed, so each call builds a new
            // InvoiceInner; empty text on failure gives one whose getters take their fallbacks.
            return new InvoiceInner(response.get(INVOICE).toString());
        } catch (Exception ex) {
            System.err.println("Topup2.getTopup2Details(): JSON Response not properly formatted " + response);
            return new InvoiceInner("");
        }
    }

    public ArrayList<InvoiceItem> getInvoiceList() {
        // Repeats the reparse on every call, so a caller needing the list several times should
        // keep the result.
        return this.getInvoiceInner().getInvoiceList();
    }

    public String getInvoiceLine() {
        // Reads line from the nested invoice object, or lineError when it or the object is absent.
        return getInvoiceInner().getLine();

    }
}
