/*
 * Drives SettingsActivity's two EditTextPreferences through enter, which sets the dialog text and
 * calls the positive-button and dismiss handlers by hand, as a tap on OK would. A valid font size
 * is stored and raises text sizes on Home and Tickets, while out-of-range or non-numeric input is
 * refused with a toast. A new password goes to the server and is saved locally only on success.
 */
package tpc.mobile.inspectores;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.content.Intent;
import android.preference.EditTextPreference;
import android.util.TypedValue;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.nio.file.Files;
import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import tpc.mobile.inspectores.services.api.GetTicketsResult;
import tpc.mobile.inspectores.utils.Preferences;

/** Font size and password in the settings. */
public class SettingsTest extends AppTest {

	private SettingsActivity settings;

	@Before
	public void openSettings() {
		settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
	}

	/** Types the value in the preference's dialog and accepts it. */
	@SuppressWarnings("deprecation")
	private void enter(String key, String value) {
		EditTextPreference preference = (EditTextPreference) settings.findPreference(key);
		preference.getEditText().setText(value);
		// onClick with BUTTON_POSITIVE records the accept and onDismiss applies it; a null dialog
		// is enough for both.
		preference.onClick(null, DialogInterface.BUTTON_POSITIVE);
		preference.onDismiss(null);
	}

	private static float px(int dimen) {
		// getDimensionPixelSize rounds to whole pixels, so the sums are compared with a 0.01
		// tolerance.
		return app().getResources().getDimensionPixelSize(dimen);
	}

	@Test
	public void aFontSizeFrom1To10EnlargesTheTexts() {
		enter("setting_font_size", "7");

		// A setting of 7 is kept as 18 for Home, while Tickets rows get 12 added; the asserts pin
		// both derived sizes.
		assertEquals(18, Preferences.getHomeFontSize(app()));
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		assertEquals(px(R.dimen.textsize_home_enter_plate) + 18,
				((TextView) home.findViewById(R.id.home_enter_plate_msg)).getTextSize(), 0.01);
		GetTicketsResult none = new GetTicketsResult();
		// An empty ticket list still yields a first row holding a message, whose text size is
		// measured.
		none.setTickets(new ArrayList<>());
		TicketsActivity tickets = Robolectric.buildActivity(TicketsActivity.class,
				new Intent().putExtra("key_tickets", none)).setup().get();
		LinearLayout rows = (LinearLayout) tickets.findViewById(R.id.tickets_rows_panel);
		assertEquals(px(R.dimen.textsize_tickets_rows) + 12,
				((TextView) rows.getChildAt(0).findViewById(R.id.ticket_info_row_msg)).getTextSize(), 0.01);
	}

	@Test
	public void aFontSizeOutside1To10IsRefused() {
		// 0 and 11 lie just outside 1 to 10, ab is not a number, and 99999999999 overflows an int,
		// so all four must take the same refusal.
		for (String value : new String[] { "0", "11", "ab", "99999999999" }) {
			ShadowToast.reset();
			enter("setting_font_size", value);
			// The value is passed as the assertion message, naming which input failed.
			assertEquals(value, "El tamaño de letra debe ser un número del 1 al 10", ShadowToast.getTextOfLatestToast());
		}
		assertEquals(0, Preferences.getOthersFontSize(app()));
		// The preference text stays null, so a refused value is never written back.
		assertNull(((EditTextPreference) settings.findPreference("setting_font_size")).getText());
	}

	@Test
	public void theNewPasswordIsSavedOnlyWhenTheServerAcceptsIt() throws Exception {
		Preferences.setUser(app(), "inspector");
		Preferences.setPassword(app(), "1234");
		enter("setting_password", "nueva");
		waitFor(() -> "Contraseña cambiada".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("nueva", Preferences.getPassword(app()));
		// The line in the server's data file changed too, so the change went through the server.
		assertTrue(Files.readAllLines(data).contains("user|inspector|nueva|Bienvenido, inspector"));

		// The local password is set to a value the server does not hold, so the server refuses the
		// change and the local value stays.
		Preferences.setPassword(app(), "vieja");
		enter("setting_password", "otra");
		waitFor(() -> "No se pudo cambiar la contraseña".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("vieja", Preferences.getPassword(app()));
	}
}
