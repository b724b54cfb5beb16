/*
 * Saves credentials, opens Home and History, and confirms logout from History's right bar button.
 * Afterwards the preferences hold no user or password and both activities are finishing, so logout
 * reaches screens other than the one where it was pressed.
 */
package tpc.mobile.inspectores;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import tpc.mobile.inspectores.utils.Preferences;

/** Logout from the bar. */
public class LogoutTest extends AppTest {

	@Test
	public void confirmingClearsTheCredentialsAndClosesEveryScreen() {
		Preferences.setUser(app(), "inspector");
		Preferences.setPassword(app(), "1234");
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		HistoryActivity history = Robolectric.buildActivity(HistoryActivity.class).setup().get();

		history.findViewById(R.id.action_bar_right_btn).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling runs what the confirmation posted to the main looper before the checks read its
		// effects.
		shadowOf(Looper.getMainLooper()).idle();

		assertNull(Preferences.getUser(app()));
		assertNull(Preferences.getPassword(app()));
		assertTrue(home.isFinishing());
		assertTrue(history.isFinishing());
	}
}
