// Pushalot web service stand-in: takes POST /api/sendmessage on 127.0.0.1 and prints each push it delivers.
package stubs;

import static java.nio.charset.StandardCharsets.UTF_8;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import com.sun.net.httpserver.HttpServer;

public class PushalotService {
	public final List<Map<String, String>> delivered = new CopyOnWriteArrayList<>();
	public final HttpServer http;

	public PushalotService(int port) throws IOException {
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		http.createContext("/api/sendmessage", exchange -> {
			Map<String, String> fields = new HashMap<>();
			for (String pair : new String(exchange.getRequestBody().readAllBytes(), UTF_8).split("&")) {
				String[] field = pair.split("=", 2);
				fields.put(URLDecoder.decode(field[0], UTF_8), URLDecoder.decode(field[1], UTF_8));
			}
			boolean ok = !fields.getOrDefault("AuthorizationToken", "").isEmpty() && !fields.getOrDefault("Body", "").isEmpty();
			if (ok) {
				System.out.println(fields.get("Title") + ": " + fields.get("Body"));
				delivered.add(fields);
			}
			byte[] reply = ("{\"Success\":" + ok + "}").getBytes(UTF_8);
			exchange.sendResponseHeaders(ok ? 200 : 400, reply.length);
			exchange.getResponseBody().write(reply);
			exchange.close();
		});
		http.start();
	}

	public static void main(String[] args) throws IOException {
		new PushalotService(Integer.parseInt(args[0]));
	}
}
