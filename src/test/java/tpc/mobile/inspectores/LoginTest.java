/*
 * Exercises LoginActivity through enter, which fills both fields and presses enter and needs login
 * built first. Accepted credentials are saved in preferences, Home starts, a cache update is
 * broadcast and a welcome toast appears. Empty fields are caught with toasts, and a refused login
 * leaves the screen open with nothing broadcast.
 */
package tpc.mobile.inspectores;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import tpc.mobile.inspectores.utils.Preferences;

/** The login screen. */
public class LoginTest extends AppTest {

	private LoginActivity login;

	private void enter(String user, String pass) {
		((EditText) login.findViewById(R.id.login_username)).setText(user);
		((EditText) login.findViewById(R.id.login_password)).setText(pass);
		login.findViewById(R.id.login_enter_btn).performClick();
	}

	@Test
	public void rightCredentialsAreSavedAndOpenHome() {
		login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		enter("inspector", "1234");
		// The answer comes back asynchronously, so the test polls until an activity start is
		// queued instead of asserting at once.
		waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);

		assertEquals(HomeActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
		assertEquals("inspector", Preferences.getUser(app()));
		assertEquals("1234", Preferences.getPassword(app()));
		assertTrue(broadcastSent("UPDATE_CACHE_NOW"));
		assertEquals("Bienvenido, inspector", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void emptyFieldsAndRefusalsStayOnLogin() {
		login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		enter("", "1234");
		assertEquals("Ingrese el usuario", ShadowToast.getTextOfLatestToast());
		// A lone space counts as an empty password, so the check trims the text before testing it.
		enter("inspector", " ");
		assertEquals("Ingrese la contraseña", ShadowToast.getTextOfLatestToast());

		enter("inspector", "wrong");
		waitFor(() -> "Usuario o contraseña incorrectos".equals(ShadowToast.getTextOfLatestToast()));
		assertNull(shadowOf(login).getNextStartedActivity());
		assertFalse(login.isFinishing());
		assertFalse(broadcastSent("UPDATE_CACHE_NOW"));
	}
}
