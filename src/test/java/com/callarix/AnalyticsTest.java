/*
 * Runs the analytics library and the ad tracker end to end under Robolectric and checks what
 * reaches a stub server, read through Stand.SERVER.getHits for the channels "snitch", "tracker"
 * and "notify". Each test first notes how many hits a channel already has and then looks only at
 * hits from that index on. Robolectric records started services without running them, so
 * dispatch() runs SnitchService itself from the intent Snitch started, and the test destroys the
 * service when done. The helpers poll with Stand.waitFor until a count or a set of fields shows
 * up.
 */
package com.callarix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.preference.PreferenceManager;
import android.provider.Settings;

import com.callarix.app.MovistarApp;
import com.callarix.comm.SnitchUtils;
import com.callarix.stubs.StubServer.Hit;
import com.teldenex.snitch.DeviceInfo;
import com.teldenex.snitch.Snitch;
import com.teldenex.snitch.SnitchDB;
import com.teldenex.snitch.SnitchService;
import com.torrenix.torrenixSdk.ReferrerHelper;
import com.torrenix.torrenixSdk.Torrenix;
import com.torrenix.torrenixSdk.Tracker;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsTest {

	private MovistarApp app;
	/**
	 * The SnitchDB instance that the app records into after onCreate, used here to count queued
	 * events.
	 */
	private SnitchDB queue;

	/**
	 * SnitchDB and DeviceInfo keep the first Application of the JVM, and Robolectric gives each test
	 * a new one: start Snitch again on this test's, as a new process would. A device has an
	 * ANDROID_ID, which Robolectric leaves unset.
	 */
	@Before
	public void newProcess() throws Exception {
		app = (MovistarApp) RuntimeEnvironment.getApplication();
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
		SnitchDB.getInstance(app).close();
		// Clearing both static singletons makes their next getInstance build them anew on this
		// test's Application.
		for (Field f : new Field[] { SnitchDB.class.getDeclaredField("mSnitchDBManagerSharedInstance"),
				DeviceInfo.class.getDeclaredField("mDeviceInfoSharedInstance") }) {
			f.setAccessible(true);
			f.set(null, null);
		}
		// This must come after the clearing, or the instances built during onCreate would still be
		// the old ones.
		app.onCreate();
		queue = SnitchDB.getInstance(app);
	}

	@Test
	public void loginAndTopUpEventsReachTheCollector() {
		final int from = Stand.SERVER.getHits("snitch").size();
		HomeScreenWithNav home = Stand.login("juan.perez@example.com", "Clave123");
		CargameSaldoScreen carga = BalanceAndBillsTest.cargame(BalanceAndBillsTest.consumos(home));
		// The top-up of 5 is below the smallest allowed amount and is refused, while the top-up of
		// 25 goes through, so one money event is expected.
		BalanceAndBillsTest.topUp(carga, "11", "55550001", "5");
		BalanceAndBillsTest.topUp(carga, "11", "55550001", "25");
		// the screens on the way queue more events than two ticks send in the wait: tick faster
		ServiceController<SnitchService> service = dispatch(1000);
		Stand.waitFor(new Stand.Condition() {
			public boolean holds() {
				return queue.getCount() == 0 && sent(from, "eventType=money", "category=Cargame", "label=TopUp",
						"value=25.0", "username=juan.perez%40example.com");
			}
		});
		service.destroy();
		// one money event, for the top-up the server took, with the id it gave
		List<String> money = events(from, "eventType=money");
		assertEquals(1, money.size());
		// Because events() frames each body with "&", the pattern needs transactionID as a whole
		// field with digits after TX, such as "&transactionID=TX42&".
		assertTrue(money.get(0), money.get(0).matches(".*&transactionID=TX\\d+&.*"));
		// The login URL is sent as the label in form-encoded shape: ":" becomes %3A and "/"
		// becomes %2F.
		assertTrue(sent(from, "eventType=time", "category=Networking", "eventStatus=success", "eventOrigin=server",
				"label=https%3A%2F%2Fmobile-api.example%2Fdata%2Fv1%2Flogin"));
		assertTrue(sent(from, "eventType=event", "category=UserAuth", "action=Login", "label=Success", "lineNumber=1155550001"));
		assertTrue(sent(from, "eventType=view", "path=Home", "label=Home"));
		assertTrue(!ShadowLog.getLogsForTag(SnitchService.TAG).isEmpty());
	}

	@Test
	public void anEventStaysQueuedWhileTheCollectorRefusesIt() throws Exception {
		SnitchUtils.trackView(SnitchUtils.MY_PROFILE_SCREEN);
		SnitchUtils.trackView(SnitchUtils.HOME_SCREEN);
		queued(2);
		int from = Stand.SERVER.getHits("snitch").size();
		Stand.SERVER.setCollectorStatus(500);
		try {
			ServiceController<SnitchService> service = dispatch(Snitch.DISPATCH_INTERVAL);
			collected(from + 1);
			// The interval is DISPATCH_INTERVAL (10 s), so half a second with no second hit shows
			// that the service stopped at the refused event and did not move on.
			Thread.sleep(500);
			service.destroy();
		} finally {
			Stand.SERVER.setCollectorStatus(200);
		}
		assertEquals(from + 1, Stand.SERVER.getHits("snitch").size());
		assertEquals(2, queue.getCount());

		ServiceController<SnitchService> service = dispatch(Snitch.DISPATCH_INTERVAL);
		collected(from + 3);
		service.destroy();
		List<Hit> hits = Stand.SERVER.getHits("snitch");
		// Once the collector accepts, the first hit repeats the refused body exactly and the next
		// one carries the home view, so events leave in the order they were queued.
		assertEquals(hits.get(from).body, hits.get(from + 1).body);
		assertTrue(hits.get(from + 2).body.contains("path=Home"));
	}

	@Test
	public void theServiceRestartedWithoutItsIntentSendsTheQueue() {
		SnitchUtils.trackView(SnitchUtils.HOME_SCREEN);
		queued(1);
		int from = Stand.SERVER.getHits("snitch").size();
		// the system restarts a killed sticky service with a null intent
		ServiceController<SnitchService> service = Robolectric.buildService(SnitchService.class).create();
		// The intent is null, so the service has to run without the interval and delay extras that
		// startDispatchService sets.
		service.get().onStartCommand(null, 0, 1);
		collected(from + 1);
		service.destroy();
		assertTrue(Stand.SERVER.getHits("snitch").get(from).body.contains("path=Home"));
	}

	@Test
	public void eventsAreQueuedAfterTheQueueIsCleared() {
		// Recording must still work on a queue that clearEvents has emptied.
		queue.clearEvents();
		SnitchUtils.trackView(SnitchUtils.HOME_SCREEN);
		queued(1);
	}

	@Test
	public void installClickAndConversionReachTheAdServer() {
		final Tracker tracker = new Tracker(app);
		int from = Stand.SERVER.getHits("tracker").size();
		Torrenix.trackApplication(77, app);
		Stand.waitFor(new Stand.Condition() {
			public boolean holds() {
				return tracker.isTracked();
			}
		});
		// Framing the query with "&" lets each contains check match a whole field, so "&appId=77&"
		// does not match "appId=770".
		String install = "&" + Stand.SERVER.getHits("tracker").get(from).query + "&";
		// The install's time must equal the first-run time saved in default shared preferences,
		// and the next check puts that time within the last minute.
		long first = PreferenceManager.getDefaultSharedPreferences(app).getLong("com.torrenix.torrenixSdk.firstExecutionTime", 0);
		assertTrue(install, install.contains("&appId=77&") && install.contains("&time=" + first + "&")
				&& install.contains("&androidId=a1b2c3d4e5f60718&") && !install.contains("clickId"));
		assertTrue(System.currentTimeMillis() - first < 60000);

		Torrenix.sendClickId("clic-9", 77, app);
		final int n = from + 2;
		Stand.waitFor(new Stand.Condition() {
			public boolean holds() {
				return Stand.SERVER.getHits("tracker").size() >= n && tracker.isClickTracked();
			}
		});
		assertTrue(Stand.SERVER.getHits("tracker").get(from + 1).query.contains("&clickId=clic-9"));

		HashMap<String, String> data = new HashMap<String, String>();
		data.put("plan", "Full & Libre");
		Torrenix.trackConversion("registro", 77, data, app);
		Stand.waitFor(new Stand.Condition() {
			public boolean holds() {
				return Stand.SERVER.getHits("tracker").size() > n;
			}
		});
		String conversion = Stand.SERVER.getHits("tracker").get(from + 2).query;
		// Custom data follows the fixed fields in form-encoded shape: "Full & Libre" becomes
		// "Full+%26+Libre".
		assertTrue(conversion, conversion.startsWith("tracking=cpi_conversion&appId=77&conversion=registro&")
				&& conversion.endsWith("&plan=Full+%26+Libre"));
	}

	@Test
	public void theInstallSendsTheReferrersClickId() {
		final Tracker tracker = new Tracker(app);
		int from = Stand.SERVER.getHits("tracker").size();
		ReferrerHelper.setReferrer("utm_source=google&utm_content=banner&torrenix_clickid=clic-7");
		try {
			Torrenix.trackApplication(77, app);
			Stand.waitFor(new Stand.Condition() {
				public boolean holds() {
					return tracker.isClickTracked();
				}
			});
		} finally {
			// The referrer is reset in finally so that a failure here does not leave it set for
			// tests run later in the JVM.
			ReferrerHelper.setReferrer(null);
		}
		String install = Stand.SERVER.getHits("tracker").get(from).query;
		assertTrue(install, install.endsWith("&clickId=clic-7"));
	}

	@Test
	public void installReferrerReachesTheNotifyServer() {
		final int from = Stand.SERVER.getHits("notify").size();
		app.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER")
				.putExtra("referrer", "utm_source=google&utm_content=clic-9"));
		Stand.waitFor(new Stand.Condition() {
			public boolean holds() {
				return Stand.SERVER.getHits("notify").size() > from;
			}
		});
		assertEquals("/notify/utm_source=google&utm_content=clic-9", Stand.SERVER.getHits("notify").get(from).path);
	}

	/** Runs SnitchService as the system would run what Snitch started, ticking every interval ms. */
	private ServiceController<SnitchService> dispatch(long interval) {
		// Takes the next intent the app passed to startService, which already carries the delay
		// extra; only the interval is replaced.
		Intent intent = shadowOf(app).getNextStartedService().putExtra(Snitch.KEY_DISPATCH_INTERVAL, interval);
		return Robolectric.buildService(SnitchService.class, intent).create().startCommand(0, 1);
	}

	private void queued(final int n) {
		Stand.waitFor(new Stand.Condition() {
			public boolean holds() {
				return queue.getCount() >= n;
			}
		});
	}

	private static void collected(final int n) {
		Stand.waitFor(new Stand.Condition() {
			public boolean holds() {
				return Stand.SERVER.getHits("snitch").size() >= n;
			}
		});
	}

	/** Whether the collector got, since hit from, an event with all these fields. */
	private static boolean sent(int from, String... fields) {
		return !events(from, fields).isEmpty();
	}

	/** The events, as "&"-framed bodies, that the collector got since hit from with all these fields. */
	private static List<String> events(int from, String... fields) {
		List<String> events = new ArrayList<String>();
		List<Hit> hits = Stand.SERVER.getHits("snitch");
		// Each hit body counts as one event, and a missing field skips straight to the next hit.
		next: for (Hit hit : hits.subList(from, hits.size())) {
			// A body of "a=1&b=2" becomes "&a=1&b=2&", which holds "&a=1&", while a body of "a=10"
			// would not match the field "a=1".
			String event = "&" + hit.body + "&";
			for (String field : fields)
				if (!event.contains("&" + field + "&"))
					continue next;
			events.add(event);
		}
		return events;
	}
}
