import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.StringItem;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import standin.StandInServer;

/**
 * The Ads Removal purchase: its screen after the first run, and the round trips with the
 * registration server, whose status the tests set.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class AdsRemovalTest extends Emulator {
	/**
	 * Set by test1. The later tests run in name order and use it, so none of them can run alone.
	 */
	private static RegistrationHelper screen;

	@BeforeClass
	public static void startPhone() throws Exception {
		start();
	}

	@Test
	public void test1FirstEndedRunOpensAdsRemoval() throws Exception {
		// The first key raises the alarm, and with no lock code the second ends the run. The first
		// ended run opens Ads Removal.
		keysOnly();
		armed().keyPressed(Canvas.KEY_NUM5);
		canvas().keyPressed(Canvas.KEY_NUM5);
		screen = screen(RegistrationHelper.class);
		assertEquals("Ads Removal", screen.getTitle());
	}

	@Test
	public void test2FirstStatusOtherThanUnpaidIsAServerFailure() throws Exception {
		// This is set before Buy, so it is the first answer. Only "0" counts as unpaid.
		StandInServer.setStatus("2");
		press("Buy");
		dialogDismissed(screen.serverFailedText);
	}

	@Test
	public void test3FailedPaymentAfterTheSms() throws Exception {
		buy();
		StandInServer.setStatus("1");
		Thread.sleep(1500);
		StandInServer.setStatus("3");
		dialogDismissed(screen.smsFailedText);
	}

	@Test
	public void test4UnknownStatusIsAServerFailure() throws Exception {
		buy();
		StandInServer.setStatus("1");
		Thread.sleep(1500);
		StandInServer.setStatus("4");
		dialogDismissed(screen.serverFailedText);
	}

	@Test
	public void test5PaymentTurnsTheAdsOffForGood() throws Exception {
		buy();
		StandInServer.setStatus("2");
		waitFor(() -> !midlet.isAds);
		assertFalse(midlet.ssAds);
		assertEquals(midlet.getDeviceId(), midlet.ssKey);
		waitFor(() -> ((StringItem) screen.get(0)).getText().equals("Thank you! The ads are removed from Security System."));
		// A new start reads what was saved, so the ads stay off after a restart.
		assertFalse(nextStart().isAds);
	}

	/**
	 * Buy, with the server answering unpaid until the SMS is sent.
	 */
	private static void buy() throws Exception {
		StandInServer.setStatus("0");
		press("Buy");
		// The "sent" alert marks the SMS as sent. The tests set the next status only after it
		// appears.
		waitFor(() -> current() instanceof Alert && screen.sentText.equals(((Alert) current()).getString()));
	}

	/**
	 * The dialog with this text, whose OK goes back to the Ads Removal screen.
	 */
	private static void dialogDismissed(String text) throws Exception {
		assertEquals(text, ((StringItem) screen(MessageDialog.class).get(0)).getText());
		press("OK");
		screen(RegistrationHelper.class);
	}
}
