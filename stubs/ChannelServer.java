/*
 * Stand-in for the channel server, which can't be had here. It listens on 127.0.0.1 port 80 and
 * answers the app's POST to /api/boxchlist.php. It decodes the "verify" token the way SecretCode
 * builds it, using the rows of src/main/assets/secret_code.txt (run it from the project's root),
 * and for type=ch and a serial it serves answers the channel list XML built from a channel file:
 * one channel a line, a name, a tab, its URL. Anything else gets 200 with an empty body.
 *
 * Run: java stubs/ChannelServer.java CHANNEL_FILE SERIAL [SERIAL ...]
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ChannelServer {

	private static Path channelFile;
	private static List<String> serials;
	private static List<String> rows;

	public static void main(String[] args) throws IOException {
		channelFile = Path.of(args[0]);
		serials = Arrays.asList(args).subList(1, args.length);
		rows = Files.readAllLines(Path.of("src/main/assets/secret_code.txt"));
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
		server.createContext("/api/boxchlist.php", ChannelServer::answer);
		server.start();
		System.out.println("channel server on 127.0.0.1:80");
	}

	private static void answer(HttpExchange exchange) throws IOException {
		Map<String, String> form = new HashMap<>();
		String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		for (String pair : body.split("&")) {
			String[] kv = pair.split("=", 2);
			if (kv.length == 2) {
				form.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
						URLDecoder.decode(kv[1], StandardCharsets.UTF_8));
			}
		}
		String serial = decodeSerial(form.get("verify"));
		byte[] reply = "ch".equals(form.get("type")) && serials.contains(serial)
				? channelList().getBytes(StandardCharsets.UTF_8) : new byte[0];
		exchange.getResponseHeaders().set("Content-Type", "text/xml");
		exchange.sendResponseHeaders(200, reply.length == 0 ? -1 : reply.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(reply);
		}
	}

	/** Puts the token's fields back in place by its row, or gives null when it doesn't decode. */
	static String decodeSerial(String verify) {
		try {
			String[] sorted = new String(Base64.getDecoder().decode(verify), StandardCharsets.UTF_8)
					.split(":");
			String[] row = rows.get(Integer.parseInt(sorted[0])).split(",");
			String[] fields = new String[row.length];
			for (int i = 0; i < row.length; i++) {
				fields[Integer.parseInt(row[i])] = sorted[i + 1];
			}
			if (row.length != 14 || !sorted[0].equals(fields[0]) || !sorted[0].equals(fields[7])) {
				return null;
			}
			return String.join("", Arrays.asList(fields).subList(8, 14));
		} catch (RuntimeException e) {
			return null;
		}
	}

	private static String channelList() throws IOException {
		StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><chlist>");
		for (String line : Files.readAllLines(channelFile, StandardCharsets.UTF_8)) {
			String[] channel = line.split("\t", 2);
			if (channel.length == 2) {
				xml.append("<ch><name>").append(escape(channel[0])).append("</name><url>")
						.append(escape(channel[1])).append("</url></ch>");
			}
		}
		return xml.append("</chlist>").toString();
	}

	private static String escape(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}
}
