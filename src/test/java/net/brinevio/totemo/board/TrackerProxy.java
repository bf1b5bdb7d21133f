/*
 * The constructor starts a JDK HttpServer on a free loopback port and at once points the JVM-wide
 * http.proxyHost/proxyPort properties at it. Its handler thread turns each tracker request into a
 * Hit and queues it, and the test thread takes them in arrival order with next. stop must be
 * called to clear those properties; until then every plain HTTP connection in the JVM goes to this
 * server.
 */
package net.brinevio.totemo.board;

import com.sun.net.httpserver.HttpServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * A loopback HTTP proxy for the page tracker's requests: the JVM's http.proxyHost/proxyPort point
 * at it, so HttpURLConnection hands it the absolute tracker URL, which it records with the
 * User-Agent and answers 200 without going further; requests for other hosts get 502.
 */
final class TrackerProxy
{
	/** One request: its absolute URL, its query fields decoded, and its User-Agent. */
	static final class Hit
	{
		String url;
		Map<String, String> fields = new HashMap<>();
		String agent;
	}

	private final HttpServer server;
	private final BlockingQueue<Hit> hits = new LinkedBlockingQueue<>();

	TrackerProxy() throws Exception
	{
		InetAddress loopback = InetAddress.getLoopbackAddress();
		// Port 0 lets the system pick a free port, read back from getAddress for http.proxyPort; a
		// backlog of 0 means the system default.
		server = HttpServer.create(new InetSocketAddress(loopback, 0), 0);
		server.createContext("/", exchange ->
		{
			// Other hosts (the game's own server) are not reachable through it.
			if (!"www.google-analytics.com".equals(exchange.getRequestURI().getHost()))
			{
				exchange.sendResponseHeaders(502, -1);
				exchange.close();
				return;
			}
			Hit hit = new Hit();
			hit.url = exchange.getRequestURI().toString();
			hit.agent = exchange.getRequestHeaders().getFirst("User-Agent");
			String query = exchange.getRequestURI().getRawQuery();
			for (String pair : query == null ? new String[0] : query.split("&"))
			{
				int eq = pair.indexOf('=');
				// Only the value is URL-decoded, so dp=%2Fmenu is stored as dp -> /menu; a name
				// repeated in the query keeps its last value.
				hit.fields.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
			exchange.sendResponseHeaders(200, -1);
			exchange.close();
			// The hit is queued only after the 200 has been sent and the exchange closed.
			hits.add(hit);
		});
		server.start();
		System.setProperty("http.proxyHost", loopback.getHostAddress());
		System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
	}

	/** The next request, or null when none comes within the given seconds. */
	Hit next(int seconds) throws InterruptedException
	{
		// Blocks the caller for up to the given seconds; hits are never dropped, so each call
		// takes the oldest one not yet taken.
		return hits.poll(seconds, TimeUnit.SECONDS);
	}

	void stop()
	{
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
		server.stop(0);
	}
}
