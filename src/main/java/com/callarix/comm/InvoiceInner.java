/*
 * Parses the nested invoice object and exposes its line field and its invoices array, turning each
 * array element into an InvoiceItem built from that element's JSON text. A parse failure leaves
 * the stored object null. getLine then returns lineError and getInvoiceList returns an empty list
 * through their catch blocks.
 */
package com.callarix.comm;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InvoiceInner {

    private static final String INVOICES = "invoices";
    private static final String LINE = "line";

    private JSONObject response = null;

    public InvoiceInner(String jsonString){
        try {
         response = new JSONObject(jsonString);
        } catch (JSONException e) {
            System.err.println("InvoiceInner: General failure to parse JSON response " + jsonString);
       }
    }

    public String getLine(){
        try {
           // Any JSON value for line is returned as its text form.
           return response.get(LINE).toString();
        } catch (Exception ex) {
            System.err.println("InvoiceInner.getLine(): JSON Response not properly formatted " + response);
            return "lineError";
        }

    }

    public ArrayList<InvoiceItem> getInvoiceList(){
       
        try {
            ArrayList<InvoiceItem> list = new ArrayList<InvoiceItem>();
            // With no invoices array this is null, the length call throws, and the outer catch
            // returns an empty list.
            JSONArray jsonInvoiceList = response.optJSONArray(INVOICES);

            String invoiceItemString = null;
            InvoiceItem invoiceItem = null;

           for (int i=0; i<jsonInvoiceList.length(); i++) {
               try {
                   invoiceItemString = jsonInvoiceList.getString(i);
                } catch (JSONException e) {
                    System.err.println("InvoiceInner.getInvoiceList() - couldn't parse jsonFreeNumberDetailsList: " + Integer.toString(i));
                    e.printStackTrace();
               }

               // Each element's text is parsed again by InvoiceItem, which keeps its own parsed
               // copy.
               invoiceItem = new InvoiceItem(invoiceItemString);
                list.add(invoiceItem);
            }

            return list;
        } catch (Exception ex){
            System.err.println("CreditDetails.getBenefitsTable(): JSON Response not properly formatted " + response);
            return new ArrayList<InvoiceItem>();
        }

    }
}
