import java.lang.reflect.Method;
import java.util.Vector;
import java.util.concurrent.CountDownLatch;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

import org.junit.Assert;
import org.microemu.app.Headless;

import standin.StandInServer;

/**
 * Runs the MIDlet in MicroEmulator in this JVM, with the stand-ins and a phone that has every
 * device, and drives its screens through their own listeners.
 */
class Emulator {
	/**
	 * These paths are relative to the working directory.
	 */
	static final String STILL = "stubs/camera/still.png";
	static final String MOVED = "stubs/camera/moved.png";
	static SecuritySystemMIDlet midlet;

	static void start() throws Exception {
		// The stubs read these properties on each call, so a test can change a device while the
		// MIDlet runs.
		System.setProperty("supports.video.capture", "true");
		System.setProperty("phone.camera.image", STILL);
		System.setProperty("com.nokia.mid.networksignal", "4");
		System.setProperty("microedition.location.version", "1.0");
		System.setProperty("phone.latitude", "52.37");
		System.setProperty("phone.longitude", "4.89");
		System.setProperty("microedition.sensor.version", "1.0");
		System.setProperty("phone.acceleration", "0,0,9.81");
		System.setProperty("http.proxyHost", "localhost");
		System.setProperty("http.proxyPort", String.valueOf(StandInServer.start(0).getAddress().getPort()));
		// The system class loader makes the MIDlet's classes the same ones the tests see, so their
		// static and package fields are shared.
		Headless.main(new String[] {"--usesystemclassloader", "--propertiesjad", "src/main/jad/SecuritySystem.jad", "SecuritySystemMIDlet"});
		waitFor(() -> SecuritySystemMIDlet.getInstance() != null);
		midlet = SecuritySystemMIDlet.getInstance();
		// start() returns only once the splash screen has given way to the menu.
		screen(MainMenu.class);
	}

	/**
	 * Starts the MIDlet anew on the same phone and runs its init(), as after the user quits and
	 * starts it again. It gets a thread of its own, as the emulator gives each MIDlet.
	 */
	static SecuritySystemMIDlet nextStart() throws InterruptedException {
		// A one-slot array carries the MIDlet out of the lambda.
		SecuritySystemMIDlet[] next = new SecuritySystemMIDlet[1];
		Thread thread = new Thread(() -> {
			next[0] = new SecuritySystemMIDlet();
			next[0].run();
		});
		thread.start();
		// join waits for run(), so the returned MIDlet has finished its init().
		thread.join();
		return next[0];
	}

	static Displayable current() {
		return Display.getDisplay(midlet).getCurrent();
	}

	/**
	 * Waits until a screen of this type is shown, and returns it.
	 */
	static <T> T screen(Class<T> type) throws InterruptedException {
		waitFor(() -> type.isInstance(current()));
		return type.cast(current());
	}

	static SecurityCanvas canvas() {
		return SecuritySystemMIDlet.getCanvas(midlet);
	}

	static void waitFor(BooleanSupplier condition) throws InterruptedException {
		// Polls every 50 ms for up to 10 s, then fails and names the screen being shown.
		for (long end = System.currentTimeMillis() + 10000; !condition.getAsBoolean(); Thread.sleep(50)) {
			Assert.assertTrue("timed out on " + current(), System.currentTimeMillis() < end);
		}
	}

	static void menu(int item) throws InterruptedException {
		MainMenu menu = screen(MainMenu.class);
		menu.setSelectedIndex(item, true);
		// MainMenu is given SELECT_COMMAND as if the select key were pressed on the chosen item.
		menu.commandAction(List.SELECT_COMMAND, menu);
	}

	/**
	 * Gives the command with this label on the current screen to the screen's listener.
	 */
	static void press(String label) throws Exception {
		Displayable screen = current();
		// Displayable keeps its commands and its listener in non-public members, which are reached
		// here by reflection.
		Method commands = Displayable.class.getDeclaredMethod("getCommands");
		Method listener = Displayable.class.getDeclaredMethod("getCommandListener");
		commands.setAccessible(true);
		listener.setAccessible(true);
		for (Object command : (Vector) commands.invoke(screen)) {
			if (((Command) command).getLabel().equals(label)) {
				((CommandListener) listener.invoke(screen)).commandAction((Command) command, screen);
				return;
			}
		}
		Assert.fail("no " + label + " on " + screen);
	}

	/**
	 * Selects no sensor but the keypad and the touchscreen, and no lock code.
	 */
	static void keysOnly() {
		midlet.ssCamera = false;
		midlet.ssNetwork = false;
		midlet.ssLocation = false;
		midlet.ssAccelometer = false;
		midlet.ssKeypad = true;
		midlet.ssTouchscreen = true;
		// An empty lock code means there is none.
		midlet.setLockCode("");
	}

	/**
	 * Starts a run from the menu with no lock code and no delays, and waits until it is armed.
	 */
	static SecurityCanvas armed() throws InterruptedException {
		midlet.ssExitDelay = 0;
		midlet.ssAlarmDelay = 0;
		menu(0);
		waitFor(() -> SecurityCanvas.isArmed(canvas()));
		return canvas();
	}

	/**
	 * Waits for the end of a run, leaving the Ads Removal screen if it comes.
	 */
	static void backToMenu() throws Exception {
		waitFor(() -> !midlet.isBusy);
		// the screen asked for at the end of the run is shown once the events before this one are
		CountDownLatch shown = new CountDownLatch(1);
		Display.getDisplay(midlet).callSerially(shown::countDown);
		shown.await();
		// Ads Removal comes after the first ended run; Back leaves it for the menu.
		if (current() instanceof RegistrationHelper) {
			press("Back");
		}
		screen(MainMenu.class);
	}
}
