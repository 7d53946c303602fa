/*
 * Stand-in for the video portal (www.video-portal.example), which can't be had here.
 * Runs in-process on the JDK's own HTTP server, on port 80 of this machine (stubs/hosts
 * points the portal's name there):
 * - GET serves the files under a folder (stubs/www) by the request's path; a missing file answers 404.
 * - POST /login checks username and password against an accounts file (stubs/accounts.txt) and
 *   answers 200 with fresh session cookies on a match, 200 without them otherwise. An account
 *   marked "elsewhere" answers multiLoginErrorCode=1 once in each run of the stand-in.
 */
package portal;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.HashSet;
import java.util.HexFormat;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class PortalStub {

	private static final String LOGIN_PATH = "/login";
	private static final String[] SESSION_COOKIES = {
		"sessionid", "portal_autologin", "portal_siteRememberMeService", "login_ticket", "s_isv" };

	private final Path feeds;
	private final Path accounts;
	private final Set<String> answeredElsewhere = new HashSet<String>();
	private final SecureRandom random = new SecureRandom();
	private HttpServer server;

	public PortalStub(Path feeds, Path accounts) {
		this.feeds = feeds;
		this.accounts = accounts;
	}

	/** The stand-in with the files shipped in stubs/. */
	public static PortalStub shipped() {
		return new PortalStub(Paths.get("stubs", "www"), Paths.get("stubs", "accounts.txt"));
	}

	public PortalStub start() throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
		server.createContext("/", this::handle);
		server.start();
		return this;
	}

	public void stop() {
		server.stop(0);
	}

	private void handle(HttpExchange exchange) throws IOException {
		if ("POST".equals(exchange.getRequestMethod()) && LOGIN_PATH.equals(exchange.getRequestURI().getPath())) {
			login(exchange);
			return;
		}
		Path file = feeds.resolve(exchange.getRequestURI().getPath().substring(1));
		if (!Files.isRegularFile(file)) {
			answer(exchange, 404, new byte[0]);
			return;
		}
		answer(exchange, 200, Files.readAllBytes(file));
	}

	private void login(HttpExchange exchange) throws IOException {
		Map<String, String> form = new HashMap<String, String>();
		String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		for (String pair : body.split("&")) {
			String[] nameValue = pair.split("=", 2);
			if (nameValue.length == 2) {
				form.put(URLDecoder.decode(nameValue[0], StandardCharsets.UTF_8), URLDecoder.decode(nameValue[1], StandardCharsets.UTF_8));
			}
		}
		String[] account = findAccount(form.get("username"), form.get("password"));
		if (account != null) {
			if (account.length > 2 && "elsewhere".equals(account[2]) && answeredElsewhere.add(account[0])) {
				setCookie(exchange, "multiLoginErrorCode", "1");
			} else {
				for (String name : SESSION_COOKIES) {
					byte[] value = new byte[16];
					random.nextBytes(value);
					setCookie(exchange, name, HexFormat.of().formatHex(value));
				}
			}
		}
		answer(exchange, 200, new byte[0]);
	}

	private String[] findAccount(String username, String password) throws IOException {
		List<String> lines = Files.readAllLines(accounts, StandardCharsets.UTF_8);
		for (String line : lines) {
			String[] fields = line.trim().split("\\s+");
			if (!line.startsWith("#") && fields.length >= 2 && fields[0].equals(username) && fields[1].equals(password)) {
				return fields;
			}
		}
		return null;
	}

	private static void setCookie(HttpExchange exchange, String name, String value) {
		exchange.getResponseHeaders().add("Set-Cookie", name + "=" + value + "; Path=/");
	}

	private static void answer(HttpExchange exchange, int status, byte[] body) throws IOException {
		exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}
}
