/*
 * Callback contract for showing one validation error message to the user.
 */
package com.callarix.interfaces;

public interface CommonValidation {
    void showValidateErrorMessage(String errMesg);
}
