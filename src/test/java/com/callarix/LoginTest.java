/*
 * Robolectric tests of signing in, remembering credentials, changing a temporary password,
 * resetting a forgotten one, registering, and the move of a migrated account to a web view. Each
 * test types into fields and taps through Stand, then waits for the next activity or for an error
 * view to become visible. Stand.user reads the server's account afterwards to check passwords, the
 * temporary flag and new accounts. hits() counts portal requests to prove that the screen's own
 * validation stopped a send. Flows the app finishes after a delay are awaited with waitLater,
 * which runs the main looper clock a second ahead on each poll.
 */
package com.callarix;

import static com.callarix.Stand.text;
import static com.callarix.Stand.type;
import static com.callarix.Stand.user;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import ar.com.callarix.R;

import com.callarix.stubs.StubServer;
import com.callarix.tma.activity.Html5LoginWebViewActivity;
import com.callarix.util.MPrefs;

import java.time.Duration;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** M1-M4 and M21: log in, remember, change a temporary password, reset a forgotten one, register, web portal. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

	@Test
	public void logsInRemembersWhenTickedAndForgetsWhenUnticked() {
		LoginScreen login = Stand.loginScreen();
		// Ticking the checkbox before signing in is what makes the next LoginScreen fill in the
		// credentials.
		Stand.tap(login, R.id.cbSaveLoginInfo);
		HomeScreenWithNav home = Stand.awaitNext(logIn(login, "juan.perez@example.com", "Clave123"), HomeScreenWithNav.class);
		assertEquals("Juan Pérez", text(home, R.id.tvFullname));

		login = Stand.loginScreen();
		assertEquals("juan.perez@example.com", text(login, R.id.etUsername));
		assertEquals("Clave123", text(login, R.id.etPassword));
		assertTrue(((CheckBox) login.findViewById(R.id.cbSaveLoginInfo)).isChecked());
		// Unticking clears what was stored, so a fresh login screen opens with an empty username.
		Stand.tap(login, R.id.cbSaveLoginInfo);
		assertEquals("", text(Stand.loginScreen(), R.id.etUsername));
		// unticked, no stored setting keeps the password
		assertFalse(login.getSharedPreferences(MPrefs.PREFS, 0).getAll().containsValue("Clave123"));
	}

	@Test
	public void refusesEmptyFieldsAndAWrongPassword() {
		LoginScreen login = Stand.loginScreen();
		int hits = hits("/login/");
		Stand.tap(login, R.id.btnLogin);
		assertTrue(shown(login, R.id.tvUsernameError) && shown(login, R.id.tvPasswordError));
		// Empty fields are refused on the screen, without a login request.
		assertEquals(hits, hits("/login/"));

		logIn(login, "juan.perez@example.com", "Clave124");
		waitShown(login, R.id.llFreeNumberEmptyItem);
		assertEquals("Usuario o clave incorrectos. Ingreselas nuevamente.", text(login, R.id.tvFreeNumbersEmpty));
		// A refused login starts no activity.
		assertNull(shadowOf(login).getNextStartedActivity());
		// the refused password is not remembered
		assertEquals("", text(Stand.loginScreen(), R.id.etPassword));
	}

	@Test
	public void changesATemporaryPasswordThenLogsIn() throws Exception {
		// A temporary password leads to PasswordResetScreen instead of the home screen.
		PasswordResetScreen reset = Stand.awaitNext(logIn(Stand.loginScreen(), "clave.nueva@example.com", "Temporal2"),
				PasswordResetScreen.class);
		// The old-password field comes filled with the password typed on the login screen.
		assertEquals("Temporal2", text(reset, R.id.etPasswordOld));
		type(reset, R.id.etPasswordNew, "Mi clave@2");
		type(reset, R.id.etPasswordNewRepeat, "Mi clave@2");
		Stand.tap(reset, R.id.btnEnviar);
		HomeScreenWithNav home = Stand.awaitNext(reset, HomeScreenWithNav.class);
		assertEquals("Laura Díaz", text(home, R.id.tvFullname));
		// The server now holds the new password.
		assertEquals("Mi clave@2", user("clave.nueva@example.com").getString("password"));
	}

	@Test
	public void refusesAWrongTemporaryPasswordAndABadNewOne() throws Exception {
		PasswordResetScreen reset = Stand.awaitNext(logIn(Stand.loginScreen(), "ana.gomez@example.com", "Temporal1"),
				PasswordResetScreen.class);
		// Wrong temporary password, a new one under six characters, and a repeat that differs: all
		// three errors show at once.
		type(reset, R.id.etPasswordOld, "Temporal0");
		type(reset, R.id.etPasswordNew, "corta");
		type(reset, R.id.etPasswordNewRepeat, "cortas");
		Stand.tap(reset, R.id.btnEnviar);
		// The repeat error is awaited; the other two are then read directly.
		waitShown(reset, R.id.etPasswordNewRepeatError);
		assertEquals("La clave temporal no es correcta.", text(reset, R.id.etPasswordOldError));
		assertEquals("La clave debe tener al menos 6 caracteres.", text(reset, R.id.etPasswordNewError));
		assertEquals("Las claves no coinciden.", text(reset, R.id.etPasswordNewRepeatError));
		// The server password is unchanged after the refusal.
		assertEquals("Temporal1", user("ana.gomez@example.com").getString("password"));
	}

	@Test
	public void resetsAForgottenPasswordAndTellsOnTheLoginScreen() throws Exception {
		// Starting from SplashScreen yields a controller for LoginScreen, which the test needs to
		// pause and resume it.
		SplashScreen splash = Robolectric.setupActivity(SplashScreen.class);
		Stand.tap(splash, R.id.btnMiCuenta);
		ActivityController<LoginScreen> login = Stand.controller(splash, LoginScreen.class);
		final RegisterCaptchaScreen captcha = captchaScreen(login.get());
		type(captcha, R.id.editTextEmail, "olvido.clave@example.com");
		// The captcha answer is read back from the server.
		type(captcha, R.id.etPassword, Stand.SERVER.getLastCaptcha());
		Stand.tap(captcha, R.id.btnEnviar);
		// The captcha screen closes only after a delay, so the clock is run ahead while waiting.
		waitLater(new Stand.Condition() {
			public boolean holds() {
				return captcha.isFinishing();
			}
		});
		// Cycles the login screen through pause and resume, as when the closed captcha screen
		// uncovers it, before reading the message it then shows.
		login.pause().resume();
		assertTrue(shown(login.get(), R.id.llFreeNumberEmptyItem));
		assertEquals("Te enviamos una clave temporal a olvido.clave@example.com.", text(login.get(), R.id.tvFreeNumbersEmpty));
		assertEquals("olvido.clave@example.com", text(login.get(), R.id.etUsername));
		// The server flags the account's password as temporary.
		assertTrue(user("olvido.clave@example.com").getBoolean("temporary"));
	}

	@Test
	public void refusesAResetWithEmptyFieldsOrABadCaptcha() throws Exception {
		RegisterCaptchaScreen captcha = captchaScreen(Stand.loginScreen());
		Stand.tap(captcha, R.id.btnEnviar);
		// Empty email and code both show errors at once.
		assertTrue(shown(captcha, R.id.tvUsernameError) && shown(captcha, R.id.tvPasswordError));

		String password = user("olvido.clave@example.com").getString("password");
		type(captcha, R.id.editTextEmail, "olvido.clave@example.com");
		type(captcha, R.id.etPassword, "0000");
		Stand.tap(captcha, R.id.btnEnviar);
		waitShown(captcha, R.id.llFreeNumberEmptyItem);
		assertEquals("El código de seguridad no es correcto.", text(captcha, R.id.tvFreeNumbersEmpty));
		// A wrong code leaves the stored password as it was.
		assertEquals(password, user("olvido.clave@example.com").getString("password"));
	}

	@Test
	public void registersAnAccountAndOpensTheLoginScreen() throws Exception {
		final RegisterScreen register = registerScreen("Sofía", "sofia.paz@example.com", "Clave456", "Clave456");
		waitShown(register, R.id.llFreeNumberEmptyItem);
		assertEquals("Tu cuenta fue creada. Ya podés ingresar.", text(register, R.id.tvFreeNumbersEmpty));
		waitLater(new Stand.Condition() {
			public boolean holds() {
				// peek leaves the intent queued, so Stand.next below can still take it.
				return shadowOf(register).peekNextStartedActivity() != null;
			}
		});
		// The login screen opens with the new account's email already filled in.
		assertEquals("sofia.paz@example.com", text(Stand.next(register, LoginScreen.class), R.id.etUsername));
		JSONObject user = user("sofia.paz@example.com");
		assertEquals("Sofía", user.getString("firstName"));
		assertEquals("Clave456", user.getString("password"));
	}

	@Test
	public void refusesMismatchedPasswordsAndAnEmailInUse() {
		int hits = hits("/register/");
		final RegisterScreen register = registerScreen("Juan", "juan.perez@example.com", "Clave456", "Clave457");
		assertEquals("Las contraseñas no coinciden.", text(register, R.id.tvFreeNumbersEmpty));
		// Mismatched passwords are refused on the screen, with no register request.
		assertEquals(hits, hits("/register/"));

		type(register, R.id.etPassword2, "Clave456");
		Stand.tap(register, R.id.btnRegister);
		Stand.waitFor(new Stand.Condition() {
			public boolean holds() {
				return text(register, R.id.tvFreeNumbersEmpty).startsWith("Ya existe");
			}
		});
		// This message comes from the server and keeps its trailing line break.
		assertEquals("Ya existe una cuenta con ese email.\n", text(register, R.id.tvFreeNumbersEmpty));
	}

	@Test
	public void aMigratedAccountGoesToTheWebPortalWithTheTypedCredentials() {
		// A migrated account gets the web login screen, with the typed credentials passed as
		// intent extras.
		Html5LoginWebViewActivity web = Stand.awaitNext(logIn(Stand.loginScreen(), "migrado@example.com", "Clave123"),
				Html5LoginWebViewActivity.class);
		assertEquals("migrado@example.com", web.getIntent().getStringExtra(Html5LoginWebViewActivity.EXTRA_USERNAME));
		assertEquals("Clave123", web.getIntent().getStringExtra(Html5LoginWebViewActivity.EXTRA_PASSWORD));
	}

	/**
	 * Returns the same screen so callers can await the activity it starts.
	 */
	private static LoginScreen logIn(LoginScreen login, String username, String password) {
		type(login, R.id.etUsername, username);
		type(login, R.id.etPassword, password);
		Stand.tap(login, R.id.btnLogin);
		return login;
	}

	/** The help link, once the captcha image shows. */
	private static RegisterCaptchaScreen captchaScreen(LoginScreen login) {
		Stand.tap(login, R.id.tvHelp);
		final RegisterCaptchaScreen captcha = Stand.next(login, RegisterCaptchaScreen.class);
		Stand.waitFor(new Stand.Condition() {
			public boolean holds() {
				// The captcha is ready once its WebView has had data loaded into it.
				return shadowOf((WebView) captcha.findViewById(R.id.webview)).getLastLoadDataWithBaseURL() != null;
			}
		});
		return captcha;
	}

	/**
	 * Fills every field (the last name is always "Paz"), ticks acceptance and taps register,
	 * without waiting for any answer.
	 */
	private static RegisterScreen registerScreen(String firstname, String email, String password, String password2) {
		LoginScreen login = Stand.loginScreen();
		Stand.tap(login, R.id.btnRegister);
		RegisterScreen register = Stand.next(login, RegisterScreen.class);
		type(register, R.id.etFirstname, firstname);
		type(register, R.id.etLastname, "Paz");
		type(register, R.id.etEmail, email);
		type(register, R.id.etPassword1, password);
		type(register, R.id.etPassword2, password2);
		Stand.tap(register, R.id.cbAccept);
		Stand.tap(register, R.id.btnRegister);
		return register;
	}

	private static boolean shown(Activity a, int id) {
		// Only VISIBLE counts; INVISIBLE and GONE do not.
		return a.findViewById(id).getVisibility() == View.VISIBLE;
	}

	private static void waitShown(final Activity a, final int id) {
		Stand.waitFor(new Stand.Condition() {
			public boolean holds() {
				return shown(a, id);
			}
		});
	}

	/** Waits with the clock running a second ahead at each turn, for what the app does after a delay. */
	private static void waitLater(final Stand.Condition c) {
		Stand.waitFor(new Stand.Condition() {
			public boolean holds() {
				// Each poll first runs the tasks that fall due within the next second, then tests
				// the condition.
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
				return c.holds();
			}
		});
	}

	/** Requests the stand-in got so far for one portal endpoint. */
	private static int hits(String endpoint) {
		int n = 0;
		for (StubServer.Hit hit : Stand.SERVER.getHits("portal")) {
			// Only the path suffix is matched, so requests with any query count, for example every
			// path ending in "/login/".
			if (hit.path.endsWith(endpoint))
				n++;
		}
		return n;
	}

	/** The stand-in's user, as it is now. */
}
