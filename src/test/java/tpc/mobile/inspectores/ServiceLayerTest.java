/*
 * Tests the service layer: actions run directly or through ServiceTask, the AsyncCallback each
 * reaches, and the two JSON parsers. task wires a callback that logs each call into calls as a
 * string, and a success also keeps its result. run executes a task, waits until something is
 * logged, and returns the first result or null. action builds a GET JsonAction on any base address
 * and action name, to reach error answers. Tests take entries off calls in order, so each run must
 * log one entry before the next starts.
 */
package tpc.mobile.inspectores;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.AsyncTask;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

import tpc.mobile.inspectores.services.api.ChangePasswordAction;
import tpc.mobile.inspectores.services.api.GetPlateTicketsAction;
import tpc.mobile.inspectores.services.api.GetTicketsResult;
import tpc.mobile.inspectores.services.api.LoginAction;
import tpc.mobile.inspectores.services.api.LoginResult;
import tpc.mobile.inspectores.services.core.Action;
import tpc.mobile.inspectores.services.core.AsyncCallback;
import tpc.mobile.inspectores.services.core.GsonParser;
import tpc.mobile.inspectores.services.core.JacksonParser;
import tpc.mobile.inspectores.services.core.JsonAction;
import tpc.mobile.inspectores.services.core.Param;
import tpc.mobile.inspectores.services.core.ServiceResult;
import tpc.mobile.inspectores.services.core.ServiceTask;

public class ServiceLayerTest extends AppTest {

	/**
	 * JUnit makes a new instance per test, so both lists start empty in every test.
	 */
	private final List<String> calls = new ArrayList<>();

	private final List<ServiceResult> results = new ArrayList<>();

	/** A ServiceTask that records which callback it reached. */
	private ServiceTask task(Action<?> action) {
		ServiceTask task = new ServiceTask(app(), action);
		task.setCallback(new AsyncCallback<ServiceResult>() {
			@Override
			public void onSuccess(ServiceResult result) {
				results.add(result);
				calls.add("success");
			}

			@Override
			public void onFailure(String title, String description, Throwable throwable) {
				// Logged as title|description|exception class name, which the asserts compare
				// whole.
				calls.add(title + "|" + description + "|" + throwable.getClass().getSimpleName());
			}

			@Override
			public void onFailure(int errorCode, String errorMsg) {
				// Server status failures are logged as code|message.
				calls.add(errorCode + "|" + errorMsg);
			}
		});
		return task;
	}

	private ServiceResult run(Action<?> action, Param... params) {
		task(action).execute(params);
		waitFor(() -> !calls.isEmpty());
		// results is never cleared, so after several successes this still returns the first one.
		return results.isEmpty() ? null : results.get(0);
	}

	/** A GET of the given address that expects a login answer. */
	private static JsonAction<LoginResult> action(final String baseUrl, final String name) {
		return new JsonAction<LoginResult>(app(), LoginResult.class) {
			@Override
			public String getBaseURL() {
				return baseUrl;
			}

			@Override
			protected String getAction() {
				return name;
			}

			@Override
			protected String getMethod() {
				return "get";
			}

			@Override
			protected String[] getParamsNames() {
				return null;
			}
		};
	}

	private static Param[] login(String user, String pass) {
		// id_dispositivo is passed with a null value, so the action must accept a param that has
		// none.
		return new Param[] { new Param("user", user), new Param("pass", pass), new Param("id_dispositivo", null) };
	}

	@Test
	public void loginTaskReachesOnSuccessWithTheServersAnswer() {
		ServiceResult result = run(new LoginAction(app()), login("inspector", "1234"));

		LoginResult login = (LoginResult) result.getResult(0);
		assertEquals(0, login.getStatus());
		assertTrue(login.getValues().getLoginSuccesful());
		assertEquals("Bienvenido, inspector", login.getValues().getWelcomeMsg());
	}

	@Test
	public void eachRunSendsItsOwnValuesAndGetValuesArriveWhole() throws Exception {
		LoginAction action = new LoginAction(app());
		// One action is reused: a wrong and then a right password give different answers, so
		// values from one execute do not carry into the next.
		assertFalse(action.execute(login("inspector", "bad")).getValues().getLoginSuccesful());
		assertTrue(action.execute(login("inspector", "1234")).getValues().getLoginSuccesful());

		GetTicketsResult tickets = new GetPlateTicketsAction(app()).execute(new Param("matricula", "ABC1234"),
				new Param("usuario", "juan perez"));
		assertEquals(2, tickets.getTickets().size());
		// The space in the user arrives encoded as %20 in the request the server records.
		assertTrue(server.checks.get(0).contains("usuario=juan%20perez"));
	}

	@Test
	public void failuresReachTheOnFailureThatFitsThem() throws Exception {
		// A status from the server: its code and errors.
		run(new ChangePasswordAction(app()), new Param("user", "inspector"), new Param("pass_actual", "bad"),
				new Param("pass_nuevo", "x"));
		// remove(0) empties calls, so the next run's wait needs a fresh callback.
		assertEquals("1|La contraseña actual no es correcta", calls.remove(0));

		// An HTTP error: the service is unavailable.
		run(action("https://apps.service.example/inspectores/", "unknown"));
		// An action name the server does not know gives an HTTP error, reported as unavailable
		// with a ServiceException.
		assertEquals("Servicio no disponible|El servicio no está disponible, intente más tarde|ServiceException",
				calls.remove(0));

		// An answer that is no JSON.
		Files.write(files.resolve("notes.txt"), "not json".getBytes(StandardCharsets.UTF_8));
		// The file served here holds plain text, so parsing fails and the same unavailable failure
		// is reported.
		run(action("https://apps.vendor.example/android/", "notes.txt"));
		assertEquals("Servicio no disponible|El servicio no está disponible, intente más tarde|ServiceException",
				calls.remove(0));

		// No network: nothing is sent.
		ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(null);
		run(new LoginAction(app()), login("inspector", "1234"));
		assertEquals("Sin conexión|No hay conexión a internet|ServiceException", calls.remove(0));
	}

	@Test
	public void aCancelledTaskCallsNothing() {
		ServiceTask task = task(new LoginAction(app()));
		task.execute(login("inspector", "1234"));
		// Cancelling right after execute means neither callback may run; the wait is on the task
		// status because calls never fills.
		task.cancel(true);

		waitFor(() -> task.getStatus() == AsyncTask.Status.FINISHED);
		assertTrue(calls.isEmpty());
	}

	@Test
	public void gsonParserReadsTheAnswerAsJacksonDoes() throws Exception {
		String body = "{\"status\":0,\"errors\":null,\"login_result\":"
				+ "{\"login_successful\":true,\"welcome_msg\":\"Hola\"}}";
		// The same body goes to both parsers, so keys such as login_result and welcome_msg must
		// map onto the same getters in each.
		LoginResult jackson = new JacksonParser<>(LoginResult.class)
				.parse(new ByteArrayInputStream(body.getBytes(StandardCharsets.UTF_8)));
		LoginResult gson = new GsonParser<>(LoginResult.class)
				.parse(new ByteArrayInputStream(body.getBytes(StandardCharsets.UTF_8)));

		assertEquals(jackson.getStatus(), gson.getStatus());
		assertEquals(jackson.getValues().getLoginSuccesful(), gson.getValues().getLoginSuccesful());
		assertEquals("Hola", gson.getValues().getWelcomeMsg());
	}
}
