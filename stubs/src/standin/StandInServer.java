/*
 * Stand-in (ad service and billing server): one small HTTP server on this machine. The phone's
 * HTTP reaches it through the http.proxyHost/http.proxyPort setting, so the host names in AdLoader
 * and in the JAD's Billing-URL stay as they are.
 *   /simpleM2M/clientRequestAd  answers an ad request in the form AdLoader parses;
 *   /ad.png, /ad.gif            the ad's picture;
 *   /status                     the Ads Removal status: "0" (unpaid) unless a test sets another.
 */
package standin;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;

import javax.imageio.ImageIO;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class StandInServer {
	private static volatile String status = "0";
	private static volatile String adFormat = "png";
	private static int clients = 0;

	/** For tests only: the status that /status answers. */
	public static void setStatus(String value) {
		status = value;
	}

	/** For tests only: "png" or "gif" for the picture the next ads name, null for no ad. */
	public static void setAdFormat(String format) {
		adFormat = format;
	}

	public static HttpServer start(int port) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/simpleM2M/clientRequestAd", exchange -> reply(exchange, "text/xml", adReply(exchange).getBytes("UTF-8")));
		server.createContext("/ad.", exchange -> {
			String format = exchange.getRequestURI().getPath().substring("/ad.".length());
			reply(exchange, "image/" + format, picture(format));
		});
		server.createContext("/status", exchange -> reply(exchange, "text/plain", status.getBytes("UTF-8")));
		server.start();
		return server;
	}

	private static synchronized String adReply(HttpExchange exchange) {
		String clientId = "-1";
		for (String pair : exchange.getRequestURI().getRawQuery().split("&")) {
			if (pair.startsWith("cid=")) {
				clientId = pair.substring(4);
			}
		}
		if (clientId.equals("-1")) {
			clientId = String.valueOf(++clients);
		}
		String host = "http://" + exchange.getRequestHeaders().getFirst("Host");
		String format = adFormat;
		if (format == null) {
			return "<tns:Response Error=\"No Ad\"><tns:Client Id=\"" + clientId + "\"/></tns:Response>";
		}
		return "<tns:Response Error=\"OK\"><tns:Client Id=\"" + clientId + "\"/><tns:Ad>"
				+ "<tns:URL>" + host + "/click?ad=1&amp;cid=" + clientId + "</tns:URL>"
				+ "<tns:Image>" + host + "/ad." + format + "</tns:Image></tns:Ad></tns:Response>";
	}

	/** A full-screen picture: blue with a white frame and a yellow bar. */
	private static byte[] picture(String format) throws IOException {
		BufferedImage image = new BufferedImage(176, 208, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		g.setColor(Color.BLUE);
		g.fillRect(0, 0, 176, 208);
		g.setColor(Color.WHITE);
		g.drawRect(4, 4, 167, 199);
		g.setColor(Color.YELLOW);
		g.fillRect(20, 90, 136, 28);
		g.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, format, out);
		return out.toByteArray();
	}

	private static void reply(HttpExchange exchange, String type, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(200, body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}
}
