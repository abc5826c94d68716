/*
 * Callback that tells the activity which number a row's edit form now targets.
 */
package com.callarix.view;

public interface FreeNumberChangeStateListener {
	public void onStateChange(String oldNumber, boolean isAppendable);
}
