/*
 * Stand-in for the vendor's servers the app talks to (tests and the start classes run it in-process):
 * account and sign-in (OAuth tokens, user info, captchas, password login, quick device login, find
 * password), SMS sending, pay (balance, G-card and phone-card top-ups, Alipay orders, gyb exchange),
 * statistics, the OAuth web pages, the game's login check (MZWUtil's loginurl, path /gamelogin) and
 * Weibo's status update (api.weibo.com /2/statuses/update.json, text only; upload.json with a picture).
 * HTTP on 127.0.0.1:80 and HTTPS on 127.0.0.1:443; it routes on the path whatever the host. All answers
 * come from in-memory state: nothing pays unless a test sets a balance or adds a card.
 */
package stub;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;
import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

public class StubServer {

	/** An account; type is "normal" (registered) or "auto" (device account from quick login). */
	private static class Acct {
		String name, pwd, phone, type, code;
		int fails;
	}

	/** OAuth pages and the redirect type each one reports. */
	private static final String[][] PAGES = {
			{ "/oauth2/register/mobileregister", "phone_reg" },
			{ "/oauth2/register/individuationregister", "custom_reg" },
			{ "/oauth2/positive/mobilepositive", "positive_phone_reg" },
			{ "/oauth2/positive/individuationpositive", "positive_reg" },
			{ "/oauth2/register/mobilepositiveverify", "positive_phone_reg" },
			{ "/oauth2/password/showmodifypwd", "update_pwd" },
			{ "/oauth2/authorize/normallogin", "normal_login" } };

	/** System property entry holding the running servers (shared by every class loader). */
	private static final String RUNNING = "stub.server.running";
	private static HttpServer[] mine;
	private static int seq = 10000;
	private static String lastCaptcha;
	private static final Random rnd = new Random();
	private static final Map<String, Acct> accounts = new HashMap<String, Acct>();
	private static final Map<String, Acct> devices = new HashMap<String, Acct>();
	private static final Map<String, Acct> tokens = new HashMap<String, Acct>();
	private static final Map<String, Acct> codes = new HashMap<String, Acct>();
	private static final Map<String, String> captchas = new HashMap<String, String>();
	private static final Map<String, String> sms = new HashMap<String, String>();
	private static final Map<String, Integer> smsCount = new HashMap<String, Integer>();
	private static final Map<String, Double> balances = new HashMap<String, Double>();
	/** client_id -> client key, learnt from the sign-in requests that carry both. */
	private static final Map<String, String> clientKeys = new HashMap<String, String>();
	private static final Map<String, String[]> cards = new HashMap<String, String[]>();
	private static final List<Map<String, String>> records = new ArrayList<Map<String, String>>();

	/**
	 * Starts both listeners once (daemon threads); the TLS key comes from javax.net.ssl.keyStore.
	 * Robolectric loads this class once per sandbox: a copy that does not own the running servers
	 * stops them and takes the ports over, so the state the tests' hooks set is the state served.
	 */
	public static synchronized void start() {
		Object running = System.getProperties().get(RUNNING);
		if (mine != null && running == mine) {
			return;
		}
		try {
			if (running instanceof HttpServer[]) {
				for (HttpServer s : (HttpServer[]) running) {
					s.stop(0);
				}
			}
			System.setProperty("java.awt.headless", "true");
			final HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 50);
			final HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 50);
			char[] pw = System.getProperty("javax.net.ssl.keyStorePassword").toCharArray();
			KeyStore ks = KeyStore.getInstance("PKCS12");
			try (InputStream in = new FileInputStream(System.getProperty("javax.net.ssl.keyStore"))) {
				ks.load(in, pw);
			}
			KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
			kmf.init(ks, pw);
			SSLContext ssl = SSLContext.getInstance("TLS");
			ssl.init(kmf.getKeyManagers(), null, null);
			https.setHttpsConfigurator(new HttpsConfigurator(ssl));
			for (HttpServer s : new HttpServer[] { http, https }) {
				s.createContext("/", StubServer::handle);
				s.setExecutor(Executors.newCachedThreadPool(r -> {
					Thread t = new Thread(r, "stub-server");
					t.setDaemon(true);
					return t;
				}));
			}
			// The servers' dispatcher threads inherit daemon status from the thread that starts them.
			Thread t = new Thread(() -> {
				http.start();
				https.start();
			});
			t.setDaemon(true);
			t.start();
			t.join();
			mine = new HttpServer[] { http, https };
			System.getProperties().put(RUNNING, mine);
		} catch (Exception e) {
			throw new IllegalStateException("stub server: " + e, e);
		}
	}

	/** Forgets every account, token, code, captcha, SMS code, balance, card and record. */
	public static synchronized void reset() {
		accounts.clear();
		devices.clear();
		tokens.clear();
		codes.clear();
		captchas.clear();
		sms.clear();
		smsCount.clear();
		balances.clear();
		cards.clear();
		records.clear();
		clientKeys.clear();
		lastCaptcha = null;
	}

	/** A registered account; phone may be null (no bound phone). */
	public static synchronized void addAccount(String account, String password, String phone) {
		Acct a = newAcct(account, "normal");
		if (a == null) {
			a = accounts.get(account.toLowerCase(Locale.ROOT));
		}
		a.pwd = md5(password);
		a.phone = phone;
	}

	public static synchronized void setBalance(String account, double yuan) {
		balances.put(account, yuan);
	}

	/** A top-up card (G-card or phone card) worth value yuan, usable once. */
	public static synchronized void addCard(String cardNo, String password, double value) {
		cards.put(cardNo, new String[] { password, String.valueOf(value) });
	}

	/** The last SMS code sent to a phone (bind flow) or for an account (find password), or null. */
	public static synchronized String lastSmsCode(String phoneOrAccount) {
		return sms.get(phoneOrAccount);
	}

	/** The text drawn on the last captcha image. */
	public static synchronized String lastCaptcha() {
		return lastCaptcha;
	}

	/** Recorded requests: statistics posts, orders and Weibo statuses; each map has "path" plus the params. */
	public static synchronized List<Map<String, String>> records() {
		List<Map<String, String>> l = new ArrayList<Map<String, String>>();
		for (Map<String, String> m : records) {
			l.add(new LinkedHashMap<String, String>(m));
		}
		return l;
	}

	private static void handle(HttpExchange ex) throws IOException {
		try {
			String res;
			synchronized (StubServer.class) {
				res = route(ex);
			}
			if (res != null) {
				int i = res.indexOf(' ');
				send(ex, Integer.parseInt(res.substring(0, i)), "application/json; charset=utf-8",
						res.substring(i + 1).getBytes(StandardCharsets.UTF_8));
			}
		} catch (Exception e) {
			send(ex, 500, "application/json", j("error", "server_error").getBytes(StandardCharsets.UTF_8));
		} finally {
			ex.close();
		}
	}

	/** Answers a request; returns "status json", or null when it sent the answer itself. */
	private static String route(HttpExchange ex) throws IOException {
		String raw = ex.getRequestURI().getPath();
		String p = raw.toLowerCase(Locale.ROOT).replaceAll("/+$", "");
		Map<String, String> q = params(ex);
		String auth = ex.getRequestHeaders().getFirst("Authorization");
		Acct t = tokens.get(q.get("token"));
		if (q.containsKey("client_secret")) {
			clientKeys.put(q.get("client_id"), q.get("client_secret"));
		}
		if (auth != null && auth.startsWith("Basic ")) {
			String[] c = new String(Base64.getDecoder().decode(auth.substring(6).trim()), StandardCharsets.UTF_8).split(":", 2);
			clientKeys.put(c[0], c.length > 1 ? c[1] : "");
		}
		for (String[] page : PAGES) {
			if (p.equals(page[0])) {
				return page(ex, q, page[1]);
			}
		}
		if (p.equals("/oauth2/token")) {
			Acct a = codes.remove(q.get("code"));
			return a == null ? r(400, "error", "invalid_grant") : r(200, "access_token", token(a));
		}
		if (p.equals("/oauth2/token/anonymouslogin")) {
			String dev = q.get("unique_id");
			if (dev == null || dev.isEmpty()) {
				return r(400, "error", "invalid_request");
			}
			Acct a = devices.get(dev);
			if (a == null || !"auto".equals(a.type)) {
				a = newAcct(null, "auto");
				devices.put(dev, a);
			}
			return r(200, "access_token", token(a));
		}
		if (p.equals("/oauth2/token/login")) {
			Acct a = acct(q.get("username"));
			if (a != null && a.fails >= 3 && !captchaOk(ex, q.get("verify_code"))) {
				return r(400, "isshow", true, "description", "验证码错误");
			}
			if (a == null || a.pwd == null || !a.pwd.equalsIgnoreCase(q.get("password"))) {
				if (a != null) {
					a.fails++;
				}
				return r(400, "isshow", true, "description", "账号或密码错误");
			}
			a.fails = 0;
			return r(200, "access_token", token(a), "login_log_code", String.valueOf(++seq));
		}
		if (p.equals("/oauth2/user")) {
			Acct a = auth != null && auth.startsWith("Bearer ") ? tokens.get(auth.substring(7).trim()) : null;
			return a == null ? r(401, "error", "invalid_token") : r(200, "code", a.code, "type", a.type, "account", a.name);
		}
		if (p.equals("/oauth2/captcha/create") || p.equals("/pay/captcha/create")) {
			String id = UUID.randomUUID().toString().replace("-", ""), text = "";
			for (int i = 0; i < 4; i++) {
				text += "23456789ABCDEFGHJKLMNPQRSTUVWXYZ".charAt(rnd.nextInt(32));
			}
			captchas.put(id, text);
			lastCaptcha = text;
			ex.getResponseHeaders().set("Set-Cookie", "cap=" + id + "; Path=/");
			send(ex, 200, "image/png", png(text));
			return null;
		}
		if (p.equals("/oauth2/authforsdk/isshowverify")) {
			Acct a = acct(q.get("user_flag"));
			return r(200, "isshow", a != null && a.fails >= 3);
		}
		if (p.equals("/oauth2/pwdforsdk/findpwd")) {
			Acct a = acct(q.get("account"));
			if (a == null) {
				return r(400, "isshow", true, "description", "账号不存在");
			}
			String code = sms.get(a.name);
			if (code == null || !code.equals(q.get("verify_code")) || empty(q.get("password"))) {
				return r(400, "isshow", true, "description", "验证码错误");
			}
			sms.remove(a.name);
			a.pwd = q.get("password");
			a.fails = 0;
			return r(200, "description", "success");
		}
		if (p.startsWith("/user/authphone/")) {
			Acct a = tokens.get(raw.replaceAll("/+$", "").substring(16));
			if (a == null) {
				return r(401, "Message", "invalid_token");
			}
			if (ex.getRequestMethod().equals("POST")) {
				String phone = aes(q.get("phoneno"), q.get("client_id"));
				if (phone == null || sms.get(phone) == null || !sms.get(phone).equals(q.get("checkcode"))) {
					return r(400, "Message", "验证码错误");
				}
				sms.remove(phone);
				a.phone = phone;
			} else if (a.phone == null) {
				return r(400, "Message", "get_auth_phone_failed");
			}
			return r(200, "Account", a.name, "PhoneNumberMask", a.phone.substring(0, 3) + "******" + a.phone.substring(9));
		}
		if (p.equals("/sending")) {
			String key;
			if ("FindPassword".equalsIgnoreCase(q.get("sourceType"))) {
				Acct a = acct(q.get("account"));
				if (a == null) {
					return r(400, "Message", "account_not_exist");
				}
				if (a.phone == null) {
					return r(400, "Message", "Error_Get_Auth_Phone_Failed_FindPwd");
				}
				key = a.name;
			} else {
				key = q.get("phone");
				if (key == null || !key.matches("1\\d{10}")) {
					return r(400, "Message", "invalid_phone");
				}
			}
			Integer n = smsCount.get(key);
			if (n != null && n >= 5) {
				return r(403, "Message", "limit");
			}
			smsCount.put(key, n == null ? 1 : n + 1);
			sms.put(key, String.format("%06d", rnd.nextInt(1000000)));
			return r(202, "Countdown", 60);
		}
		if (p.equals("/user/balance")) {
			if (t == null) {
				return r(401, "ResultMessage", "invalid_token");
			}
			double b = balance(t);
			return r(200, "RmbYuan", yuan(b), "Token", q.get("token"), "Account", t.name, "UserMoneycount", b);
		}
		if (p.equals("/gcard/pay") || p.equals("/mcard/pay")) {
			if (t == null) {
				return r(401, "IsShow", true, "ResultMessage", "登录已失效，请重新登录");
			}
			if (!captchaOk(ex, q.get("captcha_code"))) {
				return r(400, "IsShow", true, "ResultMessage", "验证码错误");
			}
			String[] c = cards.get(q.get("card_no"));
			boolean ok = c != null && (p.startsWith("/gcard")
					? md5(c[0].toUpperCase(Locale.ROOT)).equalsIgnoreCase(q.get("card_pwd"))
					: c[0].equals(aes(q.get("card_pwd"), q.get("client_id"))) && num(q.get("card_value")) == Double.parseDouble(c[1]));
			if (!ok) {
				return r(400, "IsShow", true, "ResultMessage", "卡号或密码错误");
			}
			cards.remove(q.get("card_no"));
			balances.put(t.name, balance(t) + Double.parseDouble(c[1]));
			record(p, q).put("account", t.name);
			return r(200, "ResultMessage", "充值成功", "RmbYuan", yuan(Double.parseDouble(c[1])));
		}
		if (p.equals("/alipaydirect/createorder") || p.equals("/gyb/change") || p.equals("/api/order")) {
			String msg = p.equals("/api/order") ? "Message" : "ResultMessage";
			if (t == null) {
				return r(401, msg, "invalid_token", "IsShow", false);
			}
			double rmb = num(q.get("rmb"));
			if (!(rmb > 0) || empty(q.get("game_order_no"))) {
				return r(400, msg, "error_pay_rmb_error", "IsShow", false);
			}
			boolean change = p.equals("/gyb/change");
			if (change && balance(t) < rmb - 1e-9) {
				return r(400, msg, "光宇币余额不足", "IsShow", true);
			}
			String no = "GY" + (++seq);
			Map<String, String> o = record(p, q);
			o.put("account", t.name);
			o.put("GyyxOrderNo", no);
			o.put("status", change ? "paid" : "unpaid");
			if (change) {
				balances.put(t.name, balance(t) - rmb);
				return r(200, "GameOrderNo", q.get("game_order_no"), "GyyxOrderNo", no, "RmbYuan", rmb,
						"CommonParam", q.containsKey("common_param") ? q.get("common_param") : "");
			}
			String host = ex.getRequestHeaders().getFirst("Host");
			return p.equals("/api/order") ? r(201, "GyyxOrderNo", no)
					: r(200, "GyyxOrderNo", no, "BandCallBackUrl", "http://" + host + "/alipaydirect/callback/");
		}
		if (p.equals("/gamelogin")) {
			Acct a = tokens.get(q.get("SessionID"));
			return a == null ? r(200, "ErrorCode", -1, "ErrorMessage", "invalid session")
					: r(200, "ErrorCode", 1, "UserID", a.code);
		}
		if (p.equals("/2/statuses/update.json") || p.equals("/2/statuses/upload.json")) {
			if (p.endsWith("upload.json") != q.containsKey("pic")) {
				return r(400, "error", "pic is only for upload.json, and upload.json needs it", "error_code", 10008, "request", raw);
			}
			if (empty(q.get("access_token"))) {
				return r(401, "error", "invalid_access_token", "error_code", 21332, "request", raw);
			}
			if (empty(q.get("status"))) {
				return r(400, "error", "content is null!", "error_code", 20008, "request", raw);
			}
			record(p, q);
			// Weibo answers with the full status object, including the user and created_at; this
			// answers with only id and text.
			return r(200, "id", ++seq, "text", q.get("status"));
		}
		if (p.startsWith("/oauth2/inforecord") || p.startsWith("/api/")) {
			record(p, q);
			return r(200);
		}
		return r(404, "error", "not_found", "Message", "not_found");
	}

	/** An OAuth page: a 302 to the redirect_uri with a code for the account the page acts on, or an error. */
	private static String page(HttpExchange ex, Map<String, String> q, String type) throws IOException {
		String to = (q.containsKey("redirect_uri") ? q.get("redirect_uri") : "gyconnect://success") + "?";
		String err = null;
		Acct a = null;
		boolean positive = type.startsWith("positive");
		if ("1".equals(q.get("deny"))) {
			err = "access_denied";
		} else if (type.endsWith("_reg") && !positive) {
			a = newAcct(q.get("account"), "normal");
			err = a == null ? "account_exists" : null;
		} else if (type.equals("normal_login")) {
			a = acct(q.get("account"));
			err = a == null || a.pwd == null || !a.pwd.equalsIgnoreCase(md5(q.get("password"))) ? "invalid_user" : null;
		} else {
			a = tokens.get(q.get(positive ? "access_token" : "token"));
			err = a == null ? "no_login" : positive && !"auto".equals(a.type) ? "already_registered" : null;
		}
		if (err == null) {
			if (!type.equals("normal_login")) {
				a.type = positive ? "normal" : a.type;
				a.pwd = empty(q.get("password")) ? a.pwd : md5(q.get("password"));
				a.phone = empty(q.get("phone")) ? a.phone : q.get("phone");
			}
			String code = UUID.randomUUID().toString().replace("-", "");
			codes.put(code, a);
			to += "code=" + code + "&type=" + type;
		} else {
			to += "error=" + err + (err.equals("no_login") ? "" : "&type=" + type);
		}
		ex.getResponseHeaders().set("Location", to);
		send(ex, 302, "text/html", new byte[0]);
		return null;
	}

	private static Acct newAcct(String name, String type) {
		Acct a = new Acct();
		a.code = String.valueOf(++seq);
		a.name = empty(name) ? "gy" + a.code : name;
		a.type = type;
		if (accounts.containsKey(a.name.toLowerCase(Locale.ROOT))) {
			return null;
		}
		accounts.put(a.name.toLowerCase(Locale.ROOT), a);
		return a;
	}

	private static Acct acct(String name) {
		return name == null ? null : accounts.get(name.toLowerCase(Locale.ROOT));
	}

	private static String token(Acct a) {
		String t = UUID.randomUUID().toString().replace("-", "");
		tokens.put(t, a);
		return t;
	}

	private static double balance(Acct a) {
		Double b = balances.get(a.name);
		return b == null ? 0 : b;
	}

	/** Checks (and uses up) the captcha named by the request's cap cookie. */
	private static boolean captchaOk(HttpExchange ex, String answer) {
		String cookie = ex.getRequestHeaders().getFirst("Cookie");
		Matcher m = Pattern.compile("cap=([0-9a-f]+)").matcher(cookie == null ? "" : cookie);
		String text = m.find() ? captchas.remove(m.group(1)) : null;
		return text != null && text.equalsIgnoreCase(answer);
	}

	private static Map<String, String> record(String path, Map<String, String> q) {
		Map<String, String> m = new LinkedHashMap<String, String>();
		m.put("path", path);
		m.putAll(q);
		records.add(m);
		return m;
	}

	/** URL query merged with a form-urlencoded or multipart body (a file part gives its file name). */
	private static Map<String, String> params(HttpExchange ex) throws IOException {
		Map<String, String> q = new HashMap<String, String>();
		parse(ex.getRequestURI().getRawQuery(), q);
		byte[] body = ex.getRequestBody().readAllBytes();
		String ct = ex.getRequestHeaders().getFirst("Content-Type");
		if (ct != null && ct.startsWith("multipart/form-data") && ct.contains("boundary=")) {
			String b = "--" + ct.substring(ct.indexOf("boundary=") + 9).replace("\"", "");
			for (String part : new String(body, StandardCharsets.ISO_8859_1).split(Pattern.quote(b))) {
				int h = part.indexOf("\r\n\r\n");
				Matcher m = Pattern.compile("name=\"([^\"]*)\"(; filename=\"([^\"]*)\")?").matcher(h < 0 ? "" : part.substring(0, h));
				if (m.find() && part.length() >= h + 6) {
					// A file part keeps only its file name, so upload.json records the name;
					// Weibo's endpoint receives and stores the image itself.
					q.put(m.group(1), m.group(3) != null ? m.group(3) : new String(part.substring(h + 4, part.length() - 2)
							.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
				}
			}
		} else {
			parse(new String(body, StandardCharsets.UTF_8), q);
		}
		return q;
	}

	private static void parse(String s, Map<String, String> q) {
		if (s == null || s.isEmpty()) {
			return;
		}
		for (String kv : s.split("&")) {
			int i = kv.indexOf('=');
			q.put(dec(i < 0 ? kv : kv.substring(0, i)), i < 0 ? "" : dec(kv.substring(i + 1)));
		}
	}

	private static String dec(String s) {
		try {
			return URLDecoder.decode(s, "UTF-8");
		} catch (Exception e) {
			return s;
		}
	}

	private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		ex.getResponseBody().write(body);
	}

	/** "status json" for route. */
	private static String r(int status, Object... kv) {
		return status + " " + j(kv);
	}

	/** A JSON object from key, value pairs; strings are quoted, numbers and booleans are not. */
	private static String j(Object... kv) {
		StringBuilder sb = new StringBuilder("{");
		for (int i = 0; i < kv.length; i += 2) {
			sb.append(i == 0 ? "" : ",").append(quote(kv[i])).append(':')
					.append(kv[i + 1] instanceof String ? quote(kv[i + 1]) : String.valueOf(kv[i + 1]));
		}
		return sb.append('}').toString();
	}

	private static String quote(Object o) {
		StringBuilder sb = new StringBuilder("\"");
		for (char c : String.valueOf(o).toCharArray()) {
			sb.append(c == '"' || c == '\\' ? "\\" + c : c < 0x20 ? String.format("\\u%04x", (int) c) : String.valueOf(c));
		}
		return sb.append('"').toString();
	}

	private static boolean empty(String s) {
		return s == null || s.isEmpty();
	}

	private static double num(String s) {
		try {
			return Double.parseDouble(s.trim().replace(',', '.'));
		} catch (Exception e) {
			return Double.NaN;
		}
	}

	private static String yuan(double d) {
		return String.format(Locale.ROOT, "%.2f", d);
	}

	/** Lower-case hex MD5 of the UTF-8 text (the password hash the app sends). */
	private static String md5(String s) {
		try {
			StringBuilder sb = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(String.valueOf(s).getBytes(StandardCharsets.UTF_8))) {
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** Decrypts the app's AES (ECB/PKCS5, key = MD5 of the client key) of a URL-safe Base64 value; null if it fails. */
	private static String aes(String value, String clientId) {
		try {
			Cipher c = Cipher.getInstance("AES/ECB/PKCS5Padding");
			c.init(Cipher.DECRYPT_MODE, new SecretKeySpec(MessageDigest.getInstance("MD5")
					.digest(clientKeys.get(clientId).getBytes(StandardCharsets.UTF_8)), "AES"));
			return new String(c.doFinal(Base64.getUrlDecoder().decode(value)), StandardCharsets.UTF_8);
		} catch (Exception e) {
			return null;
		}
	}

	private static byte[] png(String text) throws IOException {
		BufferedImage img = new BufferedImage(80, 30, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		g.setColor(Color.WHITE);
		g.fillRect(0, 0, 80, 30);
		g.setColor(Color.LIGHT_GRAY);
		for (int i = 0; i < 4; i++) {
			g.drawLine(rnd.nextInt(80), rnd.nextInt(30), rnd.nextInt(80), rnd.nextInt(30));
		}
		g.setColor(Color.BLACK);
		g.setFont(new Font(Font.MONOSPACED, Font.BOLD, 20));
		g.drawString(text, 14, 22);
		g.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "png", out);
		return out.toByteArray();
	}
}
