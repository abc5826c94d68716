/*
 * Reuses ResetPassword parsing unchanged; the no-argument constructor passes a null response.
 */
package com.callarix.comm;

import java.util.ArrayList;

public class ForgotName extends ResetPassword {
    
    public ForgotName() {
        super(null);
    }
    
    public ForgotName(ArrayList<String> serverResponse) {
        super(serverResponse);
    }

}
