// Stand-in for the portal API under /data/v1 (ServerCommands) and its web login page, with users, sessions and lines.
package com.callarix.stubs;

import static java.nio.charset.StandardCharsets.UTF_8;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.callarix.stubs.StubServer.Request;
import com.callarix.stubs.StubServer.Response;

/**
 * Every answer is computed from the data (users, lines) and the request; changes (top-ups,
 * services, free numbers, lines, passwords, profiles, new users) are kept in the same data.
 */
class Portal {

	private static final String WRONG_CREDENTIALS = "Usuario o clave incorrectos. Ingreselas nuevamente.";
	private static final String[] MONTHS = {"Enero", "Febrero", "Marzo", "Abril", "Mayo", "Junio", "Julio", "Agosto",
		"Septiembre", "Octubre", "Noviembre", "Diciembre"};

	static class Session {
		String id;
		JSONObject user;
		String line;
		String captcha;
		String pendingLine;
		String pendingPin;
		boolean pendingPrimary;
	}

	private final JSONObject data;
	private final Map<String, Session> sessions = new HashMap<String, Session>();
	private final Random random = new Random();
	private int counter = 1000;

	String lastCaptcha;
	String lastPin;
	String lastTemporaryPassword;

	Portal(JSONObject data) {
		this.data = data;
	}

	/** Every JSON answer names its endpoint, which the app's analytics read as its label. */
	Response handle(Request r, String path) {
		String endpoint = path.endsWith("/") ? path.substring(0, path.length() - 1) : path;
		try {
			Response response = answer(r, endpoint);
			if (response.contentType.startsWith("application/json")) {
				response.body = new JSONObject(new String(response.body, UTF_8)).put("endpoint", endpoint).toString().getBytes(UTF_8);
			}
			return response;
		} catch (JSONException e) {
			throw new RuntimeException(e);
		}
	}

	private Response answer(Request r, String endpoint) throws JSONException {
		Map<String, List<String>> p = r.params("UTF-8", "ISO-8859-1");
		Session s = r.sessionId() == null ? null : sessions.get(r.sessionId());

		if (endpoint.equals("login")) {
			return login(p);
		} else if (endpoint.equals("getcaptcha")) {
			return captcha();
		} else if (endpoint.equals("resetpassword")) {
			return resetPassword(s, first(p, "username"), first(p, "captcha"), false);
		} else if (endpoint.equals("forgotname")) {
			return resetPassword(s, first(p, "email"), first(p, "captcha"), true);
		} else if (endpoint.equals("register")) {
			return Response.json(register(p));
		} else if (endpoint.equals("getplans")) {
			return Response.json(ok().put("plans", new JSONObject().put("plans", data.getJSONArray("plans"))));
		} else if (endpoint.equals("promotions")) {
			return Response.json(promotions("http://" + r.header("host") + "/"));
		}

		if (s == null || s.user == null) {
			return Response.json(fail(401, "Tu sesión expiró. Ingresá nuevamente."));
		}
		JSONObject user = s.user;
		if (endpoint.equals("setnewpassword")) {
			return Response.json(setNewPassword(user, first(p, "temppass"), first(p, "password"), first(p, "password2")));
		} else if (endpoint.equals("userinfo")) {
			return Response.json(userInfo(user, p));
		} else if (endpoint.equals("getlines")) {
			return Response.json(ok().put("lines", lines(user).put("needDocument", user.optBoolean("needDocument"))));
		} else if (endpoint.equals("addline")) {
			return Response.json(addLine(s, p));
		} else if (endpoint.equals("submitpin")) {
			return Response.json(submitPin(s, first(p, "pin")));
		} else if (endpoint.equals("rmline")) {
			return Response.json(removeLine(s, first(p, "number")));
		} else if (endpoint.equals("topup")) {
			return Response.json(topup(first(p, "phone"), first(p, "amount")));
		}

		String phone = first(p, "phone") != null ? first(p, "phone") : s.line;
		if (phone == null) {
			return Response.json(fail(400, "Tu cuenta no tiene líneas asociadas."));
		}
		if (!has(user.getJSONArray("lines"), phone)) {
			return Response.json(fail(400, "La línea " + phone + " no pertenece a tu cuenta."));
		}
		JSONObject line = data.getJSONObject("lines").getJSONObject(phone);

		if (endpoint.equals("account")) {
			s.line = phone;
			return Response.json(ok().put("currentPhone", phone).put("account", account(user, phone)));
		} else if (endpoint.equals("usage")) {
			return Response.json(usage(line, first(p, "date")).put("currentPhone", phone));
		} else if (endpoint.equals("invoice")) {
			return Response.json(ok().put("currentPhone", phone).put("invoice", invoices(line, phone)));
		} else if (endpoint.equals("pdflist")) {
			return Response.json(pdfList(line, first(p, "url")));
		} else if (endpoint.equals("downloadpdf")) {
			return downloadPdf(line, phone, first(p, "auth"), first(p, "type"));
		} else if (endpoint.equals("credit")) {
			return Response.json(ok().put("currentPhone", phone).put("creditDetails", credit(line)));
		} else if (endpoint.equals("topup2")) {
			return Response.json(topupHistory(user, line, phone));
		} else if (endpoint.equals("freenumbers")) {
			return Response.json(ok().put("currentPhone", phone).put("freeNumbers", freeNumbers(line)));
		} else if (endpoint.equals("freenumedit")) {
			return Response.json(editFreeNumber(line, first(p, "listcode"), first(p, "newphone"), first(p, "oldphone")));
		} else if (endpoint.equals("getsvcs")) {
			return Response.json(services(line));
		} else if (endpoint.equals("editsvcs")) {
			return Response.json(editServices(line, p.get("add[]"), p.get("rm[]"), first(p, "comment")));
		} else if (endpoint.equals("pmthistory")) {
			return Response.json(payments(line));
		}
		return Response.text(404, "application/json", fail(404, "No existe " + endpoint).toString());
	}

	// ---- sessions and users

	private Session newSession() {
		Session s = new Session();
		s.id = Long.toHexString(random.nextLong() & Long.MAX_VALUE).toUpperCase() + Integer.toHexString(++counter).toUpperCase();
		sessions.put(s.id, s);
		return s;
	}

	private static Response withSession(JSONObject json, Session s) {
		Response response = Response.json(json);
		response.cookie = "JSESSIONID=" + s.id + "; Path=/";
		return response;
	}

	/** By user name or email (any case), or by one of the user's lines (with or without 54). */
	private JSONObject findUser(String name) throws JSONException {
		if (name == null) {
			return null;
		}
		JSONArray users = data.getJSONArray("users");
		for (int i = 0; i < users.length(); i++) {
			JSONObject user = users.getJSONObject(i);
			if (user.getString("username").equalsIgnoreCase(name) || user.getString("email").equalsIgnoreCase(name)
					|| has(user.getJSONArray("lines"), bare(name))) {
				return user;
			}
		}
		return null;
	}

	private Response login(Map<String, List<String>> p) throws JSONException {
		String username = first(p, "username");
		String password = first(p, "password");
		if (username == null || username.length() == 0 || password == null || password.length() == 0) {
			return Response.json(fail(400, "Ingresá tu usuario y tu clave."));
		}
		JSONObject user = findUser(username);
		if (user == null || !user.getString("password").equals(password)) {
			return Response.json(fail(400, WRONG_CREDENTIALS));
		}
		Session s = newSession();
		s.user = user;
		JSONObject out = ok();
		JSONArray lines = user.getJSONArray("lines");
		if (user.optBoolean("temporary")) {
			out.put("action", "PASSWORD_RESET").put("message", "Ingresaste con una clave temporal: elegí una clave nueva.");
		} else if (lines.length() == 0) {
			out.put("action", "NO_LINES").put("message", "Tu cuenta no tiene líneas asociadas.");
		} else {
			s.line = has(lines, bare(username)) ? bare(username) : lines.getString(0);
			out.put("currentPhone", s.line).put("account", account(user, s.line));
		}
		return withSession(out, s);
	}

	private Response captcha() throws JSONException {
		Session s = newSession();
		s.captcha = digits(5);
		lastCaptcha = s.captcha;
		JSONArray bytes = new JSONArray();
		for (byte b : Media.captcha(s.captcha)) {
			bytes.put(b & 0xFF);
		}
		return withSession(ok().put("captcha", bytes), s);
	}

	/** Reset password (by user name) or, for forgotName, tell the user name (by email). */
	private Response resetPassword(Session s, String name, String captcha, boolean forgotName) throws JSONException {
		if (s == null || s.captcha == null || !s.captcha.equals(captcha)) {
			return Response.json(resetAnswer(false, "El código de seguridad no es correcto."));
		}
		JSONObject user = findUser(name);
		if (user == null || (forgotName && !user.getString("email").equalsIgnoreCase(name))) {
			return Response.json(resetAnswer(false, "No encontramos una cuenta con ese dato."));
		}
		s.captcha = null;
		if (forgotName) {
			return Response.json(resetAnswer(true, "Tu usuario es " + user.getString("username") + "."));
		}
		String temporary = "T" + digits(7);
		user.put("password", temporary).put("temporary", true);
		lastTemporaryPassword = temporary;
		return Response.json(resetAnswer(true, "Te enviamos una clave temporal a " + user.getString("email") + "."));
	}

	private static JSONObject resetAnswer(boolean status, String message) throws JSONException {
		return new JSONObject().put("status", status).put("message", message).put("reset", new JSONObject().put("message", message));
	}

	private JSONObject setNewPassword(JSONObject user, String temporary, String password, String password2) throws JSONException {
		JSONObject v = new JSONObject();
		if (!user.getString("password").equals(temporary)) {
			v.put("oldpassword", "La clave temporal no es correcta.");
		}
		if (password == null || password.length() < 6) {
			v.put("newpassword", "La clave debe tener al menos 6 caracteres.");
		} else if (password.equals(temporary)) {
			v.put("newpassword", "La clave nueva debe ser distinta de la temporal.");
		}
		if (password == null || !password.equals(password2)) {
			v.put("newpasswordvalidation", "Las claves no coinciden.");
		}
		if (v.length() > 0) {
			return fail(400, "Revisá los datos ingresados.").put("validation", v);
		}
		user.put("password", password).put("temporary", false);
		return ok().put("message", "Tu clave fue cambiada.").put("passwordChanged", true);
	}

	private JSONObject register(Map<String, List<String>> p) throws JSONException {
		String email = first(p, "email", "");
		String password = first(p, "password", "");
		JSONObject v = new JSONObject();
		if (!validEmail(email)) {
			v.put("email", "El email no es válido.");
		} else if (findUser(email) != null) {
			v.put("email", "Ya existe una cuenta con ese email.");
		}
		if (v.length() > 0) {
			return fail(400, "Revisá los datos ingresados.").put("validation", v);
		}
		if (first(p, "firstname", "").length() == 0 || first(p, "lastname", "").length() == 0) {
			return fail(-1, "Completá tu nombre y tu apellido.");
		}
		if (password.length() < 6) {
			return fail(-1, "La clave debe tener al menos 6 caracteres.");
		}
		if (!password.equals(first(p, "password2"))) {
			return fail(-1, "Las claves no coinciden.");
		}
		JSONObject user = new JSONObject().put("username", email).put("email", email).put("password", password)
				.put("temporary", false).put("firstName", first(p, "firstname")).put("lastName", first(p, "lastname"))
				.put("nickName", first(p, "firstname")).put("dob", "").put("gender", "").put("country", "")
				.put("documentType", "").put("documentId", "").put("needDocument", true).put("migrated", false)
				.put("lines", new JSONArray());
		data.getJSONArray("users").put(user);
		String message = "Tu cuenta fue creada. Ingresá con " + email + ".";
		return ok().put("message", message).put("register", new JSONObject().put("message", message));
	}

	private JSONObject userInfo(JSONObject user, Map<String, List<String>> p) throws JSONException {
		if ("true".equals(first(p, "update"))) {
			String email = first(p, "email", "");
			String password = first(p, "password", "");
			JSONObject v = new JSONObject();
			JSONObject other = findUser(email);
			if (!validEmail(email)) {
				v.put("email", "El email no es válido.");
			} else if (other != null && other != user) {
				v.put("email", "Ese email ya está en uso.");
			}
			if (password.length() < 6) {
				v.put("password", "La clave debe tener al menos 6 caracteres.");
			}
			if (!password.equals(first(p, "password2"))) {
				v.put("password2", "Las claves no coinciden.");
			}
			if (v.length() > 0) {
				return fail(400, "Revisá los datos marcados.").put("validation", v);
			}
			user.put("email", email).put("password", password).put("firstName", first(p, "firstname", ""))
					.put("lastName", first(p, "lastname", "")).put("nickName", first(p, "nickname", ""))
					.put("dob", first(p, "dob", "")).put("gender", first(p, "gender", "")).put("country", first(p, "country", ""));
			return ok().put("message", "Tus datos fueron actualizados.").put("userInfo", userInfoDetails(user));
		}
		return ok().put("userInfo", userInfoDetails(user));
	}

	private static JSONObject userInfoDetails(JSONObject user) throws JSONException {
		JSONObject info = new JSONObject();
		for (String key : new String[] {"firstName", "lastName", "email", "password", "nickName", "dob", "gender", "country"}) {
			info.put(key, user.getString(key));
		}
		return info.put("userName", user.getString("username"));
	}

	// ---- lines of the account

	/** {numbers: ["54" + line, ...]} */
	private static JSONObject lines(JSONObject user) throws JSONException {
		JSONArray numbers = new JSONArray();
		JSONArray lines = user.getJSONArray("lines");
		for (int i = 0; i < lines.length(); i++) {
			numbers.put("54" + lines.getString(i));
		}
		return new JSONObject().put("numbers", numbers);
	}

	private JSONObject addLine(Session s, Map<String, List<String>> p) throws JSONException {
		boolean otherCompany = "2".equals(first(p, "type"));
		String number = otherCompany ? first(p, "number", "") : first(p, "loc", "") + first(p, "number", "");
		JSONObject line = data.getJSONObject("lines").optJSONObject(number);
		String problem = null;
		if (!number.matches("\\d{10}")) {
			problem = "El número ingresado no es válido.";
		} else if (line == null) {
			problem = "La línea " + number + " no existe.";
		} else if (has(s.user.getJSONArray("lines"), number)) {
			problem = "La línea " + number + " ya está asociada a tu cuenta.";
		} else if (owner(number) != null) {
			problem = "La línea " + number + " está asociada a otra cuenta.";
		}
		if (problem != null) {
			return fail(400, problem).put("validation", new JSONObject().put("number", problem));
		}
		if (s.user.optBoolean("needDocument") && !line.getJSONObject("holder").getString("docId").equals(first(p, "docid"))) {
			String message = "El documento no coincide con el del titular de la línea.";
			return fail(400, message).put("validation", new JSONObject().put("document", message));
		}
		boolean primary = "true".equals(first(p, "primary"));
		if (otherCompany) {
			attach(s, number, primary);
			return ok().put("message", "La línea " + number + " fue asociada a tu cuenta.");
		}
		s.pendingLine = number;
		s.pendingPin = digits(4);
		s.pendingPrimary = primary;
		lastPin = s.pendingPin;
		return ok().put("message", "Te enviamos por SMS una clave a la línea " + number + ".");
	}

	private JSONObject submitPin(Session s, String pin) throws JSONException {
		if (s.pendingLine == null) {
			return fail(-1, "No hay ninguna línea esperando su clave.");
		}
		if (!s.pendingPin.equals(pin)) {
			String message = "La clave ingresada no es correcta.";
			return fail(400, message).put("validation", new JSONObject().put("pin", message));
		}
		String number = s.pendingLine;
		attach(s, number, s.pendingPrimary);
		s.pendingLine = null;
		s.pendingPin = null;
		return ok().put("message", "La línea " + number + " fue asociada a tu cuenta.");
	}

	private void attach(Session s, String number, boolean primary) throws JSONException {
		JSONArray lines = s.user.getJSONArray("lines");
		JSONArray updated = new JSONArray();
		if (primary) {
			updated.put(number);
		}
		for (int i = 0; i < lines.length(); i++) {
			updated.put(lines.getString(i));
		}
		if (!primary) {
			updated.put(number);
		}
		s.user.put("lines", updated);
		if (s.line == null) {
			s.line = number;
		}
	}

	private JSONObject removeLine(Session s, String number) throws JSONException {
		String bare = bare(number);
		JSONArray lines = s.user.getJSONArray("lines");
		if (bare == null || !has(lines, bare)) {
			String message = "La línea no está asociada a tu cuenta.";
			return fail(400, message).put("validation", new JSONObject().put("number", message));
		}
		JSONArray updated = new JSONArray();
		for (int i = 0; i < lines.length(); i++) {
			if (!lines.getString(i).equals(bare)) {
				updated.put(lines.getString(i));
			}
		}
		s.user.put("lines", updated);
		if (bare.equals(s.line)) {
			s.line = updated.length() > 0 ? updated.getString(0) : null;
		}
		String message = "La línea " + bare + " fue quitada de tu cuenta.";
		return ok().put("message", message).put("result", new JSONObject().put("message", message).put("lines", lines(s.user)));
	}

	private JSONObject owner(String number) throws JSONException {
		JSONArray users = data.getJSONArray("users");
		for (int i = 0; i < users.length(); i++) {
			if (has(users.getJSONObject(i).getJSONArray("lines"), number)) {
				return users.getJSONObject(i);
			}
		}
		return null;
	}

	// ---- one line

	private JSONObject account(JSONObject user, String phone) throws JSONException {
		JSONObject line = data.getJSONObject("lines").getJSONObject(phone);
		JSONArray registered = new JSONArray();
		JSONArray lines = user.getJSONArray("lines");
		for (int i = 0; i < lines.length(); i++) {
			registered.put(lines.getString(i));
		}
		JSONObject next = newestUnpaid(line);
		return new JSONObject()
				.put("name", user.getString("firstName") + " " + user.getString("lastName"))
				.put("planDescription", line.getString("planDescription"))
				.put("balance", money(line.getDouble("balance")))
				.put("closingDate", line.getString("closingDate"))
				.put("currentDate", today())
				.put("expiryDate", next == null ? "-" : next.getString("dueDate"))
				.put("totalToPay", money(unpaidTotal(line)))
				.put("accountHolderNumber", line.getString("accountHolderNumber"))
				.put("accountNumber", line.getString("accountNumber"))
				.put("phoneNumberType", line.getString("phoneNumberType"))
				.put("registeredPhoneNumbers", registered)
				.put("monthlySubscription", money(line.getDouble("monthlySubscription")))
				.put("freeMinutes", line.getString("freeMinutes"))
				.put("callDetails", line.getJSONArray("callDetails"))
				.put("migrated", user.optBoolean("migrated"));
	}

	private JSONObject usage(JSONObject line, String date) throws JSONException {
		JSONObject months = line.getJSONObject("usage");
		List<String> keys = new ArrayList<String>();
		for (java.util.Iterator<String> it = months.keys(); it.hasNext();) {
			keys.add(it.next());
		}
		Collections.sort(keys, Collections.reverseOrder());
		if (keys.isEmpty()) {
			return fail(-1, "No hay consumos registrados para esta línea.");
		}
		String month = date == null ? keys.get(0) : date;
		if (!months.has(month)) {
			return fail(400, "No hay consumos para el período " + month + ".");
		}
		JSONArray dates = new JSONArray();
		for (String key : keys) {
			dates.put(new JSONObject().put("label", monthLabel(key)).put("value", key));
		}
		JSONArray summaries = new JSONArray();
		double total = 0;
		JSONArray source = months.getJSONArray(month);
		for (int i = 0; i < source.length(); i++) {
			JSONObject summary = source.getJSONObject(i);
			JSONArray sections = new JSONArray();
			double summaryTotal = 0;
			JSONArray sourceSections = summary.getJSONArray("sections");
			for (int j = 0; j < sourceSections.length(); j++) {
				JSONArray details = new JSONArray();
				JSONArray sourceDetails = sourceSections.getJSONObject(j).getJSONArray("details");
				for (int k = 0; k < sourceDetails.length(); k++) {
					JSONObject d = sourceDetails.getJSONObject(k);
					double subtotal = d.getDouble("quantity") * d.getDouble("amount");
					summaryTotal += subtotal;
					details.put(new JSONObject().put("detailName", d.getString("detailName"))
							.put("quantity", d.getString("quantity")).put("amount", money(d.getDouble("amount")))
							.put("subtotal", money(subtotal)));
				}
				sections.put(new JSONObject().put("name", sourceSections.getJSONObject(j).getString("name")).put("details", details));
			}
			total += summaryTotal;
			summaries.put(new JSONObject().put("name", summary.getString("name")).put("total", money(summaryTotal)).put("sections", sections));
		}
		return ok().put("usage", new JSONObject().put("serviceTotal", money(total)).put("serviceDates", dates).put("serviceSummaries", summaries));
	}

	private static JSONObject invoices(JSONObject line, String phone) throws JSONException {
		JSONArray list = new JSONArray();
		JSONArray invoices = line.getJSONArray("invoices");
		for (int i = 0; i < invoices.length(); i++) {
			JSONObject inv = invoices.getJSONObject(i);
			list.put(new JSONObject().put("monthYear", monthLabel(monthKey(inv)))
					.put("amountPayable", money(inv.getDouble("amount"))).put("link", inv.getString("id"))
					.put("date", inv.getString("dueDate")).put("periodCharges", money(inv.getDouble("amount"))));
		}
		return new JSONObject().put("line", phone).put("invoices", list);
	}

	private static JSONObject pdfList(JSONObject line, String link) throws JSONException {
		JSONObject inv = invoice(line, link);
		if (inv == null) {
			return fail(-1, "No encontramos la factura " + link + ".");
		}
		JSONArray table = new JSONArray();
		JSONArray documents = inv.getJSONArray("documents");
		for (int i = 0; i < documents.length(); i++) {
			table.put(new JSONObject().put("title", documents.getString(i)).put("download", true)
					.put("docId", inv.getString("id") + "-" + i).put("type", String.valueOf(i)).put("auth", inv.getString("id")));
		}
		return ok().put("list", new JSONObject().put("table", table));
	}

	private static Response downloadPdf(JSONObject line, String phone, String auth, String type) throws JSONException {
		JSONObject inv = invoice(line, auth);
		JSONArray documents = inv == null ? new JSONArray() : inv.getJSONArray("documents");
		int index = type != null && type.matches("\\d+") ? Integer.parseInt(type) : -1;
		if (index < 0 || index >= documents.length()) {
			return Response.text(404, "application/json", fail(404, "No encontramos ese documento.").toString());
		}
		return new Response(200, "application/pdf", Media.pdf(invoicePages(line, phone, inv, documents.getString(index), true)));
	}

	/** The pages of one invoice document; the whole invoice adds the month's usage as a second page. */
	static List<List<String>> invoicePages(JSONObject line, String phone, JSONObject inv, String title, boolean whole) throws JSONException {
		List<List<String>> pages = new ArrayList<List<String>>();
		List<String> first = new ArrayList<String>();
		first.add(title + " " + monthLabel(monthKey(inv)));
		first.add("Línea: " + phone);
		first.add("Titular: " + line.getJSONObject("holder").getString("name"));
		first.add("Cuenta: " + line.getString("accountNumber") + " - Ciclo " + inv.getString("cycle"));
		first.add("Emitida el " + inv.getString("postDate") + " - Vence el " + inv.getString("dueDate"));
		first.add("Total a pagar: " + money(inv.getDouble("amount")));
		first.add(inv.getString("paidDate").length() > 0 ? "Pagada el " + inv.getString("paidDate") : "Impaga");
		pages.add(first);
		if (whole) {
			List<String> detail = new ArrayList<String>();
			detail.add("Detalle de consumos " + monthLabel(monthKey(inv)));
			JSONArray summaries = line.getJSONObject("usage").optJSONArray(monthKey(inv));
			for (int i = 0; summaries != null && i < summaries.length(); i++) {
				JSONArray sections = summaries.getJSONObject(i).getJSONArray("sections");
				for (int j = 0; j < sections.length(); j++) {
					JSONArray details = sections.getJSONObject(j).getJSONArray("details");
					for (int k = 0; k < details.length(); k++) {
						JSONObject d = details.getJSONObject(k);
						detail.add(sections.getJSONObject(j).getString("name") + ", " + d.getString("detailName") + ": "
								+ d.getString("quantity") + " x " + money(d.getDouble("amount")));
					}
				}
			}
			pages.add(detail);
		}
		return pages;
	}

	private static JSONObject invoice(JSONObject line, String id) throws JSONException {
		JSONArray invoices = line.getJSONArray("invoices");
		for (int i = 0; i < invoices.length(); i++) {
			if (invoices.getJSONObject(i).getString("id").equals(id)) {
				return invoices.getJSONObject(i);
			}
		}
		return null;
	}

	private static JSONObject credit(JSONObject line) throws JSONException {
		double total = line.getDouble("balance");
		JSONArray balance = new JSONArray().put(new JSONArray().put("Tipo de saldo").put("Estado").put("Monto").put("Vencimiento"));
		balance.put(new JSONArray().put("Saldo principal").put("vigente").put(money(line.getDouble("balance"))).put(line.getString("balanceExpiry")));
		JSONArray bonuses = line.getJSONArray("bonuses");
		for (int i = 0; i < bonuses.length(); i++) {
			JSONObject b = bonuses.getJSONObject(i);
			if (!b.getString("state").contains("vencido")) {
				total += b.getDouble("amount");
			}
			balance.put(new JSONArray().put(b.getString("type")).put(b.getString("state")).put(money(b.getDouble("amount"))).put(b.getString("date")));
		}
		JSONArray benefits = new JSONArray().put(new JSONArray().put("Beneficio").put("Estado").put("Cantidad").put("Vencimiento"));
		JSONArray sourceBenefits = line.getJSONArray("benefits");
		for (int i = 0; i < sourceBenefits.length(); i++) {
			JSONObject b = sourceBenefits.getJSONObject(i);
			benefits.put(new JSONArray().put(b.getString("type")).put(b.getString("state")).put(b.getString("amount")).put(b.getString("date")));
		}
		return new JSONObject().put("balanceTotalSummary", "Tu saldo total al " + today() + " es " + money(total) + ".")
				.put("balanceTable", balance).put("benefitsTable", benefits);
	}

	private static JSONObject topupHistory(JSONObject user, JSONObject line, String phone) throws JSONException {
		if (line.getString("phoneNumberType").equals("P")) {
			return fail(-1, "Las líneas prepagas no tienen historial de recargas.");
		}
		JSONArray history = new JSONArray().put(new JSONArray().put("Recarga").put("Estado").put("Importe"));
		JSONArray topups = line.getJSONArray("topups");
		for (int i = 0; i < topups.length(); i++) {
			JSONObject t = topups.getJSONObject(i);
			history.put(new JSONArray().put("Recarga del " + t.getString("date")).put(t.getString("state")).put(money(t.getDouble("amount"))));
		}
		boolean holder = line.getJSONObject("holder").getString("docId").equals(user.getString("documentId"));
		return ok().put("currentPhone", phone).put("canTopUp", true)
				.put("topup", new JSONObject().put("line", phone).put("status", holder ? "titular" : "usuario").put("history", history));
	}

	private JSONObject topup(String phone, String amount) throws JSONException {
		JSONObject line = phone == null ? null : data.getJSONObject("lines").optJSONObject(phone);
		if (line == null) {
			return fail(400, "La línea " + phone + " no existe.");
		}
		if (line.getString("phoneNumberType").equals("P")) {
			return fail(400, "La línea " + phone + " no admite recargas.");
		}
		if (amount == null || !amount.matches("\\d{1,4}") || Integer.parseInt(amount) < 10 || Integer.parseInt(amount) > 1000) {
			return fail(400, "El importe debe ser un número entero entre $ 10 y $ 1.000.");
		}
		int value = Integer.parseInt(amount);
		line.put("balance", line.getDouble("balance") + value);
		JSONArray topups = new JSONArray().put(new JSONObject().put("date", today()).put("amount", value).put("state", "Acreditada"));
		JSONArray old = line.getJSONArray("topups");
		for (int i = 0; i < old.length(); i++) {
			topups.put(old.get(i));
		}
		line.put("topups", topups);
		return ok().put("result", new JSONObject().put("message", "Se acreditaron " + money(value) + " en la línea " + phone
				+ ". Tu saldo es " + money(line.getDouble("balance")) + ".").put("txId", "TX" + (++counter)));
	}

	private static JSONObject freeNumbers(JSONObject line) throws JSONException {
		JSONArray out = new JSONArray();
		JSONArray lists = line.getJSONArray("freeLists");
		for (int i = 0; i < lists.length(); i++) {
			JSONObject list = lists.getJSONObject(i);
			JSONArray numbers = new JSONArray();
			JSONArray stored = list.getJSONArray("numbers");
			int count = list.getInt("count");
			for (int j = 0; j < count; j++) {
				JSONObject n = new JSONObject().put("label", "Número " + (j + 1));
				if (j < stored.length()) {
					n.put("number", stored.getJSONObject(j).getString("number")).put("info", "")
							.put("disabled", stored.getJSONObject(j).optBoolean("blocked")).put("add", false);
				} else {
					n.put("number", "").put("info", "Agregar número").put("disabled", false).put("add", true);
				}
				numbers.put(n);
			}
			JSONArray info = new JSONArray()
					.put(new JSONObject().put("label", "Costo de cada cambio").put("value", list.getString("changeCost")))
					.put(new JSONObject().put("label", "Números en la lista").put("value", stored.length() + " de " + count));
			out.put(new JSONObject().put("category", list.getString("category")).put("listCode", list.getString("listCode"))
					.put("isFree", list.getBoolean("isFree")).put("count", String.valueOf(count)).put("numbers", numbers).put("info", info));
		}
		return new JSONObject().put("freeNumbers", out);
	}

	private static JSONObject editFreeNumber(JSONObject line, String code, String newPhone, String oldPhone) throws JSONException {
		JSONObject list = null;
		JSONArray lists = line.getJSONArray("freeLists");
		for (int i = 0; i < lists.length(); i++) {
			if (lists.getJSONObject(i).getString("listCode").equals(code)) {
				list = lists.getJSONObject(i);
			}
		}
		if (list == null) {
			return fail(400, "La lista " + code + " no existe.");
		}
		if (newPhone == null || !newPhone.matches("\\d{10}")) {
			String message = "El número debe tener 10 dígitos: código de área y número.";
			return fail(400, message).put("validation", new JSONObject().put("number", message));
		}
		JSONArray numbers = list.getJSONArray("numbers");
		int oldIndex = -1;
		for (int i = 0; i < numbers.length(); i++) {
			String n = numbers.getJSONObject(i).getString("number");
			if (n.equals(newPhone)) {
				return fail(400, "El número " + newPhone + " ya está en la lista.");
			}
			if (n.equals(oldPhone)) {
				oldIndex = i;
			}
		}
		String message;
		if (oldPhone != null && oldPhone.length() > 0) {
			if (oldIndex < 0) {
				return fail(400, "El número " + oldPhone + " no está en la lista.");
			}
			if (numbers.getJSONObject(oldIndex).optBoolean("blocked")) {
				return fail(400, "El número " + oldPhone + " está bloqueado y no se puede cambiar.");
			}
			numbers.getJSONObject(oldIndex).put("number", newPhone);
			message = "Cambiaste el " + oldPhone + " por el " + newPhone + ".";
		} else {
			if (numbers.length() >= list.getInt("count")) {
				return fail(400, "La lista ya está completa.");
			}
			numbers.put(new JSONObject().put("number", newPhone).put("blocked", false));
			message = "Agregaste el " + newPhone + " a tu lista.";
		}
		return ok().put("message", message).put("freeNumbers", freeNumbers(line));
	}

	private static JSONObject services(JSONObject line) throws JSONException {
		JSONArray services = line.getJSONArray("services");
		if (services.length() == 0) {
			return fail(502, "Tu línea no tiene servicios para gestionar.");
		}
		JSONArray active = new JSONArray();
		JSONArray available = new JSONArray();
		for (int i = 0; i < services.length(); i++) {
			JSONObject svc = services.getJSONObject(i);
			boolean on = svc.getBoolean("active");
			// avisame sits in both lists, hidden in the one it is not in, so neither list is empty
			if (on || svc.getString("name").equals("avisame")) {
				active.put(serviceItem(svc, !on));
			}
			if (!on || svc.getString("name").equals("avisame")) {
				available.put(serviceItem(svc, on));
			}
		}
		return ok().put("services", new JSONObject().put("active", active).put("available", available));
	}

	private static JSONObject serviceItem(JSONObject svc, boolean hidden) throws JSONException {
		return new JSONObject().put("title", svc.getString("title")).put("price", svc.getString("price"))
				.put("titleUrl", svc.getString("titleUrl")).put("canDelete", svc.getBoolean("canDelete"))
				.put("hidden", hidden).put("info", svc.getString("info")).put("name", svc.getString("name"));
	}

	private JSONObject editServices(JSONObject line, List<String> add, List<String> remove, String comment) throws JSONException {
		JSONArray services = line.getJSONArray("services");
		List<String> names = add != null ? add : remove != null ? remove : new ArrayList<String>();
		if (names.isEmpty()) {
			return fail(400, "Elegí un servicio.").put("validation", new JSONObject().put("comentario", "Elegí un servicio."));
		}
		List<JSONObject> chosen = new ArrayList<JSONObject>();
		boolean needsComment = false;
		for (String name : names) {
			JSONObject svc = null;
			for (int i = 0; i < services.length(); i++) {
				if (services.getJSONObject(i).getString("name").equals(name)) {
					svc = services.getJSONObject(i);
				}
			}
			if (svc == null || svc.getBoolean("active") == (add != null)) {
				return fail(502, "El servicio " + name + (add != null ? " no está disponible." : " no está activo."));
			}
			needsComment |= !name.equals("avisame");
			chosen.add(svc);
		}
		if (add != null && needsComment && (comment == null || comment.trim().length() == 0)) {
			return fail(400, "Falta el comentario.").put("validation", new JSONObject().put("comentario", "Contanos para qué querés el servicio."));
		}
		StringBuilder titles = new StringBuilder();
		for (JSONObject svc : chosen) {
			svc.put("active", add != null);
			titles.append(titles.length() > 0 ? ", " : "").append(svc.getString("title"));
		}
		if (add != null) {
			String tramite = "TR-" + (++counter);
			return ok().put("result", new JSONObject().put("message", "Activaste " + titles + ".").put("results",
					new JSONArray().put(new JSONObject().put("message", "Activaste " + titles + ". Trámite número").put("tramite", tramite))));
		}
		return ok().put("result", new JSONObject().put("message", "Diste de baja " + titles + "."));
	}

	private static JSONObject payments(JSONObject line) throws JSONException {
		JSONArray list = new JSONArray();
		JSONArray invoices = line.getJSONArray("invoices");
		for (int i = 0; i < invoices.length(); i++) {
			JSONObject inv = invoices.getJSONObject(i);
			if (inv.getString("paidDate").length() > 0) {
				list.put(new JSONArray().put(inv.getString("paidDate")).put(money(inv.getDouble("amount"))));
			}
		}
		return ok().put("history", new JSONObject().put("list", list));
	}

	private JSONObject promotions(String base) throws JSONException {
		JSONArray list = new JSONArray();
		JSONArray promotions = data.getJSONArray("promotions");
		for (int i = 0; i < promotions.length(); i++) {
			JSONObject promo = promotions.getJSONObject(i);
			list.put(new JSONArray().put(promo.getString("title")).put(promo.getString("url")).put(base + "promo/" + i + ".png"));
		}
		return ok().put("promotions", new JSONObject().put("list", list));
	}

	// ---- the web portal's login page

	Response webLogin(Request r) {
		try {
			Map<String, List<String>> p = r.params("ISO-8859-1", "ISO-8859-1");
			JSONObject user = findUser(first(p, "username"));
			if (user == null || !user.getString("password").equals(first(p, "password"))) {
				return Response.text(401, "text/html", "<html><head><meta charset=\"utf-8\"><title>Error</title></head>"
						+ "<body><h1>No pudimos ingresar</h1><p>" + WRONG_CREDENTIALS + "</p></body></html>");
			}
			return Response.text(200, "text/html", "<html><head><meta charset=\"utf-8\"><title>Mi cuenta</title></head>"
					+ "<body><h1>Hola, " + user.getString("firstName") + "</h1><p>Ingresaste al portal web como "
					+ user.getString("username") + ".</p></body></html>");
		} catch (JSONException e) {
			throw new RuntimeException(e);
		}
	}

	// ---- helpers

	static JSONObject ok() throws JSONException {
		return new JSONObject().put("status", true);
	}

	/** status false with message; statusCode only when code is not -1. */
	static JSONObject fail(int code, String message) throws JSONException {
		JSONObject json = new JSONObject().put("status", false).put("message", message);
		return code == -1 ? json : json.put("statusCode", code);
	}

	static String first(Map<String, List<String>> p, String name) {
		List<String> values = p.get(name);
		return values == null || values.isEmpty() ? null : values.get(0);
	}

	static String first(Map<String, List<String>> p, String name, String fallback) {
		String value = first(p, name);
		return value == null ? fallback : value;
	}

	static boolean has(JSONArray array, String value) throws JSONException {
		for (int i = 0; i < array.length(); i++) {
			if (array.getString(i).equals(value)) {
				return true;
			}
		}
		return false;
	}

	/** A line as kept in the data: "541155550001" gives "1155550001". */
	private static String bare(String number) {
		return number != null && number.length() == 12 && number.startsWith("54") ? number.substring(2) : number;
	}

	private static boolean validEmail(String email) {
		return email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+");
	}

	private String digits(int n) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < n; i++) {
			sb.append(random.nextInt(10));
		}
		return sb.toString();
	}

	static String today() {
		return new SimpleDateFormat("dd/MM/yyyy").format(new Date());
	}

	/** "$ 1.234,50" */
	static String money(double value) {
		DecimalFormatSymbols symbols = new DecimalFormatSymbols();
		symbols.setDecimalSeparator(',');
		symbols.setGroupingSeparator('.');
		return "$ " + new DecimalFormat("#,##0.00", symbols).format(value);
	}

	static double unpaidTotal(JSONObject line) throws JSONException {
		double total = 0;
		JSONArray invoices = line.getJSONArray("invoices");
		for (int i = 0; i < invoices.length(); i++) {
			if (invoices.getJSONObject(i).getString("paidDate").length() == 0) {
				total += invoices.getJSONObject(i).getDouble("amount");
			}
		}
		return total;
	}

	private static JSONObject newestUnpaid(JSONObject line) throws JSONException {
		JSONArray invoices = line.getJSONArray("invoices");
		for (int i = 0; i < invoices.length(); i++) {
			if (invoices.getJSONObject(i).getString("paidDate").length() == 0) {
				return invoices.getJSONObject(i);
			}
		}
		return null;
	}

	/** "01/05/2024" gives "202405". */
	static String monthKey(JSONObject invoice) throws JSONException {
		String[] d = invoice.getString("postDate").split("/");
		return d[2] + d[1];
	}

	/** "202405" gives "Mayo 2024". */
	static String monthLabel(String key) {
		return MONTHS[Integer.parseInt(key.substring(4, 6)) - 1] + " " + key.substring(0, 4);
	}
}
