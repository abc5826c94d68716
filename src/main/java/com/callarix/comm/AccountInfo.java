/*
 * Wraps one JSON object, either passed in or parsed from text, and exposes its top-level keys
 * through getters that never throw. Most getters call get on a fixed key and return the value's
 * toString, so strings, numbers, booleans, nested objects and arrays all come back as text. On any
 * exception they print the whole object to standard error and return a marker naming the getter. A
 * few getters differ: call details returns the raw array, registered numbers builds a list,
 * migrated returns a boolean, and some use optString or return an empty string. The wrapped object
 * is set by a constructor and only read afterwards.
 */
package com.callarix.comm;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * No method writes the wrapped object after construction. Any change to it can come only through a
 * reference the caller still holds to a JSONObject passed in.
 */
public class AccountInfo {

	/**
	 * Null when the text constructor failed to parse or when the object constructor was given
	 * null. Every getter then reaches its catch through a NullPointerException. Most return their
	 * marker, getCallDetails returns null, getRegisteredPhoneNumbers returns an empty list,
	 * getMigrated returns false and getPhoneNumberType returns an empty string.
	 */
	private JSONObject response;
	
	/**
	 * Top-level key names, matched case-sensitively against the response. Each getter reads
	 * exactly one of these constants, so editing a quoted value here changes which field that
	 * getter returns.
	 */
	private static final String ACCOUNT_CREATED_DATE = "accountCreatedDate";
	private static final String ACCOUNT_FIRST_NAME = "accountFirstName";
	private static final String ACCOUNT_HOLDER_NUMBER = "accountHolderNumber";
	private static final String ACCOUNT_LAST_NAME = "accountLastName";
	private static final String ACCOUNT_NAME = "accountName";
	private static final String ACCOUNT_NUMBER = "accountNumber";
	private static final String CALL_DETAILS = "callDetails";
	private static final String BALANCE = "balance";
	private static final String C_TERM_DATE = "cTermDate";
	private static final String CAPTCHA_JPEG = "captchaJpeg";
	private static final String CELL_PHONE_NUMBER = "cellphoneNumber";
	private static final String CITY_TOWN = "cityTown";
	private static final String CLOSING_DATE = "closingDate";
	private static final String COUNTRY = "country";
	private static final String CREDIT_BALANCE_DETAILS = "creditBalanceDetails";
	private static final String CURRENT_DATE = "currentDate";
	private static final String CURRENT_OPTIONAL_SERVICES = "currentOptionalServices";
	private static final String CURRENT_OPTIONAL_SERVICES_TOTAL = "currentOptionalServicesTotal";
	private static final String CURRENT_STANDARD_SERVICES = "currentStandardServices";
	private static final String CURRENT_STANDARD_SERVICES_TOTAL = "currentStandardServicesTotal";
	private static final String DATE_OF_BIRTH = "dateOfBirth";
	private static final String DISCOUNT_TOTAL = "discountTotal";
	private static final String EMAIL = "email";
	private static final String EMPLOYER_NAME = "employerName";
	private static final String EXPIRY_DATE = "expiryDate";
	private static final String FAIL_LOGIN_MSG = "failLoginMsg";
	private static final String FAX_NUMBER = "faxNumber";
	private static final String FREE_MINUTES = "freeMinutes";
	private static final String FREE_NUMBERS = "freeNumbers";
	private static final String GENDER = "gender";
	private static final String GREETING_NAME = "greetingName";
	private static final String INVOICE_LIST = "invoiceList";
	private static final String LAST_INVOICE_AMOUNT = "lastInvoiceAmount";
	private static final String LAST_INVOICE_MONTH = "lastInvoiceMonth";
	private static final String LOGGED_IN = "loggedIn";
	private static final String LOGOUT_MESSAGE = "logoutMessage";
	private static final String MIGRATED = "migrated";
	private static final String MONTHLY_SUBSCRIPTION = "monthlySubscription";
	private static final String NAME = "name";
	private static final String PACKAGES = "packages";
	private static final String PASSWORD = "password";
	private static final String PHONE = "phone";
	private static final String PHONE_NUMBER_TYPE = "phoneNumberType";
	private static final String PLAN_DESCRIPTION = "planDescription";
	private static final String PRINCIPAL_PHONE_NUMBER = "principalPhoneNumber";
	private static final String REGISTERED_PHONE_NUMBERS = "registeredPhoneNumbers";
	private static final String STATEMENTS = "statements";
	private static final String SUBSCRIBER_BANS = "subscriberBans";
	private static final String SUBSCRIBER_TYPE = "subscriberType";
	private static final String TARRIFF = "tariff";
	private static final String TOKEN = "token";
	private static final String TOP_UP_STATUS = "topUpStatus";
	private static final String TOTAL_TO_PAY = "totalToPay";
	private static final String TYPE = "type";
	private static final String USAGE_SUMMARY = "usageSummary";
	private static final String USER_ACCOUNTS = "userAccounts";
	private static final String USER_DATA = "userData";
	private static final String USERNAME = "username";
	private static final String VALID = "valid";
	
	/**
	 * Keeps the caller's reference rather than a copy, so later changes the caller makes to jsonIn
	 * show through every getter. A null argument is accepted here and only surfaces later as
	 * getter failures.
	 */
	public AccountInfo(JSONObject jsonIn) {
		this.response = jsonIn;
	}
	
	/**
	 * Parses the text once, up front. On a JSONException the message goes to standard error and
	 * response stays null. The object is still built, and the failure appears later as getter
	 * error values rather than as an exception to the caller.
	 */
	public AccountInfo(String jsonInStr) {
		try {
			this.response = new JSONObject(jsonInStr);
		} catch (JSONException e) {
			System.err.println("Account: General failure to parse JSON response " + jsonInStr);
		}
	}
	
	
	/**
	 * Pattern shared by most getters below: get throws a JSONException when the key is absent, and
	 * a null response throws a NullPointerException. The broad catch takes both, so the caller
	 * gets the marker instead. A key present with JSON null yields the text "null", not the
	 * marker, because the library's NULL sentinel prints as "null".
	 */
	public String getAccountCreatedDate() {
		String returnValue = "";
		try {
			returnValue = response.get(ACCOUNT_CREATED_DATE).toString();
		} catch (Exception e) {
			// The marker embeds the getter's name, so a caller testing for failure must compare
			// against this exact text. The empty string set on the line before the try is always
			// overwritten on both paths.
			returnValue = "AccountInfo.getAccountCreatedDate() error";
			// The whole response is printed on every failed call, not once per object. Repeated
			// reads of an absent key therefore repeat the full dump.
			System.err.println("AccountInfo.getAccountCreatedDate(): JSON Response not properly formatted " + this.response);
		}
		return returnValue;
	}

	public String getAccountFirstName() {
		String returnValue = "";
		try {
			returnValue = response.get(ACCOUNT_FIRST_NAME).toString();
		} catch (Exception e) {
			returnValue = "AccountInfo.getAccountFirstName() error";
			System.err.println("AccountInfo.getAccountFirstName(): JSON Response not properly formatted " + this.response);
		}
		return returnValue;
	}

	public String getAccountHolderNumber() {
		String returnValue = "";
		try {
			returnValue = response.get(ACCOUNT_HOLDER_NUMBER).toString();
		} catch (Exception e) {
			returnValue = "AccountInfo.getAccountHolderNumber() error";
			System.err.println("AccountInfo.getAccountHolderNumber(): JSON Response not properly formatted " + this.response);
		}
		return returnValue;
	}

	public String getAccountLastName() {
		String returnValue = "";
		try {
			returnValue = response.get(ACCOUNT_LAST_NAME).toString();
		} catch (Exception e) {
			returnValue = "AccountInfo.getAccountLastName() error";
			System.err.println("AccountInfo.getAccountLastName(): JSON Response not properly formatted " + this.response);
		}
		return returnValue;
	}

	public String getAccountName() {
		String returnValue = "";
		try {
			returnValue = response.get(ACCOUNT_NAME).toString();
		} catch (Exception e) {
			returnValue = "AccountInfo.getAccountName() error";
			System.err.println("AccountInfo.getAccountName(): JSON Response not properly formatted " + this.response);
		}
		return returnValue;
	}

	public String getAccountNumber() {
		String returnValue = "";
		try {
			returnValue = response.get(ACCOUNT_NUMBER).toString();
		} catch (Exception e) {
			returnValue = "AccountInfo.getAccountNumber() error";
			System.err.println("AccountInfo.getAccountNumber(): JSON Response not properly formatted " + this.response);
		}
		return returnValue;
	}

	/**
	 * Unlike the text getters, this returns the array object itself. It returns null both when the
	 * key is missing and when its value is not an array, because optJSONArray does not throw in
	 * either case. Callers must null-check before iterating.
	 */
	public JSONArray getCallDetails() {
		JSONArray returnValue = null;
		try {
			returnValue = response.optJSONArray(CALL_DETAILS);
		} catch (Exception e) {
			// Only a null response reaches this catch, since optJSONArray does not throw. The
			// result then stays null, and no marker text is involved.
			System.err.println("AccountInfo.getCallDetails(): JSON Response not properly formatted " + this.response);
		}
		return returnValue;
	}

	/**
	 * The value comes back as text whatever its JSON type: a stored number 12.5 returns "12.5" and
	 * a stored string "12.50" returns "12.50". Callers parsing it as a number must handle both
	 * forms as well as the marker.
	 */
	public String getBalance() {
		String returnValue = "";
		try {
			returnValue = response.get(BALANCE).toString();
		} catch (Exception e) {
			returnValue = "AccountInfo.getBalance() error";
			System.err.println("AccountInfo.getBalance(): JSON Response not properly formatted " + this.response);
		}
		return returnValue;
	}

	/**
	 * Returns the date text exactly as stored. No date parsing or format check happens here, so
	 * any format in the response passes straight through.
	 */
	public String getcTermDate() {
		String returnValue = "";
		try {
			returnValue = response.get(C_TERM_DATE).toString();
		} catch (Exception e) {
			returnValue = "AccountInfo.getcTermDate() error";
			System.err.println("AccountInfo.getcTermDate(): JSON Response not properly formatted " + this.response);
		}
		return returnValue;
	}

	/**
	 * Returns the stored value as text without decoding it. Any encoding the response uses for the
	 * image is left for the caller to handle.
	 */
	public String getCaptchaJpeg() {
		String returnValue = "";
		try {
			returnValue = response.get(CAPTCHA_JPEG).toString();
		} catch (Exception e) {
			returnValue = "AccountInfo.getCaptchaJpeg() error";
			System.err.println("AccountInfo.getCaptchaJpeg(): JSON Response not properly formatted " + this.response);
		}
		return returnValue;
	}

	public String getCellPhoneNumber() {
		String returnValue = "";
		try {
			returnValue = response.get(CELL_PHONE_NUMBER).toString();
		} catch (Exception e) {
			returnValue = "AccountInfo.getCellPhoneNumber() error";
			System.err.println("AccountInfo.getCellPhoneNumber(): JSON Response not properly formatted " + this.response);
		}
		return returnValue;
	}

	public String getCityTown() {
		String returnValue = "";
		try {
			returnValue = response.get(CITY_TOWN).toString();
		} catch (Exception e) {
			returnValue = "AccountInfo.getCityTown() error";
			System.err.println("AccountInfo.getCityTown(): JSON Response not properly formatted " + this.response);
		}
		return returnValue;
	}

	public String getClosingDate() {
		String returnValue = "";
		try {
			returnValue = response.get(CLOSING_DATE).toString();
		} catch (Exception e) {
			returnValue = "AccountInfo.getClosingDate() error";
			System.err.println("AccountInfo.getClosingDate(): JSON Response not properly formatted " + this.response);
		}
		return returnValue;
	}

	public String getCountry() {
		String returnValue = "";
		try {
			returnValue = response.get(COUNTRY).toString();
		} catch (Exception e) {
			returnValue = "AccountInfo.getCountry() error";
			System.err.println("AccountInfo.getCountry(): JSON Response not properly formatted " + this.response);
		}
		return returnValue;
	}

	/**
	 * If this key holds a nested object or array, toString returns its compact JSON text. The
	 * caller must parse that text again with org.json to reach the inner fields.
	 */
	public String getCreditBalanceDetails() {
		String returnValue = "";
		try {
			returnValue = response.get(CREDIT_BALANCE_DETAILS).toString();
		} catch (Exception e) {
			returnValue = "AccountInfo.getCreditBalanceDetails() error";
			System.err.println("AccountInfo.getCreditBalanceDetails(): JSON Response not properly formatted " + this.response);
		}
		return returnValue;
	}

	public String getCurrentDate() {
		String returnValue = "";
		try {
			returnValue = response.get(CURRENT_DATE).toString();
		} catch (Exception e) {
			returnValue = "AccountInfo.getCurrentDate() error";
			System.err.println("AccountInfo.getCurrentDate(): JSON Response not properly formatted " + this.response);
		}
		return returnValue;
	}

	/**
	 * For an array value such as [{"a":1},{"b":2}] the result is that array's JSON text, and new
	 * JSONArray(result) recovers it. The marker string would fail that parse with a JSONException,
	 * so check for the marker first.
	 */
	public String getCurrentOptionalServices() {
		String returnValue = "";
		try {
			returnValue = response.get(CURRENT_OPTIONAL_SERVICES).toString();
		} catch (Exception e) {
			returnValue = "AccountInfo.getCurrentOptionalServices() error";
			System.err.println("AccountInfo.getCurrentOptionalServices(): JSON Response not properly formatted " + this.response);
		}
		return returnValue;
	}

	/**
	 * No sum is computed here: the total is read as given in the response. It is not derived from
	 * the items returned by getCurrentOptionalServices.
	 */
	public String getCurrentOptionalServicesTotal() {
		String returnValue = "";
		try {
			returnValue = response.get(CURRENT_OPTIONAL_SERVICES_TOTAL).toString();
		} catch (Exception e) {
			returnValue = "AccountInfo.getCurrentOptionalServicesTotal() error";
			System.err.println("AccountInfo.getCurrentOptionalServicesTotal(): JSON Response not properly formatted " + this.response);
		}
		return returnValue;
	}

	public String getCurrentStandardServices() {
		String returnValue = "";
		try {
			returnValue = response.get(CURRENT_STANDARD_SERVICES).toString();
		} catch (Exception e) {
			returnValue = "AccountInfo.getCurrentStandardServices() error";
			System.err.println("AccountInfo.getCurrentStandardServices(): JSON Response not properly formatted " + this.response);
		}
		return returnValue;
	}

	public String getCurrentStandardServicesTotal() {
		String returnValue = "";
		try {
			returnValue = response.get(CURRENT_STANDARD_SERVICES_TOTAL).toString();
		} catch (Exception e) {
			returnValue = "AccountInfo.getCurrentStandardServicesTotal() error";
			System.err.println("AccountInfo.getCurrentStandardServicesTotal(): JSON Response not properly formatted " + this.response);
		}
		return returnValue;
	}

	public String getDateOfBirth() {
		String returnValue = "";
		try {
			returnValue = response.get(DATE_OF_BIRTH).toString();
		} catch (Exception e) {
			returnValue = "AccountInfo.getDateOfBirth() error";
			System.err.println("AccountInfo.getDateOfBirth(): JSON Response not properly formatted " + this.response);
		}
		return returnValue;
	}

	public String getDiscountTotal() {
		String returnValue = "";
		try {
			returnValue = response.get(DISCOUNT_TOTAL).toString();
		} catch (Exception e) {
			returnValue = "AccountInfo.getDiscountTotal() error";
			System.err.println("AccountInfo.getDiscountTotal(): JSON Response not properly formatted " + this.response);
		}
		return returnValue;
	}

	public String getEmail() {
		String returnValue = "";
		try {
			returnValue = response.get(EMAIL).toString();
		} catch (Exception e) {
			returnValue = "AccountInfo.getEmail() error";
			System.err.println("AccountInfo.getEmail(): JSON Response not properly formatted " + this.response);
		}
		return returnValue;
	}

	public String getEmployerName() {
		String returnValue = "";
		try {
			returnValue = response.get(EMPLOYER_NAME).toString();
		} catch (Exception e) {
			returnValue = "AccountInfo.getEmployerName() error";
			System.err.println("AccountInfo.getEmployerName(): JSON Response not properly formatted " + this.response);
		}
		return returnValue;
	}

	public String getExpiryDate() {
		String returnValue = "";
		try {
			returnValue = response.get(EXPIRY_DATE).toString();
		} catch (Exception e) {
			returnValue = "AccountInfo.getExpiryDate() error";
			System.err.println("AccountInfo.getExpiryDate(): JSON Response not properly formatted " + this.response);
		}
		return returnValue;
	}

	/**
	 * When the key is absent this returns the marker, not an empty string. A caller that displays
	 * the result directly would show the marker text.
	 */
	public String getFailLoginMsg() {
		String returnValue = "";
		try {
			returnValue = response.get(FAIL_LOGIN_MSG).toString();
		} catch (Exception e) {
			returnValue = "AccountInfo.getFailLoginMsg() error";
			System.err.println("AccountInfo.getFailLoginMsg(): JSON Response not properly formatted " + this.response);
		}
		return returnValue;
	}

	public String getFaxNumber() {
		String returnValue = "";
		try {
			returnValue = response.get(FAX_NUMBER).toString();
		} catch (Exception e) {
			returnValue = "AccountInfo.getFaxNumber() error";
			System.err.println("AccountInfo.getFaxNumber(): JSON Response not properly formatted " + this.response);
		}
		return returnValue;
	}

	/**
	 * A numeric count comes back as text, for example a stored 30 returns "30". Integer.parseInt
	 * on the marker would throw NumberFormatException, so callers converting the value must guard
	 * for it.
	 */
	public String getFreeMinutes() {
		String returnValue = "";
		try {
			returnValue = response.get(FREE_MINUTES).toString();
		} catch (Exception e) {
			returnValue = "AccountInfo.getFreeMinutes() error";
			System.err.println("AccountInfo.getFreeMinutes(): JSON Response not properly formatted " + this.response);
		}
		return returnValue;
	}

	public String getFreeNumbers() {
		String returnValue = "";
		try {
			returnValue = response.get(FREE_NUMBERS).toString();
		} catch (Exception e) {
			returnValue = "AccountInfo.getFreeNumbers() error";
			System.err.println("AccountInfo.getFreeNumbers(): JSON Response not properly formatted " + this.response);
		}
		return returnValue;
	}

	public String getGender() {
		String returnValue = "";
		try {
			returnValue = response.get(GENDER).toString();
		} catch (Exception e) {
			returnValue = "AccountInfo.getGender() error";
			System.err.println("AccountInfo.getGender(): JSON Response not properly formatted " + this.response);
		}
		return returnValue;
	}

	public String getGreetingName() {
		String returnValue = "";
		try {
			returnValue = response.get(GREETING_NAME).toString();
		} catch (Exception e) {
			returnValue = "AccountInfo.getGreetingName() error";
			System.err.println("AccountInfo.getGreetingName(): JSON Response not properly formatted " + this.response);
		}
		return returnValue;
	}

	/**
	 * Returns the list as one JSON text, not as a Java collection. Contrast
	 * getRegisteredPhoneNumbers, which converts its array element by element.
	 */
	public String getInvoiceList() {
		String returnValue = "";
		try {
			returnValue = response.get(INVOICE_LIST).toString();
		} catch (Exception e) {
			returnValue = "AccountInfo.getInvoiceList() error";
			System.err.println("AccountInfo.getInvoiceList(): JSON Response not properly formatted " + this.response);
		}
		return returnValue;
	}

	public String getLastInvoiceAmount() {
		String returnValue = "";
		try {
			returnValue = response.get(LAST_INVOICE_AMOUNT).toString();
		} catch (Exception e) {
			returnValue = "AccountInfo.getLastInvoiceAmount() error";
			System.err.println("AccountInfo.getLastInvoiceAmount(): JSON Response not properly formatted " + this.response);
		}
		return returnValue;
	}

	public String getLastInvoiceMonth() {
		String returnValue = "";
		try {
			returnValue = response.get(LAST_INVOICE_MONTH).toString();
		} catch (Exception e) {
			returnValue = "AccountInfo.getLastInvoiceMonth() error";
			System.err.println("AccountInfo.getLastInvoiceMonth(): JSON Response not properly formatted " + this.response);
		}
		return returnValue;
	}

	/**
	 * A JSON boolean comes back as the text "true" or "false". Compare getMigrated, which returns
	 * a primitive boolean and turns every failure into false.
	 */
	public String getLoggedIn() {
		String returnValue = "";
		try {
			returnValue = response.get(LOGGED_IN).toString();
		} catch (Exception e) {
			returnValue = "AccountInfo.getLoggedIn() error";
			System.err.println("AccountInfo.getLoggedIn(): JSON Response not properly formatted " + this.response);
		}
		return returnValue;
	}

	public String getLogoutMessage() {
		String returnValue = "";
		try {
			returnValue = response.get(LOGOUT_MESSAGE).toString();
		} catch (Exception e) {
			returnValue = "AccountInfo.getLogoutMessage() error";
			System.err.println("AccountInfo.getLogoutMessage(): JSON Response not properly formatted " + this.response);
		}
		return returnValue;
	}

	/**
	 * optString returns an empty string for a missing key instead of throwing. So here a missing
	 * key gives "", and the marker appears only when response is null.
	 */
	public String getMonthlySubscription() {
		String returnValue = "";
		try {
			returnValue = response.optString(MONTHLY_SUBSCRIPTION);
		} catch (Exception e) {
			returnValue = "AccountInfo.getMonthlySubscription() error";
			System.err.println("AccountInfo.getMonthlySubscription(): JSON Response not properly formatted " + this.response);
		}
		return returnValue;
	}

	public String getName() {
		String returnValue = "";
		try {
			returnValue = response.get(NAME).toString();
		} catch (Exception e) {
			returnValue = "AccountInfo.getName() error";
			System.err.println("AccountInfo.getName(): JSON Response not properly formatted " + this.response);
		}
		return returnValue;
	}

	public String getPackages() {
		String returnValue = "";
		try {
			returnValue = response.get(PACKAGES).toString();
		} catch (Exception e) {
			returnValue = "AccountInfo.getPackages() error";
			System.err.println("AccountInfo.getPackages(): JSON Response not properly formatted " + this.response);
		}
		return returnValue;
	}

	public String getPassword() {
		String returnValue = "";
		try {
			returnValue = response.get(PASSWORD).toString();
		} catch (Exception e) {
			returnValue = "AccountInfo.getPassword() error";
			System.err.println("AccountInfo.getPassword(): JSON Response not properly formatted " + this.response);
		}
		return returnValue;
	}

	public String getPhone() {
		String returnValue = "";
		try {
			returnValue = response.get(PHONE).toString();
		} catch (Exception e) {
			returnValue = "AccountInfo.getPhone() error";
			System.err.println("AccountInfo.getPhone(): JSON Response not properly formatted " + this.response);
		}
		return returnValue;
	}

	/**
	 * Unlike its neighbours, failure here returns an empty string. A missing key and a stored
	 * empty string therefore look the same to the caller; only the standard-error line tells them
	 * apart.
	 */
	public String getPhoneNumberType() {
		String returnValue = "";
		try {
			returnValue = response.get(PHONE_NUMBER_TYPE).toString();
		} catch (Exception e) {
			returnValue = "";
			System.err.println("AccountInfo.getPhoneNumberType(): JSON Response not properly formatted " + this.response);
		}
		return returnValue;
	}

	/**
	 * Uses optString like getMonthlySubscription, so a missing key yields an empty string. The
	 * marker is reached only through a null response.
	 */
	public String getPlanDescription() {
		String returnValue = "";
		try {
			returnValue = response.optString(PLAN_DESCRIPTION);
		} catch (Exception e) {
			returnValue = "AccountInfo.getPlanDescription() error";
			System.err.println("AccountInfo.getPlanDescription(): JSON Response not properly formatted " + this.response);
		}
		return returnValue;
	}

	public String getPrincipalPhoneNumber() {
		String returnValue = "";
		try {
			returnValue = response.get(PRINCIPAL_PHONE_NUMBER).toString();
		} catch (Exception e) {
			returnValue = "AccountInfo.getPrincipalPhoneNumber() error";
			System.err.println("AccountInfo.getPrincipalPhoneNumber(): JSON Response not properly formatted " + this.response);
		}
		return returnValue;
	}

	
	/**
	 * Builds a new list on every call. A missing key or a non-array value makes optJSONArray
	 * return null, the length call then throws a NullPointerException, and the outer catch returns
	 * an empty list. An empty result can therefore mean an empty array or no usable array at all.
	 */
	public ArrayList<String> getRegisteredPhoneNumbers() {
		JSONArray jsonPhoneNumberList;
		ArrayList<String> ret;
		try {
			ret = new ArrayList<String>();
			// Declared outside the loop, so the add below runs once for every index whether or not
			// getString succeeded. The returned list's size always equals the array's length.
			String s=null;
			jsonPhoneNumberList = response.optJSONArray(REGISTERED_PHONE_NUMBERS);
			for (int i=0; i<jsonPhoneNumberList.length(); i++) {
				try {
					s = jsonPhoneNumberList.getString(i);
				} catch (JSONException e) {
					// The inner catch logs only the failing index and its stack trace, then lets
					// the loop continue to the remaining elements rather than abandoning the whole
					// list.
					System.err.println("AccountInfo.getRegisteredPhoneNumbers() - couldn't parse jsonPhoneNumberList: " + Integer.toString(i));
					e.printStackTrace();
				}
				ret.add(s);
			}

		} catch (Exception e) {
			System.err.println("AccountInfo.getRegisteredPhoneNumbers(): JSON Response not properly formatted " + this.response);
			// Reached through a null response or a missing or non-array key, both of which surface
			// as a NullPointerException at the optJSONArray or length call above.
			ret = new ArrayList<String>();
		}
		return ret;
	}

	public String getStatements() {
		String returnValue = "";
		try {
			returnValue = response.get(STATEMENTS).toString();
		} catch (Exception e) {
			returnValue = "AccountInfo.getStatements() error";
			System.err.println("AccountInfo.getStatements(): JSON Response not properly formatted " + this.response);
		}
		return returnValue;
	}

	/**
	 * An array value here comes back as one JSON text, not split into a list. Callers needing
	 * elements must parse it with new JSONArray.
	 */
	public String getSubscriberBans() {
		String returnValue = "";
		try {
			returnValue = response.get(SUBSCRIBER_BANS).toString();
		} catch (Exception e) {
			returnValue = "AccountInfo.getSubscriberBans() error";
			System.err.println("AccountInfo.getSubscriberBans(): JSON Response not properly formatted " + this.response);
		}
		return returnValue;
	}

	public String getSubscriberType() {
		String returnValue = "";
		try {
			returnValue = response.get(SUBSCRIBER_TYPE).toString();
		} catch (Exception e) {
			returnValue = "AccountInfo.getSubscriberType() error";
			System.err.println("AccountInfo.getSubscriberType(): JSON Response not properly formatted " + this.response);
		}
		return returnValue;
	}

	public String getTarriff() {
		String returnValue = "";
		try {
			returnValue = response.get(TARRIFF).toString();
		} catch (Exception e) {
			returnValue = "AccountInfo.getTarriff() error";
			System.err.println("AccountInfo.getTarriff(): JSON Response not properly formatted " + this.response);
		}
		return returnValue;
	}

	/**
	 * Returns the token as stored. A missing token yields the marker, which is not empty, so a
	 * check such as isEmpty() would not detect the failure.
	 */
	public String getToken() {
		String returnValue = "";
		try {
			returnValue = response.get(TOKEN).toString();
		} catch (Exception e) {
			returnValue = "AccountInfo.getToken() error";
			System.err.println("AccountInfo.getToken(): JSON Response not properly formatted " + this.response);
		}
		return returnValue;
	}

	public String getTopUpStatus() {
		String returnValue = "";
		try {
			returnValue = response.get(TOP_UP_STATUS).toString();
		} catch (Exception e) {
			returnValue = "AccountInfo.getTopUpStatus() error";
			System.err.println("AccountInfo.getTopUpStatus(): JSON Response not properly formatted " + this.response);
		}
		return returnValue;
	}

	public String getTotalToPay() {
		String returnValue = "";
		try {
			returnValue = response.get(TOTAL_TO_PAY).toString();
		} catch (Exception e) {
			returnValue = "AccountInfo.getTotalToPay() error";
			System.err.println("AccountInfo.getTotalToPay(): JSON Response not properly formatted " + this.response);
		}
		return returnValue;
	}

	public String getType() {
		String returnValue = "";
		try {
			returnValue = response.get(TYPE).toString();
		} catch (Exception e) {
			returnValue = "AccountInfo.getType() error";
			System.err.println("AccountInfo.getType(): JSON Response not properly formatted " + this.response);
		}
		return returnValue;
	}

	public String getUsageSummary() {
		String returnValue = "";
		try {
			returnValue = response.get(USAGE_SUMMARY).toString();
		} catch (Exception e) {
			returnValue = "AccountInfo.getUsageSummary() error";
			System.err.println("AccountInfo.getUsageSummary(): JSON Response not properly formatted " + this.response);
		}
		return returnValue;
	}

	/**
	 * To wrap a nested object in its own AccountInfo, the returned text can be passed to the
	 * String constructor. The marker would fail that parse and leave the new wrapper with a null
	 * response.
	 */
	public String getUserAccounts() {
		String returnValue = "";
		try {
			returnValue = response.get(USER_ACCOUNTS).toString();
		} catch (Exception e) {
			returnValue = "AccountInfo.getUserAccounts() error";
			System.err.println("AccountInfo.getUserAccounts(): JSON Response not properly formatted " + this.response);
		}
		return returnValue;
	}

	/**
	 * Same pattern as getUserAccounts. A nested object returns its compact JSON text, which the
	 * String constructor of this class can parse back into a wrapper.
	 */
	public String getUserData() {
		String returnValue = "";
		try {
			returnValue = response.get(USER_DATA).toString();
		} catch (Exception e) {
			returnValue = "AccountInfo.getUserData() error";
			System.err.println("AccountInfo.getUserData(): JSON Response not properly formatted " + this.response);
		}
		return returnValue;
	}

	/**
	 * Returns the stored username text or the marker. A stored number would also come back as its
	 * decimal text, since toString is applied to any value type.
	 */
	public String getUsername() {
		String returnValue = "";
		try {
			returnValue = response.get(USERNAME).toString();
		} catch (Exception e) {
			returnValue = "AccountInfo.getUsername() error";
			System.err.println("AccountInfo.getUsername(): JSON Response not properly formatted " + this.response);
		}
		return returnValue;
	}

	/**
	 * Comes back as text such as "true", so a caller wanting a boolean must compare strings. The
	 * marker compares unequal to "true" under equals, so a failure reads the same as a non-true
	 * value.
	 */
	public String getValid() {
		String returnValue = "";
		try {
			returnValue = response.get(VALID).toString();
		} catch (Exception e) {
			returnValue = "AccountInfo.getValid() error";
			System.err.println("AccountInfo.getValid(): JSON Response not properly formatted " + this.response);
		}
		return returnValue;
	}
	
	@Override
	public String toString() {
		// Returns the stored JSON as compact text, which the String constructor can parse back
		// into an equal object; a null response gives "null".
		return String.valueOf(this.response);
	}
	
	/**
	 * getBoolean accepts a JSON boolean, or the strings "true" and "false" in any case, and throws
	 * on anything else. The catch turns that, a missing key and a null response all into false, so
	 * false does not prove the key was present.
	 */
	public boolean getMigrated() {
		boolean ret = false;
		try {
			ret = response.getBoolean(MIGRATED);
		} catch (Exception e) {
			ret = false;
			System.err.println("AccountInfo.getMigrated(): JSON Response not properly formatted " + this.response);
		}
		return ret;
	}

}
