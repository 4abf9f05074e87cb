import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;

/**
 * A page of text, such as the instructions or the about text, with Back to the menu.
 */
class InfoScreen extends Form implements CommandListener {
	private final SecuritySystemMIDlet midlet;

	InfoScreen(SecuritySystemMIDlet midlet, String title, String text, String back) {
		super(title);
		this.midlet = midlet;
		append(text);
		addCommand(new Command(back, Command.BACK, 1));
		setCommandListener(this);
	}

	/**
	 * Back is the only command, so any command returns to the menu.
	 */
	public void commandAction(Command c, Displayable d) {
		midlet.showMenu();
	}
}
