/*
 * Base for Robolectric tests. Before each test it ensures one StubServer is running on port 443,
 * resets it and writes the default user, config and three tickets to a temporary data file. Tests
 * drive the app, then call startServices to run the services it asked for. waitFor pumps the main
 * looper until async callbacks produce the expected state, such as a broadcast that broadcastSent
 * finds. writeData replaces the server's data and addData extends it between steps.
 */
package tpc.mobile.inspectores;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import stubs.StubServer;

/**
 * Runs each test on Robolectric against the stand-in server of stubs/, started once on port 443 and
 * given fresh data before each test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

	/**
	 * Static so that one server serves every test in the JVM. It starts on the first test and is
	 * never stopped here.
	 */
	protected static StubServer server;
	protected static Path data;
	protected static Path files;

	@Before
	public void startServer() throws IOException {
		if (server == null) {
			data = Files.createTempFile("stub-data", ".txt");
			files = Files.createTempDirectory("stub-files");
			server = new StubServer(data, files, 443);
			server.start();
		}
		// Reset on every test and given rewritten data, so no test sees the data another test
		// left.
		server.reset();
		// The config lines have gps-enabled false, so applyConfig registers no location listener,
		// and version_code 28. geo_ini 00:00 and geo_fin 23:59 give bounds 0 and 1439, which cover
		// every minute of the day.
		writeData("user|inspector|1234|Bienvenido, inspector",
				"config|gps-enabled|false", "config|version_code|28", "config|tiempo_act_local|60",
				"config|geo_ini|00:00", "config|geo_fin|23:59",
				"ticket|1|ABC1234|099111222|-30|90", "ticket|2|SBA4321|099333444|-180|-60",
				"ticket|3|ABC1234|099111222|-300|-240");
	}

	/**
	 * Controllers keyed by service class name, per test instance. A later start of the same
	 * service reuses the instance already created, as Android does.
	 */
	private final Map<String, ServiceController<? extends Service>> services = new HashMap<>();

	protected static void writeData(String... lines) throws IOException {
		// Files.write truncates by default, so the file holds only these lines.
		Files.write(data, Arrays.asList(lines), StandardCharsets.UTF_8);
	}

	protected static void addData(String... lines) throws IOException {
		Files.write(data, Arrays.asList(lines), StandardCharsets.UTF_8, StandardOpenOption.APPEND);
	}

	/**
	 * The host's part: starts the services that the app asked for, as Android resolves them from
	 * the manifest, creating each once.
	 */
	@SuppressWarnings("unchecked")
	protected Service startServices() throws ClassNotFoundException {
		Service service = null;
		Intent intent;
		// Drains the queue of started-service intents, including any a service starts while
		// handling an earlier one.
		while ((intent = shadowOf(app()).getNextStartedService()) != null) {
			// A service missing from the manifest resolves to null and fails the test on the next
			// line.
			ResolveInfo info = app().getPackageManager().resolveService(intent, 0);
			String name = info.serviceInfo.name;
			ServiceController<? extends Service> controller = services.get(name);
			if (controller == null) {
				controller = Robolectric.buildService((Class<? extends Service>) Class.forName(name), intent).create();
				services.put(name, controller);
			}
			service = controller.withIntent(intent).startCommand(0, services.size()).get();
		}
		// The service started last, or null when nothing was started.
		return service;
	}

	protected static boolean broadcastSent(String action) {
		// Sees every broadcast sent since the test began, not only those since the last check.
		for (Intent intent : shadowOf(app()).getBroadcastIntents()) {
			if (action.equals(intent.getAction())) {
				return true;
			}
		}
		return false;
	}

	protected static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/** Runs the main looper until the condition holds, while background tasks and the server work. */
	protected static void waitFor(BooleanSupplier condition) {
		// 20-second limit. Each round runs the queued main-thread work, such as AsyncTask
		// callbacks, checks the condition, and then sleeps 10 ms so background threads and the
		// server can progress.
		long end = System.currentTimeMillis() + 20000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				// Restores the interrupt flag and keeps polling until the deadline.
				Thread.currentThread().interrupt();
			}
		}
		fail("Condition not reached in time");
	}
}
