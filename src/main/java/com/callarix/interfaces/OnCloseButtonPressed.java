/*
 * Callback invoked when a close button is pressed, with no arguments.
 */
package com.callarix.interfaces;

public interface OnCloseButtonPressed {
    void onCloseButtonPressed();
}
