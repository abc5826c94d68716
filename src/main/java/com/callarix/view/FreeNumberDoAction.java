/*
 * Callback that receives a checked new number and the number it replaces.
 */
package com.callarix.view;

public interface FreeNumberDoAction {
	public void onDoAction(String newNumber, String oldNumber);
}
