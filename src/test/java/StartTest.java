import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Gauge;
import javax.microedition.lcdui.ItemStateListener;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;

/**
 * The start, the menu and its screens: Settings, Instructions, About and Exit.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class StartTest extends Emulator {

	/**
	 * The tests run in name order. test2 changes the settings that later tests see, and test6 ends
	 * the MIDlet, so it must come last.
	 */
	@BeforeClass
	public static void startPhone() throws Exception {
		start();
	}

	@Test
	public void test1StartShowsTheMenu() throws Exception {
		List menu = screen(MainMenu.class);
		assertEquals("Security System", menu.getTitle());
		String[] items = {"Guard", "Settings", "Instructions", "About", "Exit"};
		assertEquals(items.length, menu.size());
		for (int i = 0; i < items.length; i++) {
			assertEquals(items[i], menu.getString(i));
		}
	}

	@Test
	public void test2SettingsAreSavedAndComeBackOnTheNextStart() throws Exception {
		menu(1);
		Form form = screen(SettingsForm.class);
		ChoiceGroup sensors = (ChoiceGroup) form.get(0);
		// Leaves only items 1 and 4 selected. setSelectedIndex does not call the form's listener,
		// so it is called by hand below.
		for (int i = 0; i < sensors.size(); i++) {
			sensors.setSelectedIndex(i, i == 1 || i == 4);
		}
		((ItemStateListener) form).itemStateChanged(sensors);
		((TextField) form.get(1)).setString("2468");
		((TextField) form.get(3)).setString("12");
		((TextField) form.get(4)).setString("7");
		((Gauge) form.get(5)).setValue(2);
		((Gauge) form.get(6)).setValue(4);
		((ChoiceGroup) form.get(7)).setSelectedIndex(0, true);
		// Back saves the form. The gauges set to 2 and 4 come back below as ssPercent 3 and
		// ssRgbThreshold 25, so gauge positions are not stored as they are.
		press("Back");
		screen(MainMenu.class);

		// This is a new MIDlet on the same phone, so these values are the saved ones, not the
		// running MIDlet's.
		SecuritySystemMIDlet next = nextStart();
		assertEquals("2468", next.getLockCode());
		assertEquals(12, next.ssAlarmDelay);
		assertEquals(7, next.ssExitDelay);
		assertEquals(3, next.ssPercent);
		assertEquals(25, next.ssRgbThreshold);
		assertTrue(next.ssBackLight && next.ssCamera && next.ssKeypad);
		assertFalse(next.ssAccelometer || next.ssNetwork || next.ssLocation || next.ssTouchscreen);

		// the form shows them again as they were saved
		menu(1);
		form = screen(SettingsForm.class);
		sensors = (ChoiceGroup) form.get(0);
		assertTrue(sensors.isSelected(1) && !sensors.isSelected(5));
		assertEquals(2, ((Gauge) form.get(5)).getValue());
		// Default gives a blank code, an exit delay of 5 and item 5 selected; Back then applies
		// them to the running MIDlet.
		press("Default");
		assertEquals("", ((TextField) form.get(1)).getString());
		assertEquals("5", ((TextField) form.get(4)).getString());
		assertTrue(sensors.isSelected(5));
		press("Back");
		assertEquals(5, midlet.ssExitDelay);
		assertEquals("", midlet.getLockCode());
	}

	@Test
	public void test3CodeOfOtherThanFourDigitsIsRefused() throws Exception {
		menu(1);
		Form form = screen(SettingsForm.class);
		((TextField) form.get(1)).setString("12");
		// A two-digit code is refused with an alert and cleared from the field.
		press("Back");
		assertEquals("Code field must be four-digits long, or blank.", screen(Alert.class).getString());
		assertEquals("", ((TextField) form.get(1)).getString());
		// The form is shown again by hand; Back with the blank code is then accepted.
		midlet.setScreen(form);
		screen(SettingsForm.class);
		press("Back");
		screen(MainMenu.class);
	}

	@Test
	public void test4Instructions() throws Exception {
		menu(2);
		Form info = screen(InfoScreen.class);
		assertEquals("Instructions", info.getTitle());
		assertTrue(((StringItem) info.get(0)).getText().startsWith("The Security System is designed"));
		press("Back");
		screen(MainMenu.class);
	}

	@Test
	public void test5AboutShowsTheVersion() throws Exception {
		menu(3);
		Form about = screen(InfoScreen.class);
		assertEquals("About", about.getTitle());
		assertTrue(((StringItem) about.get(0)).getText().startsWith("Security System, V1.0.0\n"));
		press("Back");
		screen(MainMenu.class);
	}

	@Test
	public void test6ExitEndsTheMidlet() throws Exception {
		menu(4);
		// The context is gone once the MIDlet is destroyed.
		waitFor(() -> MIDletBridge.getMIDletContext(midlet) == null);
	}
}
