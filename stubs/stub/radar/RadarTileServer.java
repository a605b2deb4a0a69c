// Replacement for the radar tile server, on loopback (com.sun.net.httpserver). Answers what the
// radar screen asks:
//   GET /capabilities?network=N&provider=P   layers and their image times, computed from the clock
//   GET /tile/{layer}/{time}/{z}/{x}/{y}.png?level=L&network=N&provider=P   a 256 px PNG of one
//       plain colour computed from layer, time and tile position
// A request without network and provider keys is refused (403); an unknown layer or a time the
// layer has no image for is 404. Each answer is logged to standard output.
package stub.radar;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import javax.imageio.ImageIO;

public final class RadarTileServer {
	private static final long MINUTE = 60_000L;
	/**
	 * Layer id -> {step minutes, steps before now, steps after now}: radar layers look back (the US
	 * layers over the last hour, the EU, Japan and Australia layers over the last seven hours, as
	 * the radar screen cycles them), forecast layers ahead.
	 */
	private static final Map<Integer, int[]> LAYERS = new HashMap<>();

	static {
		LAYERS.put(0, new int[]{10, 6, 0});
		LAYERS.put(2, new int[]{10, 6, 0});
		LAYERS.put(3, new int[]{60, 7, 0});
		LAYERS.put(4, new int[]{60, 7, 0});
		LAYERS.put(5, new int[]{60, 7, 0});
		LAYERS.put(6, new int[]{60, 0, 6});
		LAYERS.put(7, new int[]{15, 0, 8});
	}

	private final HttpServer server;
	public final AtomicInteger tileRequests = new AtomicInteger();
	public final AtomicInteger capabilityRequests = new AtomicInteger();

	private RadarTileServer() throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/capabilities", this::capabilities);
		server.createContext("/tile/", this::tile);
		server.start();
	}

	public static RadarTileServer start() throws IOException {
		return new RadarTileServer();
	}

	public String getBaseUrl() {
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	private static Map<String, String> query(HttpExchange exchange) {
		Map<String, String> result = new HashMap<>();
		String q = exchange.getRequestURI().getRawQuery();
		if (q == null) return result;
		for (String pair : q.split("&")) {
			int i = pair.indexOf('=');
			if (i > 0) result.put(pair.substring(0, i), pair.substring(i + 1));
		}
		return result;
	}

	private static boolean authorized(Map<String, String> query) {
		String network = query.get("network");
		String provider = query.get("provider");
		return network != null && !network.isEmpty() && !"null".equals(network)
				&& provider != null && !provider.isEmpty() && !"null".equals(provider);
	}

	/** The latest image time of a layer at or before now. */
	private static long latest(int stepMinutes) {
		long step = stepMinutes * MINUTE;
		return System.currentTimeMillis() / step * step;
	}

	private void capabilities(HttpExchange exchange) throws IOException {
		capabilityRequests.incrementAndGet();
		if (!authorized(query(exchange))) {
			send(exchange, 403, "text/plain", "forbidden".getBytes(StandardCharsets.UTF_8));
			return;
		}
		StringBuilder json = new StringBuilder("{\"layers\":[");
		boolean first = true;
		for (Map.Entry<Integer, int[]> e : LAYERS.entrySet()) {
			int[] layer = e.getValue();
			long step = layer[0] * MINUTE;
			long now = latest(layer[0]);
			if (!first) json.append(',');
			first = false;
			json.append("{\"id\":").append(e.getKey()).append(",\"times\":{\"first\":").append(now - layer[1] * step)
					.append(",\"last\":").append(now + layer[2] * step).append(",\"step\":").append(step).append("}}");
		}
		json.append("]}");
		send(exchange, 200, "application/json", json.toString().getBytes(StandardCharsets.UTF_8));
	}

	private void tile(HttpExchange exchange) throws IOException {
		tileRequests.incrementAndGet();
		if (!authorized(query(exchange))) {
			send(exchange, 403, "text/plain", "forbidden".getBytes(StandardCharsets.UTF_8));
			return;
		}
		// /tile/{layer}/{time}/{z}/{x}/{y}.png
		String[] parts = exchange.getRequestURI().getPath().split("/");
		int[] layer;
		long time;
		int z, x, y;
		try {
			layer = LAYERS.get(Integer.parseInt(parts[2]));
			time = Long.parseLong(parts[3]);
			z = Integer.parseInt(parts[4]);
			x = Integer.parseInt(parts[5]);
			y = Integer.parseInt(parts[6].replace(".png", ""));
		} catch (RuntimeException e) {
			send(exchange, 400, "text/plain", "bad request".getBytes(StandardCharsets.UTF_8));
			return;
		}
		long step = layer == null ? 0 : layer[0] * MINUTE;
		long now = layer == null ? 0 : latest(layer[0]);
		// Images exist for the layer's times, give or take one step of clock drift.
		if (layer == null || time < now - (layer[1] + 1) * step || time > now + (layer[2] + 1) * step) {
			send(exchange, 404, "text/plain", "no image".getBytes(StandardCharsets.UTF_8));
			return;
		}
		// Rain intensity drifts with time across the tiles: blue to green shades, half transparent.
		int shade = (int) (((x * 31L + y * 17L + z * 7L + time / step) % 8 + 8) % 8);
		int argb = 0x80000000 | ((shade * 16) << 16) | ((96 + shade * 20) << 8) | 0xff - shade * 12;
		BufferedImage image = new BufferedImage(256, 256, BufferedImage.TYPE_INT_ARGB);
		for (int py = 0; py < 256; py++) {
			for (int px = 0; px < 256; px++) {
				image.setRGB(px, py, argb);
			}
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "png", out);
		send(exchange, 200, "image/png", out.toByteArray());
	}

	/** Every answer is logged on one line, so a run shows what the radar screen asked. */
	private static void send(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
		System.out.println("radar tile server: " + code + " " + exchange.getRequestURI().getPath());
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(code, body.length);
		try (OutputStream os = exchange.getResponseBody()) {
			os.write(body);
		}
	}
}
