/*
 * Drives the tickets screen under Robolectric and checks what it shows for the plate "ABC 1234".
 * Each test builds tickets whose times are relative to now, so they hold on any day. It passes
 * them in the launch Intent as a GetTicketsResult and starts the activity fully. It then reads the
 * status icon, the status message and the report-type field. assertOk and assertFine group those
 * checks for the two outcomes, and a last test follows the status sound's media player.
 */
package tpc.mobile.inspectores;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaPlayer;

import tpc.mobile.inspectores.model.Ticket;
import tpc.mobile.inspectores.services.api.GetTicketsResult;

/** The plate result and the one-minute tolerance it rests on. */
public class TicketsTest extends AppTest {

	/** A ticket from start to end, in seconds from now. */
	private static Ticket ticket(int start, int end) {
		Ticket ticket = new Ticket();
		long now = System.currentTimeMillis();
		// Multiplying by 1000L keeps the math in long. For example, -1800 gives a start thirty
		// minutes ago.
		ticket.init = new Date(now + start * 1000L);
		ticket.end = new Date(now + end * 1000L);
		return ticket;
	}

	private static Activity show(Ticket... tickets) {
		GetTicketsResult result = new GetTicketsResult();
		result.setTickets(new ArrayList<>(Arrays.asList(tickets)));
		// The extra keys must be the ones TicketsActivity reads. The plate is passed as letters
		// and numbers separately.
		Intent intent = new Intent(app(), TicketsActivity.class).putExtra("key_tickets", result)
				.putExtra("key_plate_chars", "ABC").putExtra("key_plate_numbers", "1234");
		// setup() runs create, start and resume, so the views are already filled when the activity
		// is returned.
		return Robolectric.buildActivity(TicketsActivity.class, intent).setup().get();
	}

	private static int icon(Activity tickets) {
		// The shadow remembers which resource the drawable came from, so the icon can be compared
		// with a drawable id.
		return shadowOf(((ImageView) tickets.findViewById(R.id.tickets_plate_status)).getDrawable()).getCreatedFromResId();
	}

	private static String text(Activity tickets, int id) {
		return ((TextView) tickets.findViewById(id)).getText().toString();
	}

	private static void assertFine(Activity tickets, int article) {
		assertEquals(R.drawable.icono_multar, icon(tickets));
		assertEquals("Multar", text(tickets, R.id.tickets_plate_status_msg));
		assertEquals(View.VISIBLE, tickets.findViewById(R.id.vReportType).getVisibility());
		assertEquals(tickets.getString(article), text(tickets, R.id.vReportType));
	}

	private static void assertOk(Activity tickets) {
		assertEquals(R.drawable.icono_correcto, icon(tickets));
		assertEquals("Ticket vigente", text(tickets, R.id.tickets_plate_status_msg));
		assertEquals(View.GONE, tickets.findViewById(R.id.vReportType).getVisibility());
	}

	@Test
	public void aValidTicketShowsOkWithItsRows() {
		// Started thirty minutes ago and ends in ninety, so it is well inside its period.
		Activity tickets = show(ticket(-1800, 5400));

		assertOk(tickets);
		// The header joins letters and numbers with a space, while row 1 below shows them joined
		// without one.
		assertEquals("ABC 1234", text(tickets, R.id.tickets_matricula));
		LinearLayout rows = (LinearLayout) tickets.findViewById(R.id.tickets_rows_panel);
		assertEquals(3, rows.getChildCount());
		assertEquals("ABC1234", ((TextView) rows.getChildAt(1).findViewById(R.id.ticket_info_row_msg)).getText().toString());
	}

	@Test
	public void noTicketOrAnExpiredOneIsFinedUnderItsArticle() {
		// With no tickets, the list is empty rather than null, and the result is a fine under
		// article 110 a with its own colour.
		Activity none = show();
		assertFine(none, R.string.multar_110_a);
		assertEquals(none.getResources().getColor(R.color.multar_110a),
				((TextView) none.findViewById(R.id.vReportType)).getCurrentTextColor());
		LinearLayout rows = (LinearLayout) none.findViewById(R.id.tickets_rows_panel);
		assertEquals("No tiene tickets", ((TextView) rows.getChildAt(2).findViewById(R.id.ticket_info_row_msg)).getText().toString());

		// A ticket that ended an hour ago is fined under 110 b instead.
		Activity expired = show(ticket(-7200, -3600));
		assertFine(expired, R.string.multar_110_b);
		assertEquals(expired.getResources().getColor(R.color.multar_110b),
				((TextView) expired.findViewById(R.id.vReportType)).getCurrentTextColor());
	}

	@Test
	public void oneMinuteOfToleranceOnEachSide() {
		// Thirty seconds before the start or after the end still counts as valid. Ninety seconds
		// out is fined, under 110 a before the start and 110 b after the end.
		assertOk(show(ticket(30, 3600)));
		assertOk(show(ticket(-3600, -30)));
		assertFine(show(ticket(90, 3600)), R.string.multar_110_a);
		assertFine(show(ticket(-3600, -90)), R.string.multar_110_b);
	}

	@Test
	public void theSoundIsPlayedAndItsPlayerReleased() {
		List<ShadowMediaPlayer> players = new ArrayList<>();
		// Every source reports 500 ms of media and no preparation delay, so playback completes
		// within the one second idled below.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(500, 0));
		// The listener records the shadow of each player created, and the last one is taken as the
		// sound's.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));

		show(ticket(-1800, 5400));
		shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
		// A player reaches END only once released, so this shows the player was released after it
		// finished.
		assertEquals(ShadowMediaPlayer.State.END, players.get(players.size() - 1).getState());
	}
}
