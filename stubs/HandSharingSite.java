/*
 * Stand-in for the hand-sharing website, which can't be reached from here. It plays the site's
 * login form, its post form and the pages of posted hands, keeping everything in memory, on the
 * port and for the one account that conf/config.properties names.
 * Start it from the project's root: java stubs/HandSharingSite.java
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class HandSharingSite {

	public static void main(String[] args) throws IOException {
		Properties conf = new Properties();
		try(FileInputStream in = new FileInputStream("conf/config.properties")) {
			conf.load(in);
		}
		URI loginUrl = URI.create(conf.getProperty("loginUrl"));
		String username = conf.getProperty("username");
		String password = conf.getProperty("password");
		Set<String> sessions = ConcurrentHashMap.newKeySet();
		// Each page holds its access and history; a hand's id is its place in this list, from 1.
		List<String> pages = new ArrayList<String>();

		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), loginUrl.getPort()), 0);
		server.createContext(loginUrl.getPath(), exchange -> {
			Map<String, String> form = form(exchange);
			boolean accepted = username.equals(form.get("username")) && password.equals(form.get("password"));
			System.out.println("login " + form.get("username") + ": " + (accepted ? "accepted" : "refused"));
			if(!accepted) {
				send(exchange, 200, "Wrong username or password.");
				return;
			}
			String session = UUID.randomUUID().toString();
			sessions.add(session);
			exchange.getResponseHeaders().add("Set-Cookie", "session=" + session + "; Path=/");
			exchange.getResponseHeaders().add("Location", form.getOrDefault("redirect", "/"));
			send(exchange, 302, "Logged in.");
		});
		server.createContext(URI.create(conf.getProperty("postUrl")).getPath(), exchange -> {
			Map<String, String> form = form(exchange);
			String cookies = String.valueOf(exchange.getRequestHeaders().getFirst("Cookie"));
			boolean loggedIn = Arrays.stream(cookies.split(";\\s*"))
					.anyMatch(c -> c.startsWith("session=") && sessions.contains(c.substring("session=".length())));
			if(!loggedIn || !form.containsKey("handhistory")) {
				send(exchange, 403, "Log in to post a hand.");
				return;
			}
			String access = form.containsKey("o_pv_pub") ? "public" : "friends only";
			int id;
			synchronized(pages) {
				pages.add("Access: " + access + "\r\n\r\n" + form.get("handhistory"));
				id = pages.size();
			}
			System.out.println("hand " + id + " posted, " + access);
			// 302, not 303: the poster reads this Location instead of following it.
			exchange.getResponseHeaders().add("Location", "http://localhost:" + loginUrl.getPort() + "/hand/" + id);
			send(exchange, 302, "Posted.");
		});
		server.createContext("/hand/", exchange -> {
			String id = exchange.getRequestURI().getPath().substring("/hand/".length());
			synchronized(pages) {
				int index = id.matches("\\d{1,9}") ? Integer.parseInt(id) - 1 : -1;
				if(index >= 0 && index < pages.size()) {
					send(exchange, 200, pages.get(index));
				} else {
					send(exchange, 404, "No such hand.");
				}
			}
		});
		server.start();
		System.out.println("Hand-sharing site stand-in on http://localhost:" + loginUrl.getPort() + "/");
	}

	static Map<String, String> form(HttpExchange exchange) throws IOException {
		Map<String, String> form = new HashMap<String, String>();
		String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		for(String pair : body.split("&")) {
			String[] nameValue = pair.split("=", 2);
			form.put(URLDecoder.decode(nameValue[0], StandardCharsets.UTF_8),
					nameValue.length > 1 ? URLDecoder.decode(nameValue[1], StandardCharsets.UTF_8) : "");
		}
		return form;
	}

	static void send(HttpExchange exchange, int status, String text) throws IOException {
		byte[] body = text.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
		exchange.sendResponseHeaders(status, body.length);
		exchange.getResponseBody().write(body);
		exchange.close();
	}

}
