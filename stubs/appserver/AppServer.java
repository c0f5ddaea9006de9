// Stand-in for the app's server (http://studynest.example and http://backend.studynest.example),
// which can't be reached here. It listens on 127.0.0.1 at a free port and points the JVM's
// http proxy setting at itself, so the code's URLs reach it unchanged. See README.
package appserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.zenrono.loginlibrary.common.LoginLibUtils;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppServer {
	private final HttpServer server;
	private final Map<String, Integer> wallets = new HashMap<String, Integer>();
	private final Set<String> credited = new HashSet<String>();
	private final Map<String, JSONArray> announcements = new HashMap<String, JSONArray>();
	private final Set<String> unread = new HashSet<String>();

	public AppServer() throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", this::handle);
		server.start();
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
	}

	public void stop() {
		server.stop(0);
	}

	public synchronized void addGroupAnnouncement(int groupId, int id, String type, String link, int assetId, String announcementHTML) throws JSONException {
		add("group" + groupId, id, type, link, assetId, announcementHTML);
	}

	public synchronized void addStoreAnnouncement(int storeId, int id, String type, String link, int assetId, String announcementHTML) throws JSONException {
		add("store" + storeId, id, type, link, assetId, announcementHTML);
	}

	public synchronized int getWalletBalance(String userId) {
		return wallets.getOrDefault(userId, 0);
	}

	private void add(String key, int id, String type, String link, int assetId, String announcementHTML) throws JSONException {
		JSONObject announcement = new JSONObject().put("id", id).put("type", type).put("link", link)
				.put("assetId", assetId).put("announcementHTML", announcementHTML);
		announcements.computeIfAbsent(key, k -> new JSONArray()).put(announcement);
		unread.add(key);
	}

	private synchronized String answer(String path, Map<String, String> params) throws Exception {
		switch (path) {
		case "/mobile/user/addMoneyToWallet":
			String userId = params.get("userId");
			if (!LoginLibUtils.md5(params.get("deviceId") + params.get("userName")).equals(params.get("hash"))) {
				return "0";
			}
			if (!credited.add(params.get("type") + ":" + userId)) {
				return "-1";
			}
			wallets.put(userId, getWalletBalance(userId) + 50);
			return "1";
		case "/mobile/user/getAnnouncementGroupData":
		case "/mobile/user/getAnnouncementStoreData":
			String key = params.containsKey("groupId") ? "group" + params.get("groupId") : "store" + params.get("storeId");
			if (key.startsWith("group") && !announcements.containsKey(key)) {
				return "{\"status\":\"failed\"}";
			}
			return new JSONObject().put("newAnnouncement", unread.contains(key) ? "YES" : "NO")
					.put("announcements", announcements.getOrDefault(key, new JSONArray())).toString();
		case "/mobile/user/updateAnnouncementStatus":
			unread.remove("group" + params.get("groupId"));
			return "1";
		default:
			return "";
		}
	}

	private void handle(HttpExchange exchange) throws IOException {
		Map<String, String> params = new HashMap<String, String>();
		String query = exchange.getRequestURI().getRawQuery();
		String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		for (String pair : ((query == null ? "" : query) + "&" + body).split("&")) {
			String[] nameValue = pair.split("=", 2);
			if (nameValue.length == 2) {
				params.putIfAbsent(URLDecoder.decode(nameValue[0], "UTF-8"), URLDecoder.decode(nameValue[1], "UTF-8"));
			}
		}
		byte[] bytes;
		try {
			bytes = answer(exchange.getRequestURI().getPath(), params).getBytes(StandardCharsets.UTF_8);
		} catch (Exception e) {
			throw new IOException(e);
		}
		exchange.sendResponseHeaders(200, bytes.length);
		OutputStream out = exchange.getResponseBody();
		out.write(bytes);
		out.close();
	}
}
