package com.callarix;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import ar.com.callarix.R;

import com.callarix.stubs.StubServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/**
 * Test helpers: one stand-in server for the whole run, on the port the pom points the app at (the
 * tma base URL resource fixes 18080),
 * the screens started as the app starts them, and waits for the app's background tasks.
 */
public class Stand {
	public static final StubServer SERVER;

	static {
		try {
			SERVER = StubServer.start(Integer.getInteger("stubs.port", StubServer.DEFAULT_PORT));
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	public interface Condition {
		boolean holds();
	}

	/** Runs the main looper until the condition holds; the app's tasks run on real threads. */
	public static void waitFor(Condition c) {
		long end = System.currentTimeMillis() + 20000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (c.holds())
				return;
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out waiting");
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	/** Starts the activity the app started last from this one, as the system would. */
	public static <T extends Activity> T next(Activity from, Class<T> type) {
		return controller(from, type).get();
	}

	/** Like next, but keeps the screen's controller, to leave the screen and come back. */
	public static <T extends Activity> ActivityController<T> controller(Activity from, Class<T> type) {
		Intent i = shadowOf(from).getNextStartedActivity();
		if (i == null || !type.getName().equals(i.getComponent().getClassName()))
			throw new AssertionError("expected " + type.getSimpleName() + ", got " + i);
		return Robolectric.buildActivity(type, i).setup();
	}

	/** Waits until the app started another activity from this one, then starts it. */
	public static <T extends Activity> T awaitNext(final Activity from, Class<T> type) {
		return started(from, type).get();
	}

	/** Like awaitNext, but keeps the screen's controller. */
	public static <T extends Activity> ActivityController<T> started(final Activity from, Class<T> type) {
		waitFor(new Condition() {
			public boolean holds() {
				return shadowOf(from).peekNextStartedActivity() != null;
			}
		});
		return controller(from, type);
	}

	/** From SplashScreen, logs in on LoginScreen as a user types and taps, and returns the home screen. */
	public static HomeScreenWithNav login(String username, String password) {
		LoginScreen login = loginScreen();
		((EditText) login.findViewById(R.id.etUsername)).setText(username);
		((EditText) login.findViewById(R.id.etPassword)).setText(password);
		tap(login, R.id.btnLogin);
		// the home screen closes and starts itself again on its first resume
		return next(awaitNext(login, HomeScreenWithNav.class), HomeScreenWithNav.class);
	}

	/** SplashScreen's first choice. */
	public static LoginScreen loginScreen() {
		SplashScreen splash = Robolectric.setupActivity(SplashScreen.class);
		tap(splash, R.id.btnMiCuenta);
		return next(splash, LoginScreen.class);
	}

	public static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	public static void type(Activity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}

	/** The stand-in's live record of a user. */
	public static JSONObject user(String name) throws Exception {
		JSONArray users = SERVER.getData().getJSONArray("users");
		for (int i = 0; i < users.length(); i++)
			if (users.getJSONObject(i).getString("username").equals(name))
				return users.getJSONObject(i);
		return null;
	}

	public static void tap(Activity a, int id) {
		View v = a.findViewById(id);
		if (v == null || !v.isShown())
			throw new AssertionError("no view shown: " + a.getResources().getResourceEntryName(id));
		v.performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}
}
