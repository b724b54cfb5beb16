/*
 * Checks the history screen, built from rows written straight into the app database through
 * HistoryDAO. add stores one item on a fixed day with a given hour and minute, plate and state
 * string, and assertRow reads a rendered row's hour, plate and icon resource. The screen lists
 * rows newest first with one icon per state, and with no rows it shows only a toast.
 */
package tpc.mobile.inspectores;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Calendar;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import tpc.mobile.inspectores.db.HistoryDAO;
import tpc.mobile.inspectores.model.HistoryItem;

/** The history of checked plates. */
public class HistoryTest extends AppTest {

	private static void add(int hour, int minute, String plate, String state) {
		// Each call builds a new DAO on the application's database and opens it for writing before
		// the insert.
		HistoryDAO dao = new HistoryDAO(((ParkingApplication) app()).getParkingDB());
		dao.write();
		HistoryItem item = new HistoryItem();
		Calendar created = Calendar.getInstance();
		// Only hour and minute are set, so seconds and milliseconds stay those of the current time
		// and the order shown rests on hour and minute alone.
		created.set(2026, Calendar.DECEMBER, 15, hour, minute);
		item.setCreated(created.getTime());
		item.setPlate(plate);
		item.setState(state);
		dao.insert(item);
	}

	private static void assertRow(View row, String hour, String plate, int icon) {
		assertEquals(hour, ((TextView) row.findViewById(R.id.history_info_row_hour)).getText().toString());
		assertEquals(plate, ((TextView) row.findViewById(R.id.history_info_row_plate)).getText().toString());
		// getCreatedFromResId compares the resource the icon was loaded from, not its pixels.
		assertEquals(icon, shadowOf(((ImageView) row.findViewById(R.id.history_info_row_ico)).getDrawable()).getCreatedFromResId());
	}

	@Test
	public void rowsShowHourPlateAndStateIcon() {
		// Inserted oldest first; the asserts below expect them reversed, so rows are shown newest
		// first.
		add(10, 5, "ABC1234", "STATE_OK");
		add(10, 20, "SBA4321", "STATE_NOTICKETS");
		add(10, 30, "XYZ0001", "STATE_STANDBY");

		HistoryActivity history = Robolectric.buildActivity(HistoryActivity.class).setup().get();

		LinearLayout rows = (LinearLayout) history.findViewById(R.id.history_rows_panel);
		assertEquals(3, rows.getChildCount());
		assertRow(rows.getChildAt(0), "10:30", "XYZ0001", R.drawable.icono_ticket_standby);
		assertRow(rows.getChildAt(1), "10:20", "SBA4321", R.drawable.icono_sin_ticket);
		assertRow(rows.getChildAt(2), "10:05", "ABC1234", R.drawable.icono_ticket_ok);
	}

	@Test
	public void noHistoryOnlyToasts() {
		HistoryActivity history = Robolectric.buildActivity(HistoryActivity.class).setup().get();

		assertEquals("No hay consultas en el historial", ShadowToast.getTextOfLatestToast());
		assertEquals(0, ((LinearLayout) history.findViewById(R.id.history_rows_panel)).getChildCount());
	}
}
