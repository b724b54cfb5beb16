/*
 * Checks the plate search on Home. check types the letters and numbers and presses consult, opened
 * waits for and takes the next started activity, history reads the history rows, and tickets
 * unpacks the GetTicketsResult extra. Empty parts only toast. A plate cached with tickets opens
 * TicketsActivity at once as a cache hit and is reported to the server afterwards. A plate missing
 * from the cache is asked of the server. Every search that runs is written to history with its
 * state.
 */
package tpc.mobile.inspectores;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import tpc.mobile.inspectores.db.HistoryDAO;
import tpc.mobile.inspectores.model.HistoryItem;
import tpc.mobile.inspectores.model.Ticket;
import tpc.mobile.inspectores.services.api.GetAllTicketsAction;
import tpc.mobile.inspectores.services.api.GetTicketsResult;
import tpc.mobile.inspectores.services.core.Param;

/** The plate check on Home, from the cache or from the server. */
public class PlateCheckTest extends AppTest {

	private HomeActivity home;

	@Before
	public void openHome() {
		// Each test gets a new Home, so its queue of started activities begins empty.
		home = Robolectric.buildActivity(HomeActivity.class).setup().get();
	}

	private void check(String chars, String numbers) {
		((EditText) home.findViewById(R.id.home_plate_chars)).setText(chars);
		((EditText) home.findViewById(R.id.home_plate_numbers)).setText(numbers);
		home.findViewById(R.id.home_consult_btn).performClick();
	}

	private Intent opened() {
		waitFor(() -> shadowOf(home).peekNextStartedActivity() != null);
		// getNextStartedActivity removes the intent it returns, so a second call to opened waits
		// for a new start.
		return shadowOf(home).getNextStartedActivity();
	}

	private static List<HistoryItem> history() {
		HistoryDAO dao = new HistoryDAO(((ParkingApplication) app()).getParkingDB());
		dao.read();
		return dao.getAllHistory();
	}

	private static List<Ticket> tickets(Intent intent) {
		// The extra must be a GetTicketsResult; the cast fails if the screen sends the tickets in
		// any other form.
		return ((GetTicketsResult) intent.getSerializableExtra("key_tickets")).getTickets();
	}

	@Test
	public void emptyLettersOrNumbersOnlyToast() {
		check("", "1234");
		assertEquals("Ingrese las letras de la matrícula", ShadowToast.getTextOfLatestToast());
		check("ABC", "");
		assertEquals("Ingrese los números de la matrícula", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(home).getNextStartedActivity());
		assertTrue(history().isEmpty());
	}

	@Test
	public void anActiveTicketInTheCacheOpensTicketsAtOnceAndIsConfirmed() throws Exception {
		// The day load fills the cache first so the plate is found locally.
		new GetAllTicketsAction(app()).execute(new Param("id_dispositivo", "d1"));

		check("ABC", "1234");
		// No wait is needed: a cache hit starts TicketsActivity within the click itself.
		Intent intent = shadowOf(home).getNextStartedActivity();

		assertEquals(TicketsActivity.class.getName(), intent.getComponent().getClassName());
		assertTrue(intent.getBooleanExtra("key_cache_hit", false));
		assertEquals(2, tickets(intent).size());
		// No server check yet shows the cache answered on its own.
		assertTrue(server.checks.isEmpty());
		assertEquals("STATE_OK", history().get(0).getState());
		assertEquals("ABC1234", history().get(0).getPlate());

		// Building TicketsActivity from the same intent is what sends the check with
		// cache_hit=true, in the background.
		Robolectric.buildActivity(TicketsActivity.class, intent).setup();
		waitFor(() -> !server.checks.isEmpty());
		assertTrue(server.checks.get(0).contains("matricula=ABC1234"));
		assertTrue(server.checks.get(0).contains("cache_hit=true"));
	}

	@Test
	public void aPlateTheCacheLacksIsAskedOfTheServer() {
		check("ABC", "1234");
		Intent intent = opened();

		assertFalse(intent.getBooleanExtra("key_cache_hit", true));
		assertTrue(server.checks.get(0).contains("cache_hit=false"));
		List<Ticket> tickets = tickets(intent);
		// The server's answer keeps its order: ids 1 then 3.
		assertEquals(Long.valueOf(1), tickets.get(0).id);
		assertEquals(Long.valueOf(3), tickets.get(1).id);
		// An answer from the server with tickets is logged as STATE_STANDBY, unlike the cache
		// hit's STATE_OK.
		assertEquals("STATE_STANDBY", history().get(0).getState());

		// A plate with no tickets still opens TicketsActivity, with an empty list, and is logged
		// as STATE_NOTICKETS.
		check("ZZZ", "0000");
		assertTrue(tickets(opened()).isEmpty());
		assertEquals(2, history().size());
		// anyMatch is used because this test does not fix the order in which history returns its
		// rows.
		assertTrue(history().stream().anyMatch(item -> "ZZZ0000".equals(item.getPlate())
				&& "STATE_NOTICKETS".equals(item.getState())));
	}
}
