/*
 * Callback contract for a validation error tied to the given input fields.
 */
package com.callarix.interfaces;

import android.widget.EditText;

public interface FieldValidation {
    void showValidateErrorMessage(String errMesg, EditText... focusView);
}
