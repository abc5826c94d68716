/*
 * Typed name for an XTable, passing its JSON array straight through.
 */
package com.callarix.comm;

import org.json.JSONArray;

public class BalanceTable extends XTable {

    public BalanceTable(JSONArray jsonArr) {
        super(jsonArr);
    }
}
