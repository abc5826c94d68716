/*
 * Typed name for an XTable, passing its JSON array straight through.
 */
package com.callarix.comm;

import org.json.JSONArray;

public class HistoryTable extends XTable {

    public HistoryTable(JSONArray jsonArr) {
        super(jsonArr);
    }
}
