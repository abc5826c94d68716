/*
 * Callback contract for showing error text, with an optional background-suppression flag.
 */
package com.callarix.interfaces;

public interface ErrorListener {
    void showError(String message, boolean suppressOnBackground);
    void showError(String message);
}
