/*
 * Starts InspectoresActivity, runs the service it asked for with startServices, and checks where
 * the splash goes. It goes to Login without saved credentials, and to Home with them, plus a cache
 * update broadcast. It shows an exit dialog when the data has no config, and an update dialog when
 * the config names a newer version. launch must call startServices after the activity is built,
 * since only the splash starts the service; nextActivity waits for and takes the next start.
 */
package tpc.mobile.inspectores;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import tpc.mobile.inspectores.utils.Preferences;

/** The splash starts the service, then logs in, opens Login, or offers the update. */
public class StartupTest extends AppTest {

	private InspectoresActivity launch() throws Exception {
		InspectoresActivity splash = Robolectric.buildActivity(InspectoresActivity.class).setup().get();
		startServices();
		return splash;
	}

	private Intent nextActivity(InspectoresActivity splash) {
		waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null);
		return shadowOf(splash).getNextStartedActivity();
	}

	@Test
	public void withoutSavedCredentialsLoginOpens() throws Exception {
		InspectoresActivity splash = launch();

		assertEquals(LoginActivity.class.getName(), nextActivity(splash).getComponent().getClassName());
		assertTrue(splash.isFinishing());
	}

	@Test
	public void savedCredentialsLogInAndOpenHome() throws Exception {
		Preferences.setUser(app(), "inspector");
		Preferences.setPassword(app(), "1234");

		InspectoresActivity splash = launch();

		assertEquals(HomeActivity.class.getName(), nextActivity(splash).getComponent().getClassName());
		assertTrue(broadcastSent("UPDATE_CACHE_NOW"));
	}

	@Test
	public void aConfigTheServerRefusesShowsTheExitDialog() throws Exception {
		// The data is replaced by a single user line, so the server has no config to give.
		writeData("user|inspector|1234|Hola");

		InspectoresActivity splash = launch();
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);

		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Dispositivo sin configuración", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(splash::isFinishing);
		assertTrue(broadcastSent("EXIT"));
	}

	@Test
	public void aNewerVersionIsDownloadedAndHandedToTheInstaller() throws Exception {
		// Version 29 counts as newer than the installed app, and a file with that version in its
		// name is placed among the served files for download.
		writeData("config|version_code|29", "config|tiempo_act_local|60");
		// Any bytes will do; the test checks only that they arrive unchanged.
		byte[] apk = { 'P', 'K', 3, 4, 1, 2 };
		Files.write(files.resolve("T2Parking_vc_29.apk"), apk);

		InspectoresActivity splash = launch();
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();

		Intent install = nextActivity(splash);
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		// The download lands in the public Downloads directory under the same name, and the
		// installer intent points at that path.
		File downloaded = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS),
				"T2Parking_vc_29.apk");
		assertEquals(downloaded.getAbsolutePath(), install.getData().getPath());
		// A byte-for-byte comparison shows the file was saved whole.
		assertTrue(java.util.Arrays.equals(apk, Files.readAllBytes(downloaded.toPath())));
		// EXIT is broadcast after the hand-off to the installer, which stops the service as well.
		assertTrue(broadcastSent("EXIT"));
	}
}
