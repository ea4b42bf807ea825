/*
 * Stand-in for the shop operator's servers: the store list service and each store's shop server,
 * on loopback. It serves the store list from stores.json, checks logins against accounts.txt,
 * answers the pages that the tabs load, searching products.txt, and the legal notice. Run it alone
 * from the project root with: java stubs/ShopStub.java
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class ShopStub {

	/** The port of the `domain` string resource and of each store's sDomain in stores.json. */
	public static final int PORT = 8321;
	private static final Path DATA = Path.of("stubs");

	/** Session id to customer number, for the sessions that a login handed out. */
	private static final Map<String, String> sessions = new ConcurrentHashMap<>();
	private static HttpServer server;

	public static void main(String[] args) throws IOException {
		start();
		System.out.println("Shop stub listening on http://localhost:" + PORT + "/");
	}

	public static synchronized void start() throws IOException {
		if (server != null)
			return;
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), PORT), 0);
		server.createContext("/stores", ShopStub::storeList);
		server.createContext("/cgi-bin/", ShopStub::shop);
		server.createContext("/legal", ex -> send(ex, 200, "text/html", html("Legal notice", "<p>Shop stub</p>")));
		server.start();
	}

	public static synchronized void stop() {
		if (server != null)
			server.stop(0);
		server = null;
	}

	private static void storeList(HttpExchange ex) throws IOException {
		send(ex, 200, "application/json", Files.readString(DATA.resolve("stores.json")));
	}

	/** /cgi-bin/<program>/<page>/<session or mandate>/... */
	private static void shop(HttpExchange ex) throws IOException {
		String[] path = ex.getRequestURI().getPath().split("/");
		String page = path.length > 3 ? path[3] : "";
		if (page.equals("iphone.login.sd")) {
			send(ex, 200, "text/plain", login(form(new String(ex.getRequestBody().readAllBytes(),
					StandardCharsets.UTF_8))));
			return;
		}
		String customer = path.length > 4 ? sessions.get(path[4]) : null;
		Map<String, String> query = form(ex.getRequestURI().getRawQuery());
		String title = Map.of("iphone.cart.pos.sd", "Basket", "iphone.order.status.sd", "Order status",
				"iphone.order.pending_items.sd", "Pending items", "iphone.product.promotion.sd", "Promotions",
				"iphone.stocklist.sd", "Stock list", "iphone.product.search.sd", "Product search",
				"iphone.barcode.search.sd", "Barcode search").get(page);
		if (title == null) {
			send(ex, 404, "text/html", html("Not found", "<p>No page " + page + "</p>"));
		} else if (customer == null) {
			send(ex, 403, "text/html", html("Error", "<p>Unknown session, please log in again.</p>"));
		} else {
			StringBuilder body = new StringBuilder("<p>Customer " + customer + "</p>");
			if (query.containsKey("lat"))
				body.append("<p>Position ").append(query.get("lat")).append(", ").append(query.get("long")).append("</p>");
			if (query.containsKey("suchstring"))
				body.append(products(query.get("suchstring"), page.equals("iphone.barcode.search.sd")));
			send(ex, 200, "text/html", html(title, body.toString()));
		}
	}

	/** accounts.txt holds one "customer number;user;password" a line. */
	private static String login(Map<String, String> fields) throws IOException {
		if (fields.getOrDefault("zugriffskey", "").isEmpty())
			return "ERROR: The access key is missing.";
		String account = fields.get("KundenNr") + ";" + fields.get("Benutzer") + ";" + fields.get("Passwort");
		if (!lines("accounts.txt").contains(account))
			return "ERROR: Customer number, user or password is wrong.";
		String session = UUID.randomUUID().toString().replace("-", "");
		sessions.put(session, fields.get("KundenNr"));
		return "OK: " + session;
	}

	/** products.txt holds one "barcode;name;price" a line; a search matches names, a scan barcodes. */
	private static String products(String search, boolean byBarcode) throws IOException {
		StringBuilder list = new StringBuilder("<ul>");
		for (String line : lines("products.txt")) {
			String[] p = line.split(";");
			if (byBarcode ? p[0].equals(search) : p[1].toLowerCase().contains(search.toLowerCase()))
				list.append("<li>").append(p[1]).append(" (").append(p[0]).append("): ").append(p[2]).append("</li>");
		}
		return list.append("</ul>").toString();
	}

	private static List<String> lines(String file) throws IOException {
		return Files.readAllLines(DATA.resolve(file), StandardCharsets.UTF_8);
	}

	private static Map<String, String> form(String encoded) {
		Map<String, String> fields = new LinkedHashMap<>();
		if (encoded != null && !encoded.isEmpty())
			for (String pair : encoded.split("&")) {
				String[] kv = pair.split("=", 2);
				fields.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
						kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
			}
		return fields;
	}

	private static String html(String title, String body) {
		return "<html><head><title>" + title + "</title></head><body><h1>" + title + "</h1>" + body + "</body></html>";
	}

	private static void send(HttpExchange ex, int status, String type, String text) throws IOException {
		byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
		ex.sendResponseHeaders(status, bytes.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(bytes);
		}
	}
}
