/*
 * Drives the app's balance, usage, invoice and payment screens under Robolectric by tapping views,
 * then compares the texts shown with fixed values or with the stub server's data. The screen
 * helpers chain: home logs in, consumos opens usage from home, cargame opens top-up from there,
 * and facturas, history, downloads and download lead to an invoice file. AnalyticsTest reuses the
 * package-level helpers consumos, cargame and topUp. Each row is checked as a single string built
 * by texts(), so a change to a row's layout or its hidden views changes the expected strings.
 */
package com.callarix;

import static com.callarix.Stand.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import ar.com.callarix.R;

import com.callarix.comm.ServerCommands;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * M10-M14: balance, top-up, usage, invoices with PDF and payments. The lines 11555573xx are this
 * test's own (data.json); juan's line 1155550001 is only read.
 */
@RunWith(RobolectricTestRunner.class)
public class BalanceAndBillsTest {

	/** A device with its storage mounted and a PDF viewer installed. */
	@Before
	public void device() {
		// With a mounted storage state and an activity that resolves ACTION_VIEW for
		// application/pdf, the viewer intent that downloadsAnInvoiceAsPdf expects can be started
		// and recorded.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ResolveInfo viewer = new ResolveInfo();
		viewer.activityInfo = new ActivityInfo();
		viewer.activityInfo.packageName = "com.example.pdf";
		viewer.activityInfo.name = "com.example.pdf.Viewer";
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
				.addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW).setType("application/pdf"), viewer);
	}

	@Test
	public void showsTheBalanceAndItsDetail() {
		HomeScreenWithNav home = home("1155557302");
		Stand.tap(home, R.id.btnMenu);
		Stand.tap(home, R.id.btnMiSaldo);
		MiSaldoWithNav saldo = Stand.awaitNext(home, MiSaldoWithNav.class);
		assertEquals("$ 50,50", text(saldo, R.id.tvTotalBalance));

		Stand.tap(saldo, R.id.rlDetalleSaldo);
		DetalleSaldoScreen detalle = Stand.next(saldo, DetalleSaldoScreen.class);
		assertEquals("$ 50,50", text(detalle, R.id.tvTotalBalance));
		ViewGroup balances = (ViewGroup) detalle.findViewById(R.id.llBalanceTableRows);
		// Two balances are current and the third has expired, which is checked by its state text's
		// color rather than by its row text.
		assertEquals(3, balances.getChildCount());
		assertEquals("Saldo Principal vigente $ 35,50 30/06/2024", texts(balances.getChildAt(0)));
		assertEquals("Bono De Recarga vigente $ 15,00 30/06/2024", texts(balances.getChildAt(1)));
		TextView expired = (TextView) balances.getChildAt(2).findViewById(R.id.tvBalanceState);
		assertEquals(DetalleSaldoScreen.textColorRed, expired.getCurrentTextColor());
		assertEquals("Sms Sin Cargo vigente 50 SMS 31/05/2024", texts(((ViewGroup) detalle.findViewById(R.id.llBenefitsTableRows)).getChildAt(0)));

		// the top-up from here; a line of type A has no history to show
		Stand.tap(saldo, R.id.rlCargameSaldo);
		assertEquals(View.GONE, Stand.awaitNext(saldo, CargameSaldoScreen.class).findViewById(R.id.llTablePart).getVisibility());
	}

	@Test
	public void topsUpAndTheHistoryListsIt() throws Exception {
		MisConsumosYRecargasScreen linea = consumos(home("1155557301"));
		CargameSaldoScreen carga = cargame(linea);
		ViewGroup history = (ViewGroup) carga.findViewById(R.id.llHistoryTable);
		assertEquals(1, history.getChildCount());
		assertEquals("Recarga del 12/05/2024 Acreditada $ 40,00", texts(history.getChildAt(0)));

		double before = balance("1155557301");
		// Builds the expected balance the way the screen shows it: for a balance of 100.0, "%.2f"
		// under Locale.ROOT gives "$ 125.00", and the dot is then swapped for a comma to give "$
		// 125,00".
		String after = String.format(Locale.ROOT, "$ %.2f", before + 25).replace('.', ',');
		assertEquals("Se acreditaron $ 25,00 en la línea 1155557301. Tu saldo es " + after + ".", topUp(carga, "11", "55557301", "25"));
		assertEquals(before + 25, balance("1155557301"), 0.001);
		// Six seconds later by the main looper, a successful top-up's message box has gone, while
		// a refused one still shows it.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
		assertEquals(View.GONE, carga.findViewById(R.id.llFreeNumberEmptyItem).getVisibility());

		Stand.tap(carga, R.id.btnBack);
		history = (ViewGroup) cargame(linea).findViewById(R.id.llHistoryTable);
		assertEquals(2, history.getChildCount());
		String today = new SimpleDateFormat("dd/MM/yyyy").format(new Date());
		// The new top-up comes first in the history, dated today in dd/MM/yyyy.
		assertEquals("Recarga del " + today + " Acreditada $ 25,00", texts(history.getChildAt(0)));
	}

	@Test
	public void showsUsageAndSwitchesMonth() {
		MisConsumosYRecargasScreen linea = consumos(home("1155550001"));
		assertEquals("Plan Full 500 $ 499,00", text(linea, R.id.tvTotalBalanceText) + " " + text(linea, R.id.tvTotalBalance));
		Stand.tap(linea, R.id.rlMisConsumos);
		final MisConsumosWithNav usage = Stand.awaitNext(linea, MisConsumosWithNav.class);
		// The usage figures load behind a progress dialog, so rows are read only after it closes.
		settle();
		assertEquals("$ 59,50", text(usage, R.id.tvTotalBalance));
		ViewGroup table = (ViewGroup) usage.findViewById(R.id.llHistoryTable);
		// A row reads concept, count, unit price and total: 35 × 0,50 = 17,50.
		assertEquals("Misma compañía 35 $ 0,50 $ 17,50", texts(table.getChildAt(0)));
		assertEquals("Total Llamadas $ 32,50", texts(table.getChildAt(3)));
		Stand.tap(usage, R.id.btnTabRight);
		// The right tab refills the same table view with SMS rows: 40 × 0,30 = 12,00.
		assertEquals("SMS 40 $ 0,30 $ 12,00", texts(table.getChildAt(0)));

		// The month spinner sits in the sliding menu's content, not in the activity's main layout.
		Spinner months = (Spinner) usage.mSlidingMenu.getContent().findViewById(R.id.spinnerLine);
		assertEquals("Abril 2024", months.getItemAtPosition(1));
		months.setSelection(1);
		// Choosing a month reloads without blocking the test, so the test waits for the new total
		// instead of reading it at once.
		Stand.waitFor(new Stand.Condition() {
			public boolean holds() {
				return text(usage, R.id.tvTotalBalance).equals("$ 14,50");
			}
		});
		// The April figures: 20 × 0,50 = 10,00.
		assertEquals("Misma compañía 20 $ 0,50 $ 10,00", texts(table.getChildAt(0)));
	}

	@Test
	public void downloadsAnInvoiceAsPdf() throws Exception {
		MisFacturasWithNav facturas = facturas(home("1155550001"));
		assertEquals("Mayo 2024 $ 670,85", text(facturas, R.id.tvMonthAndYear) + " " + text(facturas, R.id.tvAmount));
		HistoryScreen history = history(facturas);
		ViewGroup invoices = (ViewGroup) history.findViewById(R.id.llInvoiceItems);
		assertEquals(4, invoices.getChildCount());
		assertEquals("Mayo 2024 $ 350,75", texts(invoices.getChildAt(0)));

		ViewGroup downloads = downloads(invoices.getChildAt(0));
		// The second document of the invoice is the usage detail; the first, which is downloaded
		// next, is the invoice itself.
		assertEquals("Detalle de consumos Descargar", texts(downloads.getChildAt(1)));
		Intent view = download(history, downloads.getChildAt(0));
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("application/pdf", view.getType());
		File pdf = new File(view.getData().getPath());
		// The file name joins the line, "Factura", the month and the year with underscores.
		assertEquals("1155550001_Factura_Mayo_2024.pdf", pdf.getName());
		// ISO-8859-1 maps each byte to one char, so the binary file can be checked for its "%PDF"
		// header without decoding errors.
		assertTrue(new String(Files.readAllBytes(pdf.toPath()), "ISO-8859-1").startsWith("%PDF"));
	}

	@Test
	public void showsPaymentsAndWhereToPay() {
		MisFacturasWithNav facturas = facturas(home("1155550001"));
		Stand.tap(facturas, R.id.rlMisPagos);
		MisPagosScreen pagos = Stand.next(facturas, MisPagosScreen.class);
		settle();
		ViewGroup list = (ViewGroup) pagos.findViewById(R.id.historyPagosList);
		// The payments show newest first.
		assertEquals(2, list.getChildCount());
		assertEquals("18/03/2024 $ 298,40", texts(list.getChildAt(0)));
		assertEquals("15/02/2024 $ 301,00", texts(list.getChildAt(1)));

		Stand.tap(pagos, R.id.btnTabRight);
		ViewGroup online = (ViewGroup) pagos.findViewById(R.id.dondePagarOnlineSection);
		assertEquals(2, online.getChildCount());
		online.getChildAt(0).performClick();
		Intent web = shadowOf(pagos).getNextStartedActivity();
		// The online payment option opens the link kept in the string resource, as the activity
		// intent's data.
		assertEquals(pagos.getString(R.string.mis_pagos_sitio_web_link_link_celular), web.getDataString());
	}

	/** A bad amount is refused (an error stays up), on a line with no top-ups. */
	@Test
	public void refusesABadAmountOnALineWithNoTopUps() throws Exception {
		CargameSaldoScreen carga = cargame(consumos(home("1155557303")));
		assertEquals(View.VISIBLE, carga.findViewById(R.id.tvTableEmpty).getVisibility());
		assertEquals(0, ((ViewGroup) carga.findViewById(R.id.llHistoryTable)).getChildCount());

		double before = balance("1155557303");
		// 5 is below the lower bound of 10 in the message, so the amount is refused.
		assertEquals("El importe debe ser un número entero entre $ 10 y $ 1.000.", topUp(carga, "11", "55557303", "5"));
		// Unlike after a success, the error box is still up six seconds later.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
		assertEquals(View.VISIBLE, carga.findViewById(R.id.llFreeNumberEmptyItem).getVisibility());
		// The balance must not move at all, hence a delta of 0.
		assertEquals(before, balance("1155557303"), 0);
		// This works only because the empty-amount message differs from the one already shown,
		// since topUp waits for the text to change.
		assertEquals(carga.getString(R.string.err_amount_zero_digits), topUp(carga, "11", "55557303", ""));
	}

	/** A line with no payments says so; a document the server no longer has is not opened. */
	@Test
	public void noPaymentsAndAFailedDownload() throws Exception {
		MisFacturasWithNav facturas = facturas(home("1155557303"));
		Stand.tap(facturas, R.id.rlMisPagos);
		MisPagosScreen pagos = Stand.next(facturas, MisPagosScreen.class);
		settle();
		ViewGroup list = (ViewGroup) pagos.findViewById(R.id.historyPagosList);
		// The one child is the row that holds the no-payments message.
		assertEquals(1, list.getChildCount());
		assertEquals("No hay pagos registrados.", text(pagos, R.id.noHistoryItemsMessage));

		HistoryScreen history = history(facturas);
		ViewGroup downloads = downloads(((ViewGroup) history.findViewById(R.id.llInvoiceItems)).getChildAt(0));
		JSONObject data = Stand.SERVER.getData();
		// The server's data is changed while holding its lock, after the invoice list is shown, so
		// that only the document request sees the empty documents.
		synchronized (data) {
			JSONObject invoice = data.getJSONObject("lines").getJSONObject("1155557303").getJSONArray("invoices").getJSONObject(0);
			invoice.put("documents", new JSONArray());
		}
		// Nothing is handed to a viewer when the document is gone, and the error text shows in the
		// message box instead.
		assertNull(download(history, downloads.getChildAt(0)));
		assertEquals(history.getString(R.string.error_downloading_pdf), text(history, R.id.tvFreeNumbersEmpty));
	}

	/**
	 * Without the shared account (the process started again): the usage screen takes the account
	 * it saved; the invoices screen, with nothing saved, does not crash but goes back to login.
	 */
	@Test
	public void screensWithoutTheSharedAccount() {
		final HomeScreenWithNav home = home("1155550001");
		Stand.tap(home, R.id.llButtonMisFacturasC);
		// Tapping invoices starts its activity only after a wait, so the test polls with peek,
		// which leaves the intent for the next line to take.
		Stand.waitFor(new Stand.Condition() {
			public boolean holds() {
				return shadowOf(home).peekNextStartedActivity() != null;
			}
		});
		Intent facturas = shadowOf(home).getNextStartedActivity();
		Stand.tap(home, R.id.llButtonMisConsumosC);
		Intent consumos = shadowOf(home).getNextStartedActivity();
		Bundle state = new Bundle();
		// Runs the usage screen through setup, pause and save, so that state holds whatever the
		// screen saves about the account.
		Robolectric.buildActivity(MisConsumosYRecargasScreen.class, consumos).setup().pause().saveInstanceState(state).stop();

		// Clearing the static account imitates a new process in which only the saved state is
		// left.
		ServerCommands.ACCOUNT = null;
		MisConsumosYRecargasScreen linea = Robolectric.buildActivity(MisConsumosYRecargasScreen.class, consumos).setup(state).get();
		assertEquals("Plan Full 500 $ 499,00", text(linea, R.id.tvTotalBalanceText) + " " + text(linea, R.id.tvTotalBalance));

		// Built without any saved state, so the screen has no account to use and must move to
		// login.
		MisFacturasWithNav screen = Robolectric.buildActivity(MisFacturasWithNav.class, facturas).setup().get();
		Stand.awaitNext(screen, LoginScreen.class);
	}

	private static HomeScreenWithNav home(String line) {
		return Stand.login(line, "Clave123");
	}

	static MisConsumosYRecargasScreen consumos(HomeScreenWithNav home) {
		Stand.tap(home, R.id.llButtonMisConsumosC);
		return Stand.next(home, MisConsumosYRecargasScreen.class);
	}

	static CargameSaldoScreen cargame(MisConsumosYRecargasScreen linea) {
		Stand.tap(linea, R.id.rlCargameSaldo);
		return Stand.awaitNext(linea, CargameSaldoScreen.class);
	}

	private static MisFacturasWithNav facturas(HomeScreenWithNav home) {
		Stand.tap(home, R.id.llButtonMisFacturasC);
		return Stand.awaitNext(home, MisFacturasWithNav.class);
	}

	private static HistoryScreen history(MisFacturasWithNav facturas) {
		Stand.tap(facturas, R.id.rlHistory);
		return Stand.next(facturas, HistoryScreen.class);
	}

	/** Types the line and amount, sends, and returns the message the screen shows. */
	static String topUp(final CargameSaldoScreen carga, String area, String number, String amount) {
		// The message shown before sending, kept so the wait below can notice the reply; a reply
		// with the same text would never end the wait.
		final String shown = text(carga, R.id.tvFreeNumbersEmpty);
		((EditText) carga.findViewById(R.id.etLine1)).setText(area);
		((EditText) carga.findViewById(R.id.etLine2)).setText(number);
		((EditText) carga.findViewById(R.id.etAmount)).setText(amount);
		Stand.tap(carga, R.id.btnEnviar);
		Stand.waitFor(new Stand.Condition() {
			public boolean holds() {
				return !text(carga, R.id.tvFreeNumbersEmpty).equals(shown);
			}
		});
		// Every reply, success or error, must show the message box.
		assertEquals(View.VISIBLE, carga.findViewById(R.id.llFreeNumberEmptyItem).getVisibility());
		return text(carga, R.id.tvFreeNumbersEmpty);
	}

	/** Taps an invoice row and returns its list of documents once shown. */
	private static ViewGroup downloads(View invoice) {
		final View list = invoice.findViewById(R.id.llDownloadList);
		invoice.performClick();
		Stand.waitFor(new Stand.Condition() {
			public boolean holds() {
				return list.getVisibility() == View.VISIBLE;
			}
		});
		return (ViewGroup) list;
	}

	/** Taps a document's download button; returns the intent handed to the viewer, or null. */
	private static Intent download(Activity history, View document) {
		document.findViewById(R.id.btnDescarga).performClick();
		settle();
		// Returns null when the app started no activity, as when the download fails.
		return shadowOf(history).getNextStartedActivity();
	}

	/** Waits until the app's last task has put its progress spinner away. */
	private static void settle() {
		Stand.waitFor(new Stand.Condition() {
			public boolean holds() {
				// Relies on the latest dialog being the spinner of the app's most recent task.
				return !ShadowDialog.getLatestDialog().isShowing();
			}
		});
	}

	private static double balance(String line) throws Exception {
		JSONObject data = Stand.SERVER.getData();
		// Read while holding the data's lock, the same lock the tests take when they change the
		// data.
		synchronized (data) {
			return data.getJSONObject("lines").getJSONObject(line).getDouble("balance");
		}
	}

	/** The shown texts of a row, trimmed and joined with spaces. */
	private static String texts(View v) {
		// Hidden views add nothing, so a hidden status text drops out of the row string.
		if (v.getVisibility() != View.VISIBLE) {
			return "";
		}
		// Buttons are TextViews too, so a button label such as "Descargar" is part of the row
		// text.
		if (v instanceof TextView) {
			return ((TextView) v).getText().toString().trim();
		}
		StringBuilder sb = new StringBuilder();
		// A view that is neither a TextView nor a ViewGroup skips the loop and gives "".
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			String t = texts(((ViewGroup) v).getChildAt(i));
			// A space goes in only between two non-empty parts: children "Mayo 2024", "" and "$
			// 350,75" give "Mayo 2024 $ 350,75".
			sb.append(sb.length() > 0 && t.length() > 0 ? " " : "").append(t);
		}
		return sb.toString();
	}
}
