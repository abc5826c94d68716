/*
 * Callback contract receiving a message after a service removal succeeds.
 */
package com.callarix.interfaces;

public interface SuccessRemoveServiceListener {
    void handleRemoveServiceSucess(String message);
}
