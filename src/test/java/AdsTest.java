import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Paths;

import javax.microedition.io.Connector;
import javax.microedition.io.SocketConnection;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import standin.StandInServer;

/**
 * The full-screen ad after an ended run, from the second run on.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class AdsTest extends Emulator {

	/**
	 * The first ended run offers Ads Removal, so it is spent here. Each test's run is then the
	 * second or later, and the tests run in name order.
	 */
	@BeforeClass
	public static void firstRun() throws Exception {
		start();
		keysOnly();
		endRun();
		// the first run offers Ads Removal instead
		backToMenu();
	}

	@Test
	public void test1SecondRunShowsTheAd() throws Exception {
		adShown("png");
	}

	@Test
	public void test2GifAdIsDecodedAndShown() throws Exception {
		adShown("gif");
		assertTrue(AlarmHandler.gifDecoded);
	}

	@Test
	public void test3NoAdGoesBackToTheMenu() throws Exception {
		StandInServer.setAdFormat(null);
		endRun();
		screen(MainMenu.class);
		// the request is over in this time, and the ad screen did not stay
		Thread.sleep(1000);
		assertTrue(current() instanceof MainMenu);
	}

	@Test(timeout = 10000)
	public void test4SocketModeReadsEachAnswerWhole() throws Exception {
		// Port 0 takes a free port. The backlog is 1 because the loader keeps a single connection.
		ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
		new Thread(() -> answerAds(server)).start();
		AdLoader loader = new AdLoader(midlet, 176, 208);
		// the JAD's IA-X-connection: 1, with the kept-alive connection made to this machine
		loader.useSocket = true;
		// The loader's static socket is set by hand, so both requests go down this one connection.
		AdLoader.socket = (SocketConnection) Connector.open("socket://localhost:" + server.getLocalPort());
		AdLoader.socketOut = AdLoader.socket.openDataOutputStream();
		loader.processAd(true);
		assertEquals(64, loader.getAdImage().getWidth());
	}

	/**
	 * The ad server on its kept-alive socket: the ad for an ad request, else the picture it names,
	 * each with its Content-Length.
	 */
	private static void answerAds(ServerSocket server) {
		try (Socket client = server.accept()) {
			BufferedReader in = new BufferedReader(new InputStreamReader(client.getInputStream(), "ISO-8859-1"));
			OutputStream out = client.getOutputStream();
			String request = "";
			for (String line; (line = in.readLine()) != null;) {
				if (line.startsWith("GET ")) {
					request = line;
				} else if (line.isEmpty()) {
					// The ad answer names a picture; any other GET gets the bytes of STILL.
					byte[] body = request.contains("clientRequestAd")
							? "<tns:Response Error=\"OK\"><tns:Client Id=\"1\"/><tns:URL>http://m2m2.inner-active.mobi/click</tns:URL><tns:Image>http://m2m2.inner-active.mobi/ad.png</tns:Image></tns:Response>".getBytes("UTF-8")
							: Files.readAllBytes(Paths.get(STILL));
					ByteArrayOutputStream answer = new ByteArrayOutputStream();
					// Both answers go down one connection, so only the Content-Length marks where
					// the ad ends and the picture starts. Reading past it would swallow the
					// picture.
					answer.write(("HTTP/1.1 200 OK\r\nContent-Length: " + body.length + "\r\n\r\n").getBytes("UTF-8"));
					answer.write(body);
					out.write(answer.toByteArray());
				}
			}
		} catch (IOException ignored) {
		}
	}

	/**
	 * An ended run shows the stand-in's picture, in this format, until a key goes to the menu.
	 */
	private static void adShown(String format) throws Exception {
		StandInServer.setAdFormat(format);
		endRun();
		AlarmHandler ad = screen(AlarmHandler.class);
		waitFor(() -> centre(ad) == 0xFFFF00);
		ad.keyPressed(Canvas.KEY_NUM1);
		screen(MainMenu.class);
	}

	private static void endRun() throws Exception {
		armed().keyPressed(Canvas.KEY_NUM5);
		canvas().keyPressed(Canvas.KEY_NUM5);
		// isBusy going false marks the run as over.
		waitFor(() -> !midlet.isBusy);
	}

	/**
	 * The colour in the middle of the ad screen as it paints itself.
	 */
	private static int centre(AlarmHandler ad) {
		// A canvas cannot be read back, so the ad paints into an off-screen image and a pixel is
		// read from that.
		Image image = Image.createImage(ad.getWidth(), ad.getHeight());
		ad.paint(image.getGraphics());
		int[] pixel = new int[1];
		image.getRGB(pixel, 0, 1, ad.getWidth() / 2, ad.getHeight() / 2, 1, 1);
		// Drops the alpha byte so that only the colour is compared.
		return pixel[0] & 0xFFFFFF;
	}
}
