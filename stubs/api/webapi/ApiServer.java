// Stand-in for the web API that the cross-promotion module calls (its three hosts cannot be reached
// here): a small HTTP server on loopback that computes each answer from a JSON catalogue. The JVM
// properties http.proxyHost=127.0.0.1 and http.proxyPort=<port> send the module's requests to it.
package webapi;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ApiServer {
	private final JSONObject catalogue;
	private final byte[] logo;
	private final HttpServer server;

	/** Serves the catalogue named by the property api.catalogue on the port of http.proxyPort. */
	public static ApiServer start() throws IOException, JSONException {
		return new ApiServer(Integer.getInteger("http.proxyPort"), new File(System.getProperty("api.catalogue")));
	}

	private ApiServer(int port, File catalogueFile) throws IOException, JSONException {
		catalogue = new JSONObject(new String(Files.readAllBytes(catalogueFile.toPath()), StandardCharsets.UTF_8));
		logo = Files.readAllBytes(new File(catalogueFile.getParentFile(), "logo.png").toPath());
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				answer(exchange);
			}
		});
		server.start();
	}

	public void stop() {
		server.stop(0);
	}

	private void answer(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		List<String> parts = Arrays.asList(path.split("/"));
		String type = "application/json";
		byte[] body = null;
		try {
			if (path.startsWith("/api/is_allow_gb/")) {
				JSONObject config = catalogue.getJSONObject("config").optJSONObject(after(parts, "game_id"));
				body = bytes(config == null ? new JSONObject() : config);
			} else if (path.startsWith("/api/extern_banner/")) {
				JSONArray ids = catalogue.getJSONObject("banners").optJSONArray(after(parts, "game_id"));
				JSONArray list = new JSONArray();
				for (int i = 0; ids != null && i < ids.length(); i++) {
					JSONObject game = game(ids.getString(i));
					list.put(new JSONObject().put("game_name", game.get("game_name")).put("game_logo", game.get("game_logo"))
							.put("game_package_name", game.get("game_package_name")).put("gb_id", game.get("gb_id")));
				}
				body = bytes(new JSONObject().put("game_list", list));
			} else if (path.equals("/api/get_sdk_banner_list")) {
				JSONArray categories = catalogue.getJSONArray("categories");
				JSONArray list = new JSONArray();
				for (int i = 0; i < categories.length(); i++) {
					JSONObject category = categories.getJSONObject(i);
					list.put(new JSONObject().put("name", category.get("name")).put("cid", category.get("cid")));
				}
				body = bytes(new JSONObject().put("list", list));
			} else if (path.startsWith("/api/get_sdk_banner_game_list/")) {
				JSONArray games = category(after(parts, "cid"));
				int size = Integer.parseInt(after(parts, "size"));
				int page = Integer.parseInt(after(parts, "page"));
				JSONArray list = new JSONArray();
				for (int i = (page - 1) * size; i < page * size && i < games.length(); i++) {
					list.put(games.get(i));
				}
				body = bytes(new JSONObject().put("game_list", list));
			} else if (path.startsWith("/api/get_gb_download_url/")) {
				JSONObject game = game(after(parts, "gb_id"));
				if (game != null) {
					type = "application/vnd.android.package-archive";
					body = ("placeholder apk of " + game.getString("game_package_name")).getBytes(StandardCharsets.UTF_8);
				}
			} else if (path.startsWith("/logo/")) {
				type = "image/png";
				body = logo;
			}
		} catch (JSONException | RuntimeException e) {
			body = null;
		}
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
		if (body != null) {
			OutputStream out = exchange.getResponseBody();
			out.write(body);
			out.close();
		}
		exchange.close();
	}

	private static String after(List<String> parts, String name) {
		return parts.get(parts.indexOf(name) + 1);
	}

	private static byte[] bytes(JSONObject json) {
		return json.toString().getBytes(StandardCharsets.UTF_8);
	}

	/** The games of a category; none for an unknown one. */
	private JSONArray category(String cid) throws JSONException {
		JSONArray categories = catalogue.getJSONArray("categories");
		for (int i = 0; i < categories.length(); i++) {
			if (categories.getJSONObject(i).getString("cid").equals(cid)) {
				return categories.getJSONObject(i).getJSONArray("games");
			}
		}
		return new JSONArray();
	}

	private JSONObject game(String gbId) throws JSONException {
		JSONArray categories = catalogue.getJSONArray("categories");
		for (int i = 0; i < categories.length(); i++) {
			JSONArray games = categories.getJSONObject(i).getJSONArray("games");
			for (int j = 0; j < games.length(); j++) {
				if (games.getJSONObject(j).getString("gb_id").equals(gbId)) {
					return games.getJSONObject(j);
				}
			}
		}
		return null;
	}
}
