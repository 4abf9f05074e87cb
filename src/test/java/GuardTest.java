import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.ItemStateListener;
import javax.microedition.lcdui.TextField;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import standin.StandInServer;

/**
 * A guarded run with the keypad and the touchscreen: arming, the alarm, the lock code, pause.
 */
public class GuardTest extends Emulator {

	@BeforeClass
	public static void startPhone() throws Exception {
		start();
		// No ad is served, so each ended run goes back to the menu.
		StandInServer.setAdFormat(null);
	}

	@Before
	public void keypadAndTouchOnly() {
		keysOnly();
	}

	@Test
	public void runArmsAfterThePositionDelayAndAKeyRaisesTheAlarm() throws Exception {
		// A short position delay, so the run is first seen unarmed and then armed.
		midlet.ssExitDelay = 1;
		menu(0);
		SecurityCanvas canvas = screen(SecurityCanvas.class);
		assertFalse(SecurityCanvas.isArmed(canvas));
		waitFor(() -> SecurityCanvas.isArmed(canvas));
		canvas.keyPressed(Canvas.KEY_NUM5);
		assertTrue(SecurityCanvas.isAlarmActive(canvas));
		waitFor(() -> SecurityCanvas.isDrawBorder(canvas));
		// with no lock code the next key ends the run
		canvas.keyPressed(Canvas.KEY_NUM5);
		assertTrue(canvas.dismissed);
		backToMenu();
	}

	@Test
	public void theRightCodeEndsTheRunAndAWrongOneKeepsTheAlarm() throws Exception {
		midlet.setLockCode("2468");
		SecurityCanvas canvas = armed();
		// The touchscreen is guarded too, so a touch raises the alarm.
		canvas.pointerPressed(10, 10);
		assertTrue(SecurityCanvas.isAlarmActive(canvas));
		enterCode(canvas, "1357");
		// A wrong code leaves the form for the guard screen with the alarm still on.
		screen(SecurityCanvas.class);
		assertTrue(SecurityCanvas.isAlarmActive(canvas));
		assertFalse(canvas.dismissed);
		enterCode(canvas, "2468");
		assertTrue(canvas.dismissed);
		assertFalse(SecurityCanvas.isAlarmActive(canvas));
		backToMenu();
	}

	@Test
	public void withoutACodeAKeyEndsARunThatIsNotYetArmed() throws Exception {
		// This is long enough that the key comes before the run is armed.
		midlet.ssExitDelay = 9;
		menu(0);
		SecurityCanvas canvas = screen(SecurityCanvas.class);
		canvas.keyPressed(Canvas.KEY_NUM1);
		assertTrue(canvas.dismissed);
		assertFalse(SecurityCanvas.isAlarmActive(canvas));
		backToMenu();
	}

	@Test
	public void pauseStopsTheSessionAndResumeStartsItAgain() throws Exception {
		SecurityCanvas canvas = armed();
		// Called directly, as the platform does on a pause.
		midlet.pauseApp();
		assertFalse(SecurityCanvas.isArmed(canvas));
		midlet.startApp();
		waitFor(() -> SecurityCanvas.isArmed(canvas));
		canvas.keyPressed(Canvas.KEY_NUM5);
		assertTrue(SecurityCanvas.isAlarmActive(canvas));
		// With no lock code, this key ends the run.
		canvas.keyPressed(Canvas.KEY_NUM5);
		backToMenu();
	}

	/**
	 * A key asks for the lock code; the code is typed into LockCodeForm.
	 */
	private static void enterCode(SecurityCanvas canvas, String code) throws Exception {
		canvas.keyPressed(Canvas.KEY_NUM5);
		LockCodeForm form = screen(LockCodeForm.class);
		TextField field = (TextField) form.get(0);
		// setString does not call the form's ItemStateListener, so the listener is called by hand.
		field.setString(code);
		((ItemStateListener) form).itemStateChanged(field);
	}
}
