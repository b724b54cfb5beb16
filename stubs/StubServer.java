/*
 * Stand-in server, not the real one: the inspectors' web service
 * (https://apps.service.example/inspectores/<action>) and the vendor's file host
 * (https://apps.vendor.example/android/<file>) in one small JDK-only program. stubs/hosts maps both
 * names to 127.0.0.1 (-Djdk.net.hosts.file); TLS uses the key store that -Djavax.net.ssl.keyStore
 * names (the build makes target/stub-tls.p12). Every answer is computed from a data file, read on each
 * request (see stubs/data.txt); ticket times there are minutes from now, so they hold on any day.
 * Run: java stubs/StubServer.java [data file] [files folder] [port]
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.net.ssl.SSLContext;

public class StubServer {

	private final Path data;
	private final Path files;
	private final HttpsServer server;
	/** Ticket ids already sent to each device id. */
	private final Map<String, Set<String>> delivered = new HashMap<>();
	/** The plate checks received, as their query strings. */
	public final List<String> checks = Collections.synchronizedList(new ArrayList<>());

	public StubServer(Path data, Path files, int port) throws IOException {
		this.data = data;
		this.files = files;
		server = HttpsServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		try {
			server.setHttpsConfigurator(new HttpsConfigurator(SSLContext.getDefault()));
		} catch (NoSuchAlgorithmException e) {
			throw new IOException(e);
		}
		server.createContext("/inspectores/", this::service);
		server.createContext("/android/", this::file);
	}

	public static void main(String[] args) throws IOException {
		StubServer stub = new StubServer(Paths.get(args.length > 0 ? args[0] : "stubs/data.txt"),
				Paths.get(args.length > 1 ? args[1] : "stubs/android"), args.length > 2 ? Integer.parseInt(args[2]) : 443);
		stub.start();
		System.out.println("Stand-in server listening on 127.0.0.1");
	}

	public void start() {
		server.start();
	}

	public void stop() {
		server.stop(0);
	}

	/** Forgets what was sent to each device and the checks logged. */
	public synchronized void reset() {
		delivered.clear();
		checks.clear();
	}

	private void file(HttpExchange exchange) throws IOException {
		Path file = files.resolve(exchange.getRequestURI().getPath().substring("/android/".length())).normalize();
		if (!file.startsWith(files) || !Files.isRegularFile(file)) {
			send(exchange, 404, "text/plain; charset=utf-8", "Not found".getBytes(StandardCharsets.UTF_8));
		} else {
			send(exchange, 200, "application/octet-stream", Files.readAllBytes(file));
		}
	}

	private void service(HttpExchange exchange) throws IOException {
		String action = exchange.getRequestURI().getPath().substring("/inspectores/".length());
		String query = "POST".equals(exchange.getRequestMethod())
				? new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)
				: exchange.getRequestURI().getRawQuery();
		Map<String, String> params = params(query);
		String json;
		try {
			json = answer(action, query, params);
		} catch (RuntimeException e) {
			e.printStackTrace();
			send(exchange, 500, "text/plain; charset=utf-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
			return;
		}
		if (json == null) {
			send(exchange, 404, "text/plain; charset=utf-8", ("No action " + action).getBytes(StandardCharsets.UTF_8));
		} else {
			send(exchange, 200, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
		}
	}

	private synchronized String answer(String action, String query, Map<String, String> params) throws IOException {
		List<String[]> records = records();
		String device = params.getOrDefault("id_dispositivo", "");
		switch (action) {
			case "login": {
				String[] user = user(records, params.get("user"), params.get("pass"));
				return ok("\"login_result\":{\"login_successful\":" + (user != null) + ",\"welcome_msg\":"
						+ q(user != null ? user[3] : "Usuario o contraseña incorrectos") + "}");
			}
			case "cambiopass": {
				String[] user = user(records, params.get("user"), params.get("pass_actual"));
				String newPass = params.get("pass_nuevo");
				if (user == null || newPass == null || newPass.isEmpty()) {
					return "{\"status\":1,\"errors\":\"La contraseña actual no es correcta\"}";
				}
				user[2] = newPass;
				save(records);
				return ok(null);
			}
			case "config": {
				StringBuilder config = new StringBuilder("\"update-time\":" + q(format(new Date())));
				for (String[] r : records) {
					if (r[0].equals("config")) {
						config.append(',').append(q(r[1])).append(':').append(q(r[2]));
					}
				}
				if (config.indexOf(",") < 0) {
					return "{\"status\":2,\"errors\":\"Dispositivo sin configuración\"}";
				}
				return ok("\"config\":{" + config + "}");
			}
			case "tickets_dia":
				delivered.remove(device);
				return tickets(records, null, device);
			case "actualizar":
				return tickets(records, null, device);
			case "matricula":
				checks.add(query);
				System.out.println("Plate check: " + query);
				return tickets(records, params.getOrDefault("matricula", ""), null);
			default:
				return null;
		}
	}

	/** The tickets of one plate, or else those not yet sent to the device, which are then marked sent. */
	private String tickets(List<String[]> records, String plate, String device) {
		Set<String> sent = device == null ? new HashSet<>() : delivered.computeIfAbsent(device, d -> new HashSet<>());
		long now = System.currentTimeMillis();
		StringBuilder json = new StringBuilder();
		for (String[] r : records) {
			if (r[0].equals("ticket") && (plate == null || plate.equals(r[2])) && sent.add(r[1])) {
				Date init = new Date(now + Long.parseLong(r[4]) * 60000);
				Date end = new Date(now + Long.parseLong(r[5]) * 60000);
				json.append(json.length() == 0 ? "" : ",").append("{\"id\":").append(r[1])
						.append(",\"estado\":").append(q(end.getTime() < now ? "VENCIDO" : "VIGENTE"))
						.append(",\"matricula\":").append(q(r[2])).append(",\"celular\":").append(q(r[3]))
						.append(",\"creado\":").append(q(format(init))).append(",\"inicio\":").append(q(format(init)))
						.append(",\"fin\":").append(q(format(end))).append('}');
			}
		}
		return ok("\"hora_servidor\":" + q(format(new Date(now))) + ",\"tickets\":[" + json + "]");
	}

	private static String[] user(List<String[]> records, String name, String password) {
		for (String[] r : records) {
			if (r[0].equals("user") && r[1].equals(name) && r[2].equals(password)) {
				return r;
			}
		}
		return null;
	}

	private List<String[]> records() throws IOException {
		List<String[]> records = new ArrayList<>();
		for (String line : Files.readAllLines(data, StandardCharsets.UTF_8)) {
			records.add(line.isBlank() || line.startsWith("#") ? new String[] { line } : line.split("\\|", -1));
		}
		return records;
	}

	private void save(List<String[]> records) throws IOException {
		List<String> lines = new ArrayList<>();
		for (String[] r : records) {
			lines.add(String.join("|", r));
		}
		Files.write(data, lines, StandardCharsets.UTF_8);
	}

	private static Map<String, String> params(String query) {
		Map<String, String> params = new HashMap<>();
		if (query != null && !query.isEmpty()) {
			for (String pair : query.split("&")) {
				int eq = pair.indexOf('=');
				String name = eq < 0 ? pair : pair.substring(0, eq);
				params.put(URLDecoder.decode(name, StandardCharsets.UTF_8),
						eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
		}
		return params;
	}

	private static String ok(String fields) {
		return "{\"status\":0,\"errors\":null" + (fields == null ? "" : "," + fields) + "}";
	}

	private static String format(Date date) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(date);
	}

	private static String q(String s) {
		return s == null ? "null" : "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
	}

	private static void send(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(code, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}
}
