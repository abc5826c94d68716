/*
 * Talks to an HTTP account-portal API and keeps the parsed replies in static fields that the rest
 * of the app reads. Each public method builds a relative path or a URL-encoded form body and sends
 * it through the inner HTTPGetRequest or HTTPPostRequest helper. The list of response lines that
 * comes back goes to a parser class, and the result is often cached in a field such as ACCOUNT,
 * INVOICE or CREDIT. Both helpers store the JSESSIONID cookie through saveCookies and send it back
 * through setCookies, so calls that need a session only work after a login has stored that cookie.
 * Most network failures are caught and logged and produce an empty line list, which callers turn
 * into an empty parsed object or null.
 */
package com.callarix.comm;

import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.X509TrustManager;

import org.json.JSONArray;

public class ServerCommands {

    /**
     * When true, the request methods print each URL, and the helpers print every response line, to
     * stderr through debug and getStringBody.
     */
    public static boolean SERVER_DEBUG = true;
    /**
     * The consts used by this class.
     */
    public static final String TAG = "ServerCommands";

    /**
     * Read once when the class loads, from the callarix.host system property, with a built-in
     * default. It must end with a slash, because server appends data/v1 straight after it.
     */
    public static final String HOST = System.getProperty("callarix.host", "https://portal.example/");
    /**
     * Base for every relative path. getRequest_h and postRequest_h prepend it, so callers pass
     * paths that start with a slash.
     */
    public static final String server = HOST + "data/v1";

    public static final String TRACKER_URL_APPEND = "?utm_source=ANDROID&utm_medium=MobileApp&utm_campaign=";

    public static final String URL_GET_CAPTCHA = "http://captcha.example/data/v1/getcaptcha?format=jpg&asimage=true";
    public static final String URL_TERMS_AND_CONDITIONS = "http://www.carrier.example/avisos-legales/app/";

    public static String URL_MOVISTAR_WEBSITE_LINKNAME = "http://carrier.example/m/";
    public static String URL_MOVISTAR_WEBSITE_UTM_CAMPAIGN = "Carrier website";
    /**
     * These composite links are built once, in declaration order, when the class is initialised.
     * Assigning a new LINKNAME or UTM_CAMPAIGN value later does not change the composite string.
     */
    public static String URL_MOVISTAR_WEBSITE = URL_MOVISTAR_WEBSITE_LINKNAME + TRACKER_URL_APPEND + URL_MOVISTAR_WEBSITE_UTM_CAMPAIGN;

    public static String URL_SUPPORT_AND_EQUIPMENT_LINKNAME = "http://manuals.carrier.example/m/";
    public static String URL_MOVISTAR_SUPPORT_UTM_CAMPAIGN = "Support and Equipment Manuals";
    public static String URL_SUPPORT_AND_EQUIPMENT = URL_SUPPORT_AND_EQUIPMENT_LINKNAME + TRACKER_URL_APPEND + URL_MOVISTAR_SUPPORT_UTM_CAMPAIGN;

    public static String URL_MOVISTAR_FORUMS_LINKNAME = "http://community.carrier.example/";
    public static String URL_MOVISTAR_FORUMS_UTM_CAMPAIGN = "Carrier forums";
    public static String URL_MOVISTAR_FORUMS = URL_MOVISTAR_FORUMS_LINKNAME + TRACKER_URL_APPEND + URL_MOVISTAR_FORUMS_UTM_CAMPAIGN;

    public static String LOGIN_MESSAGE = null;

    /**
     * Caches of the latest parsed replies. The matching fetch methods overwrite them, mostly only
     * when no exception occurs, and cleanup sets most of them back to null.
     */
    public static Login LOGIN = null;
    public static Register REGISTER = null;
    public static Account ACCOUNT = null;
    public static Usage USAGE = null;
    public static Usage USAGE_MONTH = null;
    public static UserInfo USER_INFO = null;
    public static Credit CREDIT = null;
    public static FreeNumbers FREE_NUMBERS = null;
    public static Invoice INVOICE = null;
    public static Topup2 TOPUP2 = null;
    public static Topup TOPUP = null;
    public static ResetPassword RESET_PASSWORD = null;
    public static Promotion PROMOTION = null;
    public static List<PdfList> PDF_LIST = null;
    public static PlanServiceList PLAN_SERVICES = null;
    public static PaymentHistory PAYMENT_HISTORY = null;

    // Session cookie ("JSESSIONID=...") sent with every request
    public static String sessionid = null;

    /**
     * Created eagerly, so the constructor's keep-alive setting runs as soon as the class loads.
     */
    private static final ServerCommands instance = new ServerCommands();

    /**
     * Both values are in milliseconds and are applied to every connection by the two helpers:
     * 180000 to connect and 600000 to read.
     */
    public static int CONNECTION_TIMEOUT = 60 * 3 * 1000; // 180 segundos
    public static int READ_TIMEOUT = 60 * 10 * 1000; // 600 segundos
    public static final int API_TIMEOUT_SECONDS = 60 * 3; //180 seconds
    private static final String SESSION_ID = "JSESSIONID";

    /**
     * Overwritten by most request methods with the URL they are about to call, so it only ever
     * holds the most recent one.
     */
    public static String SERVER_URL = "";

    /**
     * Returns a singleton instance of this class.
     *
     * @return the instance
     */
    public static ServerCommands getInstance() {
        return instance;
    }

    private ServerCommands() {
        // Sets the JVM-wide http.keepAlive property, so HttpURLConnection does not reuse
        // connections for any caller in the process.
        System.setProperty("http.keepAlive", "false");
    }

    public void debug(String url, String params) {
        System.err.println("url    : " + url);
        System.err.println("params : " + params);
    }

    public static String phoneNumberType() {
        // Returns null when no account has been fetched yet. It assumes ACCOUNT.getAccount() is
        // non-null once ACCOUNT is set.
        return (ACCOUNT == null ? null : ACCOUNT.getAccount().getPhoneNumberType());
    }

    /**
     * Never returns null. Any missing level (ACCOUNT, its AccountInfo, or an empty callDetails
     * array) yields an empty list.
     */
    public static List<CallDetailItem> getCallDetailsItems() {
        List<CallDetailItem> itens = new ArrayList<CallDetailItem>();

        if (ACCOUNT != null) {
            AccountInfo accInfo = ACCOUNT.getAccount();

            if (accInfo != null) {
                JSONArray accDetailsArr = accInfo.getCallDetails();

                if (accDetailsArr != null && accDetailsArr.length() > 0) {
                    for (int i = 0; i < accDetailsArr.length(); i++) {
                        // Each callDetails entry must itself be an array of the form [description,
                        // value]. Entries that are not arrays are skipped, and missing positions
                        // come out as "" through optString. Example: [["Local","1.20"],"x"] gives
                        // one item with description Local and value 1.20.
                        JSONArray jsonArrayTemp = accDetailsArr.optJSONArray(i);
                        if (jsonArrayTemp != null) {
                            CallDetailItem tempCallItem = new CallDetailItem()
                                    .setDescription(jsonArrayTemp.optString(0))
                                    .setValue(jsonArrayTemp.optString(1));
                            itens.add(tempCallItem);
                        }
                    }
                    return itens;
                } else {
                    return itens;
                }
            } else {
                return itens;
            }
        } else {
            return itens;
        }
    }

    /**
     * Reads the INVOICE cache filled by invoice(). It returns null rather than an empty list when
     * INVOICE or its inner container is missing, so callers must check for null.
     */
    public List<InvoiceItem> getInvoiceItens() {
        List<InvoiceItem> itens = new ArrayList<InvoiceItem>();

        if (INVOICE != null) {
            InvoiceInner invoiceCtnr = INVOICE.getInvoiceInner();

            if (invoiceCtnr != null) {
                itens = invoiceCtnr.getInvoiceList();
            } else {
                return null;
            }
        } else {
            return null;
        }
        return itens;
    }

    /**
     * POSTs the invoice URL as a form field encoded as ISO-8859-1. Any failure, including a parser
     * error, is logged and the method returns null.
     */
    public PdfList getPdfList(String urlInvoice) {
        String pdfListString = "/pdflist/";
        PdfList pdf = null;

        try {
            SERVER_URL = server + pdfListString;

            URL url = new URL(SERVER_URL);
            StringBuffer urlParams = new StringBuffer();
            urlParams.append("url=").append(URLEncoder.encode(urlInvoice, "ISO-8859-1"));

            ArrayList<String> res = new ArrayList<String>();
            res = new HTTPPostRequest().sendRequest(url, urlParams.toString());
            pdf = new PdfList(res);

        } catch (Exception e1) {
            Log.e("ServerCommands.pdflist()", e1.toString());
        }

        return pdf;
    }

    /**
     * Issues one GET per cached invoice item and parses each reply into its own PdfList, in the
     * order the invoice list gives.
     */
    public List<PdfList> getPdfList() {
        List<PdfList> pdf = new ArrayList<PdfList>();
        String pdfListString = "/pdflist/";

        try {
            // If getInvoiceItens returns null, the for-each throws NullPointerException. The catch
            // below logs it and the method returns the empty list.
            for (InvoiceItem i: getInvoiceItens()) {
                ArrayList<String> res = new ArrayList<String>();

                // The invoice link is appended to the query string without URL encoding.
                res = getRequest_h(pdfListString + "?url=" + i.getLink());

                Log.d(TAG, "PDF LIST Response: " + res);

                pdf.add(new PdfList(res));
            }
        } catch (Exception e1) {
            Log.e("ServerCommands.pdflist()", e1.toString());
        }

        return pdf;
    }

    /**
     * Returns null when the request or parsing throws. An empty response still goes to PlanList
     * and yields whatever getPlanItens gives for it.
     */
    public List<PlanItem> getPlanList() {
        String planListString = "/getplans";
        List<PlanItem> plan = null;
        ArrayList<String> res = new ArrayList<String>();
        SERVER_URL = server + planListString;
        Log.d("__URL PLAN LIST ", SERVER_URL);
        try {
            res = getRequest_h(planListString);
            PlanList parser = new PlanList(res);

            if (parser != null) {
                plan = parser.getPlanItens();
            }

            Log.d(TAG, "PLAN LIST Response: " + res);
        } catch (Exception e1) {
            Log.e("ServerCommands.planlist()", e1.toString());
        }
        return plan;
    }

    /**
     * On success the result is also cached in PLAN_SERVICES. On an exception the method returns a
     * PlanServiceList built from null, and the cache is left unchanged.
     */
    public PlanServiceList getPlanServices() {
        String planServicesString = "/getsvcs";
        PlanServiceList planServices = null;
        ArrayList<String> res = new ArrayList<String>();
        SERVER_URL = planServicesString;
        Log.d("__URL PLAN SERVICES LIST ", SERVER_URL);
        try {
            res = getRequest_h(planServicesString);
            planServices = new PlanServiceList(res);

            if (planServices != null) {
                PLAN_SERVICES = planServices;
            }

            Log.d(TAG, "PLAN SERVICE LIST Response: " + res);
        } catch (Exception e1) {
            Log.e("ServerCommands.planlist()", e1.toString());
            planServices = new PlanServiceList(null);
        }
        return planServices;
    }

    /**
     * Not cached. An exception gives an AccountLineList built from null, never a null return.
     */
    public AccountLineList getAccountLines() {
        String accountLinesString = "/getlines";
        AccountLineList accountLines = null;
        ArrayList<String> res = new ArrayList<String>();
        Log.d("__URL ACCOUNT LINES LIST ", accountLinesString);
        try {
            res = getRequest_h(accountLinesString);
            accountLines = new AccountLineList(res);
        } catch (Exception e1) {
            Log.e("ServerCommands.accountLines()", e1.toString());
            accountLines = new AccountLineList(null);
        }
        return accountLines;
    }

    /**
     * Fills the three %s slots with args in order: phone, auth, type. The values are not
     * URL-encoded. Example: ("600","k","m") gives server + "/downloadpdf?phone=600&auth=k&type=m".
     * Fewer than three args makes String.format throw MissingFormatArgumentException.
     */
    public String getDownloadPdfUrl(String... args) {
        String downloadPdfString = "/downloadpdf?phone=%s&auth=%s&type=%s";
        StringBuilder sbt = new StringBuilder();
        sbt.append(server);
        sbt.append(String.format(downloadPdfString, args));

        return sbt.toString();
    }

    /**
     * Drops the session cookie and the per-user caches. PROMOTION, PAYMENT_HISTORY, PLAN_SERVICES,
     * PDF_LIST and LOGIN_MESSAGE keep their values.
     */
    public void cleanup() {
        sessionid = null;

        LOGIN = null;
        ACCOUNT = null;
        USER_INFO = null;
        REGISTER = null;
        USAGE = null;
        USAGE_MONTH = null;
        CREDIT = null;
        FREE_NUMBERS = null;
        INVOICE = null;
        TOPUP2 = null;
        TOPUP = null;
        RESET_PASSWORD = null;
    }

    public ArrayList<String> logout() {
        String urlString = "/logout/";

        if (SERVER_DEBUG) {
            debug(server + urlString, null);
        }
        return null;
    }

    /**
     * Builds a form body with the comment first and then one add[] field per service. Example:
     * comment "hi" and services A, B give "comment=hi&add[]=A&add[]=B". The count check stops a
     * trailing "&" after the last item. An empty list leaves "comment=hi&".
     */
    public ResponseParser activatePlanServices(List<PlanServiceItem> itens, String comments) {
        String urlString = "/editsvcs/";
        SERVER_URL = server + urlString;
        StringBuilder params = new StringBuilder();
        URL url = null;

        try {
            int count = 0;
            params.append("comment=").append(URLEncoder.encode(comments, "ISO-8859-1")).append("&");
            for (PlanServiceItem item : itens) {
                count++;
                params.append("add[]=").append(URLEncoder.encode(item.getName(), "ISO-8859-1"));
                if (count < itens.size()) params.append("&");
            }
            url = new URL(SERVER_URL);
            Log.d("ADD SERVICE URL", SERVER_URL);
            Log.d("ADD SERVICE PARAMS", params.toString());
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        ArrayList<String> res = new ArrayList<String>();
        // If building the URL failed, url is null. sendRequest then catches the resulting
        // exception and returns an empty list, so ResponseParser always gets a list.
        res = new HTTPPostRequest().sendRequest(url, params.toString());
        ResponseParser response = new ResponseParser(res);

        return response;
    }

    /**
     * loc, docid and doctype must not be null: equals on null throws NullPointerException, which
     * neither catch handles, so it reaches the caller. An empty string leaves that field out.
     * Example: type "mobile", loc "", number "600", doctype "", docid "", main line true gives
     * "type=mobile&number=600&primary=true".
     */
    public AccountLineList addLineToAccount(String type, String loc, String number, boolean isMainLine, String docid, String doctype) {
        String urlString = "/addline/";
        SERVER_URL = server + urlString;
        StringBuilder params = new StringBuilder();
        URL url = null;

        try {
            params.append("type=").append(URLEncoder.encode(type, "ISO-8859-1")).append("&");
            if (!loc.equals("")) {
                params.append("loc=").append(URLEncoder.encode(loc, "ISO-8859-1")).append("&");
            }
            params.append("number=").append(URLEncoder.encode(number, "ISO-8859-1"));

            if(!doctype.equals("")){
                params.append("&doctype=").append(URLEncoder.encode(doctype, "ISO-8859-1"));
            }
            if(!docid.equals("")){
            	params.append("&docid=").append(URLEncoder.encode(docid, "ISO-8859-1")).append("&");
            }
            if (isMainLine) {
                params.append("&").append("primary=").append(URLEncoder.encode("true", "ISO-8859-1"));
            }
            url = new URL(SERVER_URL);
            Log.d("ADD ACCOUNT LINE URL", SERVER_URL);
            Log.d("ADD ACCOUNT LINE PARAMS", params.toString());

        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        ArrayList<String> res = new ArrayList<String>();
        res = new HTTPPostRequest().sendRequest(url, params.toString());

        return new AccountLineList(res);
    }

    /**
     * Sends only the number to be removed. The server's reply is parsed as the updated
     * AccountLineList.
     */
    public AccountLineList removeAccountLine(String number) {
        String urlString = "/rmline/";
        SERVER_URL = server + urlString;
        StringBuilder params = new StringBuilder();
        URL url = null;

        try {
            params.append("number=").append(URLEncoder.encode(number, "ISO-8859-1"));
            url = new URL(SERVER_URL);
            Log.d("REMOVE ACCOUNT LINE URL", SERVER_URL);
            Log.d("REMOVE ACCOUNT LINE PARAMS", params.toString());

        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        ArrayList<String> res = new ArrayList<String>();
        res = new HTTPPostRequest().sendRequest(url, params.toString());

        return new AccountLineList(res);
    }

    /**
     * Posts a single pin field. The reply goes straight into a ResponseParser and is not cached.
     */
    public ResponseParser submitPin(String pin) {
        String urlString = "/submitpin";
        SERVER_URL = server + urlString;
        StringBuilder params = new StringBuilder();
        URL url = null;

        try {
            params.append("pin=").append(URLEncoder.encode(pin, "ISO-8859-1"));
            url = new URL(SERVER_URL);
            Log.d("SUBMIT PIN URL", SERVER_URL);

        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        ArrayList<String> res = new ArrayList<String>();
        res = new HTTPPostRequest().sendRequest(url, params.toString());

        return new ResponseParser(res);
    }

    /**
     * Uses the same endpoint as activatePlanServices, but with rm[] fields and no comment.
     * Example: services A, B give "rm[]=A&rm[]=B".
     */
    public ResponseParser deletePlanServices(List<PlanServiceItem> itens, String comments) {
        String urlString = "/editsvcs/";
        SERVER_URL = server + urlString;
        StringBuilder params = new StringBuilder();
        URL url = null;

        try {
            int count = 0;

            for (PlanServiceItem item : itens) {
                count++;
                params.append("rm[]=").append(URLEncoder.encode(item.getName(), "ISO-8859-1"));
                if (count < itens.size()) params.append("&");
            }
            url = new URL(SERVER_URL);
            Log.d("REMOVE SERVICE URL", SERVER_URL);
            Log.d("REMOVE SERVICE PARAMS", params.toString());

        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        ArrayList<String> res = new ArrayList<String>();
        res = new HTTPPostRequest().sendRequest(url, params.toString());
        ResponseParser response = new ResponseParser(res);

        return response;
    }

    /**
     * Not cached. Any failure, including a null email or captcha during encoding, returns a
     * ForgotName built from null.
     */
    public ForgotName forgotname(String email, String captcha) {
        ForgotName myObject;
        String urlString = "/forgotname/";
        String parameters = "";

        try {
            SERVER_URL = server + urlString;
            parameters += "email=" + URLEncoder.encode(email, "ISO-8859-1");
            parameters += "&captcha=" + URLEncoder.encode(captcha, "ISO-8859-1");

            URL url = new URL(SERVER_URL);

            if (SERVER_DEBUG) {
                debug(url.toString(), parameters);
            }
            ArrayList<String> res = new ArrayList<String>();
            res = new HTTPPostRequest().sendRequest(url, parameters);

            myObject = new ForgotName(res);
        } catch (Exception e) {
            Log.e("ServerCommands.login()", e.toString());
            myObject = new ForgotName(null);
        }

        return myObject;
    }

    public ResetPassword resetpassword(String username, String captcha) {
        ResetPassword myObject;
        String urlString = "/resetpassword/";
        String parameters = "";

        try {
            SERVER_URL = server + urlString;
            parameters += "username=" + URLEncoder.encode(username, "ISO-8859-1");
            parameters += "&captcha=" + URLEncoder.encode(captcha, "ISO-8859-1");

            URL url = new URL(SERVER_URL);

            if (SERVER_DEBUG) {
                debug(url.toString(), parameters);
            }
            ArrayList<String> res = new ArrayList<String>();
            res = new HTTPPostRequest().sendRequest(url, parameters);

            // The same object is cached and returned, so callers and RESET_PASSWORD share one
            // instance.
            RESET_PASSWORD = new ResetPassword(res);
            myObject = RESET_PASSWORD;
        } catch (Exception e) {
            Log.e("ServerCommands.resetpassword()", e.toString());
            myObject = new ResetPassword(null);
        }

        return myObject;
    }

    /**
     * debug is passed an empty string here, so the password values are not printed to stderr.
     */
    public SetNewPassword setnewpassword(String passtemp, String pass1, String pass2) {
        SetNewPassword myObject;
        String urlString = "/setnewpassword/";
        String parameters = "";

        try {
            SERVER_URL = server + urlString;

            parameters += "temppass=" + URLEncoder.encode(passtemp, "ISO-8859-1");
            parameters += "&password=" + URLEncoder.encode(pass1, "ISO-8859-1");
            parameters += "&password2=" + URLEncoder.encode(pass2, "ISO-8859-1");

            URL url = new URL(SERVER_URL);

            if (SERVER_DEBUG) {
                debug(url.toString(), "");
            }
            ArrayList<String> res = new ArrayList<String>();
            res = new HTTPPostRequest().sendRequest(url, parameters);

            myObject = new SetNewPassword(res);
        } catch (Exception e) {
            Log.e("ServerCommands.resetpassword()", e.toString());
            myObject = new SetNewPassword(null);
        }

        return myObject;
    }

    /**
     * The POST response carries the session cookie that later GET calls send. This call has to
     * succeed before account, usage, invoice and similar requests can reach session data.
     */
    public Login login(String phone, String passwd) {
        Login myObject;
        String urlString = "/login/";
        String parameters = "";
        try {
            SERVER_URL = server + urlString;

            Log.d("SERVER_URL", server);

            parameters += "username=" + URLEncoder.encode(phone, "ISO-8859-1");
            parameters += "&password=" + URLEncoder.encode(passwd, "ISO-8859-1");

            URL url = new URL(SERVER_URL);

            if (SERVER_DEBUG) {
                debug(url.toString(), "");
            }
            ArrayList<String> res = new ArrayList<String>();
            res = new HTTPPostRequest().sendRequest(url, parameters);

            // The same response lines are parsed twice, into the LOGIN cache and the ACCOUNT
            // cache. This happens only when the server sent at least one line.
            if (res.size() > 0) {
                LOGIN = new Login(res);
                ACCOUNT = new Account(res);
            }
            // The returned Login is a third, separate parse of res, not the cached LOGIN object.
            // An empty reply still produces a Login from the empty list.
            myObject = new Login(res);
        } catch (Exception e) {
            Log.e("ServerCommands.login()", e.toString());
            myObject = new Login(null);
        }

        return myObject;
    }

    /**
     * The result is cached in REGISTER and also returned. On an exception a Register built from
     * null is returned instead, and REGISTER keeps its old value.
     */
    public Register register(String firstname, String lastname, String email, String passwd, String passwd2) {
        Register myObject;
        String urlString = "/register/";
        String parameters = "";
        try {
            SERVER_URL = server + urlString;

            // Every field, including the first, is prefixed with "&", so the body starts with
            // "&firstname=".
            parameters += "&firstname=" + URLEncoder.encode(firstname, "ISO-8859-1");
            parameters += "&lastname=" + URLEncoder.encode(lastname, "ISO-8859-1");
            parameters += "&email=" + URLEncoder.encode(email, "ISO-8859-1");
            parameters += "&password=" + URLEncoder.encode(passwd, "ISO-8859-1");
            parameters += "&password2=" + URLEncoder.encode(passwd2, "ISO-8859-1");

            URL url = new URL(SERVER_URL);

            if (SERVER_DEBUG) {
                debug(url.toString(), "");
            }
            ArrayList<String> res = new ArrayList<String>();
            res = new HTTPPostRequest().sendRequest(url, parameters);
            Log.d("REGISTER RESPONSE", res.toString());
            REGISTER = new Register(res);
            myObject = REGISTER;
        } catch (Exception e) {
            Log.e("ServerCommands.login()", e.toString());
            myObject = new Register(null);
        }

        return myObject;
    }

    /**
     * Passing null selects the "/usage/" path, which asks for the default line.
     */
    public Usage usage() {
        return usage(null);
    }

    /**
     * phone is appended as is, without URL encoding. null gives "/usage/" and "600" gives
     * "/usage?phone=600".
     */
    public Usage usage(String phone) {
        String urlString = "/usage";
        String parameters = "";

        Usage usage;
        urlString += (phone == null ? "/" : "?phone=" + phone);

        try {
            SERVER_URL = server + urlString;
            if (SERVER_DEBUG) {
                debug(SERVER_URL, parameters);
            }
            ArrayList<String> res = new ArrayList<String>();
            // Goes through getRequest_h with the session cookie. A network failure there returns
            // an empty list rather than throwing, so it still reaches the Usage parser and
            // replaces USAGE.
            res = getRequest_h(urlString);

            usage = new Usage(res);
            USAGE = usage;
        } catch (Exception e) {
            Log.e("ServerCommands.usage()", e.toString());
            usage = new Usage(null);
        }

        return usage;
    }

    /**
     * The promotions reply is cached in PROMOTION. cleanup does not reset that field.
     */
    public Promotion getPromotions() {
        String urlString = "/promotions/";

        Promotion promotion;

        try {
            ArrayList<String> res = new ArrayList<String>();
            res = getRequest_h(urlString);

            Log.d(TAG, "Response: " + res);
            promotion = new Promotion(res);
            PROMOTION = promotion;
        } catch (Exception e) {
            Log.e("ServerCommands.usage()", e.toString());
            promotion = new Promotion(null);
        }

        return promotion;
    }

    /**
     * Caches the parsed payment history in PAYMENT_HISTORY. An exception returns a PaymentHistory
     * built from null and leaves the cache unchanged.
     */
    public PaymentHistory getPaymentHistory() {
        String urlString = "/pmthistory/";

        PaymentHistory ph;

        try {
            ArrayList<String> res = new ArrayList<String>();
            res = getRequest_h(urlString);

            Log.d(TAG, "Response: " + res);
            ph = new PaymentHistory(res);
            PAYMENT_HISTORY = ph;
        } catch (Exception e) {
            Log.e("ServerCommands.usage()", e.toString());
            ph = new PaymentHistory(null);
        }

        return ph;
    }

    public Usage usageForMonth(String dateYYYYMM) {
        String urlString = "/usage";

        Usage usage;
        // The month value is appended unencoded as ?date=. Null falls back to "/usage/", the same
        // path usage() uses, but the result goes into USAGE_MONTH instead of USAGE.
        urlString += (dateYYYYMM == null ? "/" : "?date=" + dateYYYYMM);

        try {
            SERVER_URL = server + urlString;
            if (SERVER_DEBUG) {
                debug(SERVER_URL, "");
            }
            ArrayList<String> res = new ArrayList<String>();
            res = getRequest_h(urlString);

            usage = new Usage(res);
            USAGE_MONTH = usage;
        } catch (Exception e1) {
            Log.e("ServerCommands.usage()", e1.toString());
            usage = new Usage(null);
        }

        return usage;
    }

    public Invoice invoice() {
        return invoice(null);
    }

    /**
     * phone is appended unencoded as ?phone=. The parsed invoice also feeds getInvoiceItens and
     * getPdfList through INVOICE.
     */
    public Invoice invoice(String phone) {
        String urlString = "/invoice";

        Invoice invoice;
        urlString += (phone == null ? "/" : "?phone=" + phone);

        try {
            SERVER_URL = server + urlString;
            if (SERVER_DEBUG) {
                debug(SERVER_URL, "");
            }
            ArrayList<String> res = new ArrayList<String>();
            res = getRequest_h(urlString);

            invoice = new Invoice(res);
            INVOICE = invoice;
        } catch (Exception e1) {
            Log.e("ServerCommands.usage()", e1.toString());
            invoice = new Invoice(null);
        }

        return invoice;
    }

    /**
     * Posts phone and amount as form fields and caches the result in TOPUP. A null argument makes
     * encoding throw, so a Topup built from null comes back.
     */
    public Topup topup(String phone, String amount) {

        String urlString = "/topup/";
        String parameters = "";

        Topup topup;
        try {
            SERVER_URL = server + urlString;

            parameters += "phone=" + URLEncoder.encode(phone, "ISO-8859-1");
            parameters += "&amount=" + URLEncoder.encode(amount, "ISO-8859-1");

            URL url = new URL(SERVER_URL);

            if (SERVER_DEBUG) {
                debug(url.toString(), parameters);
            }
            ArrayList<String> res = new ArrayList<String>();
            res = new HTTPPostRequest().sendRequest(url, parameters);

            TOPUP = new Topup(res);
            topup = TOPUP;
        } catch (Exception e) {
            Log.e("ServerCommands.topup()", e.toString());
            topup = new Topup(null);
        }

        return topup;
    }

    public Topup2 topup2() {
        return topup2(null);
    }

    /**
     * A GET counterpart to topup: a null phone gives "/topup2/", otherwise "?phone=" plus the
     * unencoded value. The result is cached in TOPUP2.
     */
    public Topup2 topup2(String phone) {
        String urlString = "/topup2";

        Topup2 topup;
        urlString += (phone == null ? "/" : "?phone=" + phone);

        try {
            SERVER_URL = server + urlString;
            if (SERVER_DEBUG) {
                debug(SERVER_URL, "");
            }
            ArrayList<String> res = new ArrayList<String>();
            res = getRequest_h(urlString);

            topup = new Topup2(res);
            TOPUP2 = topup;
        } catch (Exception e1) {
            Log.e("ServerCommands.usage()", e1.toString());
            topup = new Topup2(null);
        }

        return topup;
    }

    public Account account() {
        return account(null);
    }

    /**
     * Never returns null. ACCOUNT is replaced only by a non-empty reply. Empty replies and
     * exceptions give an Account parsed from an empty list and keep the previous cache.
     */
    public Account account(String phone) {
        String urlString = "/account";
        Account myObject;

        urlString += phone == null ? "/" : "?phone=" + phone;

        try {
            ArrayList<String> res = new ArrayList<String>();
            res = getRequest_h(urlString);

            if (res != null && res.size() > 0) {
                myObject = new Account(res);
                ACCOUNT = myObject;
            } else {
                myObject = new Account(new ArrayList<String>(0));
            }
        } catch (Exception e1) {
            Log.e("ServerCommands.account()", e1.toString());
            myObject = new Account(new ArrayList<String>(0));
        }

        return myObject;
    }

    /**
     * Posts all profile fields, with update sent as "true" or "false". A null argument makes
     * encoding throw, and the catch returns a UserInfo built from null.
     */
    public UserInfo userinfo(boolean update, String password, String password2, String email, String firstname,
                             String lastname, String nickname, String dob, String gender, String country) {
        UserInfo myObject;
        String urlString = "/userinfo/";
        String parameters = "";

        try {
            SERVER_URL = server + urlString;

            parameters += "update=" + URLEncoder.encode(Boolean.toString(update), "ISO-8859-1");
            parameters += "&password=" + URLEncoder.encode(password, "ISO-8859-1");
            parameters += "&password2=" + URLEncoder.encode(password2, "ISO-8859-1");
            parameters += "&email=" + URLEncoder.encode(email, "ISO-8859-1");
            parameters += "&firstname=" + URLEncoder.encode(firstname, "ISO-8859-1");
            parameters += "&lastname=" + URLEncoder.encode(lastname, "ISO-8859-1");
            parameters += "&nickname=" + URLEncoder.encode(nickname, "ISO-8859-1");
            parameters += "&dob=" + URLEncoder.encode(dob, "ISO-8859-1");
            parameters += "&gender=" + URLEncoder.encode(gender, "ISO-8859-1");
            parameters += "&country=" + URLEncoder.encode(country, "ISO-8859-1");

            URL url = new URL(SERVER_URL);

            if (SERVER_DEBUG) {
                debug(url.toString(), "");
            }
            ArrayList<String> res = new ArrayList<String>();
            res = new HTTPPostRequest().sendRequest(url, parameters);

            if (res.size() > 0) {
                myObject = new UserInfo(res);

                // Only a reply whose status is true replaces USER_INFO. A failed update is still
                // returned, so the caller can read its status.
                if (myObject.getStatus() == true) {
                    USER_INFO = myObject;
                }
            } else {
                myObject = new UserInfo(null);
            }
        } catch (Exception e) {
            Log.e("ServerCommands.login()", e.toString());
            myObject = new UserInfo(null);
        }

        return myObject;
    }

    /**
     * POSTs with an empty body. Unlike the full overload, it always replaces USER_INFO, with a
     * UserInfo built from null when the reply is empty.
     */
    public UserInfo userinfo() {
        UserInfo usrInfo;
        String userInfoString = "/userinfo/";
        ArrayList<String> res = postRequest_h(userInfoString);

        if (res.size() > 0) {
            System.err.println("ServerCommands.userInfo(): response.size() > 0");
            USER_INFO = new UserInfo(res);
            usrInfo = USER_INFO;
        } else {
            System.err.println("ServerCommands.userInfo(): response.size() <= 0 !!!");
            USER_INFO = new UserInfo(null);
            usrInfo = USER_INFO;
        }
        return usrInfo;
    }

    public Credit credit() {
        return credit(null);
    }

    /**
     * Caches the credit in CREDIT. On an exception CREDIT is also overwritten with an empty
     * Credit, unlike most other fetch methods.
     */
    public Credit credit(String phone) {
        String urlString = "/credit";

        Credit credit;
        urlString += (phone == null ? "/" : "?phone=" + phone);

        try {
            SERVER_URL = server + urlString;
            if (SERVER_DEBUG) {
                debug(SERVER_URL, "");
            }
            ArrayList<String> res = new ArrayList<String>();
            res = getRequest_h(urlString);

            credit = new Credit(res);
            CREDIT = credit;
        } catch (Exception e1) {
            Log.e("ServerCommands.credit()", e1.toString());
            credit = new Credit(null);
            CREDIT = credit;
        }

        return credit;
    }

    public FreeNumbers freeNumbers() {
        return freeNumbers(null);
    }

    /**
     * A null phone gives "/freenumbers/". The parsed list is cached in FREE_NUMBERS only when no
     * exception occurs.
     */
    public FreeNumbers freeNumbers(String phone) {
        String urlString = "/freenumbers";

        FreeNumbers freenumbers;
        urlString += (phone == null ? "/" : "?phone=" + phone);

        try {
            SERVER_URL = server + urlString;
            if (SERVER_DEBUG) {
                debug(SERVER_URL, "");
            }
            ArrayList<String> res = new ArrayList<String>();
            res = getRequest_h(urlString);

            freenumbers = new FreeNumbers(res);
            FREE_NUMBERS = freenumbers;
        } catch (Exception e1) {
            Log.e("ServerCommands.freeNumbers()", e1.toString());
            freenumbers = new FreeNumbers(null);
        }

        return freenumbers;
    }

    /**
     * All values go into the query string unencoded, and the POST body is empty. Example: code
     * "A", phone "600" and empty oldfree give "/freenumedit?listcode=A&newphone=600". A non-empty
     * oldfree adds "&oldphone=" plus its value. The reply is not cached.
     */
    public FreeNumbers addOrEditFreeNumbers(String code, String phone, String oldfree) {
        String freeNumberEditString = "/freenumedit?listcode=%s&newphone=%s";
        ArrayList<String> res;
        String tempUrl = "";
        FreeNumbers freeNumberResponse = null;

        if (oldfree != null && !oldfree.equals("")) {
            freeNumberEditString += "&oldphone=%s";
            tempUrl = String.format(freeNumberEditString, code, phone, oldfree);
        } else {
            tempUrl = String.format(freeNumberEditString, code, phone);
        }

        try {
            Log.d("FREENUMBER REQUEST", tempUrl);
            // postRequest_h does not throw on network errors. It returns an empty list, so null
            // comes back only if logging or parsing throws.
            res = postRequest_h(tempUrl);
            Log.d("FREENUMBERS RESPONSE", res.toString());
            freeNumberResponse = new FreeNumbers(res);

        } catch (Exception e) {
            Log.e("ServerCommands.addOrEditFreeNumbers()", e.toString());
        }

        return freeNumberResponse;
    }


    /**
     * Fixes the width at 175 and the format at jpg, and leaves asimage off the query.
     */
    public GetCaptcha getCaptchaJPG() {
        return getCaptcha(null, 175, "jpg");
    }

    /**
     * Requests the same jpg format as getCaptchaJPG, with only the width chosen by the caller.
     */
    public GetCaptcha getCaptchaBase64(Integer width) {
        return getCaptcha(null, width, "jpg");
    }

    /**
     * Each non-null argument adds one query field. valChar switches from "?" to "&" after the
     * first one. Example: (null, 175, "jpg") gives "/getcaptcha?width=175&format=jpg", and all
     * nulls give plain "/getcaptcha".
     */
    public GetCaptcha getCaptcha(Boolean asimage, Integer width, String format) {
        String urlString = "/getcaptcha";
        GetCaptcha myObject;
        String valChar = "?";

        try {
            if (asimage != null) {
                urlString += valChar + "asimage=" + asimage.toString();
                valChar = "&";
            }
            if (width != null) {
                urlString += valChar + "width=" + width;
                valChar = "&";
            }
            if (format != null) {
                urlString += valChar + "format=" + format;
            }

            SERVER_URL = server + urlString;
            if (SERVER_DEBUG) {
                debug(SERVER_URL, "");
            }
            ArrayList<String> res = new ArrayList<String>();
            // Sent without the session cookie. HTTPGetRequest adds an image/jpeg Content-Type
            // because the URL contains getcaptcha, and the body still comes back as text lines.
            res = getRequest_h(urlString, false);

            myObject = new GetCaptcha(res);
        } catch (Exception e) {
            Log.e("ServerCommands.getCaptcha()", e.toString());
            myObject = new GetCaptcha(null);
        }

        return myObject;
    }

    /**
     * This sends the session cookie, so the URL must be on a server that recognises it. Any
     * failure is printed and thrown on as a RuntimeException. pdfFile may then be empty or partial.
     */
    public void downloadPDFFile(String pdfUrl, File pdfFile) {
        try {
            URL pdfurl = new URL(pdfUrl);
            HttpURLConnection httpConnectionPdfFile = (HttpURLConnection) pdfurl.openConnection();
            httpConnectionPdfFile.setRequestMethod("GET");
            httpConnectionPdfFile.setDoOutput(false);

            setCookies(httpConnectionPdfFile);

            httpConnectionPdfFile.connect();

            Log.d("__TOTAL SIZE PDF:", Integer.toString(httpConnectionPdfFile.getContentLength()));
            Log.d("__CONTENT TYPE", httpConnectionPdfFile.getContentType());

            BufferedInputStream streamPdfFile = new BufferedInputStream(httpConnectionPdfFile.getInputStream());
            FileOutputStream fileOutputPdfStream = new FileOutputStream(pdfFile);
            BufferedOutputStream bufferOutputPdfStream = new BufferedOutputStream(fileOutputPdfStream, 1024);
            // Copies the body in chunks of up to 8096 bytes through a 1024-byte output buffer. The
            // loop ends when read returns -1 at end of stream, or 0.
            byte[] data = new byte[8096];
            int lenPdf;
            int countPdf = 0;
            while ((lenPdf = streamPdfFile.read(data, 0, 8096)) > 0) {

                countPdf++;
                Log.d("__CONTADOR ITERACOES STREAM", Integer.toString(countPdf));
                bufferOutputPdfStream.write(data, 0, lenPdf);
            }

            // The buffered stream is flushed before it is closed, so its pending bytes reach the
            // file.
            fileOutputPdfStream.flush();
            bufferOutputPdfStream.flush();

            fileOutputPdfStream.close();
            bufferOutputPdfStream.close();
            streamPdfFile.close();
        } catch (Exception e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        }
    }

    /**
     * Sends the session cookie by default. Only the captcha call passes false.
     */
    public ArrayList<String> getRequest_h(final String apiUrl) {
        return getRequest_h(apiUrl, true);
    }

    public ArrayList<String> getRequest_h(String apiUrl, boolean setCookie) {
        // apiUrl must be a path relative to server. Example: "/credit/" becomes server +
        // "/credit/".
        apiUrl = server + apiUrl;
        SERVER_URL = apiUrl;
        ArrayList<String> arr = new ArrayList<String>();

        try {
            URL url = new URL(apiUrl);
            if (SERVER_DEBUG) {
                debug(url.toString(), "");
            }
            // Parameters are not used for GET. The whole query must already be in apiUrl. Any
            // failure leaves arr empty, so callers never get null from this method.
            arr = new HTTPGetRequest().sendRequest(url, "", setCookie);
        } catch (MalformedURLException e) {
            e.printStackTrace();
            Log.e("MalformedURLException", e.toString());
        } catch (Exception e2) {
            Log.e("ServerCommands.getRequest_h()", e2.toString());
        }

        return arr;
    }

    /**
     * The same as getRequest_h, but as a POST with an empty body. Any values have to sit in
     * apiUrl's query string, and the cookie is always sent.
     */
    public ArrayList<String> postRequest_h(final String apiUrl) {
        String compositeUrl = server + apiUrl;
        SERVER_URL = compositeUrl;

        ArrayList<String> arr = new ArrayList<String>();

        try {
            URL url = new URL(compositeUrl);
            if (SERVER_DEBUG) {
                debug(url.toString(), "");
            }
            arr = new HTTPPostRequest().sendRequest(url, "");
        } catch (MalformedURLException e2) {
            e2.printStackTrace();
            Log.e("MalformedURLException", e2.toString());
        } catch (Exception e3) {
            Log.e("ServerCommands.postRequest_h()", e3.toString());
        }

        return arr;
    }

    /**
     * Looks at every Set-Cookie value and keeps its first ";"-separated token, the name=value
     * pair, if that token contains JSESSIONID. Example: "JSESSIONID=ab12; Path=/" stores
     * "JSESSIONID=ab12". When several match, the last one wins, and values without it leave
     * sessionid unchanged.
     */
    private void saveCookies(List<String> cookies) {
        if (cookies != null) {
            System.err.println("cookies");
            for (String string : cookies) {
                // An empty header value makes nextToken throw NoSuchElementException. The calling
                // helper's catch then returns an empty response.
                StringTokenizer st = new StringTokenizer(string, ";");
                String mycookie = st.nextToken();
                if (mycookie.contains(SESSION_ID)) {
                    sessionid = mycookie;
                }
            }
        }
    }

    private void clearCookies() {
        sessionid = null;
    }

    /**
     * Sends the stored pair as the only Cookie header. Nothing is added when there is no session
     * yet.
     */
    private void setCookies(HttpURLConnection con) {
        if (sessionid != null) {
            con.setRequestProperty("Cookie", sessionid);
        }
    }

    /**
     * Returns the body as a list of lines without their line terminators. Status 400 and above is
     * read from the error stream, so error pages come back to parsers exactly like normal replies,
     * and the status itself is not returned.
     */
    private ArrayList<String> getStringBody(HttpURLConnection con) throws IOException {
        ArrayList<String> arr = new ArrayList<String>();

        int status = con.getResponseCode();
        BufferedReader in;

        System.err.println("getResponseCode(): " + con.getResponseCode());

        if (status >= HttpURLConnection.HTTP_BAD_REQUEST) {
            in = new BufferedReader(new InputStreamReader(con.getErrorStream()));
            String inputLine;
            while ((inputLine = in.readLine()) != null) {
                if (SERVER_DEBUG) {
                    System.err.println(inputLine);
                }
                arr.add(inputLine);
            }
            in.close();
        } else {
            in = new BufferedReader(new InputStreamReader(con.getInputStream()));
            String inputLine;
            while ((inputLine = in.readLine()) != null) {
                if (SERVER_DEBUG) {
                    System.err.println(inputLine);
                }
                arr.add(inputLine);
            }
            in.close();
        }
        // The connection is released once the whole body has been read.
        con.disconnect();

        if (SERVER_DEBUG) {
            System.err.format("ServerCommands SERVER_DEBUG [%b] \n", SERVER_DEBUG);
            int i = 0;
            for (String s : arr) {
                System.err.format("index: %d response: %s \n", i, s);
                i++;
            }

            return arr;
        }

        return arr;
    }

    /**
     * Builds a TLS context with the platform's default key and trust managers (both null) and
     * installs its socket factory as the default for later HttpsURLConnection instances. Failures
     * are only logged.
     */
    private void trustEveryone() {
        try {
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(null, null, new SecureRandom());
            HttpsURLConnection.setDefaultSSLSocketFactory(
                    context.getSocketFactory());
        } catch (Exception e) {
            Log.v("trustEveryone", e.toString());
        }
    }

    /**
     * Sends a form-encoded POST with the session cookie and both timeouts, then stores any new
     * session cookie and returns the body lines. Every failure is caught, so the result is an
     * empty list, never null.
     */
    private class HTTPPostRequest {

        public ArrayList<String> sendRequest(URL url, String parameters) {
            System.err.println("HTTPPostRequest POST");

            ArrayList<String> arr = new ArrayList<String>();
            try {
                HttpURLConnection con = (HttpURLConnection) url.openConnection();

                con.setRequestMethod("POST");
                setCookies(con);
                con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                // Parameters are already URL-encoded ASCII, so their getBytes length matches the
                // one byte per char that writeBytes sends.
                con.setRequestProperty("Content-Length", "" + Integer.toString(parameters.getBytes().length));

                con.setConnectTimeout(ServerCommands.CONNECTION_TIMEOUT);

                con.setReadTimeout(ServerCommands.READ_TIMEOUT);

                con.setDoOutput(true);
                DataOutputStream wr = new DataOutputStream(con.getOutputStream());
                wr.writeBytes(parameters);
                wr.flush();
                wr.close();

                // Reading the headers waits for the response, so the cookie is captured before
                // getStringBody reads the body.
                saveCookies(con.getHeaderFields().get("set-cookie"));

                arr = getStringBody(con);
            } catch (Exception e) {
                System.err.println("ServerCommands.HTTPPostRequest() err - returning empty ArrayList by default");
                Log.e("HTTPGRequest.sendRequest", e.toString());
                e.printStackTrace();
            }

            return arr;
        }
    }

    /**
     * Sends a GET. The cookie is optional, and any failure or timeout yields an empty list.
     */
    private class HTTPGetRequest {

        public ArrayList<String> sendRequest(URL url, String parameters) {
            return sendRequest(url, parameters, true);
        }

        public ArrayList<String> sendRequest(URL url, String parameters, boolean setCookie) {
            System.err.println("HTTPGetRequest GET");

            ArrayList<String> arr = new ArrayList<String>();

            Log.d("NETWORK", "URL = " + url.toString());
            Log.d("NETWORK", "Parameters = " + parameters);

            try {
                HttpURLConnection con = (HttpURLConnection) url.openConnection();

                if (setCookie)
                    setCookies(con);

                // The captcha endpoint is recognised by a substring of the full URL, so any URL
                // containing getcaptcha gets this header.
                if (url.toString().contains("getcaptcha")) {
                    System.err.println ("Setting Content-type to image/jpeg");
                    con.setRequestProperty("Content-Type","image/jpeg");
                }

                con.setConnectTimeout(ServerCommands.CONNECTION_TIMEOUT);

                con.setReadTimeout(ServerCommands.READ_TIMEOUT);

                con.setDoOutput(false);

                // getHeaderFields opens the connection and waits for the response headers, so no
                // explicit connect call is needed before reading the cookie and the body.
                saveCookies(con.getHeaderFields().get("set-cookie"));

                arr = getStringBody(con);
            } catch (SocketTimeoutException e) {
                // A connect or read timeout ends up here, and the method returns the empty list
                // created above.
                Log.e(TAG, "Connection failed More than " + ServerCommands.CONNECTION_TIMEOUT + " milliseconds elapsed.", e);

            } catch (Exception e) {
                System.err.println("ServerCommands.HTTPGetRequest() err - returning empty ArrayList by default");
                Log.e("HTTPGetRequest.sendRequest", e.toString());
                e.printStackTrace();
            }

            return arr;
        }
    }
}
