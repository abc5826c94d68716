/*
 * Splits a JSON array of arrays into one header row and the data rows. Element 0 supplies the
 * header strings, and every later element becomes a TableItem. A row that fails to parse is logged
 * and skipped, so size() counts only the rows that parsed. The source array is kept and returned
 * by getJSONArray().
 */
package com.callarix.comm;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class XTable {
    protected ArrayList<String> mHeaders = new ArrayList<String>();
    protected ArrayList<TableItem> mTableItems = new ArrayList<TableItem>();
    protected JSONArray mJsonArr = null;

    public XTable(JSONArray aJSONArray) {
        mJsonArr = aJSONArray;

        // Null or empty input leaves both lists empty, so isEmpty() returns true and getHeaders()
        // is an empty list.
        if ((mJsonArr == null) || (mJsonArr.length() <= 0)) {
            return;
        }

        final int len = mJsonArr.length();

        for (int i = 0; i < len; i++) {
            // For [["a","b"],[1,2],[3,4]] the headers become a and b and two TableItems are added,
            // giving size() 2.
            if (i == 0) {
                try {
                    JSONArray headers = mJsonArr.getJSONArray(i);
                    for(int j = 0; j < headers.length(); j++) {
                        mHeaders.add(headers.getString(j));
                    }
                } catch (JSONException je) {
                    System.err.println("XTable.constructor() - couldn't parse headers: "
                            + Integer.toString(i));
                    je.printStackTrace();
                }
            } else {
                try {
                    mTableItems.add(new TableItem(mJsonArr.getJSONArray(i)));
                } catch (JSONException je) {
                    System.err.println("XTable.constructor() - couldn't parse table items: "
                            + Integer.toString(i));
                    je.printStackTrace();
                }
            }
        }
    }

    public boolean isEmpty() {
        // Counts data rows only, so a table with headers but no rows is empty.
        return (size() <= 0);
    }

    public int size() {
        return mTableItems.size();
    }

    public ArrayList<String> getHeaders() {
        return mHeaders;
    }

    public ArrayList<TableItem> getTableItems() {
        return mTableItems;
    }

    public JSONArray getJSONArray() {
        return mJsonArr;
    }

}
