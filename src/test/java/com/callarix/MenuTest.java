/*
 * Robolectric tests of the side menu on the logged-in home screen and of the session handling
 * behind it. Each test logs in through the helpers imported from LinesAndHomeTest and Stand, taps
 * views, and turns every intent the app fires into a running activity. Background requests are
 * awaited by polling with the main looper pumped between checks. Session expiry is forced in two
 * ways: by ageing the stored timestamp in the app's shared preferences, or by overwriting
 * ServerCommands.sessionid so the next request is answered as expired. The profile tests compare
 * against the server's live user record from Stand.user, so a saved change shows up there
 * directly.
 */
package com.callarix;

import static com.callarix.LinesAndHomeTest.home;
import static com.callarix.LinesAndHomeTest.menu;
import static com.callarix.LinesAndHomeTest.message;
import static com.callarix.LinesAndHomeTest.open;
import static com.callarix.Stand.text;
import static com.callarix.Stand.type;
import static com.callarix.Stand.user;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import ar.com.callarix.R;

import com.callarix.comm.ServerCommands;
import com.callarix.util.MPrefs;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MenuTest {

	@Test
	public void sideMenuOpensEveryScreenAndLogsOut() {
		// sofia.romero's line of no type (neither P, A nor C): the menu shows all its entries
		HomeScreenWithNav home = home("1155558803");
		// entries and screens are parallel arrays: the i-th menu button must open the i-th
		// activity class, so the two must be changed together.
		int[] entries = { R.id.btnMiPerfil, R.id.btnMiSaldo, R.id.btnMisConsumos, R.id.btnMisFacturas, R.id.btnMiLinea,
				R.id.btnMisNumerosFree, R.id.btnAhorraMovistar, R.id.btnMisPromociones, R.id.btnMasInformacion };
		Class<?>[] screens = { MiPerfilWithNav.class, MiSaldoWithNav.class, MisConsumosYRecargasScreen.class,
				MisFacturasWithNav.class, MiPlanYServiciosWithNav.class, MisNumerosFreeWithNav.class,
				AhorraMovistarScreenWithNav.class, MisPromociones.class, MasInformacionWithNav.class };
		// as on Android, a Gallery (Ahorrá's banner) calls its listener back after layout, not from setSelection
		System.setProperty("robolectric.useRealSpinnerSelection", "true");
		// Every entry is opened from the same home screen, and screen keeps only the last one
		// opened, the more-information screen, from which the home entry is then checked.
		Activity screen = null;
		try {
			for (int i = 0; i < entries.length; i++)
				screen = menu(home, entries[i], screens[i].asSubclass(Activity.class));
		} finally {
			// System properties are global to the JVM, so clearing this one in finally keeps real
			// spinner selection from leaking into later tests even when a menu step fails.
			System.clearProperty("robolectric.useRealSpinnerSelection");
		}
		menu(screen, R.id.btnHome, HomeScreenWithNav.class);

		// Logging out must clear the cached account and show the expired-session message on the
		// login screen.
		LoginScreen login = menu(home, R.id.btnLogout, LoginScreen.class);
		assertNull(ServerCommands.ACCOUNT);
		message(login, login.getString(R.string.session_has_expired));
	}

	@Test
	public void afterTenIdleMinutesGoesBackToLogin() {
		HomeScreenWithNav home = home("juan.perez@example.com");
		SharedPreferences prefs = home.getSharedPreferences(MPrefs.PREFS, 0);
		// Moves the stored timestamp back by MINUTES_TEN plus one, so a stored t becomes t -
		// MINUTES_TEN - 1 and is just over the idle limit. commit writes synchronously, so the
		// value is in place before the next screen checks it.
		prefs.edit().putLong(MPrefs.TIMESTAMP, prefs.getLong(MPrefs.TIMESTAMP, 0) - MPrefs.MINUTES_TEN - 1).commit();
		MasInformacionWithNav info = menu(home, R.id.btnMasInformacion, MasInformacionWithNav.class);
		// The opened screen must finish itself at once and start the login screen, which
		// Stand.next then builds from its last started intent.
		assertTrue(info.isFinishing());
		LoginScreen login = Stand.next(info, LoginScreen.class);
		message(login, login.getString(R.string.session_has_expired));
	}

	@Test
	public void retryLogsInAgainAndRepeatsTheRequest() {
		HomeScreenWithNav home = home("juan.perez@example.com");
		// A session id the server no longer accepts makes the next request fail as expired, which
		// the app reports in its error dialog with a retry button.
		ServerCommands.sessionid = "JSESSIONID=EXPIRED";
		Stand.tap(home, R.id.btnMenu);
		Stand.tap(home, R.id.btnMiPerfil);
		// The profile request runs on a background thread, so the dialog is polled for rather than
		// expected right after the tap.
		Stand.waitFor(new Stand.Condition() {
			public boolean holds() {
				return ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.btnErrorRefresh) != null;
			}
		});
		Dialog error = ShadowDialog.getLatestDialog();
		assertEquals("Tu sesión expiró. Ingresá nuevamente.", ((TextView) error.findViewById(R.id.tvErrorText2)).getText().toString());
		LinesAndHomeTest.drain(home);
		// Retrying must log in again and repeat the profile request, so the profile screen opens
		// with the user's full name.
		error.findViewById(R.id.btnErrorRefresh).performClick();
		MiPerfilWithNav perfil = Stand.awaitNext(home, MiPerfilWithNav.class);
		assertEquals("Juan Pérez", text(perfil, R.id.tvFullname));
	}

	@Test
	public void thePlanEntryShowsTheErrorAfterALogoutOnAnotherScreen() {
		HomeScreenWithNav home = home("juan.perez@example.com");
		MasInformacionWithNav info = menu(home, R.id.btnMasInformacion, MasInformacionWithNav.class);
		// Logout is done from the info screen, while the home screen beneath it is still live in
		// the test and can be tapped afterwards.
		menu(info, R.id.btnLogout, LoginScreen.class);
		// back from the login screen to the home screen below, once the session has expired
		ServerCommands.sessionid = "JSESSIONID=EXPIRED";
		// Tapped on the home screen left below, the plan entry must show the expired-session error
		// instead of opening its screen.
		Stand.tap(home, R.id.btnMiLinea);
		Stand.waitFor(new Stand.Condition() {
			public boolean holds() {
				return ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.btnErrorRefresh) != null;
			}
		});
		assertEquals("Tu sesión expiró. Ingresá nuevamente.", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tvErrorText2)).getText().toString());
	}

	@Test
	public void showsTheProfileAndSavesPersonalData() throws Exception {
		JSONObject user = user("perfil.datos@example.com");
		MiPerfilWithNav perfil = menu(home("perfil.datos@example.com"), R.id.btnMiPerfil, MiPerfilWithNav.class);
		// The full name shown is the first and last names joined by a single space.
		assertEquals(user.getString("firstName") + " " + user.getString("lastName"), text(perfil, R.id.tvFullname));
		assertEquals("100902902", text(perfil, R.id.tvLineNumber));
		LinesAndHomeTest.drain(perfil);
		Stand.tap(perfil, R.id.rlDatosPersonales);
		// The controller is kept so that the screen can be taken through pause, stop and restart
		// before sending.
		ActivityController<DatosPersonalesScreen> screen = Stand.controller(perfil, DatosPersonalesScreen.class);
		DatosPersonalesScreen datos = screen.get();
		assertEquals(user.getString("nickName"), text(datos, R.id.etApodo));
		assertEquals(user.getString("email"), text(datos, R.id.etEmail));
		assertEquals(user.getString("country"), ((Spinner) datos.findViewById(R.id.spinnerCountry)).getSelectedItem());

		// The appended x makes the nickname differ from the stored one, so the assertion after
		// sending proves it was saved.
		String nick = user.getString("nickName") + "x";
		type(datos, R.id.etApodo, nick);
		((Spinner) datos.findViewById(R.id.spinnerCountry)).setSelection(5);
		// the user leaves the app for a moment and comes back before sending
		screen.pause().stop().restart().start().resume();
		Stand.tap(datos, R.id.btnEnviar);
		message(datos, "Tus datos fueron actualizados.");
		// user is the server's live record, so after sending it must hold the typed nickname, the
		// country at spinner position 5 saved as Uruguay, and gender Female.
		assertEquals(nick, user.getString("nickName"));
		assertEquals("Uruguay", user.getString("country"));
		assertEquals("Female", user.getString("gender"));
	}

	@Test
	public void refusesABadEmailOrPassword() throws Exception {
		JSONObject user = user("perfil.datos@example.com");
		MiPerfilWithNav perfil = menu(home("perfil.datos@example.com"), R.id.btnMiPerfil, MiPerfilWithNav.class);
		DatosPersonalesScreen datos = open(perfil, R.id.rlDatosPersonales, DatosPersonalesScreen.class);
		// The record's JSON text before typing; it must be unchanged at the end, which proves
		// nothing was sent.
		String before = user.toString();
		// The email has no domain, the password has 3 characters against a minimum of 6, and the
		// repeated password differs by one letter, so each field gets its own error.
		type(datos, R.id.etEmail, "perfil.datos");
		type(datos, R.id.etContrasena, "abc");
		type(datos, R.id.etContrasenaRepeti, "abd");
		Stand.tap(datos, R.id.btnEnviar);
		message(datos, "Revisá los datos marcados.");
		assertEquals("El email no es válido.", shownError(datos, R.id.tvEmailError));
		assertEquals("La clave debe tener al menos 6 caracteres.", shownError(datos, R.id.tvContrasenaError));
		assertEquals("Las claves no coinciden.", shownError(datos, R.id.tvContrasenaRepetiError));
		assertEquals(before, user.toString());
	}

	/**
	 * Asserts the error view is visible before reading it, so a hidden view that still holds old
	 * text makes the test fail.
	 */
	static String shownError(Activity a, int id) {
		assertEquals(View.VISIBLE, a.findViewById(id).getVisibility());
		return text(a, id);
	}

}
