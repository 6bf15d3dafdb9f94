/*
 * Stand-in for the FensaTia ad server (an ad service, not rebuilt), on localhost. GET /ad with
 * size, width, height, udid and counter answers one ad of that size as JSON, built from the
 * request; its click and impression URLs point back here. /impression counts shows; /click
 * sends the web view on to the ad's market:// link.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

public class AdServer
{
	public final AtomicInteger impressions = new AtomicInteger();
	private final HttpServer server;
	private final String address;

	public static AdServer start(int port) throws IOException
	{
		return new AdServer(port);
	}

	private AdServer(int port) throws IOException
	{
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		address = "http://localhost:" + port;
		server.createContext("/ad", this::ad);
		server.createContext("/impression", e -> {
			impressions.incrementAndGet();
			reply(e, 200, "");
		});
		server.createContext("/click", e -> {
			e.getResponseHeaders().set("Location", "market://details?id=" + param(e, "app"));
			reply(e, 302, "");
		});
		server.start();
	}

	public void stop()
	{
		server.stop(0);
	}

	private void ad(HttpExchange e) throws IOException
	{
		String n = param(e, "counter"), size = param(e, "size");
		String width = param(e, "width"), height = param(e, "height");
		String name = "Ad " + n, description = size + " " + width + "x" + height + " for " + param(e, "udid");
		reply(e, 200, new JSONObject(Map.of("name", name, "description", description,
				"clickUrl", address + "/click?app=org.example.ad" + n,
				"impressionUrl", address + "/impression?ad=" + n,
				"width", Integer.valueOf(width), "height", Integer.valueOf(height),
				"htmlContent", "<html><body><h1>" + name + "</h1><p>" + description + "</p></body></html>")).toString());
	}

	private static String param(HttpExchange e, String name)
	{
		for (String pair : String.valueOf(e.getRequestURI().getQuery()).split("&"))
		{
			if (pair.startsWith(name + "=")) return pair.substring(name.length() + 1);
		}
		return "";
	}

	private static void reply(HttpExchange e, int code, String body) throws IOException
	{
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		e.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		e.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
		try (OutputStream out = e.getResponseBody())
		{
			out.write(bytes);
		}
	}
}
