/*
 * Starts a loopback socket server whose acceptor thread gives each connection its own thread
 * running serve, which parses the request line and headers, reads a Content-Length body, records
 * the absolute URL in hits and the Cookie header per host, and passes URI, URL and form to answer.
 * The answer dispatches on host and path to media, materials or a file under /vendor/ on the class
 * path, with query and form parameters merged (form wins on a clash). hits and cookies are
 * synchronized because client threads write them while tests read them. startAsProxy must run
 * before the code under test opens connections, so that those connections go through this server.
 */
package stub.vendor;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the vendor's HTTP servers (media API, config, ads, stats), which cannot be had. One
 * small HTTP/1.1 server on a loopback port, reached as the JVM's HTTP proxy
 * (http.proxyHost/http.proxyPort), so each request line holds the absolute URL the code asked for.
 * A plain socket server, since the ad preload URL holds a raw '|' that the JDK's HttpServer
 * refuses.
 *
 * Answers come from the data files in vendor/ on the class path, looked up by the request's host,
 * path and parameters; anything else gets 404. Every request is recorded (hits()), so reports and
 * ad monitors can be read back.
 *
 * Run alone: java stub.vendor.VendorServer [port] prints the port and serves until killed.
 */
public class VendorServer {
	private static final String MEDIA_API = "pm.vendor.example";
	private static final String VIDEO_API = "pv.vendor.example";
	private static final String MATERIAL_PATH = "/m/";

	private final ServerSocket socket;
	private final List<String> hits = Collections.synchronizedList(new ArrayList<String>());
	private final Map<String, String> cookies = Collections.synchronizedMap(new LinkedHashMap<String, String>());
	private final Gson gson = new Gson();

	private VendorServer(int port) throws IOException {
		socket = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
		Thread acceptor = new Thread(this::accept, "VendorServer");
		acceptor.setDaemon(true);
		acceptor.start();
	}

	public static VendorServer start(int port) throws IOException {
		return new VendorServer(port);
	}

	/** Starts a server on a free port and makes it this JVM's HTTP proxy. */
	public static VendorServer startAsProxy() throws IOException {
		VendorServer server = start(0);
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
		return server;
	}

	public static void main(String[] args) throws Exception {
		VendorServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
		System.out.println("vendor server on 127.0.0.1:" + server.getPort());
		Thread.currentThread().join();
	}

	public int getPort() {
		return socket.getLocalPort();
	}

	/** The absolute URLs requested so far, in order. */
	public List<String> hits() {
		synchronized (hits) {
			return new ArrayList<String>(hits);
		}
	}

	/** The Cookie header of the last request to host, or null. */
	public String cookieSentTo(String host) {
		return cookies.get(host);
	}

	public void stop() throws IOException {
		socket.close();
	}

	private void accept() {
		while (!socket.isClosed()) {
			try {
				final Socket client = socket.accept();
				new Thread(() -> serve(client), "VendorServer-client").start();
			} catch (IOException e) {
				return;
			}
		}
	}

	/**
	 * Each connection serves exactly one request and is then closed, with "Connection: close" in
	 * the reply. This differs from the HTTP/1.1 default of persistent connections, so a client
	 * gets no reuse and opens a new connection for every request.
	 */
	private void serve(Socket client) {
		try (Socket c = client) {
			BufferedReader in = new BufferedReader(new InputStreamReader(c.getInputStream(),
					StandardCharsets.UTF_8));
			String line = in.readLine();
			String host = null;
			String cookie = null;
			int length = 0;
			for (String header; (header = in.readLine()) != null && header.length() > 0;) {
				String lower = header.toLowerCase();
				if (lower.startsWith("host:")) {
					host = header.substring(5).trim();
				} else if (lower.startsWith("cookie:")) {
					cookie = header.substring(7).trim();
				} else if (lower.startsWith("content-length:")) {
					length = Integer.parseInt(header.substring(15).trim());
				}
			}
			char[] body = new char[length];
			for (int n = 0; n < length;) {
				n += in.read(body, n, length - n);
			}
			String target = line == null ? "" : line.split(" ")[1];
			String url = target.startsWith("http") ? target : "http://" + host + target;
			hits.add(url);
			URI uri = URI.create(url.replace("|", "%7C"));
			cookies.put(uri.getHost(), cookie);
			Answer answer = answer(uri, url, new String(body));
			// the strategy server opens a session for a client that has none
			String session = cookie == null && url.contains("/v5/config/init")
					? "Set-Cookie: vsid=" + Long.toHexString(System.nanoTime()) + "; Max-Age=86400; Path=/\r\n"
					: "";
			OutputStream out = c.getOutputStream();
			out.write(("HTTP/1.1 " + answer.status + (answer.status == 200 ? " OK" : " Not Found")
					+ "\r\nContent-Type: " + answer.type + "\r\nContent-Length: "
					+ answer.body.length + "\r\n" + session + "Connection: close\r\n\r\n")
					.getBytes(StandardCharsets.US_ASCII));
			out.write(answer.body);
			out.flush();
		} catch (Exception e) {
			System.err.println("VendorServer: " + e);
		}
	}

	private static class Answer {
		final int status;
		final String type;
		final byte[] body;

		Answer(int status, String type, byte[] body) {
			this.status = status;
			this.type = type;
			this.body = body;
		}
	}

	private Answer json(JsonElement json) {
		return new Answer(200, "application/json", gson.toJson(json).getBytes(StandardCharsets.UTF_8));
	}

	private static Answer notFound() {
		return new Answer(404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
	}

	private Answer answer(URI uri, String url, String form) throws IOException {
		String host = uri.getHost();
		String path = uri.getPath();
		Map<String, String> q = params(uri.getRawQuery());
		q.putAll(params(form));
		if (MEDIA_API.equals(host) && path.startsWith("/v5/media/")) {
			return media(path.substring("/v5/media/".length()), q);
		}
		if (VIDEO_API.equals(host) && path.equals("/v5/video/profile")) {
			JsonObject video = load("video/" + q.get("id") + ".json");
			return video == null ? json(retcode("404", "no such video")) : json(ok(video));
		}
		if (path.equals("/v5/config/init")) {
			return file("config/init.json", "application/json");
		}
		if (path.equals("/interface/config")) {
			return file("config/" + q.get("file") + ".json", "application/json");
		}
		if (path.equals("/interface/deliver")) {
			return file("ad/" + q.get("ap") + ".json", "application/json");
		}
		if (path.equals("/interface/materials")) {
			return materials(q.get("ap"));
		}
		if (path.startsWith(MATERIAL_PATH)) {
			return materialUrls(null).contains(url) ? file("ad/material.bin",
					"application/octet-stream") : notFound();
		}
		if (path.equals("/v5/config/general")) {
			return file("config/config.ini", "text/plain");
		}
		if (path.equals("/fpupdate/INI/config_update_player.txt")) {
			return file("config/p2p_config.ini", "text/plain");
		}
		if (host.startsWith("stat.") || host.startsWith("monitor.")) {
			return new Answer(200, "text/plain", "ok".getBytes(StandardCharsets.UTF_8));
		}
		return notFound();
	}

	/** The media API: detail, play paths and download addresses of an episode, updates since ts. */
	private Answer media(String call, Map<String, String> q) throws IOException {
		if (call.equals("update")) {
			JsonArray medias = new JsonArray();
			long since = parseLong(q.get("ts"));
			for (String id : q.getOrDefault("ids", "").split(",")) {
				JsonObject media = load("media/" + id + ".json");
				if (media != null && media.get("updated_ts").getAsLong() > since) {
					JsonObject item = new JsonObject();
					item.add("id", media.get("id"));
					item.add("update", media.get("update"));
					item.add("isend", media.get("isend"));
					medias.add(item);
				}
			}
			JsonObject answer = retcode("200", "OK");
			answer.addProperty("ts", System.currentTimeMillis() / 1000);
			answer.add("medias", medias);
			return json(answer);
		}
		JsonObject media = load("media/" + q.get("id") + ".json");
		if (media == null) {
			return json(retcode("404", "no such media"));
		}
		JsonObject episodes = media.remove("episodes").getAsJsonObject();
		media.remove("updated_ts");
		if (call.equals("profile")) {
			return json(ok(media));
		}
		JsonElement paths = episodes.get(String.valueOf(q.get("num")));
		if (paths == null) {
			return json(retcode("404", "no such episode"));
		}
		JsonObject answer = retcode("200", "OK");
		if (call.equals("pmplay")) {
			JsonArray plays = paths.getAsJsonArray();
			answer.addProperty("selected", plays.size() > 0
					? plays.get(0).getAsJsonObject().get("code").getAsString() : "");
			answer.add("mp4", plays);
			return json(answer);
		}
		if (call.equals("mdownload")) {
			answer.add("mp4", paths);
			return json(answer);
		}
		return notFound();
	}

	private Answer materials(String aps) throws IOException {
		JsonArray list = new JsonArray();
		for (String url : materialUrls(aps)) {
			JsonObject material = new JsonObject();
			material.addProperty("url", url);
			list.add(material);
		}
		JsonObject answer = new JsonObject();
		answer.add("material_list", list);
		return json(answer);
	}

	/** The materials of the ads delivered to each slot of aps ('|' separated; null: all slots). */
	private List<String> materialUrls(String aps) throws IOException {
		List<String> urls = new ArrayList<String>();
		String[] slots = aps == null ? resourceLines("ad/slots.txt") : aps.split("\\|");
		for (String ap : slots) {
			JsonElement delivered = parse("ad/" + ap + ".json");
			if (delivered == null) {
				continue;
			}
			for (JsonElement entity : delivered.getAsJsonArray()) {
				for (JsonElement ad : entity.getAsJsonObject().getAsJsonArray("ad_list")) {
					urls.add(ad.getAsJsonObject().get("material").getAsString());
				}
			}
		}
		return urls;
	}

	private static JsonObject retcode(String code, String msg) {
		JsonObject answer = new JsonObject();
		answer.addProperty("retcode", code);
		answer.addProperty("retmsg", msg);
		return answer;
	}

	private static JsonObject ok(JsonObject detail) {
		JsonObject answer = retcode("200", "OK");
		for (Map.Entry<String, JsonElement> e : detail.entrySet()) {
			answer.add(e.getKey(), e.getValue());
		}
		return answer;
	}

	private Answer file(String name, String type) throws IOException {
		byte[] bytes = resource(name);
		return bytes == null ? notFound() : new Answer(200, type, bytes);
	}

	private JsonObject load(String name) throws IOException {
		JsonElement json = parse(name);
		return json == null ? null : json.getAsJsonObject();
	}

	private JsonElement parse(String name) throws IOException {
		byte[] bytes = resource(name);
		return bytes == null ? null : JsonParser.parseString(new String(bytes, StandardCharsets.UTF_8));
	}

	private String[] resourceLines(String name) throws IOException {
		byte[] bytes = resource(name);
		return bytes == null ? new String[0]
				: new String(bytes, StandardCharsets.UTF_8).trim().split("\\s+");
	}

	private static byte[] resource(String name) throws IOException {
		try (InputStream in = VendorServer.class.getResourceAsStream("/vendor/" + name)) {
			return in == null ? null : in.readAllBytes();
		}
	}

	private static Map<String, String> params(String query) {
		Map<String, String> params = new LinkedHashMap<String, String>();
		if (query == null || query.isEmpty()) {
			return params;
		}
		for (String pair : query.split("&")) {
			int eq = pair.indexOf('=');
			String key = eq < 0 ? pair : pair.substring(0, eq);
			String value = eq < 0 ? "" : pair.substring(eq + 1);
			params.put(URLDecoder.decode(key, StandardCharsets.UTF_8),
					URLDecoder.decode(value, StandardCharsets.UTF_8));
		}
		return params;
	}

	private static long parseLong(String value) {
		try {
			return Long.parseLong(value);
		} catch (Exception e) {
			return 0;
		}
	}
}
