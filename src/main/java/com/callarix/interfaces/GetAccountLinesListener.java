/*
 * Callback receiving account line numbers and whether to set a default.
 */
package com.callarix.interfaces;

import java.util.List;

public interface GetAccountLinesListener {
    void handlerGetAccountLines(List<String> lines, boolean setAsDefaultLineNumber);
}
