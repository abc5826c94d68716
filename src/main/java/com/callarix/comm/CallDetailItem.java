/*
 * Plain description/value pair whose setters return this, so calls chain, e.g. new
 * CallDetailItem().setDescription(d).setValue(v).
 */
package com.callarix.comm;

public class CallDetailItem {
    private String description;
    private String value;

    // getDescription()
    public String getDescription() {
        return description;
    }
    public CallDetailItem setDescription(String description) {
        this.description = description;
        return this;
    }

    // getValue()
    public String getValue() {
        return value;
    }
    public CallDetailItem setValue(String value) {
        this.value = value;
        return this;
    }
}
