import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;

/**
 * A message with one command that goes back to the screen shown before it.
 */
class MessageDialog extends Form implements CommandListener {
	private final SecuritySystemMIDlet midlet;
	private final Displayable previous;

	MessageDialog(SecuritySystemMIDlet midlet, String title, String text, String ok, Displayable previous) {
		super(title);
		this.midlet = midlet;
		this.previous = previous;
		append(text);
		addCommand(new Command(ok, Command.OK, 1));
		setCommandListener(this);
	}

	public void commandAction(Command c, Displayable d) {
		// OK is the only command, so any command goes back to the screen that was passed in at
		// construction.
		midlet.setScreen(previous);
	}
}
