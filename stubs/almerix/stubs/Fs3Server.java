/*
 * Stand-in for the full snapshot server (FS3), which is the feed provider's and cannot be had. It
 * answers GET /doLogin as FullSnapShotRequest sends it: the access token is checked against the
 * user name and password it was started with, and the snapshot FeedMessage of the source, odd type
 * and feed id asked is read from the text-format file SOURCE_TYPE_FEEDID.txt of its folder.
 */
package almerix.stubs;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.protobuf.TextFormat;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import almerix.lib.recordfetcher.DeltaFeed;
import almerix.lib.recordfetcher.FullSnapShotData;
import almerix.utility.AccessKeyGenerator;

public class Fs3Server {
	private final HttpServer server;
	private final String username;
	private final String password;
	private final Path folder;

	public Fs3Server(int port, String username, String password, Path folder) throws IOException {
		this.username = username;
		this.password = password;
		this.folder = folder;
		server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
		server.createContext("/doLogin", this::answer);
		server.start();
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	private void answer(HttpExchange exchange) throws IOException {
		Map<String, String> query = new HashMap<>();
		String raw = exchange.getRequestURI().getRawQuery();
		for (String pair : (raw == null ? "" : raw).split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
		}
		FullSnapShotData data = new FullSnapShotData();
		long now = System.currentTimeMillis();
		String token = query.get("accessToken");
		// The token of the previous minute is taken too, for a request made as the minute turned.
		if (!username.equals(query.get("username"))
				|| !(AccessKeyGenerator.timedCredentials(username, password, new Date(now), "GMT-0:00").equals(token)
						|| AccessKeyGenerator.timedCredentials(username, password, new Date(now - 60000), "GMT-0:00").equals(token))) {
			data.setSuccess(1);
			data.setMessage("Access denied");
		} else {
			Path file = folder.resolve(query.get("source") + "_" + query.get("type") + "_" + query.get("feedId") + ".txt");
			if (!Files.isRegularFile(file)) {
				data.setSuccess(2);
				data.setMessage("No snapshot for " + file.getFileName());
			} else {
				DeltaFeed.FeedMessage.Builder snapshot = DeltaFeed.FeedMessage.newBuilder();
				TextFormat.merge(Files.readString(file), snapshot);
				data.setSuccess(0);
				data.setMessage("OK");
				data.setSessionNumber(snapshot.getSessionNumber());
				data.setSequenceNumber(snapshot.getSequenceNumber());
				data.setFeedMessage(snapshot.build().toByteArray());
			}
		}
		byte[] body = new ObjectMapper().writeValueAsBytes(data);
		exchange.getResponseHeaders().set("Content-Type", "application/json");
		exchange.sendResponseHeaders(200, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	/** Fs3Server PORT USERNAME PASSWORD FOLDER */
	public static void main(String[] args) throws IOException {
		Fs3Server server = new Fs3Server(Integer.parseInt(args[0]), args[1], args[2], Paths.get(args[3]));
		System.out.println("FS3 stand-in on http://localhost:" + server.getPort() + "/doLogin serving " + args[3]);
	}
}
