package game.example;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.SSLContext;

/**
 * STAND-IN for the game's login server (https://game.example/S3733/loginad/localid/1515), which is
 * not here: a plain HTTPS server on 127.0.0.1:443. The JVM's hosts file (-Djdk.net.hosts.file=
 * stubs/hosts) points game.example at this machine, and its certificate is the self-signed one in
 * stubs/game.jks, given as the JVM's key store (javax.net.ssl.keyStore).
 */
public final class LoginServer {
	private static HttpsServer server = null;

	private LoginServer() {
	}

	public static synchronized void start() throws Exception {
		if (server != null)
			return;
		server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
		server.setHttpsConfigurator(new HttpsConfigurator(SSLContext.getDefault()));
		server.createContext("/S3733/loginad/localid/1515", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				Map<String, String> query = parse(exchange.getRequestURI().getRawQuery());
				String memId = query.get("mem_id");
				String token = query.get("token");
				String body;
				if (memId == null || memId.isEmpty() || token == null || token.isEmpty())
					body = "{\"code\":1,\"msg\":\"mem_id and token are required\"}";
				else
					body = "{\"code\":0,\"url\":\"//game.example/game/index.html?mem_id="
							+ URLEncoder.encode(memId, "UTF-8") + "&token=" + URLEncoder.encode(token, "UTF-8") + "\"}";
				byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
				exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
				exchange.sendResponseHeaders(200, bytes.length);
				try (OutputStream out = exchange.getResponseBody()) {
					out.write(bytes);
				}
			}
		});
		server.start();
	}

	private static Map<String, String> parse(String rawQuery) throws IOException {
		Map<String, String> params = new HashMap<>();
		if (rawQuery != null) {
			for (String pair : rawQuery.split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0)
					params.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		}
		return params;
	}
}
