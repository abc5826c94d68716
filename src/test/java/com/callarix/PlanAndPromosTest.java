/*
 * Robolectric tests of the plan, services, plan price filter, free numbers, promotions and
 * more-information screens, run on three lines whose numbers are used as usernames. Every test
 * logs in afresh through Stand, reaches its screen by tapping as a user would, and turns each
 * activity the app starts into a running one with Stand.next when the start follows the tap at
 * once, or Stand.awaitNext when it follows a background request. Effects on the server are checked
 * in the JSON data held by Stand.SERVER, found by line number and then by service name or free
 * list code. Rows and messages filled in by background requests are awaited by polling conditions
 * through Stand.waitFor.
 */
package com.callarix;

import static com.callarix.Stand.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import ar.com.callarix.R;

import com.callarix.comm.ServerCommands;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * M15-M20 on sofia.romero's lines: a Full line (plan, services), a Control line (free numbers) and a
 * line of no type, whose menu shows the savings entry (promotions).
 */
@RunWith(RobolectricTestRunner.class)
public class PlanAndPromosTest {

	/**
	 * Each constant is a username for Stand.login; all three use the same password in home.
	 */
	private static final String FULL = "1155558801";
	private static final String CONTROL = "1155558802";
	private static final String NO_TYPE = "1155558803";

	@Test
	public void showsThePlanAndItsDetail() {
		// Prices are shown with a comma as the decimal separator, as in "$ 299,00".
		MiPlanYServiciosWithNav hub = menu(FULL, R.id.btnMiLinea, MiPlanYServiciosWithNav.class);
		assertEquals("Plan Full 300", text(hub, R.id.tvPlanName));
		assertEquals("$ 299,00", text(hub, R.id.tvMontlySubscription));
		Stand.tap(hub, R.id.rlDetalleMiPlan);
		MiPlanActualScreen plan = Stand.next(hub, MiPlanActualScreen.class);
		assertEquals("Plan Full 300", text(plan, R.id.tvAbonoDemosText));
		assertEquals("300", text(plan, R.id.tvMinutesLibresValue));
		assertEquals("$ 299,00", text(plan, R.id.tvAbonoMensualValue));
		assertEquals("$ 0,65 por minuto", text(plan, R.id.tvHoraNoPicoValue));
		assertEquals("$ 0,40 por minuto", text(plan, R.id.tvSabDomFeriadosValue));
	}

	@Test
	public void addsAndRemovesAService() throws JSONException {
		MiPlanYServiciosWithNav hub = menu(FULL, R.id.btnMiLinea, MiPlanYServiciosWithNav.class);
		// Precondition: Avisame starts inactive in the server data, so activating it is an actual
		// change.
		assertFalse(service(FULL, "avisame").getBoolean("active"));
		MiPlanYServiciosScreen services = services(hub);
		// The right tab shows the services that can still be added, held in
		// misDisponiblesSectionList.
		Stand.tap(services, R.id.btnTabRight);
		ConfirmarServiciosOperacionScreen confirm = tick(services, R.id.misDisponiblesSectionList, "Avisame", R.id.btnActivar);
		Stand.tap(confirm, R.id.btnConfirmar);
		// Confirmation is sent in the background; on success the app returns to the plan hub with
		// a message, which is why awaitNext is used.
		hub = Stand.awaitNext(confirm, MiPlanYServiciosWithNav.class);
		// The transaction number varies, so only the message's prefix is checked.
		assertTrue(text(hub, R.id.tvFreeNumbersEmpty).startsWith("Activaste Avisame. Trámite número TR-"));
		assertTrue(service(FULL, "avisame").getBoolean("active"));

		// The second round starts from the hub returned above and ticks Avisame in the active list
		// to remove it.
		confirm = tick(services(hub), R.id.misActivosSectionList, "Avisame", R.id.btnEliminar);
		Stand.tap(confirm, R.id.btnConfirmar);
		assertEquals("Diste de baja Avisame.", text(Stand.awaitNext(confirm, MiPlanYServiciosWithNav.class), R.id.tvFreeNumbersEmpty));
		assertFalse(service(FULL, "avisame").getBoolean("active"));
	}

	@Test
	public void removesOneOfTwoTickedServicesAfterLeavingAndComingBack() throws JSONException {
		JSONObject data = Stand.SERVER.getData();
		synchronized (data) {
			JSONArray services = data.getJSONObject("lines").getJSONObject(FULL).getJSONArray("services");
			// Each copy is made by reparsing the avisame record's JSON text, so setting its name,
			// title and active flag leaves the original record untouched.
			services.put(new JSONObject(service(FULL, "avisame").toString()).put("name", "avisamefinde").put("title", "Avisame finde").put("active", true));
			services.put(new JSONObject(service(FULL, "avisame").toString()).put("name", "avisamenoche").put("title", "Avisame noche").put("active", true));
		}
		MiPlanYServiciosWithNav hub = menu(FULL, R.id.btnMiLinea, MiPlanYServiciosWithNav.class);
		Stand.tap(hub, R.id.rlVerAdquirirServicios);
		// started keeps the controller so the screen can be paused and resumed later.
		ActivityController<MiPlanYServiciosScreen> c = Stand.started(hub, MiPlanYServiciosScreen.class);
		final MiPlanYServiciosScreen services = c.get();
		final ViewGroup rows = (ViewGroup) services.findViewById(R.id.misActivosSectionList);
		Stand.waitFor(new Stand.Condition() {
			public boolean holds() {
				return rows.getChildCount() > 0;
			}
		});
		check(services, R.id.misActivosSectionList, "Avisame finde");
		check(services, R.id.misActivosSectionList, "Avisame noche");
		// With two rows ticked, the remove button must stay hidden.
		assertFalse(services.findViewById(R.id.btnEliminar).isShown());
		// The first row view is kept so the wait below can tell when the list has been rebuilt.
		final View ticked = rows.getChildAt(0);
		// Pausing and resuming rebuilds the rows; waiting until row 0 is a new view makes the next
		// tick land on the fresh rows and not on the old ones.
		c.pause().resume();
		Stand.waitFor(new Stand.Condition() {
			public boolean holds() {
				return rows.getChildCount() > 0 && rows.getChildAt(0) != ticked;
			}
		});
		// On the rebuilt list only Avisame finde is ticked, so only that service may be removed
		// while Avisame noche stays active.
		ConfirmarServiciosOperacionScreen confirm = tick(services, R.id.misActivosSectionList, "Avisame finde", R.id.btnEliminar);
		Stand.tap(confirm, R.id.btnConfirmar);
		assertEquals("Diste de baja Avisame finde.", text(Stand.awaitNext(confirm, MiPlanYServiciosWithNav.class), R.id.tvFreeNumbersEmpty));
		assertFalse(service(FULL, "avisamefinde").getBoolean("active"));
		assertTrue(service(FULL, "avisamenoche").getBoolean("active"));
	}

	@Test
	public void closesAServiceInfoAfterTheScreenIsRecreated() {
		MiPlanYServiciosWithNav hub = menu(FULL, R.id.btnMiLinea, MiPlanYServiciosWithNav.class);
		Stand.tap(hub, R.id.rlVerAdquirirServicios);
		ActivityController<MiPlanYServiciosScreen> c = Stand.started(hub, MiPlanYServiciosScreen.class);
		final ViewGroup rows = (ViewGroup) c.get().findViewById(R.id.misActivosSectionList);
		Stand.waitFor(new Stand.Condition() {
			public boolean holds() {
				return rows.getChildCount() > 0;
			}
		});
		// Opens the info dialog of the first active service; idling the looper lets the dialog
		// fragment be added before the activity is recreated.
		rows.getChildAt(0).findViewById(R.id.serviciosActivosInfo).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// After recreation the dialog fragment is found again by its tag, and closing it from the
		// restored dialog must remove the fragment.
		c.recreate();
		DialogFragment info = (DialogFragment) c.get().getSupportFragmentManager().findFragmentByTag("info_dialog_fragment");
		info.getDialog().findViewById(R.id.closeButton).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(c.get().getSupportFragmentManager().findFragmentByTag("info_dialog_fragment"));
	}

	@Test
	public void thePlanHubResumesWithoutTheCachedAccount() {
		HomeScreenWithNav home = home(FULL);
		Stand.tap(home, R.id.btnMenu);
		Stand.tap(home, R.id.btnMiLinea);
		ActivityController<MiPlanYServiciosWithNav> hub = Stand.started(home, MiPlanYServiciosWithNav.class);
		// as after the process was restarted: the screen comes back before any account is fetched
		ServerCommands.ACCOUNT = null;
		hub.pause().resume();
		assertEquals("Plan Full 300", text(hub.get(), R.id.tvPlanName));
	}

	@Test
	public void browsesPlansByMonthlyPrice() {
		PlanPerPriceListScreen plans = plans();
		// Before any filtering, all five plans are listed in this order.
		assertEquals(Arrays.asList("Plan Control 100", "Plan Control 200", "Plan Full 300", "Plan Full 500", "Plan Full Libre"),
				shown(plans));
		// Moving the upper thumb to 300 sets the maximum label to "$ 300" and keeps only the three
		// plans listed after it.
		drag(plans, 500, 300);
		assertEquals("$ 300", text(plans, R.id.tvMaxRangeSlider));
		assertEquals(Arrays.asList("Plan Control 100", "Plan Control 200", "Plan Full 300"),
				shown(plans));
	}

	@Test
	public void changeOfPlanStopsItsSlidesWhenClosed() throws InterruptedException {
		MiPlanYServiciosWithNav hub = menu(FULL, R.id.btnMiLinea, MiPlanYServiciosWithNav.class);
		Stand.tap(hub, R.id.rlCambiarMiPlan);
		ActivityController<CambiarMiPlanScreen> change = Stand.controller(hub, CambiarMiPlanScreen.class);
		final ViewFlipper slides = (ViewFlipper) change.get().findViewById(R.id.flip);
		Stand.waitFor(new Stand.Condition() {
			public boolean holds() {
				return slides.getDisplayedChild() == 1;
			}
		});
		change.get().onBackPressed();
		change.pause().stop().destroy();
		// the slides flip every 2 s until the screen is gone
		Thread.sleep(3000);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, slides.getDisplayedChild());
	}

	@Test
	public void addsAndEditsFreeNumbers() throws JSONException {
		FreeNumberInfoScreen info = freeNumbers();
		assertEquals("Plan Control 200", text(info, R.id.tvFreeNumberPlan));
		// count is the number of entries in list FREE88 before the test, and it is also the index
		// of the empty row that adds a new number.
		int count = numbers(CONTROL, "FREE88").length();
		// The first row's tvMonth text is the number currently stored in it, which the change
		// message quotes.
		String old = ((TextView) ((ViewGroup) info.findViewById(R.id.llFreeNumberInfo)).getChildAt(0).findViewById(R.id.tvMonth)).getText().toString();

		// Sending on row count appends the number, so the list grows by one and its new last entry
		// is that number.
		assertEquals("Agregaste el 1155443322 a tu lista.", send(info, count, "1155443322"));
		assertEquals(count + 1, numbers(CONTROL, "FREE88").length());
		assertEquals("1155443322", numbers(CONTROL, "FREE88").getJSONObject(count).getString("number"));

		// Sending on row 0 replaces the number stored there.
		assertEquals("Cambiaste el " + old + " por el 1133221100.", send(info, 0, "1133221100"));
		assertEquals("1133221100", numbers(CONTROL, "FREE88").getJSONObject(0).getString("number"));
	}

	@Test
	public void listsPromotionsWithTheBannerAndOpensTheirLinks() {
		// as on Android, a Gallery calls its listener back after layout, not from setSelection
		System.setProperty("robolectric.useRealSpinnerSelection", "true");
		try {
			// The banner is checked on both the savings screen and the promotions screen.
			AhorraMovistarScreenWithNav savings = menu(NO_TYPE, R.id.btnAhorraMovistar, AhorraMovistarScreenWithNav.class);
			banner(savings);
			Stand.tap(savings, R.id.misPromociones);
			MisPromociones promos = Stand.next(savings, MisPromociones.class);
			banner(promos);
			final ListView list = (ListView) promos.findViewById(R.id.promociones_list);
			assertEquals(Arrays.asList("Duplicá tu recarga", "Internet ilimitado el finde", "Llamadas gratis a un amigo", "Equipos en cuotas"),
					titles(list, R.id.promotionTitle));
			// Waits until all four rows are laid out and the last one has its image, so the list
			// is complete before an item is clicked.
			Stand.waitFor(new Stand.Condition() {
				public boolean holds() {
					return list.getChildCount() == 4 && ((ImageView) ((ViewGroup) list.getChildAt(3)).getChildAt(0)).getDrawable() != null;
				}
			});
			// Clicking position 1 must open the second promotion's link with ACTION_VIEW.
			list.performItemClick(null, 1, 1);
			Intent link = shadowOf(promos).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, link.getAction());
			assertEquals("http://www.carrier.example/promociones/finde", link.getDataString());
		} finally {
			System.clearProperty("robolectric.useRealSpinnerSelection");
		}
	}

	@Test
	public void moreInformationOpensItsLinks() {
		MasInformacionWithNav info = menu(FULL, R.id.btnMasInformacion, MasInformacionWithNav.class);
		Stand.tap(info, R.id.tvWebBtn);
		// The web button opens the app's site, and the support button opens the support address
		// held in ServerCommands.
		assertEquals("http://www.callarix.com.ar", shadowOf(info).getNextStartedActivity().getDataString());
		Stand.tap(info, R.id.tvSupportBtn);
		Intent support = shadowOf(info).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, support.getAction());
		assertEquals(ServerCommands.URL_SUPPORT_AND_EQUIPMENT, support.getDataString());
	}

	@Test
	public void priceFilterKeepsThePlansOnItsBounds() {
		PlanPerPriceListScreen plans = plans();
		// The first drag moves the lower thumb from 0 to 199 and the second moves the upper thumb
		// from 500 to 499; the list must then hold exactly these three plans.
		drag(plans, 0, 199);
		drag(plans, 500, 499);
		assertEquals(Arrays.asList("Plan Control 200", "Plan Full 300", "Plan Full 500"),
				shown(plans));
		// Dragging the upper thumb down to 199, where the lower thumb sits, leaves only Plan
		// Control 200.
		drag(plans, 499, 199);
		assertEquals(Arrays.asList("Plan Control 200"), shown(plans));
	}

	@Test
	public void refusesAServiceWithoutAComment() throws JSONException {
		// Contestador is a service that requires a comment before it can be confirmed.
		MiPlanYServiciosScreen services = services(menu(FULL, R.id.btnMiLinea, MiPlanYServiciosWithNav.class));
		Stand.tap(services, R.id.btnTabRight);
		ConfirmarServiciosOperacionScreen confirm = tick(services, R.id.misDisponiblesSectionList, "Contestador", R.id.btnActivar);
		Stand.tap(confirm, R.id.btnConfirmar);
		String noComment = confirm.getString(R.string.mi_plan_y_servicios_need_comments);
		// With an empty comment the need-comments message appears; changed waits until the text
		// differs from the empty text shown before.
		assertEquals(noComment, changed(confirm, R.id.tvFreeNumbersEmpty, ""));
		((EditText) confirm.findViewById(R.id.serviciosOperacionComment)).setText(" ");
		Stand.tap(confirm, R.id.btnConfirmar);
		// A comment of a single space must also be refused, with a second message that differs
		// from the first.
		assertEquals("Contanos para qué querés el servicio.", changed(confirm, R.id.tvFreeNumbersEmpty, noComment));
		assertFalse(service(FULL, "contestador").getBoolean("active"));
	}

	@Test
	public void refusesAFreeNumberOfOtherThanTenDigits() throws JSONException {
		FreeNumberInfoScreen info = freeNumbers();
		String before = numbers(CONTROL, "FREE88").toString();
		// Five digits and eleven digits get different messages, and the stored list must stay as
		// it was.
		assertEquals(info.getString(R.string.freenumbers_edit_less_than_10_digits), send(info, 0, "12345"));
		assertEquals("El número debe tener 10 dígitos: código de área y número.", send(info, 0, "11444488889"));
		assertEquals(before, numbers(CONTROL, "FREE88").toString());
	}

	/** Logs in on the line; the home screen restarts itself once, so this is the one the user sees. */
	private static HomeScreenWithNav home(String line) {
		// Every call makes a full login from the splash screen, so each test starts from a fresh
		// session.
		return Stand.login(line, "Clave123");
	}

	/** Opens the side menu on the line's home screen, taps the entry, returns the screen it opens. */
	private static <T extends Activity> T menu(String line, int entry, Class<T> type) {
		// The menu is opened first because the entries are tapped through it, and Stand.tap fails
		// on a view that is not shown.
		HomeScreenWithNav home = home(line);
		Stand.tap(home, R.id.btnMenu);
		Stand.tap(home, entry);
		return Stand.awaitNext(home, type);
	}

	/** Waits until the text differs from before and returns it. */
	private static String changed(final Activity a, final int id, final String before) {
		Stand.waitFor(new Stand.Condition() {
			public boolean holds() {
				// If the text never changes, waitFor fails with a timeout after its 20 second
				// limit.
				return !text(a, id).equals(before);
			}
		});
		return text(a, id);
	}

	/** The texts the list's adapter gives its rows. */
	private static List<String> titles(final ListView list, int id) {
		Stand.waitFor(new Stand.Condition() {
			public boolean holds() {
				return list.getAdapter() != null;
			}
		});
		List<String> titles = new ArrayList<String>();
		// Rows are built from the adapter rather than read from the list's children, so rows not
		// laid out on screen are counted too.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			titles.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(id)).getText().toString());
		}
		return titles;
	}

	private static List<String> shown(PlanPerPriceListScreen plans) {
		return titles((ListView) plans.findViewById(R.id.planPerPriceList), R.id.planTitle);
	}

	private static JSONObject service(String line, String name) throws JSONException {
		JSONArray services = Stand.SERVER.getData().getJSONObject("lines").getJSONObject(line).getJSONArray("services");
		// The loop has no bound: if no service has the name, getJSONObject throws a JSONException
		// once the index passes the end. The record returned is the live one, so it reflects later
		// changes.
		for (int i = 0; ; i++) {
			if (services.getJSONObject(i).getString("name").equals(name)) {
				return services.getJSONObject(i);
			}
		}
	}

	private static JSONArray numbers(String line, String listCode) throws JSONException {
		JSONArray lists = Stand.SERVER.getData().getJSONObject("lines").getJSONObject(line).getJSONArray("freeLists");
		// Same lookup as service, by list code; it throws a JSONException when no list matches,
		// and returns the live numbers array.
		for (int i = 0; ; i++) {
			if (lists.getJSONObject(i).getString("listCode").equals(listCode)) {
				return lists.getJSONObject(i).getJSONArray("numbers");
			}
		}
	}

	/** From the plan hub, the services screen once its lists are shown. */
	private static MiPlanYServiciosScreen services(MiPlanYServiciosWithNav hub) {
		Stand.tap(hub, R.id.rlVerAdquirirServicios);
		final MiPlanYServiciosScreen services = Stand.next(hub, MiPlanYServiciosScreen.class);
		Stand.waitFor(new Stand.Condition() {
			public boolean holds() {
				// Waits for rows in the active list, which is filled by a background request.
				return ((ViewGroup) services.findViewById(R.id.misActivosSectionList)).getChildCount() > 0;
			}
		});
		return services;
	}

	/** Ticks the service's row in the list, taps the button and returns the confirmation screen. */
	private static ConfirmarServiciosOperacionScreen tick(MiPlanYServiciosScreen services, int list, String title, int button) {
		check(services, list, title);
		Stand.tap(services, button);
		return Stand.next(services, ConfirmarServiciosOperacionScreen.class);
	}

	/** Ticks the service's row in the list. */
	private static void check(MiPlanYServiciosScreen services, int list, String title) {
		ViewGroup rows = (ViewGroup) services.findViewById(list);
		// Child 1 of a row holds the title and child 0 the tick box. Every row with a matching
		// title is clicked, and a title that matches no row leaves the list unchanged without any
		// error.
		for (int i = 0; i < rows.getChildCount(); i++) {
			ViewGroup row = (ViewGroup) rows.getChildAt(i);
			if (((TextView) row.getChildAt(1)).getText().toString().equals(title)) {
				row.getChildAt(0).performClick();
			}
		}
	}

	/** From the plan hub: change of plan, tap a plan, the price list once it shows the plans. */
	private static PlanPerPriceListScreen plans() {
		MiPlanYServiciosWithNav hub = menu(FULL, R.id.btnMiLinea, MiPlanYServiciosWithNav.class);
		Stand.tap(hub, R.id.rlCambiarMiPlan);
		CambiarMiPlanScreen change = Stand.next(hub, CambiarMiPlanScreen.class);
		ListView list = (ListView) change.findViewById(R.id.cambiarMiPlanScreenPlanList);
		// Plan Control 100 is expected first, since item 0 is the one tapped to open the price
		// list.
		assertEquals("Plan Control 100", titles(list, R.id.planTitle).get(0));
		list.performItemClick(null, 0, 0);
		PlanPerPriceListScreen plans = Stand.next(change, PlanPerPriceListScreen.class);
		Stand.tap(plans, R.id.llAbonoSection);
		return plans;
	}

	/** Drags the slider's thumb from one monthly price to another. */
	private static void drag(PlanPerPriceListScreen plans, int from, int to) {
		// The slider is the only view added to its placeholder, at index 0.
		View bar = ((ViewGroup) plans.findViewById(R.id.llPlanSliderPlace)).getChildAt(0);
		// r is a 12 dp margin at each end of the bar, and prices 0 to 500 are spread linearly
		// between those margins. For example, with width 1000 px and density 1, r is 12 and price
		// 300 lies at 12 + 300 * 976 / 500 = 597.6 px.
		float r = 12 * bar.getResources().getDisplayMetrics().density;
		float y = bar.getHeight() / 2f;
		bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, r + from * (bar.getWidth() - 2 * r) / 500, y, 0));
		// Only a down and an up event are sent, with no move between them, so the thumb goes from
		// the first price straight to the second.
		bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, r + to * (bar.getWidth() - 2 * r) / 500, y, 0));
	}

	/** The banner is built with the four promotions' images, and its dots are wired to move it. */
	private static void banner(final Activity a) {
		// The coverflow is filled in the background, so the test waits until it has its child, an
		// adapter view that must hold four items.
		final ViewGroup flow = (ViewGroup) a.findViewById(R.id.coverflow);
		Stand.waitFor(new Stand.Condition() {
			public boolean holds() {
				return flow.getChildCount() > 0;
			}
		});
		assertEquals(4, ((AdapterView<?>) flow.getChildAt(0)).getCount());
		assertTrue(a.findViewById(R.id.paging_dot3).hasOnClickListeners());
	}

	/** From the Control line's home screen: free numbers, the first Plan list, its numbers tab. */
	private static FreeNumberInfoScreen freeNumbers() {
		HomeScreenWithNav home = home(CONTROL);
		// The Control line's home screen has a button that leads straight to the free number
		// lists.
		Stand.tap(home, R.id.llButtonMisNumerosFreeA);
		MisNumerosFreeWithNav lists = Stand.awaitNext(home, MisNumerosFreeWithNav.class);
		((ViewGroup) lists.findViewById(R.id.llPlan)).getChildAt(0).performClick();
		FreeNumberInfoScreen info = Stand.next(lists, FreeNumberInfoScreen.class);
		// The right tab shows the numbers, one row each, with an empty row after them for adding a
		// new one.
		Stand.tap(info, R.id.btnTabRight);
		return info;
	}

	/** Opens the form of the numbers tab's row (unless open), types the number, sends it; returns the message shown. */
	private static String send(FreeNumberInfoScreen info, int row, String number) {
		View v = ((ViewGroup) info.findViewById(R.id.llFreeNumberInfo)).getChildAt(row);
		// Clicking an open row again could close its form, so the row is clicked only while the
		// form is hidden.
		if (v.findViewById(R.id.formEditFreeNumber).getVisibility() != View.VISIBLE) {
			v.performClick();
		}
		((EditText) v.findViewById(R.id.editTextFreeNumber)).setText(number);
		// The message shown before is recorded so that changed can wait for the new one; if
		// sending shows the same text again, the wait times out.
		String before = text(info, R.id.tvFreeNumbersEmpty);
		v.findViewById(R.id.btnEditEnviar).performClick();
		return changed(info, R.id.tvFreeNumbersEmpty, before);
	}
}
