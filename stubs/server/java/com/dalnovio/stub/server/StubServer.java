// Stands in for the app's server, which can't be had: a small working replacement on this machine.
package com.dalnovio.stub.server;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import javax.imageio.ImageIO;
import java.awt.image.BufferedImage;

/**
 * The app's server. Clients reach it as an HTTP proxy (http.proxyHost/http.proxyPort), so it is
 * sent absolute URLs and answers every host by the path: the JSON API (.../api.htm), the old
 * servlets (.../servlet/FavoriteSaveServlet, CommentSaveServlet, BroadcastQueryServlet), the
 * picture uploads (upload_pic.htm, upload_head_pic.htm) and files (data/files/&lt;path&gt;, or an
 * uploaded picture). Its data folder is stubs/server/data.
 */
public class StubServer {

	private static HttpServer server;
	private static Store store;
	private static final Map<String, Integer> fileRequests = new ConcurrentHashMap<>();

	/** Starts the server on 127.0.0.1 at the port in http.proxyPort (default 18080), once. */
	public static synchronized void startOnce() {
		if (server != null) {
			return;
		}
		try {
			store = new Store(new File("stubs/server/data"));
			server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.getInteger("http.proxyPort", 18080)), 0);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		server.createContext("/", StubServer::handle);
		server.setExecutor(Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "stub-server");
			t.setDaemon(true);
			return t;
		}));
		server.start();
	}

	public static Store store() {
		return store;
	}

	/** How many times a file was asked for. */
	public static int fileRequests(String path) {
		return fileRequests.getOrDefault(path, 0);
	}

	private static void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			byte[] body = ex.getRequestBody().readAllBytes();
			if (path.endsWith("/api.htm")) {
				Map<String, String> q = form(ex.getRequestURI().getRawQuery());
				send(ex, Api.call(store, q.get("req"), q.get("p")).toString());
			} else if (path.contains("/servlet/")) {
				send(ex, servlet(path.substring(path.lastIndexOf('/') + 1), form(new String(body, StandardCharsets.UTF_8))));
			} else if (path.endsWith("/upload_pic.htm") || path.endsWith("/upload_head_pic.htm")) {
				send(ex, upload(ex.getRequestHeaders().getFirst("Content-Type"), body).toString());
			} else {
				send(ex, file(path), "application/octet-stream");
			}
		} catch (RuntimeException e) {
			e.printStackTrace();
			send(ex, null, null);
		}
	}

	private static void send(HttpExchange ex, String reply) throws IOException {
		send(ex, reply.getBytes(StandardCharsets.UTF_8), "text/html;charset=UTF-8");
	}

	private static void send(HttpExchange ex, byte[] bytes, String type) throws IOException {
		if (bytes == null) {
			// no length, as a server that streams its error page answers
			ex.sendResponseHeaders(404, 0);
			ex.getResponseBody().close();
		} else {
			ex.getResponseHeaders().set("Content-Type", type);
			ex.sendResponseHeaders(200, bytes.length == 0 ? -1 : bytes.length);
			try (OutputStream out = ex.getResponseBody()) {
				out.write(bytes);
			}
		}
		ex.close();
	}

	/** A file: an uploaded picture or one under data/files; a sized picture (x_600X0_70.jpg) is the picture itself. */
	private static byte[] file(String path) throws IOException {
		path = path.replaceAll("(_\\d+X\\d+_\\d+)+(?=\\.\\w+$)", "");
		fileRequests.merge(path, 1, Integer::sum);
		synchronized (store) {
			if (store.uploads.containsKey(path)) {
				return store.uploads.get(path);
			}
		}
		File f = new File(store.dataDir, "files" + path);
		return f.isFile() ? Files.readAllBytes(f.toPath()) : null;
	}

	/** The old servlets: "1" saved, "2" favorite already saved; broadcasts as "title#title&text#text". */
	private static String servlet(String name, Map<String, String> f) {
		synchronized (store) {
			switch (name) {
			case "FavoriteSaveServlet":
				if (store.table("favorites").stream().anyMatch(o -> Stream.of("Rel_Id", "Mem_Id", "Fav_Type")
						.allMatch(k -> Api.str(o, k).equals(f.getOrDefault(k, ""))))) {
					return "2";
				}
				store.add("favorites", Api.GSON.toJsonTree(f).getAsJsonObject());
				return "1";
			case "CommentSaveServlet":
				JsonObject p = new JsonObject();
				p.addProperty("uid", f.get("Com_MemId"));
				p.addProperty("relid", f.get("Rel_Id"));
				p.addProperty("type", f.get("Com_Type"));
				p.addProperty("content", f.get("Com_Content"));
				p.addProperty("cMemId", f.get("Com_RepMemId"));
				return Api.addComment(store, p) == null ? "0" : "1";
			case "BroadcastQueryServlet":
				if (store.table("broadcasts").isEmpty()) {
					return "";
				}
				return store.table("broadcasts").stream().map(o -> o.get("title").getAsString()).collect(Collectors.joining("#"))
						+ "&" + store.table("broadcasts").stream().map(o -> o.get("text").getAsString()).collect(Collectors.joining("#"));
			default:
				return "0";
			}
		}
	}

	/** Keeps the uploaded picture (multipart part with a filename) and answers its paths as a PhotoEntity. */
	private static JsonObject upload(String contentType, byte[] body) throws IOException {
		String boundary = contentType.substring(contentType.indexOf("boundary=") + 9);
		String s = new String(body, StandardCharsets.ISO_8859_1);
		int start = s.indexOf("\r\n\r\n", s.indexOf("filename=")) + 4;
		byte[] picture = Arrays.copyOfRange(body, start, s.indexOf("\r\n--" + boundary, start));
		BufferedImage image = ImageIO.read(new ByteArrayInputStream(picture));
		synchronized (store) {
			JsonObject photo = store.add("uploads", new JsonObject());
			String name = "/photo/upload/" + photo.get("id").getAsLong();
			photo.addProperty("photo", name + ".jpg");
			photo.addProperty("photoBig", name + "_big.jpg");
			photo.addProperty("thumbnail", name + "_thu.jpg");
			photo.addProperty("bigWidth", image == null ? 0 : image.getWidth());
			photo.addProperty("bigHeight", image == null ? 0 : image.getHeight());
			for (String key : new String[] { "photo", "photoBig", "thumbnail" }) {
				store.uploads.put(photo.get(key).getAsString(), picture);
			}
			return Api.ok(photo);
		}
	}

	/** Form or query parameters, URL-decoded. */
	private static Map<String, String> form(String s) {
		Map<String, String> m = new HashMap<>();
		for (String kv : s == null ? new String[0] : s.split("&")) {
			int i = kv.indexOf('=');
			if (i > 0) {
				m.put(kv.substring(0, i), URLDecoder.decode(kv.substring(i + 1), StandardCharsets.UTF_8));
			}
		}
		return m;
	}
}
