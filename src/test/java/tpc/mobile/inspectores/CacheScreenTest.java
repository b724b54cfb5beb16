/*
 * Drives the cache screen through Robolectric in two tests. In the first, a long press on Home's
 * left bar button only toasts while the starting-cache preference is set, and otherwise starts
 * CacheActivity. In the second, the screen's list is filled from a day load run beforehand by
 * GetAllTicketsAction. A row tap opens that ticket's alert dialog, which the screen builds again
 * after being recreated. A later update load plus the CACHE_UPDATED broadcast then adds a row to
 * the open list.
 */
package tpc.mobile.inspectores;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import tpc.mobile.inspectores.services.api.GetAllTicketsAction;
import tpc.mobile.inspectores.services.api.GetUpdateTicketsAction;
import tpc.mobile.inspectores.services.core.Param;
import tpc.mobile.inspectores.utils.Preferences;

/** The cache browser. */
public class CacheScreenTest extends AppTest {

	@Test
	public void longPressOnTheHomeButtonOpensTheCacheUnlessItIsLoading() {
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();

		// The flag is set straight in preferences, so the long press sees a load in progress and
		// must start no activity.
		Preferences.setStartingCache(app(), true);
		home.findViewById(R.id.action_bar_left_btn).performLongClick();
		assertEquals("Cargando los tickets del día, espere…", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(home).getNextStartedActivity());

		Preferences.setStartingCache(app(), false);
		home.findViewById(R.id.action_bar_left_btn).performLongClick();
		assertEquals(CacheActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void rowsShowTheCacheATapItsTicketAndUpdatesRefreshIt() throws Exception {
		new GetAllTicketsAction(app()).execute(new Param("id_dispositivo", "d1"));
		ActivityController<CacheActivity> controller = Robolectric.buildActivity(CacheActivity.class).setup();
		CacheActivity cache = controller.get();
		ListView list = (ListView) cache.findViewById(R.id.cache_list);
		// The three rows come from the day load just executed on the data the base class provides.
		assertEquals(3, list.getAdapter().getCount());

		// Tapping position 1 opens the ticket's alert dialog, whose message lists its fields as
		// name: value lines, plate first.
		shadowOf(list).performItemClick(1);
		ShadowAlertDialog dialog = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals("Ticket 1", dialog.getTitle().toString());
		assertTrue(dialog.getMessage().toString().startsWith("plate: ABC1234\nphoneCell: 099111222\n"));

		// Recreated with the dialog open, the screen builds it again, before any tap, for the same ticket.
		cache = controller.recreate().get();
		assertEquals("Ticket 1", shadowOf((AlertDialog) cache.onCreateDialog(0)).getTitle().toString());
		// The list is looked up again because recreation replaced the activity and its views, and
		// the update below must reach the new list.
		list = (ListView) cache.findViewById(R.id.cache_list);

		// One new ticket line is appended so the update load adds it; the broadcast tells the open
		// screen to requery, and idling the main looper delivers it before the count is read.
		addData("ticket|4|NEW999|099000000|-5|55");
		new GetUpdateTicketsAction(app()).execute(new Param("id_dispositivo", "d1"));
		app().sendBroadcast(new Intent("CACHE_UPDATED"));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Actualizando los tickets…", ShadowToast.getTextOfLatestToast());
		assertEquals(4, list.getAdapter().getCount());
	}
}
