package com.callarix.comm;

import java.util.ArrayList;

/**
 * Reads the login response; every getter returns a fallback value on failure instead of throwing.
 */
public class Login extends ResponseParser {

  private static final String WRONG_CREDENTIAL = "Ingreselas nuevamente";

  public static final String PASSWORD_RESET = "PASSWORD_RESET";

  public static final String NO_LINES = "NO_LINES";

  public static final String UNKNOWN_ACTION = "UNKNOWN_ACTION";

  private static final String ENDPOINT = "endpoint";

  private static final String CURRENT_PHONE = "currentPhone";

  private static final String ACCOUNT = "account";

  private static final String ACTION = "action";

  /*
   * Default constructor without a server response
   */
  public Login() {
    super(null);
  }

  /**
   * Main constructor
   * 
   * @param serverResponse
   */
  public Login(ArrayList<String> serverResponse) {
    super(serverResponse);
  }

  /**
   * Returns an action.
   * <p>
   * UNKNOWN_ACTION if JSON response doesn't have expected format
   * 
   * @return String with the action returned from server.
   */
  public String getAction() {
    String action = "";

    // A missing "action" maps to UNKNOWN_ACTION, so getPasswordReset and getNoLines then read
    // false rather than throw.
    try {
      action = this.response.get(ACTION).toString();
    } catch (Exception ex) {
      System.err.println("Login.getAction(): JSON Response not properly formatted " + this.response);
      action = UNKNOWN_ACTION;
    }

    return action;

  }

  /**
   * Returns the "message" field as text; on failure it returns UNKNOWN_ACTION, the same constant
   * getAction uses.
   */
  public String getMessage() {
    String message = "";

    try {
      message = this.response.get(MESSAGE).toString();
    } catch (Exception ex) {
      System.err.println("Login.getAction(): JSON Response not properly formatted " + this.response);
      message = UNKNOWN_ACTION;
    }

    return message;

  }

  /**
   * Returns a boolean to indicate if a password is wrong (true) or not (false).
   * 
   * @return true if the server message reports wrong credentials.
   */
  public boolean isWrongCredential() {
    boolean wrongCredential = false;

    try {
      // Case-insensitive substring match, so any message containing "ingreselas nuevamente" in any
      // case counts. The UNKNOWN_ACTION fallback never matches.
      String message = this.getMessage().toLowerCase();
      wrongCredential = message.contains(WRONG_CREDENTIAL.toLowerCase());
    } catch (Exception ex) {
      System.err.println("Login.isWrongCredential(): JSON Response not properly formatted " + this.response);
      wrongCredential = false;
    }

    return wrongCredential;
  }

  /**
   * Returns a boolean that indicates if the action asks for a password reset.
   * <p>
   * False if JSON response doesn't have expected format
   * 
   * @return
   */
  public boolean getPasswordReset() {
    boolean passwordReset = false;

    try {
      // Substring test, not equality: any action containing "password_reset" in any case matches.
      passwordReset = this.getAction().toLowerCase().contains(PASSWORD_RESET.toLowerCase());
    } catch (Exception ex) {
      System.err.println("Login.getPasswordReset(): JSON Response not properly formatted " + this.response);
      passwordReset = false;
    }

    return passwordReset;
  }

  /**
   * Returns a boolean that indicates if there are no lines associated to the
   * account
   * <p>
   * False if JSON response doesn't have expected format
   * 
   * @return
   */
  public boolean getNoLines() {
    boolean noLines = false;

    try {
      noLines = this.getAction().toLowerCase().contains(NO_LINES.toLowerCase());
    } catch (Exception ex) {
      System.err.println("Login.getPasswordReset(): JSON Response not properly formatted " + this.response);
      noLines = false;
    }

    return noLines;
  }

  /**
   * Returns an AccountInfo object associated to the server response
   * <p>
   * Empty object returned if JSON response doesn't have expected format
   * 
   * @return
   */
  public AccountInfo getAccount() {
    AccountInfo account;

    try {
      // The nested "account" value is turned back into text for AccountInfo to parse; on failure
      // an AccountInfo built from "" is returned, never null.
      account = new AccountInfo(this.response.get(ACCOUNT).toString());
    } catch (Exception ex) {
      System.err.println("Login.getAccount(): JSON Response not properly formatted " + this.response);
      account = new AccountInfo("");
    }
    return account;

  }

  /**
   * Returns the current line to which the user is logged to
   * <p>
   * Error string if JSON response doesn't have expected format
   * 
   * @return
   */
  public String getCurrentPhone() {
    String currentPhone = "";

    try {
      currentPhone = this.response.get(CURRENT_PHONE).toString();
    } catch (Exception ex) {
      System.err.println("Login.getCurrentPhone(): JSON Response not properly formatted " + this.response);
      // The fallback is a readable message, not a phone number; callers must not treat it as a
      // line.
      currentPhone = "Login.getCurrentPhone() error";
    }

    return currentPhone;
  }

}
