/*
 * Robolectric tests that drive the app's line screens and home screen by typing into fields and
 * tapping views, then check the texts shown and the user data kept by Stand.SERVER. Each step to a
 * new screen goes through open(), which first empties the queue of already started activities,
 * taps, and then awaits the screen of the expected class. Adding a line runs through the same path
 * every time: prefix, number and document, then the PIN the server last issued, typed on
 * SubmitClaveScreen. The waiting helpers build Stand.Condition objects that Stand.waitFor polls
 * until they hold.
 */
package com.callarix;

import static com.callarix.Stand.text;
import static com.callarix.Stand.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import ar.com.callarix.R;

import com.callarix.stubs.StubServer.Hit;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LinesAndHomeTest {

	@Test
	public void associatesAFirstLineWithThePinAndLogsInAgain() throws Exception {
		LoginScreen login = Stand.loginScreen();
		type(login, R.id.etUsername, "alta.linea@example.com");
		type(login, R.id.etPassword, "Clave123");
		Stand.tap(login, R.id.btnLogin);
		// An account with no line is expected to land on NoLineScreen rather than on the home
		// screen.
		NoLineScreen noLine = Stand.awaitNext(login, NoLineScreen.class);
		// Typing before the screen has attached its send listener would be lost, so this waits for
		// that listener first.
		linesLoaded(noLine);
		assertEquals(View.VISIBLE, noLine.findViewById(R.id.documentAssociationSection).getVisibility());
		type(noLine, R.id.prefix1, "11");
		type(noLine, R.id.prefix2, "55550005");
		type(noLine, R.id.numeroDocumentoTextValue, "30111222");
		SubmitClaveScreen clave = open(noLine, R.id.btnEnviar, SubmitClaveScreen.class);
		// The PIN is read back from the server, in place of the code a user would receive.
		type(clave, R.id.tvSmsClave, Stand.SERVER.getLastPin());
		LoginScreen again = open(clave, R.id.btnEnviar, LoginScreen.class);
		message(again, "La línea 1155550005 fue asociada a tu cuenta.");
		// Advances the main looper by the message duration so the delayed relogin runs; without it
		// the home screen is never started.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(LoginScreen.SHOW_MESSAGE_NEED_RELOGIN_DURATION));
		HomeScreenWithNav home = Stand.awaitNext(again, HomeScreenWithNav.class);
		assertEquals("Plan Control 100", text(home, R.id.tvPlan));
		// The server keeps the bare number, without the leading 54 that the lines list shows.
		assertEquals("[\"1155550005\"]", serverLines("alta.linea@example.com"));
	}

	@Test
	public void homeShowsTheAccountSwitchesLineAndRefreshes() throws Exception {
		HomeScreenWithNav home = home("juan.perez@example.com");
		JSONObject line = Stand.SERVER.getData().getJSONObject("lines").getJSONObject("1155550001");
		assertEquals("Juan Pérez", text(home, R.id.tvFullname));
		assertEquals("Plan Full 500", text(home, R.id.tvPlan));
		assertEquals("100200300", text(home, R.id.tvClientNumber));
		// The shown balance is parsed by amount() and compared with the server's value within
		// 0.001.
		assertEquals(line.getDouble("balance"), amount(text(home, R.id.tvBalance)), 0.001);
		assertEquals("28/06/2024", text(home, R.id.tvNextBill));

		((Spinner) home.findViewById(R.id.spinnerLineHome)).setSelection(1);
		// Selecting the second line reloads the home screen's data, so this waits for that line's
		// plan before counting requests.
		plan(home, "Plan Control 200");
		// The count is taken before the pull, so the refresh must add exactly one account request
		// for this phone.
		int hits = accountHits("phone=1155550002");
		final PullToRefreshScrollView pull = (PullToRefreshScrollView) home.findViewById(R.id.pull_refresh_scrollview);
		pull(pull);
		// The pull starts refreshing at once, before the request answers.
		assertTrue(pull.isRefreshing());
		Stand.waitFor(new Stand.Condition() {
			public boolean holds() {
				return !pull.isRefreshing();
			}
		});
		assertEquals(hits + 1, accountHits("phone=1155550002"));
		assertEquals("Plan Control 200", text(home, R.id.tvPlan));

		Stand.tap(home, R.id.btnMenu);
		// Drops the activities queued so far, so the await below sees only the one started by the
		// menu's line spinner.
		drain(home);
		((Spinner) home.findViewById(R.id.spinnerLine)).setSelection(0);
		assertEquals("Plan Full 500", text(Stand.awaitNext(home, HomeScreenWithNav.class), R.id.tvPlan));
	}

	@Test
	public void managesLinesAddingWithThePinAndRemoving() throws Exception {
		HomeScreenWithNav home = home("gestion.lineas@example.com");
		GestionaTusLineas lines = linesScreen(home);
		// The list rows carry the number with a leading 54, unlike the server data.
		assertEquals("[541155559001]", rows(lines).toString());
		// The left tab holds the form for adding a line.
		Stand.tap(lines, R.id.btnTabLeft);
		type(lines, R.id.prefix1, "11");
		type(lines, R.id.prefix2, "55550006");
		Stand.tap(lines, R.id.btnEnviar);
		// With no document number typed, the send is refused with the required-field message.
		message(lines, lines.getString(R.string.gestiona_tu_linea_campo_obligatorio));
		type(lines, R.id.numeroDocumentoTextValue, "20123456");
		SubmitClaveScreen clave = open(lines, R.id.btnEnviar, SubmitClaveScreen.class);
		type(clave, R.id.tvSmsClave, Stand.SERVER.getLastPin());
		// Adding from the lines screen returns to the home screen, whereas the first line in the
		// first test returned to login.
		home = open(clave, R.id.btnEnviar, HomeScreenWithNav.class);
		message(home, "La línea 1155550006 fue asociada a tu cuenta.");
		assertEquals("[\"1155559001\",\"1155550006\"]", serverLines("gestion.lineas@example.com"));

		lines = linesScreen(home);
		assertEquals("[541155559001, 541155550006]", rows(lines).toString());
		tick(lines, "541155550006");
		home = open(lines, R.id.btnEliminar, HomeScreenWithNav.class);
		message(home, home.getString(R.string.gestiona_tu_linea_numero_borrado));
		assertEquals("[\"1155559001\"]", serverLines("gestion.lineas@example.com"));

		lines = linesScreen(home);
		tick(lines, "541155559001");
		// Removing the account's last line sends the user back to the login screen.
		LoginScreen login = open(lines, R.id.btnEliminar, LoginScreen.class);
		message(login, login.getString(R.string.gestiona_tu_linea_numero_borrado));
		assertEquals("[]", serverLines("gestion.lineas@example.com"));
	}

	@Test
	public void refusesKnownOrUnknownLinesBadDocumentsAndAWrongPin() throws Exception {
		GestionaTusLineas lines = linesScreen(home("perfil.datos@example.com"));
		Stand.tap(lines, R.id.btnTabLeft);
		type(lines, R.id.prefix1, "11");
		type(lines, R.id.prefix2, "55559002");
		Stand.tap(lines, R.id.btnEnviar);
		message(lines, lines.getString(R.string.gestiona_tu_linea_numero_ya_esta_registrado));

		// Counted so the loop can prove that each document refused on the screen sent no request.
		int sent = Stand.SERVER.getHits("portal").size();
		type(lines, R.id.prefix2, "99990000");
		// Each pair is a spinner position and a document number that the screen refuses for that
		// type.
		for (String[] doc : new String[][] { { "3", "12345" }, { "4", "123456" } }) {
			((Spinner) lines.findViewById(R.id.spinnerTipodocumento)).setSelection(Integer.parseInt(doc[0]));
			type(lines, R.id.numeroDocumentoTextValue, doc[1]);
			// Clears the message text so the following message() call waits for a new message, not
			// the one left by the last turn.
			type(lines, R.id.tvFreeNumbersEmpty, "");
			Stand.tap(lines, R.id.btnEnviar);
			message(lines, lines.getString(R.string.no_lines_document_validation_digits));
		}
		assertEquals(sent, Stand.SERVER.getHits("portal").size());
		// Seven digits pass validation, so this request goes out and the server answers that the
		// line does not exist.
		type(lines, R.id.numeroDocumentoTextValue, "1234567");
		Stand.tap(lines, R.id.btnEnviar);
		message(lines, "La línea 1199990000 no existe.");

		type(lines, R.id.prefix2, "55550006");
		((Spinner) lines.findViewById(R.id.spinnerTipodocumento)).setSelection(0);
		type(lines, R.id.numeroDocumentoTextValue, "20123456");
		SubmitClaveScreen clave = open(lines, R.id.btnEnviar, SubmitClaveScreen.class);
		// Types a PIN sure to differ from the one issued: "1111" when the last PIN is "0000",
		// otherwise "0000".
		type(clave, R.id.tvSmsClave, Stand.SERVER.getLastPin().equals("0000") ? "1111" : "0000");
		Stand.tap(clave, R.id.btnEnviar);
		message(clave, clave.getString(R.string.gestiona_tu_linea_la_clave_ingresada_no_es_correcta));
		// The wrong PIN left the account's lines as they were.
		assertEquals("[\"1155559002\"]", serverLines("perfil.datos@example.com"));
	}

	/** Logs in from SplashScreen and returns the home screen as it stands after relaunching itself. */
	static HomeScreenWithNav home(String user) {
		return Stand.login(user, "Clave123");
	}

	/** Side menu, Mi perfil, Gestioná tus líneas, and the tab of the account's lines. */
	static GestionaTusLineas linesScreen(Activity home) {
		// The lines screen is reached only through the side menu and the profile screen.
		MiPerfilWithNav perfil = menu(home, R.id.btnMiPerfil, MiPerfilWithNav.class);
		GestionaTusLineas lines = open(perfil, R.id.rlGestionaTusLinea, GestionaTusLineas.class);
		linesLoaded(lines);
		// The right tab holds the account's lines; rows() and tick() read it.
		Stand.tap(lines, R.id.btnTabRight);
		return lines;
	}

	/** Opens the side menu, unless it shows, and taps one of its entries. */
	static <T extends Activity> T menu(Activity from, int entry, Class<T> screen) {
		// Taps the menu button only while the menu's line spinner is not on screen.
		if (!from.findViewById(R.id.spinnerLine).isShown())
			Stand.tap(from, R.id.btnMenu);
		return open(from, entry, screen);
	}

	/** Taps the view and starts the screen the app opens for it, once its task has answered. */
	static <T extends Activity> T open(Activity from, int id, Class<T> screen) {
		// Emptying the queue first keeps awaitNext from returning a screen started before this
		// tap.
		drain(from);
		Stand.tap(from, id);
		return Stand.awaitNext(from, screen);
	}

	/** Forgets the screens started before (the home screen relaunches itself). */
	static void drain(Activity a) {
		// Each call removes one started intent from the queue; the loop ends when none is left.
		while (shadowOf(a).getNextStartedActivity() != null)
			;
	}

	static void linesLoaded(final Activity a) {
		Stand.waitFor(new Stand.Condition() {
			public boolean holds() {
				// The send listener is attached only once the screen has loaded, so its presence
				// marks the end of loading.
				return a.findViewById(R.id.btnEnviar).hasOnClickListeners();
			}
		});
	}

	static List<String> rows(Activity a) {
		LinearLayout list = (LinearLayout) a.findViewById(R.id.listaLineasList);
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < list.getChildCount(); i++)
			rows.add(((TextView) list.getChildAt(i).findViewById(R.id.serviciosActivosTitle)).getText().toString());
		return rows;
	}

	static void tick(Activity a, String line) {
		LinearLayout list = (LinearLayout) a.findViewById(R.id.listaLineasList);
		// A line missing from the list gives index -1, getChildAt returns null, and the test fails
		// with a NullPointerException.
		list.getChildAt(rows(a).indexOf(line)).findViewById(R.id.serviciosActivosCheckBox).performClick();
	}

	/** Drags the pull-to-refresh view down from its top and lets go. */
	static void pull(View v) {
		// All events share the down time t and come 50 ms apart; x stays at 50.
		long t = System.currentTimeMillis();
		// The finger goes from y 10 to 900 over three moves, and is lifted at 900, long enough to
		// trigger the refresh.
		float[] ys = { 10, 60, 70, 900, 900 };
		int[] actions = { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE,
				MotionEvent.ACTION_UP };
		for (int i = 0; i < ys.length; i++)
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 50, actions[i], 50, ys[i], 0));
	}

	static void plan(final Activity a, final String plan) {
		Stand.waitFor(new Stand.Condition() {
			public boolean holds() {
				return plan.equals(text(a, R.id.tvPlan));
			}
		});
	}

	static int accountHits(String query) {
		int n = 0;
		for (Hit hit : Stand.SERVER.getHits("portal"))
			if (hit.path.endsWith("/account") && query.equals(hit.query))
				n++;
		return n;
	}

	/** "$ 1.234,50" is 1234.5 */
	static double amount(String money) {
		// Dots are dropped before the comma becomes a point; in the other order the decimal point
		// would be lost too.
		return Double.parseDouble(money.replace("$ ", "").replace(".", "").replace(',', '.'));
	}

	static String serverLines(String user) throws Exception {
		JSONArray users = Stand.SERVER.getData().getJSONArray("users");
		for (int i = 0; i < users.length(); i++)
			if (users.getJSONObject(i).getString("username").equals(user))
				return users.getJSONObject(i).getJSONArray("lines").toString();
		// An unknown user gives null, so the assertEquals against a JSON string fails.
		return null;
	}

	/** Waits until the screen's message bar shows this text (the validation texts end in a line break). */
	static void message(final Activity a, final String text) {
		Stand.waitFor(new Stand.Condition() {
			public boolean holds() {
				// Checking visibility keeps text left in a hidden message bar from counting as
				// shown.
				return a.findViewById(R.id.llFreeNumberEmptyItem).getVisibility() == View.VISIBLE
						&& text.equals(text(a, R.id.tvFreeNumbersEmpty).trim());
			}
		});
	}
}
