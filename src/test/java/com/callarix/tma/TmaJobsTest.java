/*
 * Drives the app's tma flow end to end under Robolectric, starting from SplashScreen's billing
 * button and moving from screen to screen by tapping views and list rows and taking the activity
 * each tap starts. The private helpers build the common paths: loginNew reaches line entry,
 * bienvenidos and guest reach the home list, and billing reaches the billing screen once its
 * progress dialogs close. Steps that ask for the holder's document are played by hand in
 * document(), which builds DocumentRequestActivity from the captured intent and hands its result
 * back. viewed() then reads the PDF the screen opens. Tests that change Stand.SERVER put it back
 * in a finally block.
 */
package com.callarix.tma;

import static com.callarix.Stand.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import ar.com.callarix.R;

import com.callarix.SplashScreen;
import com.callarix.Stand;
import com.callarix.tma.activity.BaseActivity;
import com.callarix.tma.activity.BienvenidosActivity;
import com.callarix.tma.activity.CuponesPagoActivity;
import com.callarix.tma.activity.DocumentRequestActivity;
import com.callarix.tma.activity.FAQActivity;
import com.callarix.tma.activity.FacturacionYPagosActivityNew;
import com.callarix.tma.activity.FacturacionYPagosDialog;
import com.callarix.tma.activity.ForoActivity;
import com.callarix.tma.activity.HistorialActivity;
import com.callarix.tma.activity.LoginNewActivity;
import com.callarix.tma.activity.LugaresDePagoActivity;
import com.callarix.tma.activity.LugaresDePagoDetailsActivity;
import com.callarix.tma.activity.SeguiTuInconvenienteActivity;
import com.callarix.tma.activity.SoporteSwitchDialog;
import com.callarix.tma.activity.SoporteTecnicoActivity;
import com.callarix.tma.util.PreferencesManager;

import java.io.File;
import java.net.CookieHandler;
import java.time.Duration;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The tma flow's jobs, from SplashScreen's second button, against the tma stand-in. */
@RunWith(RobolectricTestRunner.class)
public class TmaJobsTest {

	/** The billing screen makes its cookie manager the JVM's default; other test classes share this JVM. */
	@After
	public void dropTheDefaultCookieHandler() {
		// Runs after every test, failed ones included, so a cookie manager left by one billing
		// screen never carries over into other test classes.
		CookieHandler.setDefault(null);
	}

	@Test
	public void t1IdentifiesTheLineOrGoesOnAsAGuest() {
		BienvenidosActivity home = bienvenidos("11", "55550001");
		assertEquals("Línea: 1155550001", text(home, R.id.textPhoneNumber));
		// An identified line gets five home rows and a guest only two; t9 and t11 open rows 2 and
		// 4, which exist only in the identified list.
		assertEquals(5, ((ListView) home.findViewById(R.id.listBienvenidosButtons)).getCount());

		BienvenidosActivity guest = guest();
		assertEquals(View.GONE, guest.findViewById(R.id.textPhoneNumber).getVisibility());
		assertEquals(2, ((ListView) guest.findViewById(R.id.listBienvenidosButtons)).getCount());
	}

	@Test
	public void t2EntersTheLineWhenNoneIsSaved() {
		ForoActivity foro = open(guest(), R.id.listBienvenidosButtons, 1, ForoActivity.class);
		// With no line saved, the drawer's billing entry (row 1, as t7 maps it) leads to
		// FacturacionYPagosDialog rather than straight to the billing screen.
		drawer(foro, 1);
		FacturacionYPagosDialog dialog = Stand.next(foro, FacturacionYPagosDialog.class);
		typeLine(dialog, "11", "55550001");
		FacturacionYPagosActivityNew billing = awaitLoaded(Stand.next(dialog, FacturacionYPagosActivityNew.class));
		assertTrue(dialog.isFinishing());
		assertEquals("1155550001", text(billing, R.id.labelLinea));
		assertEquals("$350,75", text(billing, R.id.textDeudaActualAmount));
	}

	@Test
	public void t3ShowsDebtDueDateAndBalance() {
		FacturacionYPagosActivityNew billing = billing("11", "55550001");
		// Amounts are checked as the screen formats them, with a comma before the cents and no
		// space after the $.
		assertEquals("$350,75", text(billing, R.id.textDeudaActualAmount));
		assertEquals("20/05/2024", text(billing, R.id.textVenceDate));
		assertEquals("$670,85", text(billing, R.id.textDeudaAmount));
	}

	@Test
	public void t4DownloadsACouponForAnUnpaidBill() throws Exception {
		CuponesPagoActivity coupons = open(billing("11", "55550001"), R.id.optionsList, 0, CuponesPagoActivity.class);
		ListView list = (ListView) coupons.findViewById(R.id.list);
		assertEquals(2, list.getCount());
		assertEquals("20/05/2024", ((TextView) list.getChildAt(0).findViewById(R.id.labelCuponDate)).getText().toString());
		list.getChildAt(0).findViewById(R.id.imageBtnDownloadCupon).performClick();
		String pdf = viewed(coupons, "700103c.pdf");
		// "/Count 1 " is the PDF page tree's page count, so the coupon has a single page; the
		// trailing space stops it from matching "/Count 10" or more.
		assertTrue(pdf.contains("(Cupón de pago Mayo 2024)") && pdf.contains("/Count 1 "));
	}

	@Test
	public void t5DownloadsTheFirstSheetOrTheWholeInvoiceAfterTheDocumentCheck() throws Exception {
		FacturacionYPagosActivityNew billing = billing("11", "55550001");
		tapOption(billing, 1);
		// Option 1 asks for the document first; the typed number is saved, so option 2 below
		// passes null and the document step finishes without asking.
		document(billing, "20123456");
		assertTrue(viewed(billing, "700103i.pdf").contains("/Count 1 "));

		tapOption(billing, 2);
		document(billing, null);
		// The whole invoice has two pages against one for option 1, so the page count tells the
		// two downloads apart.
		assertTrue(viewed(billing, "700103i.pdf").contains("/Count 2 "));
	}

	@Test
	public void aPaidUpLineHasNoCouponButItsLastInvoiceDownloads() throws Exception {
		FacturacionYPagosActivityNew billing = billing("11", "55551901");
		assertEquals("$0", text(billing, R.id.textDeudaActualAmount));
		// This line owes nothing, so the coupon option (row 0) only shows a toast and starts no
		// screen, while the invoice option still downloads.
		tapOption(billing, 0);
		assertEquals(billing.getString(R.string.err_no_tiene_impagas), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(billing).getNextStartedActivity());

		tapOption(billing, 1);
		document(billing, "23111999");
		assertTrue(viewed(billing, "719001i.pdf").contains("(Pagada el 15/05/2024)"));
	}

	@Test
	public void t6ListsTheInvoiceHistoryWithDownloads() throws Exception {
		FacturacionYPagosActivityNew billing = billing("11", "55550001");
		tapOption(billing, 3);
		document(billing, "20123456");
		HistorialActivity history = Stand.awaitNext(billing, HistorialActivity.class);
		ListView list = (ListView) history.findViewById(R.id.list);
		assertEquals(4, list.getCount());
		// Four invoices are listed; row 2 is the March one, whose download runs the document step
		// again, which the saved number answers without asking.
		assertEquals("20/03/2024", ((TextView) list.getChildAt(2).findViewById(R.id.labelInvoiceDate)).getText().toString());
		list.getChildAt(2).findViewById(R.id.imageBtnDownloadInvoice).performClick();
		document(history, null);
		assertTrue(viewed(history, "700101i.pdf").contains("(Pagada el 18/03/2024)"));
	}

	@Test
	public void t7DrawerReachesEveryScreenLogsOutGoesBackToSplashAndChecksAnotherLine() {
		BienvenidosActivity home = bienvenidos("11", "55550001");
		// Drawer rows in order, each with the class it starts: row 0 restarts the home screen
		// itself and row 2 opens the support choice.
		Class<?>[] entries = { BienvenidosActivity.class, FacturacionYPagosActivityNew.class, SoporteSwitchDialog.class,
				LugaresDePagoActivity.class, FAQActivity.class, ForoActivity.class };
		for (int i = 0; i < entries.length; i++) {
			drawer(home, i);
			// getNextStartedActivity removes the intent it returns, so each turn reads only the
			// intent its own tap started.
			assertEquals(entries[i].getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
		}
		openDrawer(home);
		// Logging out starts line entry, shows a toast and forgets the saved line; the movistar
		// entry then goes back to the splash screen and closes home.
		Stand.tap(home, R.id.menurow_logout);
		Stand.next(home, LoginNewActivity.class);
		assertEquals("Sesión finalizada.", ShadowToast.getTextOfLatestToast());
		assertNull(new PreferencesManager(home).getPhoneLineNumber());
		openDrawer(home);
		Stand.tap(home, R.id.movistar_item);
		Stand.next(home, SplashScreen.class);
		assertTrue(home.isFinishing());

		FacturacionYPagosActivityNew billing = billing("11", "55550001");
		// The billing screen's own button also forgets the saved line and returns to line entry.
		Stand.tap(billing, R.id.buttonConsultarLinea);
		Stand.next(billing, LoginNewActivity.class);
		assertNull(new PreferencesManager(billing).getPhoneLineNumber());
	}

	@Test
	public void t8ShowsWhereToPayWithDetails() {
		LugaresDePagoActivity places = open(guest(), R.id.listBienvenidosButtons, 0, LugaresDePagoActivity.class);
		// Row 1 of the places list opens details titled with entry 1 of R.array.lugares_de_pago,
		// so the list rows and the array share their order.
		LugaresDePagoDetailsActivity details = open(places, R.id.list, 1, LugaresDePagoDetailsActivity.class);
		assertEquals(places.getResources().getStringArray(R.array.lugares_de_pago)[1], text(details, R.id.title));
		assertFalse(text(details, R.id.details).isEmpty());
	}

	@Test
	public void t9ShowsTheAnswerOfATappedQuestion() {
		FAQActivity faq = open(bienvenidos("11", "55550001"), R.id.listBienvenidosButtons, 2, FAQActivity.class);
		ListView list = (ListView) faq.findViewById(R.id.list);
		assertEquals(View.GONE, list.getChildAt(0).findViewById(R.id.answer).getVisibility());
		// The answer stays GONE until its question row is tapped; the tap shows it with non-empty
		// text.
		list.getChildAt(0).performClick();
		assertEquals(View.VISIBLE, list.getChildAt(0).findViewById(R.id.answer).getVisibility());
		assertFalse(((TextView) list.getChildAt(0).findViewById(R.id.answer)).getText().toString().isEmpty());
	}

	@Test
	public void t10ShowsTheForumInAWebView() {
		ForoActivity foro = open(guest(), R.id.listBienvenidosButtons, 1, ForoActivity.class);
		assertEquals("https://foro.example/", shadowOf((WebView) foro.findViewById(R.id.webview)).getLastLoadedUrl());
	}

	@Test
	public void t11OpensTheSupportSiteOrTheIssueForm() {
		SoporteSwitchDialog choice = open(bienvenidos("11", "55550001"), R.id.listBienvenidosButtons, 4, SoporteSwitchDialog.class);
		// The dialog's content holds one layout; its child 1 opens the issue form and child 0 the
		// support site, each a web view on its own host.
		ViewGroup buttons = (ViewGroup) ((ViewGroup) choice.findViewById(android.R.id.content)).getChildAt(0);
		buttons.getChildAt(1).performClick();
		SeguiTuInconvenienteActivity form = Stand.next(choice, SeguiTuInconvenienteActivity.class);
		assertTrue(shadowOf((WebView) form.findViewById(R.id.webview)).getLastLoadedUrl().startsWith("https://helpdesk.example/"));
		buttons.getChildAt(0).performClick();
		SoporteTecnicoActivity site = Stand.next(choice, SoporteTecnicoActivity.class);
		assertTrue(shadowOf((WebView) site.findViewById(R.id.webview)).getLastLoadedUrl().startsWith("https://soporte.example/"));
		assertTrue(choice.isFinishing());
	}

	@Test
	public void refusesAShortNumberANumberNotTheUsersALineWithoutInvoicesAndAWrongDocument() {
		LoginNewActivity login = loginNew();
		String tooShort = login.getString(R.string.number_too_short_error);
		// "1" is a short area code and "5555" a short number; each sets number_too_short_error on
		// its own field, and neither starts a screen.
		typeLine(login, "1", "55550001");
		assertEquals(tooShort, String.valueOf(((EditText) login.findViewById(R.id.codeEditText)).getError()));
		typeLine(login, "11", "5555");
		assertEquals(tooShort, String.valueOf(((EditText) login.findViewById(R.id.numberEditText)).getError()));
		assertNull(shadowOf(login).getNextStartedActivity());

		// A line not on the user's account still opens the billing screen, which shows
		// not_belong_number_error as a toast.
		billing("11", "99990000");
		assertEquals(login.getString(R.string.not_belong_number_error), ShadowToast.getTextOfLatestToast());

		// A line with no invoices shows error_no_invoices, and its history option is refused with
		// err_historial_nd.
		FacturacionYPagosActivityNew empty = billing("11", "55550003");
		assertEquals(login.getString(R.string.error_no_invoices), ShadowToast.getTextOfLatestToast());
		tapOption(empty, 3);
		assertEquals(login.getString(R.string.err_historial_nd), ShadowToast.getTextOfLatestToast());

		FacturacionYPagosActivityNew billing = billing("11", "55550001");
		// Options 1 and 3 both run the document check; a wrong number gives
		// invalid_document_number_error, starts nothing and is not saved, so the second pass is
		// asked again and must type.
		for (int option : new int[] { 1, 3 }) {
			// Clearing toasts first makes the wait below end only on the toast this pass causes.
			ShadowToast.reset();
			tapOption(billing, option);
			document(billing, "11111111");
			Stand.waitFor(new Stand.Condition() {
				public boolean holds() {
					return ShadowToast.getTextOfLatestToast() != null;
				}
			});
			assertEquals(login.getString(R.string.invalid_document_number_error), ShadowToast.getTextOfLatestToast());
			assertNull(shadowOf(billing).getNextStartedActivity());
			assertNull(new PreferencesManager(billing).getDocumentNumber());
		}
	}

	@Test
	public void aDroppedConnectionIsNotAWrongDocument() {
		FacturacionYPagosActivityNew billing = billing("11", "55550001");
		// The flag sits on a shared static server, so the finally block clears it even when an
		// assertion fails, keeping later tests online.
		Stand.SERVER.setTmaDown(true);
		try {
			int[] options = { 1, 3 };
			// Expected toast per option: the first-sheet download reports error_downloading_pdf,
			// the history internal_server_error.
			int[] errors = { R.string.error_downloading_pdf, R.string.internal_server_error };
			for (int i = 0; i < options.length; i++) {
				ShadowToast.reset();
				tapOption(billing, options[i]);
				// The first pass types the document, which stays saved despite the failure
				// (asserted below), so the second pass passes null and is not asked.
				document(billing, i == 0 ? "20123456" : null);
				Stand.waitFor(new Stand.Condition() {
					public boolean holds() {
						return ShadowToast.getTextOfLatestToast() != null;
					}
				});
				assertEquals(billing.getString(errors[i]), ShadowToast.getTextOfLatestToast());
				assertNull(shadowOf(billing).getNextStartedActivity());
				assertEquals("20123456", new PreferencesManager(billing).getDocumentNumber());
			}
		} finally {
			Stand.SERVER.setTmaDown(false);
		}
	}

	private static LoginNewActivity loginNew() {
		SplashScreen splash = Robolectric.setupActivity(SplashScreen.class);
		Stand.tap(splash, R.id.btnFacturacionYPagos);
		return Stand.next(splash, LoginNewActivity.class);
	}

	private static void typeLine(Activity a, String code, String number) {
		((EditText) a.findViewById(R.id.codeEditText)).setText(code);
		((EditText) a.findViewById(R.id.numberEditText)).setText(number);
		// Only taps Ingresar; callers check the field errors or take the next activity, depending
		// on what they expect.
		Stand.tap(a, R.id.buttonIngresar);
	}

	private static BienvenidosActivity bienvenidos(String code, String number) {
		LoginNewActivity login = loginNew();
		typeLine(login, code, number);
		return Stand.next(login, BienvenidosActivity.class);
	}

	private static BienvenidosActivity guest() {
		LoginNewActivity login = loginNew();
		// The guest button goes on to the home list with no line, which hides the phone number and
		// shortens the list.
		Stand.tap(login, R.id.coustomerButtonTelefonica);
		return Stand.next(login, BienvenidosActivity.class);
	}

	/** The billing screen of a line, once its "Espere..." dialogs are gone (its downloads are over). */
	private static FacturacionYPagosActivityNew billing(String code, String number) {
		// Resets toasts so callers asserting the latest toast see only those from this screen's
		// load.
		ShadowToast.reset();
		return awaitLoaded(open(bienvenidos(code, number), R.id.listBienvenidosButtons, 0, FacturacionYPagosActivityNew.class));
	}

	private static <T extends Activity> T awaitLoaded(T a) {
		Stand.waitFor(new Stand.Condition() {
			public boolean holds() {
				// ShadowDialog.getShownDialogs lists every dialog shown so far, closed ones too,
				// so the wait holds once none of them is still showing.
				for (Dialog d : ShadowDialog.getShownDialogs()) {
					if (d.isShowing())
						return false;
				}
				return true;
			}
		});
		return a;
	}

	/** Taps a row of a list and starts what it opened. */
	private static <T extends Activity> T open(Activity from, int listId, int row, Class<T> type) {
		ListView list = (ListView) from.findViewById(listId);
		// The row's view comes from getChildAt, which gives null for a row that has no child view;
		// the id passed is 0.
		list.performItemClick(list.getChildAt(row), row, 0);
		return Stand.next(from, type);
	}

	private static void tapOption(FacturacionYPagosActivityNew billing, int row) {
		ListView list = (ListView) billing.findViewById(R.id.optionsList);
		list.performItemClick(list.getChildAt(row), row, 0);
	}

	/** Opens the drawer as the action bar's menu does and taps an entry. */
	private static void drawer(Activity a, int row) {
		// Throws ClassCastException when the activity is not a BaseActivity, since onOpenMenu is
		// called on that type.
		openDrawer((BaseActivity) a);
		ListView list = (ListView) a.findViewById(R.id.listViewDrawer);
		list.performItemClick(list.getChildAt(row), row, 0);
	}

	/** The action bar's menu button; the drawer slides in as frames are drawn. */
	private static void openDrawer(BaseActivity a) {
		a.onOpenMenu(null);
		// The 1x1 bitmap only gives draw() a canvas; nothing reads its pixels.
		Canvas canvas = new Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888));
		// At most 50 turns of 20 ms, one second of main-looper time; if the drawer never shows,
		// the loop just ends and nothing fails here.
		for (int i = 0; i < 50 && !a.findViewById(R.id.linearLayoutViewDrawer).isShown(); i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			a.getWindow().getDecorView().draw(canvas);
		}
	}

	/**
	 * Runs the document step the screen started for a result, typing the number (first type, DNI)
	 * when it asks (a saved document goes without asking), and hands its answer back.
	 */
	private static void document(Activity from, String number) {
		// Takes the intent the screen started for a result; getting it removes it, so viewed()
		// later sees only the PDF intent.
		Intent started = shadowOf(from).getNextStartedActivity();
		DocumentRequestActivity doc = Robolectric.buildActivity(DocumentRequestActivity.class, started).setup().get();
		if (number != null) {
			((EditText) doc.findViewById(R.id.editBoxDocumentId)).setText(number);
			((ViewGroup) ((ViewGroup) doc.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(3).performClick();
		}
		// Whether typed or skipped, the step must have finished by now, so its result code and
		// intent are set.
		assertTrue(doc.isFinishing());
		// receiveResult hands that result back to the screen's onActivityResult, matched by the
		// intent the screen started.
		shadowOf(from).receiveResult(started, shadowOf(doc).getResultCode(), shadowOf(doc).getResultIntent());
	}

	/** Waits for the PDF viewer the screen opens and returns the downloaded file's text. */
	private static String viewed(final Activity from, String name) throws Exception {
		Stand.waitFor(new Stand.Condition() {
			public boolean holds() {
				// Peeks without removing, so the intent is still there for getNextStartedActivity.
				return shadowOf(from).peekNextStartedActivity() != null;
			}
		});
		Intent view = shadowOf(from).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("application/pdf", view.getType());
		File file = new File(view.getData().getPath());
		assertEquals(name, file.getName());
		// ISO-8859-1 maps every byte to one char, so binary parts always decode and a one-byte ó,
		// as in "(Cupón de pago Mayo 2024)", reads back as written.
		return new String(Files.readAllBytes(file.toPath()), "ISO-8859-1");
	}

}
