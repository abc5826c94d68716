/*
 * Callback contract receiving a message string when an operation succeeds.
 */
package com.callarix.interfaces;

public interface SuccessListener {
    void handleSucess(String message);
}
