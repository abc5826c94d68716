/*
 * Callback receiving the removed line number and the lines still left.
 */
package com.callarix.interfaces;

import java.util.List;

public interface SuccessRemoveLineHandler {
    void handleRemoveLineSuccess(String removedLineNumber, List<String> remainingLines);
}
