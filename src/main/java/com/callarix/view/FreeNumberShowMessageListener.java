/*
 * Callback through which row listeners pass a user-facing message to the activity.
 */
package com.callarix.view;

public interface FreeNumberShowMessageListener {
	public void onShowMessage(String message);
}
