// Stand-in for the tma billing API (TELEFONICA_BASE_URL): getInvoiceList, getSaldo, getInvoice, getCoupon.
package com.callarix.stubs;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.callarix.stubs.StubServer.Request;
import com.callarix.stubs.StubServer.Response;

/**
 * Answers from the same lines as the portal: a line's invoices, its unpaid total, and its
 * holder's document, which getInvoice checks.
 */
class Tma {

	private final JSONObject data;

	Tma(JSONObject data) {
		this.data = data;
	}

	Response handle(Request r, String endpoint) {
		try {
			Map<String, List<String>> p = r.params("UTF-8", "UTF-8");
			String phone = Portal.first(p, "phone");
			JSONObject line = phone == null ? null : data.getJSONObject("lines").optJSONObject(phone);
			if (line == null) {
				return Response.json(new JSONObject().put("status", "ERROR").put("message", "La línea " + phone + " no existe."));
			}
			if (endpoint.equals("getInvoiceList")) {
				return Response.json(invoiceList(line, "true".equals(Portal.first(p, "filtered")), Portal.first(p, "maxInvoices")));
			} else if (endpoint.equals("getSaldo")) {
				return Response.json(new JSONObject().put("status", "OK").put("balance", money(Portal.unpaidTotal(line))));
			}
			JSONObject inv = find(line, Portal.first(p, "cyclo"), Portal.first(p, "date"));
			if (inv == null) {
				return Response.text(404, "application/json", new JSONObject().put("status", "ERROR")
						.put("message", "No encontramos esa factura.").toString());
			}
			if (endpoint.equals("getInvoice")) {
				JSONObject holder = line.getJSONObject("holder");
				if (!holder.getString("docType").equals(Portal.first(p, "docType")) || !holder.getString("docId").equals(Portal.first(p, "docId"))) {
					return Response.json(new JSONObject().put("status", "ERROR").put("code", "INVALID_CREDENTIALS")
							.put("message", "El documento no corresponde al titular de la línea."));
				}
				boolean whole = !"1".equals(Portal.first(p, "quantityOfPagesToRetrive"));
				return new Response(200, "application/pdf", Media.pdf(Portal.invoicePages(line, phone, inv, "Factura", whole)));
			} else if (endpoint.equals("getCoupon")) {
				if (inv.getString("paidDate").length() > 0) {
					return Response.text(404, "application/json", new JSONObject().put("status", "ERROR")
							.put("message", "La factura ya está paga.").toString());
				}
				List<List<String>> pages = Portal.invoicePages(line, phone, inv, "Cupón de pago", false);
				pages.get(0).add("Código de pago: " + phone + inv.getString("id") + inv.getString("cycle"));
				return new Response(200, "application/pdf", Media.pdf(pages));
			}
			return Response.text(404, "application/json", new JSONObject().put("status", "ERROR").put("message", "No existe " + endpoint).toString());
		} catch (JSONException e) {
			throw new RuntimeException(e);
		}
	}

	/** Newest first; filtered leaves only unpaid ones; maxInvoices cuts the list. */
	private static JSONObject invoiceList(JSONObject line, boolean filtered, String max) throws JSONException {
		List<JSONObject> invoices = new ArrayList<JSONObject>();
		JSONArray source = line.getJSONArray("invoices");
		for (int i = 0; i < source.length(); i++) {
			if (!filtered || source.getJSONObject(i).getString("paidDate").length() == 0) {
				invoices.add(source.getJSONObject(i));
			}
		}
		Collections.sort(invoices, new Comparator<JSONObject>() {
			public int compare(JSONObject a, JSONObject b) {
				return Long.compare(time(b), time(a));
			}
		});
		int limit = max != null && max.matches("\\d+") ? Integer.parseInt(max) : invoices.size();
		JSONArray list = new JSONArray();
		for (JSONObject inv : invoices.subList(0, Math.min(limit, invoices.size()))) {
			list.put(new JSONObject().put("amount", money(inv.getDouble("amount"))).put("dueDate", inv.getString("dueDate"))
					.put("postDate", inv.getString("postDate")).put("status", inv.getString("paidDate").length() > 0 ? "P" : "I")
					.put("id", inv.getString("id")).put("cycle", inv.getString("cycle")));
		}
		return new JSONObject().put("status", "OK").put("invoices", list);
	}

	private static long time(JSONObject inv) {
		try {
			return new SimpleDateFormat("dd/MM/yyyy").parse(inv.getString("postDate")).getTime();
		} catch (ParseException e) {
			return 0;
		} catch (JSONException e) {
			return 0;
		}
	}

	private static JSONObject find(JSONObject line, String cycle, String postDate) throws JSONException {
		JSONArray invoices = line.getJSONArray("invoices");
		for (int i = 0; i < invoices.length(); i++) {
			JSONObject inv = invoices.getJSONObject(i);
			if (inv.getString("cycle").equals(cycle) && inv.getString("postDate").equals(postDate)) {
				return inv;
			}
		}
		return null;
	}

	/** "$350,75": no grouping, as the app parses it with a French number format. */
	private static String money(double value) {
		DecimalFormatSymbols symbols = new DecimalFormatSymbols();
		symbols.setDecimalSeparator(',');
		return "$" + new DecimalFormat("0.00", symbols).format(value);
	}
}
