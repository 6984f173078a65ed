// Stands in for the iiko Transport, Poster, Plazius, Yandex Kassa and Telegram Bot APIs, which cannot be reached here.
// One local server, a path prefix per service; answers are computed from the request and the in-memory data.
package standin;

import com.google.gson.*;
import com.sun.net.httpserver.*;
import java.io.IOException;
import java.net.*;
import java.nio.file.*;
import java.util.*;
import java.util.concurrent.*;
import static java.nio.charset.StandardCharsets.UTF_8;

public class StandInServer {
	static final String[] URLS = {"iikoTransport", "iiko", "poster", "poster", "plazius", "plazius", "yandexKassa", "kassa", "telegram", "telegram"};
	public final JsonObject data;
	public final String base;
	public final List<JsonObject> orders = new CopyOnWriteArrayList<>(), customers = new CopyOnWriteArrayList<>(),
			clients = new CopyOnWriteArrayList<>(), messages = new CopyOnWriteArrayList<>();
	public final Map<String, JsonObject> payments = new ConcurrentHashMap<>();
	final Set<String> tokens = ConcurrentHashMap.newKeySet();
	final HttpServer http;

	StandInServer(JsonObject data, int port) throws IOException {
		this.data = data;
		a(data, "customers").forEach(e -> customers.add(e.getAsJsonObject()));
		a(o(data, "poster"), "clients").forEach(e -> clients.add(e.getAsJsonObject()));
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		http.createContext("/", this::handle);
		base = "http://127.0.0.1:" + http.getAddress().getPort();
	}

	public static StandInServer start(String dataFile, int port) throws IOException {
		var s = new StandInServer(JsonParser.parseString(Files.readString(Path.of(dataFile))).getAsJsonObject(), port);
		s.http.start();
		for (int i = 0; i < URLS.length; i += 2) System.setProperty("shifu." + URLS[i] + "Url", s.base + "/" + URLS[i + 1]);
		return s;
	}

	public void stop() { http.stop(0); }

	public void markPaid(String paymentId) { must(payments.get(paymentId), "Payment").addProperty("status", "succeeded"); }

	public static void main(String[] args) throws IOException {
		start(args[1], Integer.parseInt(args[0]));
		for (int i = 0; i < URLS.length; i += 2) System.out.println(System.getProperty("shifu." + URLS[i] + "Url"));
	}

	static class Err extends RuntimeException {
		final int code;
		Err(int c, String m) { super(m); code = c; }
	}

	void handle(HttpExchange x) throws IOException {
		int code = 200;
		JsonElement r;
		try {
			String raw = new String(x.getRequestBody().readAllBytes(), UTF_8).trim(), p = x.getRequestURI().getPath();
			boolean json = raw.startsWith("{");
			var b = json ? JsonParser.parseString(raw).getAsJsonObject() : new JsonObject();
			var f = form(x.getRequestURI().getRawQuery());
			if (!json) f.putAll(form(raw));
			String svc = p.replaceAll("^/([^/]*).*", "$1"), rest = p.substring(Math.min(p.length(), svc.length() + 2));
			r = switch (svc) {
				case "iiko" -> rest.startsWith("api/1/") ? iiko(rest.substring(6), x, b) : null;
				case "poster" -> poster(rest, f);
				case "plazius" -> plazius(rest, x, f);
				case "kassa" -> kassa(rest, x, b);
				case "telegram" -> telegram(rest, f);
				default -> null;
			};
			if (r == null) throw new Err(404, "Not found: " + p);
		} catch (RuntimeException e) {
			code = e instanceof Err er ? er.code : 400;
			r = obj("error", "" + e.getMessage());
		}
		byte[] out = r.toString().getBytes(UTF_8);
		x.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		x.sendResponseHeaders(code, out.length);
		x.getResponseBody().write(out);
		x.close();
	}

	JsonElement iiko(String p, HttpExchange x, JsonObject b) {
		if (p.equals("access_token")) {
			if (!s(data, "apiLogin").equals(s(b, "apiLogin"))) throw new Err(401, "Wrong apiLogin");
			// Only the token is returned here, while iiko's access_token answer also carries a
			// correlationId.
			return obj("token", issue("iiko"));
		}
		auth(x, "iiko");
		var org = o(data, "organization");
		JsonObject c;
		if (b.has("organizationId") && !s(org, "id").equals(s(b, "organizationId"))) throw new Err(400, "Unknown organization");
		switch (p) {
			case "organizations": var os = new JsonArray(); os.add(org); return obj("organizations", os);
			case "loyalty/iiko/customer/info":
				if ((c = find(customers, "phone", s(b, "phone"))) == null) throw new Err(400, "Customer not found");
				return c;
			case "loyalty/iiko/customer/create_or_update":
				if ((c = find(customers, "phone", s(b, "phone"))) == null) customers.add(c = obj("id", uuid()));
				for (String k : b.keySet()) if (!k.startsWith("card")) c.add(k.equals("surName") ? "surname" : k, b.get(k));
				var cards = a(c, "cards");
				if (b.has("cardNumber") && find(cards, "number", s(b, "cardNumber")) == null)
					cards.add(obj("id", uuid(), "track", s(b, "cardTrack"), "number", s(b, "cardNumber")));
				c.add("cards", cards);
				return obj("id", s(c, "id"));
			case "loyalty/iiko/program": return obj("programs", data.get("programs"));
			case "streets/by_city": return obj("streets", a(o(data, "streets"), s(b, "cityId")));
			case "nomenclature": return o(data, "menu");
			case "stop_lists":
				var out = new JsonArray();
				for (var e : a(data, "stopLists")) if (a(b, "organizationIds").contains(g(e, "organizationId"))) out.add(e);
				return obj("terminalGroupStopLists", out);
			case "deliveries/create": return createOrder(b);
			case "deliveries/history/by_delivery_date_and_phone": return history(b);
			case "deliveries/check_create":
				double sum = 0;
				var missing = new JsonArray();
				for (var i : a(b, "items")) {
					var pr = price(s(i, "id"));
					if (pr == null || !pr.get("isIncludedInMenu").getAsBoolean()) missing.add(s(i, "id"));
					else sum += n(pr, "currentPrice") * n(i, "amount");
				}
				return obj("correlationId", uuid(), "sum", sum, "allItemsInMenu", missing.isEmpty(), "notInMenu", missing);
		}
		return null;
	}

	JsonObject createOrder(JsonObject b) {
		// Failures are switched on from the data: while failOrderCreations is positive, each call
		// answers 500 and lowers the count by one, so a value of 2 fails the next two creations
		// and the third succeeds. The real service has no such switch.
		int fails = (int) n(data, "failOrderCreations");
		if (fails > 0) {
			data.addProperty("failOrderCreations", fails - 1);
			throw new Err(500, "Order creation failed");
		}
		var o = o(b, "order");
		long t = System.currentTimeMillis();
		String id = uuid(), org = s(b, "organizationId");
		orders.add(obj("id", id, "organizationId", org, "terminalGroupId", s(b, "terminalGroupId"), "timestamp", t, "creationStatus", "Success", "order", o));
		// OrderInfo.timestamp is an Int, so seconds there
		return obj("orderInfo", obj("id", id, "organizationId", org, "externalNumber", "" + orders.size(), "timestamp", t / 1000,
				"creationStatus", "Success", "errorInfo", new JsonObject(), "order", obj("number", orders.size(), "status", "Unconfirmed", "sum", sum(a(o, "items")))));
	}

	static double sum(JsonArray items) {
		double sum = 0;
		for (var i : items) sum += n(i, "price") * n(i, "amount");
		return sum;
	}

	JsonObject history(JsonObject b) {
		var res = new JsonArray();
		for (var org : a(b, "organizationIds")) {
			var list = new JsonArray();
			for (var o : orders) {
				var ord = o(o, "order");
				if (!org.equals(g(o, "organizationId")) || !digits(s(b, "phone")).equals(digits(s(ord, "phone")))) continue;
				var items = new JsonArray();
				for (var i : a(ord, "items")) {
					var mods = new JsonArray();
					for (var m : a(i, "modifiers"))
						mods.add(obj("product", ref("products", s(m, "productId")), "amount", n(m, "amount"),
								"price", n(price(s(m, "productId")), "currentPrice"), "productGroup", ref("groups", s(m, "productGroupId"))));
					items.add(obj("product", ref("products", s(i, "productId")), "amount", n(i, "amount"), "price", n(i, "price"), "modifiers", mods));
				}
				list.add(obj("id", o.get("id"), "timestamp", o.get("timestamp"), "creationStatus", o.get("creationStatus"),
						"order", obj("sum", sum(items), "status", "Delivered", "items", items)));
			}
			res.add(obj("organizationId", org, "orders", list));
		}
		return obj("ordersByOrganizations", res);
	}

	JsonElement plazius(String p, HttpExchange x, Map<String, String> f) {
		var pl = o(data, "plazius");
		if (p.equals("auth/token")) {
			if (!s(pl, "userId").equals(f.get("userId")) || !s(pl, "password").equals(f.get("password"))) throw new Err(401, "Wrong user or password");
			return obj("token", issue("plazius"));
		}
		auth(x, "plazius");
		if (!s(pl, "organization").equals(f.get("organization"))) throw new Err(400, "Unknown organization");
		if (p.equals("customers")) {
			var c = must(find(a(pl, "customers"), "phone", f.get("phone")), "Customer");
			return obj("id", s(c, "id"), "balance", n(c, "balance"));
		}
		return p.equals("customers/bonus_information") ? obj("ratio", n(must(find(a(pl, "customers"), "id", f.get("customerId")), "Customer"), "ratio")) : null;
	}

	JsonElement poster(String p, Map<String, String> f) {
		JsonObject c;
		// No token query parameter is checked on any Poster method here, although Poster's API
		// requires one.
		switch (p) {
			case "clients.getClients":
				var r = new JsonArray();
				for (var o : clients) if (!f.containsKey("phone") || digits(f.get("phone")).equals(digits(s(o, "phone_number")))) r.add(o);
				return obj("response", r);
			case "clients.createClient":
				int id = 0;
				for (var o : clients) id = Math.max(id, Integer.parseInt(s(o, "client_id")));
				clients.add(c = obj("client_id", "" + ++id, "bonus", "0", "total_payed_sum", "0", "client_groups_discount", "0", "comment", null));
				fill(c, f);
				return obj("response", id);
			case "clients.updateClient":
				if ((c = find(clients, "client_id", f.get("client_id"))) == null) return obj("error", "Client not found");
				fill(c, f);
				return obj("response", 1);
		}
		return null;
	}

	static void fill(JsonObject c, Map<String, String> f) {
		f.forEach((k, v) -> { if (!k.equals("client_id")) c.addProperty(k, v); });
		if (f.containsKey("phone")) c.addProperty("phone_number", digits(f.get("phone")));
		if (f.containsKey("client_name")) {
			String[] n = f.get("client_name").trim().split(" ", 2); // "Last First", or just "First"
			c.addProperty("lastname", n.length > 1 ? n[0] : "");
			c.addProperty("firstname", n[n.length - 1]);
		}
	}

	JsonElement kassa(String p, HttpExchange x, JsonObject b) {
		// No Authorization or Idempotence-Key header is checked here, although Yandex Kassa
		// requires Basic authentication with the shop id and secret key, and an idempotence key
		// when a payment is created.
		if (p.equals("payments")) {
			if (!(n(o(b, "amount"), "value") > 0)) throw new Err(400, "Invalid amount");
			if (s(b, "payment_token") == null) throw new Err(400, "No payment token");
			String id = uuid();
			var pay = obj("id", id, "status", "pending", "amount", o(b, "amount"), "description", s(b, "description"),
					"confirmation", obj("type", "redirect", "confirmation_url", base + "/kassa/3ds/" + id));
			// The payment stays pending until markPaid sets it to succeeded, and nothing else here
			// changes its status.
			payments.put(id, pay);
			return pay;
		}
		return p.startsWith("payments/") ? must(payments.get(p.substring(9)), "Payment") : null;
	}

	JsonElement telegram(String p, Map<String, String> f) {
		var t = o(data, "telegram");
		if (!p.endsWith("/sendMessage")) return null;
		if (!p.equals("bot" + s(t, "botToken") + "/sendMessage")) throw new Err(401, "Unauthorized");
		// Only the one chat id from the data is accepted, and any other chat id gets 400.
		if (!s(t, "chatId").equals(f.get("chat_id")) || f.get("text") == null) throw new Err(400, "Bad chat_id or text");
		// The result holds only chat_id and text, where Telegram returns a full Message with
		// message_id, chat and date. Failures here come back as an error field, not as Telegram's
		// ok false with a description.
		var m = obj("chat_id", f.get("chat_id"), "text", f.get("text"));
		messages.add(m);
		return obj("ok", true, "result", m);
	}

	String issue(String service) {
		String t = uuid();
		tokens.add(service + t);
		return t;
	}

	void auth(HttpExchange x, String service) {
		String h = "" + x.getRequestHeaders().getFirst("Authorization");
		if (!h.startsWith("Bearer ") || !tokens.contains(service + h.substring(7))) throw new Err(401, "Unauthorized");
	}

	// The price object of a menu product's first size, or null
	JsonObject price(String id) {
		var p = find(a(o(data, "menu"), "products"), "id", id);
		return p == null ? null : o(a(p, "sizePrices").get(0), "price");
	}

	JsonElement ref(String kind, String id) {
		return id == null ? JsonNull.INSTANCE : obj("id", id, "name", s(find(a(o(data, "menu"), kind), "id", id), "name"));
	}

	// Phones compare on their digits
	static JsonObject find(Iterable<? extends JsonElement> list, String key, String value) {
		for (var e : list) {
			String v = s(e, key);
			if (value != null && v != null && (key.equals("phone") ? digits(v).equals(digits(value)) : v.equals(value)))
				return e.getAsJsonObject();
		}
		return null;
	}

	static JsonObject must(JsonObject o, String what) {
		if (o == null) throw new Err(404, what + " not found");
		return o;
	}

	static JsonObject obj(Object... kv) {
		var o = new JsonObject();
		for (int i = 0; i < kv.length; i += 2) {
			Object v = kv[i + 1];
			o.add((String) kv[i], v instanceof JsonElement j ? j : v instanceof Number n ? new JsonPrimitive(n)
					: v instanceof Boolean z ? new JsonPrimitive(z) : v == null ? JsonNull.INSTANCE : new JsonPrimitive("" + v));
		}
		return o;
	}

	static JsonElement g(JsonElement o, String k) { return o instanceof JsonObject j ? j.get(k) : null; }

	static JsonObject o(JsonElement o, String k) { return g(o, k) instanceof JsonObject r ? r : null; }

	static JsonArray a(JsonElement o, String k) { return g(o, k) instanceof JsonArray r ? r : new JsonArray(); }

	static String s(JsonElement o, String k) { return g(o, k) instanceof JsonPrimitive r ? r.getAsString() : null; }

	static double n(JsonElement o, String k) { return g(o, k) instanceof JsonPrimitive r ? r.getAsDouble() : 0; }

	static String digits(String s) { return s == null ? "" : s.replaceAll("\\D", ""); }

	static String uuid() { return UUID.randomUUID().toString(); }

	static HashMap<String, String> form(String s) {
		var m = new HashMap<String, String>();
		if (s != null) for (String kv : s.split("&")) {
			String[] p = kv.split("=", 2);
			m.put(URLDecoder.decode(p[0], UTF_8), p.length > 1 ? URLDecoder.decode(p[1], UTF_8) : "");
		}
		return m;
	}
}
