import static org.junit.Assert.assertTrue;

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
		waitFor(() -> !midlet.isBusy);
	}

	/**
	 * The colour in the middle of the ad screen as it paints itself.
	 */
	private static int centre(AlarmHandler ad) {
		Image image = Image.createImage(ad.getWidth(), ad.getHeight());
		ad.paint(image.getGraphics());
		int[] pixel = new int[1];
		image.getRGB(pixel, 0, 1, ad.getWidth() / 2, ad.getHeight() / 2, 1, 1);
		return pixel[0] & 0xFFFFFF;
	}
}
