import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Canvas;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import standin.StandInServer;

/**
 * The camera, network, location and accelerometer guards, and the alerts of their trouble.
 */
public class SensorTest extends Emulator {

	@BeforeClass
	public static void startPhone() throws Exception {
		start();
		// No ad is served, so each ended run goes back to the menu.
		StandInServer.setAdFormat(null);
	}

	@Before
	public void noSensorSelected() {
		keysOnly();
	}

	@Test
	public void theSameFrameKeepsTheCameraQuietAndAChangedOneRaisesTheAlarm() throws Exception {
		midlet.ssCamera = true;
		// The camera now gives the moved picture in place of STILL.
		quietUntilChanged("phone.camera.image", MOVED);
	}

	@Test
	public void aChangedSignalRaisesTheAlarm() throws Exception {
		midlet.ssNetwork = true;
		quietUntilChanged("com.nokia.mid.networksignal", "2");
	}

	@Test
	public void aNewPositionRaisesTheAlarmAndTheSameOneDoesNot() throws Exception {
		midlet.ssLocation = true;
		quietUntilChanged("phone.latitude", "52.38");
	}

	@Test
	public void aTiltRaisesTheAlarm() throws Exception {
		midlet.ssAccelometer = true;
		// Moves from lying flat (0, 0, 9.81) to tilted (0, 2.5, 9.5).
		quietUntilChanged("phone.acceleration", "0,2.5,9.5");
	}

	@Test
	public void sensorTroubleShowsItsAlertAndTheRunEnds() throws Exception {
		midlet.ssCamera = true;
		trouble("supports.video.capture", "false", "No camera.");
		midlet.ssCamera = false;
		midlet.ssNetwork = true;
		trouble("com.nokia.mid.networksignal", null, "No network.");
		// The position delay is long enough for the signal to change before the run is armed.
		midlet.ssExitDelay = 3;
		menu(0);
		// once the run has its first reading, during the position delay
		Thread.sleep(1000);
		// A signal that moves during the position delay gives "Floating signal.".
		System.setProperty("com.nokia.mid.networksignal", "1");
		dismiss("Floating signal.");
		System.setProperty("com.nokia.mid.networksignal", "4");
		midlet.ssNetwork = false;
		midlet.ssLocation = true;
		// Without phone.latitude, the location stub throws LocationException.
		trouble("phone.latitude", null, "No location service.");
	}

	/**
	 * An armed run stays quiet while the reading stays, and raises the alarm when this device
	 * property changes; a key ends it, and the property is put back.
	 */
	private static void quietUntilChanged(String property, String changed) throws Exception {
		SecurityCanvas canvas = armed();
		// Several readings with nothing changed must not raise the alarm.
		Thread.sleep(2500);
		assertFalse(SecurityCanvas.isAlarmActive(canvas));
		String old = System.getProperty(property);
		System.setProperty(property, changed);
		waitFor(() -> SecurityCanvas.isAlarmActive(canvas));
		canvas.keyPressed(Canvas.KEY_NUM5);
		backToMenu();
		System.setProperty(property, old);
	}

	/**
	 * Runs with a device property changed, which gives the alert; then puts it back.
	 */
	private static void trouble(String property, String value, String text) throws Exception {
		String old = System.getProperty(property);
		if (value == null) {
			System.clearProperty(property);
		} else {
			System.setProperty(property, value);
		}
		menu(0);
		dismiss(text);
		// old is never null, because start() sets each of these properties; setProperty would
		// throw on a null value.
		System.setProperty(property, old);
	}

	private static void dismiss(String text) throws Exception {
		assertEquals(text, screen(Alert.class).getString());
		press(Alert.DISMISS_COMMAND.getLabel());
		backToMenu();
	}
}
