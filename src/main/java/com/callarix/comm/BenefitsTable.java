/*
 * Typed name for an XTable, passing its JSON array straight through.
 */
package com.callarix.comm;

import org.json.JSONArray;

public class BenefitsTable extends XTable {

    public BenefitsTable(JSONArray jsonArr) {
        super(jsonArr);
    }
}
