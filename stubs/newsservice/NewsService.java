/*
 * Stand-in for the app's news service (the server behind Constants.COMMON_URL, USER_URL and
 * ARTICLE_URL): a small working replacement on a loopback port (JDK HttpServer and Gson). Its data
 * comes from data.json beside it on each start; changes are kept in memory. The app reaches it as
 * an HTTP proxy (http.proxyHost / http.proxyPort), so each request line carries the absolute URI
 * http://service.example/app/{common,user,news} or .../app/files/NAME.
 */
package newsservice;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.function.Predicate;

public class NewsService {

	public static final int PAGE_SIZE = 10;
	public static final int CODE_OK = 1;
	public static final int CODE_FAILED = 2;
	public static final int CODE_SESSION = 85;
	private static final String FILES_URL = "http://service.example/app/files/";

	private final HttpServer server;
	private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
	private final Random random = new Random();
	private final JsonObject data;
	private final Map<String, String> issuedCodes = new HashMap<>(); // user_name -> 短信验证码
	private final Map<String, String> clientIds = new HashMap<>(); // user id -> 推送client id
	private final Map<String, Set<Long>> readArticles = new HashMap<>();
	private final Map<String, Set<Long>> seenSuddenly = new HashMap<>();
	private final Map<String, byte[]> uploads = new HashMap<>(); // 上传的头像文件

	private NewsService(int port) throws IOException {
		try (InputStream in = NewsService.class.getResourceAsStream("/newsservice/data.json")) {
			data = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
		}
		data.add("registrations", new JsonArray());
		data.add("feedbacks", new JsonArray());
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", this::handle);
	}

	/** Starts a fresh service on the loopback port (0 = any free port). */
	public static NewsService start(int port) {
		try {
			NewsService service = new NewsService(port);
			service.server.start();
			return service;
		} catch (IOException e) {
			throw new IllegalStateException("news service could not start", e);
		}
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	private synchronized void handle(HttpExchange exchange) throws IOException {
		try {
			byte[] body = exchange.getRequestBody().readAllBytes();
			String path = exchange.getRequestURI().getPath();
			if (path.startsWith("/app/files/")) {
				serveFile(exchange, path.substring("/app/files/".length()));
				return;
			}
			String endpoint = path.startsWith("/app/") ? path.substring(5) : "";
			if (!endpoint.equals("common") && !endpoint.equals("user") && !endpoint.equals("news")) {
				send(exchange, 404, "text/plain", new byte[0]);
				return;
			}
			JsonObject answer;
			try {
				JsonElement request = JsonParser.parseString(new String(body, StandardCharsets.UTF_8));
				answer = answer(endpoint, request.isJsonObject() ? request.getAsJsonObject() : new JsonObject());
			} catch (RuntimeException e) {
				answer = fail(CODE_FAILED, "请求格式错误");
			}
			send(exchange, 200, "application/json; charset=utf-8", gson.toJson(answer).getBytes(StandardCharsets.UTF_8));
		} finally {
			exchange.close();
		}
	}

	private void serveFile(HttpExchange exchange, String name) throws IOException {
		byte[] bytes = uploads.get(name);
		if (bytes == null && !name.contains("/") && !name.contains("..") && !name.isEmpty()) {
			try (InputStream in = NewsService.class.getResourceAsStream("/newsservice/files/" + name)) {
				bytes = in == null ? null : in.readAllBytes();
			}
		}
		if (bytes == null) {
			send(exchange, 404, "text/plain", new byte[0]);
			return;
		}
		String type = name.endsWith(".png") ? "image/png" : name.endsWith(".jpg") ? "image/jpeg"
				: name.endsWith(".html") ? "text/html; charset=utf-8" : name.endsWith(".txt") ? "text/plain; charset=utf-8"
				: name.endsWith(".apk") ? "application/vnd.android.package-archive" : "application/octet-stream";
		send(exchange, 200, type, bytes);
	}

	private static void send(HttpExchange exchange, int status, String type, byte[] bytes) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		boolean head = "HEAD".equals(exchange.getRequestMethod());
		exchange.sendResponseHeaders(status, head || bytes.length == 0 ? -1 : bytes.length);
		if (!head && bytes.length > 0) {
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(bytes);
			}
		}
	}

	private JsonObject answer(String endpoint, JsonObject req) {
		String userId = str(req, "user_id");
		String vcode = str(req, "verify_code");
		// 带有user_id和verify_code的请求：与该用户当前的v_code不符即会话失效
		if (userId != null && vcode != null) {
			JsonObject user = user("id", userId);
			if (user == null || !vcode.equals(str(user, "v_code"))) {
				return fail(CODE_SESSION, "登录已失效，请重新登录");
			}
		}
		String action = str(req, "action");
		switch (endpoint + "/" + action) {
		case "common/getLoadingInfo": return ok("img_list", data.get("img_list"));
		case "common/getColumnInfo": return getColumnInfo(userId);
		case "common/feedback": return feedback(req, userId);
		case "common/getVersionInfo": return ok("version", data.get("version"), "apk_url", data.get("apk_url"));
		case "user/getVerifyCode": return getVerifyCode(str(req, "user_name"));
		case "user/login": return login(req);
		case "user/autoLogin": return autoLogin(req);
		case "user/register": return register(req);
		case "user/changepassword": return changePassword(req, userId);
		case "user/uploadClientId": return uploadClientId(req, userId);
		case "user/uploadAvatar": return uploadAvatar(req, userId);
		case "news/getNewsList": return getNewsList(userId, num(req, "column_id"), page(req));
		case "news/getDaily": return getDaily(userId, page(req));
		case "news/getPushInfo": return getPushInfo(userId, page(req));
		case "news/getPeriodicalList": return getPeriodicalList(num(req, "periodical_id"));
		case "news/getNewsDetail": return getNewsDetail(userId, num(req, "article_id"));
		default: return fail(CODE_FAILED, "未知的请求: " + action);
		}
	}

	// ---------- common ----------

	private JsonObject getColumnInfo(String userId) {
		JsonArray list = new JsonArray();
		for (JsonElement e : data.getAsJsonArray("columns")) {
			JsonObject column = e.getAsJsonObject().deepCopy();
			column.addProperty("unread_num", unreadInColumn(userId, num(column, "id")));
			list.add(column);
		}
		return ok("column_list", list);
	}

	private JsonObject feedback(JsonObject req, String userId) {
		String content = str(req, "content");
		if (content == null || content.trim().isEmpty()) {
			return fail(CODE_FAILED, "反馈内容不能为空");
		}
		JsonObject entry = new JsonObject();
		entry.addProperty("user_id", userId);
		entry.addProperty("content", content);
		data.getAsJsonArray("feedbacks").add(entry);
		return ok();
	}

	// ---------- user ----------

	private JsonObject getVerifyCode(String userName) {
		if (user("user_name", userName) == null) {
			return fail(CODE_FAILED, "用户不存在");
		}
		String code = String.format("%06d", random.nextInt(1000000));
		issuedCodes.put(userName, code); // 不发短信，直接返回验证码
		return ok("verify_code", code);
	}

	private JsonObject login(JsonObject req) {
		String userName = str(req, "user_name");
		JsonObject user = user("user_name", userName);
		if (user == null || !hashMatches(user, req)) {
			return fail(CODE_FAILED, "用户名或密码错误");
		}
		String code = str(req, "verify_code");
		if (code == null || !code.equals(issuedCodes.get(userName))) {
			return fail(CODE_FAILED, "验证码错误");
		}
		issuedCodes.remove(userName);
		user.addProperty("v_code", UUID.randomUUID().toString().replace("-", ""));
		String clientId = str(req, "client_id");
		if (clientId != null && !clientId.isEmpty()) {
			clientIds.put(str(user, "id"), clientId);
		}
		return ok("user_info", user);
	}

	private JsonObject autoLogin(JsonObject req) {
		JsonObject user = user("user_name", str(req, "user_name"));
		String vcode = str(req, "verify_code");
		if (user == null || !hashMatches(user, req) || vcode == null || !vcode.equals(str(user, "v_code"))) {
			return fail(CODE_FAILED, "自动登录失败，请重新登录");
		}
		return ok("user_info", user);
	}

	private JsonObject register(JsonObject req) {
		String phone = str(req, "phone");
		if (phone == null || phone.isEmpty() || str(req, "user_name") == null) {
			return fail(CODE_FAILED, "注册信息不完整");
		}
		if (user("phone", phone) != null || !select("registrations", r -> phone.equals(str(r, "phone"))).isEmpty()) {
			return fail(CODE_FAILED, "该手机号已注册");
		}
		JsonObject entry = new JsonObject();
		for (String key : new String[] {"user_name", "phone", "company_name", "email"}) {
			entry.addProperty(key, str(req, key));
		}
		data.getAsJsonArray("registrations").add(entry); // 注册申请，待审核开通后才能登录
		return ok();
	}

	private JsonObject changePassword(JsonObject req, String userId) {
		JsonObject user = user("id", userId);
		if (user == null) {
			return fail(CODE_FAILED, "用户不存在");
		}
		if (!hashMatches(user, req)) {
			return fail(CODE_FAILED, "原密码错误");
		}
		String newPassword = str(req, "newpassword");
		if (newPassword == null || newPassword.isEmpty()) {
			return fail(CODE_FAILED, "新密码不能为空");
		}
		user.addProperty("password", newPassword.toLowerCase());
		return ok();
	}

	private JsonObject uploadClientId(JsonObject req, String userId) {
		String clientId = str(req, "client_id");
		if (user("id", userId) == null || clientId == null) {
			return fail(CODE_FAILED, "用户不存在");
		}
		clientIds.put(userId, clientId);
		return ok();
	}

	private JsonObject uploadAvatar(JsonObject req, String userId) {
		JsonObject user = user("id", userId);
		if (user == null) {
			return fail(CODE_FAILED, "用户不存在");
		}
		byte[] pic = new byte[0];
		try {
			pic = str(req, "pic") == null ? pic : Base64.getMimeDecoder().decode(str(req, "pic"));
		} catch (IllegalArgumentException e) {
			// 不是Base64，按空文件处理
		}
		if (pic.length == 0) {
			return fail(CODE_FAILED, "头像上传失败");
		}
		boolean png = pic.length > 4 && pic[0] == (byte) 0x89 && pic[1] == 'P' && pic[2] == 'N' && pic[3] == 'G';
		String name = "avatar_" + userId + "_" + (uploads.size() + 1) + (png ? ".png" : ".jpg");
		uploads.put(name, pic);
		user.addProperty("pic_url", FILES_URL + name);
		return ok("user_info", user);
	}

	// ---------- news ----------

	private JsonObject getNewsList(String userId, long columnId, int page) {
		List<JsonObject> articles = newestFirst(select("articles", a -> num(a, "column_id") == columnId), "publish_time");
		List<JsonObject> list = new ArrayList<>();
		for (JsonObject a : page(articles, page)) {
			JsonObject item = a.deepCopy();
			item.remove("content"); // 列表不带正文
			list.add(item);
		}
		return ok("article_list", list, "total", articles.size(), "unread_num", unreadInColumn(userId, columnId));
	}

	private JsonObject getDaily(String userId, int page) {
		List<JsonObject> periodicals = newestFirst(select("periodicals", p -> true), "publish_date");
		return ok("periodical_list", page(periodicals, page), "total", periodicals.size(),
				"unread_num", unreadInColumn(userId, 1));
	}

	private JsonObject getPushInfo(String userId, int page) {
		List<JsonObject> events = newestFirst(select("suddenly", s -> true), "publish_time");
		int unread = unreadInColumn(userId, 3);
		if (user("id", userId) != null) {
			// 突发事件在列表中即完整展示，列出即算已读
			for (JsonObject s : page(events, page)) {
				seenSuddenly.computeIfAbsent(userId, k -> new HashSet<>()).add(num(s, "id"));
			}
		}
		return ok("suddenly_list", page(events, page), "total", events.size(), "unread_num", unread);
	}

	private JsonObject getPeriodicalList(long periodicalId) {
		List<JsonObject> found = select("periodicals", p -> num(p, "id") == periodicalId);
		if (found.isEmpty()) {
			return fail(CODE_FAILED, "期刊不存在");
		}
		return ok("periodical_info", found.get(0), "article_list", select("articles", a -> num(a, "periodical_id") == periodicalId));
	}

	private JsonObject getNewsDetail(String userId, long articleId) {
		List<JsonObject> found = select("articles", a -> num(a, "id") == articleId);
		if (found.isEmpty()) {
			return fail(CODE_FAILED, "文章不存在");
		}
		if (user("id", userId) != null) {
			readArticles.computeIfAbsent(userId, k -> new HashSet<>()).add(articleId);
		}
		return ok("article", found.get(0));
	}

	/** What the user has not opened yet in a column (no user: nothing opened). */
	private int unreadInColumn(String userId, long columnId) {
		Set<Long> read = readArticles.getOrDefault(userId, new HashSet<>());
		if (columnId == 1) { // 每日舆情：期刊中还有未读文章即算未读
			int count = 0;
			for (JsonObject p : select("periodicals", p -> true)) {
				long id = num(p, "id");
				if (!select("articles", a -> num(a, "periodical_id") == id && !read.contains(num(a, "id"))).isEmpty()) {
					count++;
				}
			}
			return count;
		}
		if (columnId == 3) {
			Set<Long> seen = seenSuddenly.getOrDefault(userId, new HashSet<>());
			return select("suddenly", s -> !seen.contains(num(s, "id"))).size();
		}
		return select("articles", a -> num(a, "column_id") == columnId && !read.contains(num(a, "id"))).size();
	}

	// ---------- helpers ----------

	private List<JsonObject> select(String table, Predicate<JsonObject> filter) {
		List<JsonObject> result = new ArrayList<>();
		for (JsonElement e : data.getAsJsonArray(table)) {
			if (filter.test(e.getAsJsonObject())) {
				result.add(e.getAsJsonObject());
			}
		}
		return result;
	}

	private static List<JsonObject> newestFirst(List<JsonObject> items, String timeKey) {
		items.sort(Comparator.comparing((JsonObject o) -> str(o, timeKey)).reversed());
		return items;
	}

	private static <T> List<T> page(List<T> all, int page) {
		int from = Math.min((page - 1) * PAGE_SIZE, all.size());
		return all.subList(from, Math.min(from + PAGE_SIZE, all.size()));
	}

	private static int page(JsonObject req) {
		return (int) Math.max(1, num(req, "page")); // 0 = 未传，即第一页
	}

	/** Whether the request's password is the user's stored MD5 hash. */
	private static boolean hashMatches(JsonObject user, JsonObject req) {
		return str(user, "password").equalsIgnoreCase(String.valueOf(str(req, "password")));
	}

	/** The user whose key has the value, or null. */
	private JsonObject user(String key, String value) {
		List<JsonObject> found = select("users", u -> value != null && value.equals(str(u, key)));
		return found.isEmpty() ? null : found.get(0);
	}

	private static String str(JsonObject o, String key) {
		JsonElement e = o.get(key);
		return e == null || e.isJsonNull() ? null : e.getAsString();
	}

	private static long num(JsonObject o, String key) {
		try {
			JsonElement e = o.get(key);
			return e == null || e.isJsonNull() ? 0 : e.getAsLong();
		} catch (RuntimeException e) {
			return 0;
		}
	}

	/** A success answer with the given key/value pairs. */
	private JsonObject ok(Object... pairs) {
		JsonObject answer = new JsonObject();
		answer.addProperty("code", CODE_OK);
		for (int i = 0; i < pairs.length; i += 2) {
			answer.add((String) pairs[i], gson.toJsonTree(pairs[i + 1]));
		}
		return answer;
	}

	private static JsonObject fail(int code, String message) {
		JsonObject answer = new JsonObject();
		answer.addProperty("code", code);
		answer.addProperty("message", message);
		return answer;
	}
}
