/* Stand-in for the mall server (the app's backend, which can't be had): the ecmobile API the client code implies, the WeChat prepay script and the goods pictures, on http and https, with all state in memory. */
package mallserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;
import mallserver.Store.*;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Predicate;
import java.util.stream.Collectors;
import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Serves an in-memory mall backend on 127.0.0.1. Paths under /images/ get a solid-colour PNG whose
 * colour is hashed from the path. /wechat/index.php checks for an unpaid order or recharge with a
 * matching amount before it returns prepay fields. /ecmobile merges the query, form and JSON body
 * fields into one object for Api.call, and a runtime exception there becomes a 500 error envelope.
 * start() loads the seed through reset() and adds an HTTPS listener only when tls.keystore is set.
 * Request handling and the static readers hold the same class lock, so tests can read the state
 * while requests are being served.
 */
public final class MallServer {
	/** fixed seed of the shake draws; the Random is re-made on reset() */
	public static final long SHAKE_SEED = 20151216L;
	static final ZoneId ZONE = ZoneId.of("Asia/Shanghai");
	static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss").withZone(ZONE);
	static final DateTimeFormatter COMMENT_TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm Z").withZone(ZONE);
	static final DateTimeFormatter SN_DATE = DateTimeFormatter.ofPattern("yyyyMMdd").withZone(ZONE);
	static final String MOBILE = "[1][358]\\d{9}";
	static final String PASSWORD = "(@?+\\w){6,16}+";
	static final String UNIVERSAL_CODE = "8888";
	static final long SMS_VALID_MS = 10 * 60 * 1000;
	static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
	static final SecureRandom SECURE = new SecureRandom();

	private static Store store;
	private static Random shakeRandom;
	private static long seq;
	private static HttpServer http;
	private static HttpsServer https;

	private MallServer() {}

	// ================= life cycle and test access =================

	/** Loads the seed and starts both servers; later calls do nothing. */
	public static synchronized void start() {
		if (http != null) return;
		reset();
		try {
			ExecutorService pool = Executors.newFixedThreadPool(16, r -> {
				Thread t = new Thread(r, "mall-server");
				t.setDaemon(true);
				return t;
			});
			http = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.getInteger("mall.http.port", 80)), 64);
			http.createContext("/", MallServer::handle);
			http.setExecutor(pool);
			http.start();
			String ks = System.getProperty("tls.keystore");
			if (ks != null && !ks.isBlank()) {
				char[] pass = System.getProperty("tls.pass", "").toCharArray();
				KeyStore keyStore = KeyStore.getInstance("PKCS12");
				try (InputStream in = new FileInputStream(ks)) { keyStore.load(in, pass); }
				KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
				kmf.init(keyStore, pass);
				SSLContext ssl = SSLContext.getInstance("TLS");
				ssl.init(kmf.getKeyManagers(), null, null);
				https = HttpsServer.create(new InetSocketAddress("127.0.0.1", Integer.getInteger("mall.https.port", 443)), 64);
				https.setHttpsConfigurator(new HttpsConfigurator(ssl));
				https.createContext("/", MallServer::handle);
				https.setExecutor(pool);
				https.start();
			}
			log("mall server on http 127.0.0.1:" + http.getAddress().getPort()
					+ (https != null ? ", https 127.0.0.1:" + https.getAddress().getPort() : ""));
		} catch (Exception e) {
			if (http != null) http.stop(0);
			http = null;
			throw new IllegalStateException("mall server could not start", e);
		}
	}

	public static void main(String[] args) throws InterruptedException {
		start();
		Thread.currentThread().join();
	}

	/** State back to the seed: sessions and SMS codes cleared, shake Random re-made. */
	public static synchronized void reset() {
		String path = System.getProperty("mall.data", "stubs/mall-data.json");
		try {
			Store s = GSON.fromJson(Files.readString(Paths.get(path), StandardCharsets.UTF_8), Store.class);
			s.normalise();
			List<String> ids = new ArrayList<>();
			s.users.forEach(u -> ids.add(u.user_id));
			s.addresses.forEach(a -> ids.add(a.id));
			s.favourites.forEach(f -> ids.add(f.rec_id));
			s.cart.forEach(c -> ids.add(c.rec_id));
			s.orders.forEach(o -> ids.add(o.order_id));
			s.comments.forEach(c -> ids.add(c.id));
			s.prize_records.forEach(p -> ids.add(p.id));
			seq = Store.nextId(ids, 1000) - 1;
			store = s;
			shakeRandom = new Random(SHAKE_SEED);
		} catch (IOException e) {
			throw new IllegalStateException("cannot read the seed " + path, e);
		}
	}

	/** The live state (read it under synchronized (MallServer.class) if the server may be busy). */
	public static synchronized Store store() { return store; }

	/** Newest SMS code sent to that mobile, or null. */
	public static synchronized String lastSmsCode(String mobile) {
		Store.SmsCode c = store == null ? null : store.smsCodes.get(mobile);
		return c == null ? null : c.code;
	}
	/** User by name or mobile, or null. */
	public static synchronized User user(String nameOrMobile) { return store.userByName(nameOrMobile); }
	public static synchronized String balance(String nameOrMobile) { return store.userByName(nameOrMobile).user_money; }
	public static synchronized List<CartLine> cartLines(String nameOrMobile) { return ofUser(store.cart, c -> c.user_id, nameOrMobile); }
	/** Orders of a user in a state (await_pay, await_ship, shipped, finished, canceled; null = all), oldest first. */
	public static synchronized List<Order> orders(String nameOrMobile, String state) {
		List<Order> l = ofUser(store.orders, o -> o.user_id, nameOrMobile);
		l.removeIf(o -> state != null && !state.equals(o.state));
		return l;
	}
	public static synchronized List<Address> addresses(String nameOrMobile) { return ofUser(store.addresses, a -> a.user_id, nameOrMobile); }
	public static synchronized List<Favourite> favourites(String nameOrMobile) { return ofUser(store.favourites, f -> f.user_id, nameOrMobile); }
	public static synchronized List<Recharge> recharges(String nameOrMobile) { return ofUser(store.recharges, r -> r.user_id, nameOrMobile); }
	public static synchronized List<PrizeRecord> prizeRecords(String nameOrMobile) { return ofUser(store.prize_records, p -> p.user_id, nameOrMobile); }
	/** Comments of a goods, oldest first. */
	public static synchronized List<Comment> comments(String goodsId) {
		return store.comments.stream().filter(c -> c.goods_id.equals(goodsId)).collect(Collectors.toList());
	}

	private static <T> List<T> ofUser(List<T> all, java.util.function.Function<T, String> uid, String nameOrMobile) {
		User u = store.userByName(nameOrMobile);
		List<T> l = new ArrayList<>();
		if (u != null) for (T t : all) if (u.user_id.equals(uid.apply(t))) l.add(t);
		return l;
	}

	static void log(String s) {
		System.out.println("[mall] " + s);
	}

	// ================= HTTP =================

	static void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getRawPath();
			Map<String, String> query = form(ex.getRequestURI().getRawQuery());
			byte[] body = ex.getRequestBody().readAllBytes();
			if (path.startsWith("/images/")) {
				send(ex, 200, "image/png", png(path));
			} else if (path.equals("/wechat/index.php")) {
				JsonObject r;
				synchronized (MallServer.class) { r = Wechat.prepay(query); }
				send(ex, 200, "application/json; charset=utf-8", GSON.toJson(r).getBytes(StandardCharsets.UTF_8));
			} else if (path.equals("/ecmobile/") || path.equals("/ecmobile") || path.equals("/ecmobile/index.php")) {
				String url = query.getOrDefault("url", "").replaceAll("^/+", "").replaceAll("/+$", "");
				JsonObject p = params(query, body, ex.getRequestHeaders().getFirst("Content-Type"));
				JsonObject r;
				synchronized (MallServer.class) {
					try {
						r = Api.call(url, p);
					} catch (RuntimeException e) {
						e.printStackTrace();
						r = fail("500", "服务器内部错误。", new JsonObject());
					}
				}
				send(ex, 200, "application/json; charset=utf-8", GSON.toJson(r).getBytes(StandardCharsets.UTF_8));
			} else {
				send(ex, 404, "text/plain; charset=utf-8", "not found".getBytes(StandardCharsets.UTF_8));
			}
		} catch (Exception e) {
			e.printStackTrace();
			send(ex, 500, "text/plain", new byte[0]);
		} finally {
			ex.close();
		}
	}

	static void send(HttpExchange ex, int code, String type, byte[] b) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, b.length == 0 ? -1 : b.length);
		if (b.length > 0) try (OutputStream o = ex.getResponseBody()) { o.write(b); }
	}

	static Map<String, String> form(String raw) {
		Map<String, String> m = new LinkedHashMap<>();
		if (raw == null || raw.isEmpty()) return m;
		for (String kv : raw.split("&")) {
			if (kv.isEmpty()) continue;
			int i = kv.indexOf('=');
			String k = i < 0 ? kv : kv.substring(0, i), v = i < 0 ? "" : kv.substring(i + 1);
			m.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
		}
		return m;
	}

	/** Plain fields (query and body, except url) plus the fields of a `json` field (or a JSON body), as one object. */
	static JsonObject params(Map<String, String> query, byte[] body, String type) {
		JsonObject p = new JsonObject();
		Map<String, String> fields = new LinkedHashMap<>(query);
		fields.remove("url");
		String text = new String(body, StandardCharsets.UTF_8).trim();
		if (text.startsWith("{") && (type == null || type.contains("json"))) fields.put("json", text);
		else fields.putAll(form(text));
		for (Map.Entry<String, String> e : fields.entrySet()) {
			if (e.getKey().equals("json")) {
				try {
					JsonElement j = JsonParser.parseString(e.getValue());
					if (j.isJsonObject()) for (Map.Entry<String, JsonElement> f : j.getAsJsonObject().entrySet()) p.add(f.getKey(), f.getValue());
				} catch (RuntimeException bad) {
					p.addProperty("__bad_json", e.getValue());
				}
			} else {
				p.addProperty(e.getKey(), e.getValue());
			}
		}
		return p;
	}

	// ================= envelope and JSON helpers =================

	static JsonObject ok(JsonElement data) {
		JsonObject r = new JsonObject(), st = new JsonObject();
		st.addProperty("succeed", 1);
		r.add("status", st);
		r.add("data", data);
		return r;
	}

	static JsonObject fail(String code, String desc, JsonElement data) {
		JsonObject r = new JsonObject(), st = new JsonObject();
		st.addProperty("succeed", 0);
		st.addProperty("error_code", code);
		st.addProperty("error_desc", desc);
		r.add("status", st);
		if (data != null) r.add("data", data);
		return r;
	}

	/** a string field: strings, numbers and booleans as text, otherwise null; trimmed */
	static String str(JsonObject o, String k) {
		if (o == null || !o.has(k) || !o.get(k).isJsonPrimitive()) return null;
		return o.get(k).getAsString().trim();
	}

	static JsonObject objOf(JsonObject o, String k) {
		return o != null && o.has(k) && o.get(k).isJsonObject() ? o.getAsJsonObject(k) : null;
	}

	static int intOf(JsonObject o, String k, int def) {
		String s = str(o, k);
		if (s == null || s.isEmpty()) return def;
		try {
			return new BigDecimal(s).intValue();
		} catch (NumberFormatException e) {
			return def;
		}
	}

	/** page/count of a "pagination" object (numbers or strings) → the slice; past the end → empty */
	static <T> List<T> page(List<T> all, JsonObject p, int defCount) {
		JsonObject pg = objOf(p, "pagination");
		int page = Math.max(1, intOf(pg, "page", 1));
		int count = Math.min(100, Math.max(1, intOf(pg, "count", defCount)));
		long from = (long) (page - 1) * count;
		if (from >= all.size()) return new ArrayList<>();
		return new ArrayList<>(all.subList((int) from, (int) Math.min(all.size(), from + count)));
	}

	static JsonObject o(Object... kv) {
		JsonObject j = new JsonObject();
		for (int i = 0; i < kv.length; i += 2) {
			Object v = kv[i + 1];
			if (v instanceof JsonElement) j.add((String) kv[i], (JsonElement) v);
			else if (v instanceof Number) j.add((String) kv[i], new JsonPrimitive((Number) v));
			else j.addProperty((String) kv[i], v == null ? "" : v.toString());
		}
		return j;
	}

	static JsonObject img(String url) {
		return o("thumb", url, "small", url, "url", url);
	}

	static String now() { return TIME.format(Instant.now()); }

	static String nextId() { return Long.toString(++seq); }

	static String nextSn() { return SN_DATE.format(Instant.now()) + String.format("%05d", ++seq); }

	static Store st() { return store; }

	static Random shakeRandom() { return shakeRandom; }

	static String randomHex(int n) {
		StringBuilder b = new StringBuilder();
		while (b.length() < n) b.append(Integer.toHexString(SECURE.nextInt(16)));
		return b.toString();
	}

	static String randomDigits(int n) {
		StringBuilder b = new StringBuilder();
		while (b.length() < n) b.append(SECURE.nextInt(10));
		return b.toString();
	}

	// ================= pictures: solid-colour PNGs, colour from the path =================

	static byte[] png(String path) throws IOException {
		boolean wide = path.contains("/ad");
		BufferedImage im = new BufferedImage(wide ? 640 : 240, wide ? 260 : 240, BufferedImage.TYPE_INT_RGB);
		int hash = path.hashCode() * 0x9E3779B1;
		int rgb = (60 + ((hash >>> 16) & 0xFF) % 180) << 16 | (60 + ((hash >>> 8) & 0xFF) % 180) << 8 | (60 + (hash & 0xFF) % 180);
		for (int y = 0; y < im.getHeight(); y++) for (int x = 0; x < im.getWidth(); x++) im.setRGB(x, y, rgb);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(im, "png", out);
		return out.toByteArray();
	}

	// ================= WeChat prepay script =================

	static final class Wechat {
		static JsonObject prepay(Map<String, String> q) {
			String no = q.getOrDefault("order_no", "").trim(), price = q.getOrDefault("order_price", "").trim();
			BigDecimal due = null;
			for (Order o : store.orders) if (o.order_sn.equals(no) && "await_pay".equals(o.state)) due = new BigDecimal(o.total());
			for (Recharge r : store.recharges) if (r.order_sn.equals(no) && !r.paid) due = Store.dec(r.amount);
			if (due == null) return o("retcode", -1, "retmsg", "订单不存在或已支付。");
			BigDecimal asked;
			try {
				asked = new BigDecimal(price);
			} catch (NumberFormatException e) {
				return o("retcode", -2, "retmsg", "金额格式错误。");
			}
			if (asked.compareTo(due) != 0) return o("retcode", -3, "retmsg", "订单金额不符。");
			Map<String, String> f = new LinkedHashMap<>();
			f.put("appid", "wxstandin00000001");
			f.put("partnerid", "1900000001");
			f.put("prepayid", "wx" + SN_DATE.format(Instant.now()) + randomHex(20));
			f.put("noncestr", randomHex(32));
			f.put("timestamp", Long.toString(Instant.now().getEpochSecond()));
			f.put("package", "Sign=WXPay");
			// The sign here is 32 random hex digits, unlike WeChat Pay's app-payment parameters,
			// whose sign is computed over the other fields with the merchant key. The prepayid is
			// also made up locally rather than issued by WeChat, so no payment can complete from
			// these fields.
			f.put("sign", randomHex(32).toUpperCase());
			store.prepays.add(no + " " + f.get("prepayid"));
			log("WeChat prepay for " + no + " (" + q.getOrDefault("product_name", "") + ", " + price + "): nothing is paid here");
			JsonObject r = new JsonObject();
			f.forEach(r::addProperty);
			return r;
		}
	}

	// keep these visible to Api
	static Set<String> idSet(String csv) {
		Set<String> s = new HashSet<>();
		if (csv != null) for (String x : csv.split(",")) if (!x.trim().isEmpty()) s.add(x.trim());
		return s;
	}

	static <T> List<T> filter(List<T> l, Predicate<T> p) {
		return l.stream().filter(p).collect(Collectors.toList());
	}

	static <T> List<T> newestFirst(List<T> l, java.util.function.Function<T, String> id) {
		List<T> c = new ArrayList<>(l);
		c.sort(Comparator.comparingLong((T t) -> Long.parseLong(id.apply(t))).reversed());
		return c;
	}
}
