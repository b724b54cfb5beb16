/*
 * Tests ParkingService and the ticket cache it keeps in the app database. start clears recorded
 * broadcasts, starts the service by its action as Home does, and waits for INIT, so later waits
 * see only new broadcasts. cache opens a readable TicketDAO. The tests cover the config read at
 * start, the full load on UPDATE_CACHE_NOW and the timed update loads, and EXIT stopping the
 * service. They also check the GPS time window applied to locations, and day loads that replace
 * the cache or leave it untouched on failure.
 */
package tpc.mobile.inspectores;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.Looper;

import java.util.Calendar;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

import tpc.mobile.inspectores.db.TicketDAO;
import tpc.mobile.inspectores.model.Ticket;
import tpc.mobile.inspectores.services.api.GetAllTicketsAction;
import tpc.mobile.inspectores.services.core.Param;
import tpc.mobile.inspectores.services.core.ServiceException;
import tpc.mobile.inspectores.utils.Preferences;
import tpc.mobile.inspectores.utils.TimePreferences;

/** The background service, and the ticket cache it fills. */
public class ParkingServiceTest extends AppTest {

	/** Starts the service as Home does, and waits for its config. */
	private ParkingService start() throws Exception {
		// Clearing matters when start runs twice in one test; otherwise the earlier INIT would
		// satisfy the wait at once.
		shadowOf(app()).clearBroadcastIntents();
		// The intent carries the class name as an action, which LegacyServiceStartShadow lets
		// through for this app's target.
		app().startService(new Intent(ParkingService.class.getName()));
		ParkingService service = (ParkingService) startServices();
		waitFor(() -> broadcastSent("INIT"));
		return service;
	}

	private static TicketDAO cache() {
		TicketDAO dao = new TicketDAO(((ParkingApplication) app()).getParkingDB());
		dao.read();
		return dao;
	}

	@Test
	public void configAppliedThenCacheFilledUpdatedAndExitStops() throws Exception {
		ParkingService service = start();
		ParkingApplication app = (ParkingApplication) app();
		assertEquals(28, app.getServerVersionCode());
		// The application keeps this period in milliseconds, matching the 60-second idle used
		// below to fire the update.
		assertEquals(60000, app.getTiempoActLocal());
		assertEquals(23, TimePreferences.getHourEnd(app));
		assertEquals(59, TimePreferences.getMinEnd(app));

		app.sendBroadcast(new Intent("UPDATE_CACHE_NOW"));
		waitFor(() -> broadcastSent("CACHE_UPDATED"));
		// The starting-cache flag is cleared once the load finishes, which is what lets Home open
		// the cache screen.
		assertFalse(Preferences.isStartingCache(app));
		assertEquals(2, cache().getTickets("ABC1234").size());
		assertEquals(1, cache().getTickets("SBA4321").size());

		// Every tiempo_act_local seconds the tickets new on the server are added, once.
		addData("ticket|4|NEW999|099000000|-5|55");
		// Cleared so the wait below needs a fresh CACHE_UPDATED from the timer, not the one left
		// by the full load.
		shadowOf(app).clearBroadcastIntents();
		shadowOf(Looper.getMainLooper()).idleFor(60, TimeUnit.SECONDS);
		waitFor(() -> broadcastSent("CACHE_UPDATED"));
		assertEquals(1, cache().getTickets("NEW999").size());
		// Four rows in all means the update added only the new ticket and repeated none of the
		// three already cached.
		try (Cursor all = cache().getCacheCursor()) {
			assertEquals(4, all.getCount());
		}

		app.sendBroadcast(new Intent("EXIT"));
		// Idling delivers the EXIT broadcast so the service has stopped itself before the check.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(shadowOf(service).isStoppedBySelf());
	}

	@Test
	public void withGpsTheLocationIsKeptInsideTheGeoWindowOnly() throws Exception {
		// The config is rewritten with GPS on and a window covering the whole day, and start
		// restarts the service so it reads the new config.
		writeData("config|gps-enabled|true", "config|version_code|28", "config|tiempo_act_local|60",
				"config|geo_ini|00:00", "config|geo_fin|23:59");
		start();
		LocationManager lm = (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(-34.9);
		location.setLongitude(-56.2);
		location.setTime(System.currentTimeMillis());
		shadowOf(lm).simulateLocation(location);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(-34.9, ((ParkingApplication) app()).getLocation().getLatitude(), 1e-9);

		// A window that ends before now: the next location is not kept.
		int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
		// Now always falls outside this window: at 10 it is 11:00 to 11:30, and at 23 it wraps to
		// 00:00 to 00:30, which ends before now.
		String window = String.format("%02d", (hour + 1) % 24);
		writeData("config|gps-enabled|true", "config|version_code|28", "config|tiempo_act_local|60",
				"config|geo_ini|" + window + ":00", "config|geo_fin|" + window + ":30");
		start();
		shadowOf(lm).simulateLocation(location);
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(((ParkingApplication) app()).getLocation());
	}

	@Test
	public void dayLoadReplacesTheCacheOnceItArrivesAndPlatesAreFoundApart() throws Exception {
		TicketDAO dao = new TicketDAO(((ParkingApplication) app()).getParkingDB());
		dao.write();
		Ticket old = new Ticket();
		// A row with only an id and a plate, to show that a day load drops rows it did not bring.
		old.id = 99L;
		old.plate = "OLD0001";
		dao.insert(old);

		// execute runs on the test thread and returns when done, so the cache is final before the
		// asserts.
		new GetAllTicketsAction(app()).execute(new Param("id_dispositivo", "d1"));

		assertTrue(cache().getTickets("OLD0001").isEmpty());
		List<Ticket> tickets = cache().getTickets("ABC1234");
		assertEquals(2, tickets.size());
		for (Ticket ticket : tickets) {
			assertEquals("ABC1234", ticket.plate);
			// End after init shows that both times were read and kept in order.
			assertTrue(ticket.end.after(ticket.init));
		}

		// A day load that fails leaves the cache as it was.
		ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network the action throws ServiceException.
		shadowOf(cm).setActiveNetworkInfo(null);
		try {
			new GetAllTicketsAction(app()).execute(new Param("id_dispositivo", "d1"));
			fail();
		} catch (ServiceException expected) {
		}
		// Still two tickets, so the failed load did not clear the cache before failing.
		assertEquals(2, cache().getTickets("ABC1234").size());
	}
}
