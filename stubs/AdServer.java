/*
 * Stand-in for the publisher library's ad server, which can't be had here: a plain HTTP server
 * that answers the interstitial request with the offers of stubs/offers.tsv, serves each offer's
 * image as a solid-colour PNG and redirects each offer's click URL to its destination.
 * Run from the project's root: java -cp <a jar with org.json> stubs/AdServer.java [port]
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdServer {
	public static void main(String[] args) throws IOException {
		HttpServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
		System.out.println("AdServer on http://localhost:" + server.getAddress().getPort() + "/");
	}

	/** Starts the server on localhost; port 0 takes a free one. */
	public static HttpServer start(int port) throws IOException {
		List<String> rows = Files.readAllLines(Paths.get("stubs/offers.tsv"));
		List<String[]> offers = new ArrayList<>();
		for (String row : rows.subList(1, rows.size())) {
			offers.add(row.split("\t"));
		}
		HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
		server.createContext("/interstitial", exchange -> {
			String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			String base = "http://" + exchange.getRequestHeaders().getFirst("Host") + "/";
			try {
				JSONObject reply = new JSONObject();
				if (!hasAppId(body)) {
					reply.put("is_error", "1").put("message", "app_id is missing");
				} else {
					JSONArray offerData = new JSONArray();
					for (int i = 0; i < offers.size(); i++) {
						String[] offer = offers.get(i);
						offerData.put(new JSONObject().put("x_app_icon", base + "image/" + i).put("title", offer[0])
								.put("offer_type", offer[1]).put("category", offer[2]).put("x_click_url", base + "click/" + i));
					}
					reply.put("is_error", "0").put("offer_data", offerData);
				}
				send(exchange, 200, reply.toString().getBytes(StandardCharsets.UTF_8));
			} catch (JSONException e) {
				throw new IOException(e);
			}
		});
		server.createContext("/image/", exchange -> {
			String[] offer = offer(offers, exchange);
			if (offer == null) {
				send(exchange, 404, new byte[0]);
				return;
			}
			BufferedImage image = new BufferedImage(320, 240, BufferedImage.TYPE_INT_RGB);
			Graphics graphics = image.getGraphics();
			graphics.setColor(Color.decode(offer[4]));
			graphics.fillRect(0, 0, image.getWidth(), image.getHeight());
			ByteArrayOutputStream png = new ByteArrayOutputStream();
			ImageIO.write(image, "png", png);
			send(exchange, 200, png.toByteArray());
		});
		server.createContext("/click/", exchange -> {
			String[] offer = offer(offers, exchange);
			if (offer == null) {
				send(exchange, 404, new byte[0]);
				return;
			}
			exchange.getResponseHeaders().set("Location", offer[3]);
			send(exchange, 302, new byte[0]);
		});
		server.start();
		return server;
	}

	private static boolean hasAppId(String form) {
		for (String field : form.split("&")) {
			String[] pair = field.split("=", 2);
			if (pair[0].equals("app_id") && pair.length == 2 && !URLDecoder.decode(pair[1], StandardCharsets.UTF_8).isEmpty()) {
				return true;
			}
		}
		return false;
	}

	/** The offer whose index ends the request's path, or null. */
	private static String[] offer(List<String[]> offers, HttpExchange exchange) {
		String path = exchange.getRequestURI().getPath();
		try {
			return offers.get(Integer.parseInt(path.substring(path.lastIndexOf('/') + 1)));
		} catch (NumberFormatException | IndexOutOfBoundsException e) {
			return null;
		}
	}

	private static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
		exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		exchange.getResponseBody().write(body);
		exchange.close();
	}
}
